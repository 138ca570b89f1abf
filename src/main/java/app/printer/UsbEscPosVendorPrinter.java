/*
 * Specialises the USB ESC/POS driver for one vendor and product id pair, swapping in single-LF
 * newlines and its own cut sequences. Carriage returns in line text are normalised to LF. Each job
 * is logged on start, end and failure, and the handshake step sends the init command.
 */
package app.printer;

import android.content.Context;
import android.hardware.usb.UsbDevice;

import app.display.AppState;

import cn.valririo.www.hardware.printer.oject.BasePrintJob;

import java.io.IOException;
import java.io.OutputStream;

public class UsbEscPosVendorPrinter extends UsbEscPosPrinter {
    private static final byte[] fullCutCommand = {27, 105};
    private static final byte[] partialCutCommand = {27, 109};

    public static boolean isSupportedDevice(UsbDevice usbDevice) {
        return usbDevice != null && usbDevice.getVendorId() == 4070 && usbDevice.getProductId() == 33054;
    }

    public UsbEscPosVendorPrinter(Context context, UsbDevice usbDevice) {
        super(context, usbDevice);
        byte[] newline = new byte[1];
        newline[0] = 10;
        this.newlineBytes = newline;
        this.newlineText = new String(newline);
        this.cutCmd = fullCutCommand;
        this.partialCutCmd = partialCutCommand;
        // The text forms are rebuilt from the replaced bytes, so text-based and byte-based callers
        // send the same sequences.
        this.cutText = new String(this.cutCmd);
        this.partialCutText = new String(this.partialCutCmd);
    }

    @Override
    protected String formatLine(String line) {
        // Lines without a CR (code 13) are returned untouched. Otherwise CRLF pairs are collapsed
        // first, so "a\r\nb\rc" becomes "a\nb\nc" rather than gaining a blank line.
        if (line == null || line.indexOf(13) < 0) {
            return line;
        }
        return line.replace("\r\n", "\n").replace('\r', '\n');
    }

    @Override
    public boolean printJob(BasePrintJob basePrintJob) throws BasePrinter.PrinterException, IOException {
        String jobName = basePrintJob == null ? "null" : basePrintJob.getClass().getSimpleName();
        logUsb("\u5f00\u59cb\u6253\u5370\uff0cjob=" + jobName);
        try {
            boolean printJob = super.printJob(basePrintJob);
            logUsb("\u6253\u5370\u7ed3\u675f\uff0cjob=" + jobName + ", result=" + printJob);
            return printJob;
        } catch (Exception e) {
            logUsb("\u6253\u5370\u5f02\u5e38\uff0cjob=" + jobName + ", exception=" + e.getClass().getSimpleName() + ", message=" + e.getMessage());
            // Rethrowing the caught Exception compiles because Java's precise rethrow narrows it
            // to the checked types the try block can throw.
            throw e;
        }
    }

    @Override
    protected boolean requiresHandshake() {
        OutputStream openOutputStream = openOutputStream();
        if (openOutputStream == null) {
            return true;
        }
        try {
            openOutputStream.write(this.initCmd);
            openOutputStream.flush();
        } catch (IOException e) {
            AppState.logger.debug(e);
            logUsb("\u6770\u666e\u7ef4\u590d\u4f4d\u5931\u8d25\uff1a" + e.getMessage());
        }
        // Returns true whether or not the reset write succeeded; a failure is only logged.
        return true;
    }

    private static void logUsb(String message) {
        AppState.logger.info("JPW_USB " + message);
    }
}
