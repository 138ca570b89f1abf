/*
 * Drives a TSC label printer reached through a USB serial adapter. The constructor builds the
 * transport and a PrinterJobRunner, printJob hands each job to that runner, and getUsbDevice gives
 * the device that PrintManager compares when finding or unregistering USB printers. Because
 * release does nothing, the serial port opened by openConnection stays open across jobs, including
 * after a failed job the printer thread releases.
 */
package app.printer;

import cn.valririo.www.android_phone_pos.valririo.R;
import android.content.Context;
import android.hardware.usb.UsbDevice;

import app.common.AppConfig;
import app.display.AppState;
import cn.valririo.www.hardware.printer.oject.BasePrintJob;
import printer.api.UsbDevicePrinter;
import printer.transport.UsbSerialTransport;

import java.io.IOException;

/** Label printer (TSC commands) behind a USB serial adapter; the port stays open between jobs. */
public class UsbSerialTscPrinter extends BaseDriver<UsbSerialTransport> implements UsbDevicePrinter {
    /**
     * Read from AppConfig.context when the class loads, so the context must be set before this
     * class is first used.
     */
    public static final String usbLabel = AppConfig.context.getString(R.string.printer_name_usb_serial_label);
    private final PrinterJobRunner jobRunner;

    public UsbSerialTscPrinter(Context context, UsbDevice usbDevice) {
        super(new UsbSerialTransport(context, usbDevice, 4000, 3, UsbSerialTransport.WriteMode.BULK_HELPER, "TSC"));
        // Mode 1 keeps this printer out of PrintManager.initReceiptPrinter, which reloads job
        // kinds only for mode 0 printers.
        mode = 1;
        retryCount = 2;
        maxLineLength = PaperWidthTable.getPaperWidth();
        jobRunner = new PrinterJobRunner(this, new PrinterJobRunner.PrinterIdProvider() {
        });
    }

    @Override
    public boolean openConnection() {
        boolean open = transport.open();
        AppState.logger.info("PRINTER_BIND protocol=TSC transport=USB_SERIAL id=" + transport.getAddress() + " result=" + open);
        return open;
    }

    @Override
    public String getPrinterName() {
        return usbLabel;
    }

    @Override
    public UsbDevice getUsbDevice() {
        return transport.getDevice();
    }

    @Override
    public boolean printJob(BasePrintJob basePrintJob) throws PrinterException, IOException, CloneNotSupportedException {
        return jobRunner.executeJob(this, basePrintJob);
    }

    @Override
    public void release() {
    }
}
