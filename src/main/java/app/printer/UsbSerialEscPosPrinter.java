/*
 * Drives an ESC/POS receipt printer through a USB serial transport in bulk helper write mode,
 * handing jobs to a PrinterExecutor. Unlike the bulk USB driver, release does nothing here, so the
 * transport stays open across jobs. The shown code closes it in onInit.
 */
package app.printer;

import cn.valririo.www.android_phone_pos.valririo.R;
import android.content.Context;
import android.hardware.usb.UsbDevice;

import app.display.AppState;

import cn.valririo.www.hardware.printer.oject.BasePrintJob;

import printer.api.UsbDevicePrinter;

import java.io.IOException;
import java.io.OutputStream;

import printer.transport.UsbSerialTransport;

import app.common.AppConfig;


public class UsbSerialEscPosPrinter extends BaseDriver<UsbSerialTransport> implements UsbDevicePrinter {
    public static final String printerName;
    private final PrinterExecutor receiptHandler;
    @Override
    public boolean openConnection() {
        boolean open = transport.open();
        AppState.logger.info("PRINTER_BIND protocol=ESC_POS transport=USB_SERIAL id=" + transport.getAddress() + " result=" + open);
        return open;
    }
    static {
        printerName = AppConfig.context.getString(R.string.printer_name_usb_serial_receipt);
    }

    public UsbSerialEscPosPrinter(Context context, UsbDevice usbDevice) {
        this(new UsbSerialTransport(context, usbDevice, 4000, 3, UsbSerialTransport.WriteMode.BULK_HELPER, "ESC_POS"));
    }

    protected UsbSerialEscPosPrinter(UsbSerialTransport usbSerialTransport) {
        super(usbSerialTransport);
        this.mode = 0;
        this.receiptHandler = new PrinterExecutor(this);
        this.retryCount = 2;
        this.maxLineLength = PaperWidthTable.getPaperWidth();
    }

    @Override
    public String getPrinterName() {
        return printerName;
    }

    @Override
    public UsbDevice getUsbDevice() {
        return transport.getDevice();
    }

    @Override
    protected boolean isBusy() {
        // Writes the partial or full cut per AppConfig.usePartialCut. It reports true in every
        // case, logging but ignoring write errors.
        OutputStream openOutputStream = openOutputStream();
        if (openOutputStream == null) {
            return true;
        }
        try {
            openOutputStream.write(AppConfig.usePartialCut ? this.partialCutCmd : this.cutCmd);
        } catch (IOException e) {
            AppState.logger.debug(e);
        }
        return true;
    }

    @Override
    public boolean printJob(BasePrintJob basePrintJob) throws BasePrinter.PrinterException, IOException {
        // No release follows the job here, because release is overridden to do nothing.
        return this.receiptHandler.print(this, basePrintJob);
    }

    public UsbDevice getDevice() {
        return transport.getDevice();
    }

    @Override
    public void onInit() {
        // Closes the transport outright, since the overridden release never does.
        transport.close();
    }

    @Override
    public void release() {
    }
}
