package app.printer;

import cn.valririo.www.android_phone_pos.valririo.R;

import app.common.AppConfig;

/**
 * The network receipt printer of the settings (printerIpInfo): ESC/POS over TCP on the raw print
 * port, taking the receipt jobs the app's print setup gives a receipt printer.
 */
public class ReceiptNetPrinter extends ConnectedPrinter {

    public ReceiptNetPrinter() {
        super(3);
        bindAddress(AppConfig.printerIpInfo);
    }

    @Override
    public String getPrinterName() {
        return AppConfig.context.getString(R.string.printer_name_receipt);
    }
}
