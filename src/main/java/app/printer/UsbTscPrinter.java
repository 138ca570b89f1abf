/*
 * Drives a TSC label printer over USB bulk transfer. The constructor builds the bulk transport and
 * a PrinterJobRunner, printJob hands each job to that runner, and getUsbDevice gives the device
 * that PrintManager compares when finding or unregistering USB printers. Unlike the serial
 * variant, it releases the connection after every job.
 */
package app.printer;

import cn.valririo.www.android_phone_pos.valririo.R;
import android.content.Context;
import android.hardware.usb.UsbDevice;

import app.common.AppConfig;
import app.display.AppState;
import cn.valririo.www.hardware.printer.oject.BasePrintJob;
import printer.api.UsbDevicePrinter;
import printer.transport.UsbBulkTransport;

import java.io.IOException;

/** Label printer (TSC commands) over USB bulk transfer. */
public class UsbTscPrinter extends BaseDriver<UsbBulkTransport> implements UsbDevicePrinter {
    /**
     * Read from AppConfig.context when the class loads, so the context must be set before this
     * class is first used.
     */
    public static final String usbLabel = AppConfig.context.getString(R.string.printer_name_usb_label);
    private final PrinterJobRunner jobRunner;

    public UsbTscPrinter(Context context, UsbDevice usbDevice) {
        super(new UsbBulkTransport(context, usbDevice, 4000, 3, "TSC"));
        mode = 1;
        retryCount = 2;
        maxLineLength = PaperWidthTable.getPaperWidth();
        jobRunner = new PrinterJobRunner(this, new PrinterJobRunner.PrinterIdProvider() {
        });
    }

    @Override
    public boolean openConnection() {
        boolean open = transport.open();
        AppState.logger.debug("PRINTER_BIND protocol=TSC transport=" + transport.getType() + " id=" + transport.getAddress() + " result=" + open);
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
        try {
            // The finally block releases the connection whether the runner returned true, returned
            // false or threw, so no connection is held between jobs.
            return jobRunner.executeJob(this, basePrintJob);
        } finally {
            release();
        }
    }
}
