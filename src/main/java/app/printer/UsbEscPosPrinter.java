/*
 * Drives an ESC/POS receipt printer over a USB bulk transport and also exposes raw byte writes.
 * Jobs go to a PrinterExecutor, which calls back into this driver. The transport is released after
 * every job, even when printing throws. Raw write and flush open the transport on demand and fail
 * with an IOException if it cannot be opened.
 */
package app.printer;

import cn.valririo.www.android_phone_pos.valririo.R;
import android.content.Context;
import android.hardware.usb.UsbDevice;

import cn.valririo.www.hardware.printer.oject.BasePrintJob;

import printer.api.RawOutputPrinter;
import printer.api.UsbDevicePrinter;

import java.io.IOException;
import java.io.OutputStream;

import app.display.AppState;


import app.common.AppConfig;

import printer.transport.UsbBulkTransport;

public class UsbEscPosPrinter extends BaseDriver<UsbBulkTransport> implements UsbDevicePrinter, RawOutputPrinter {
    public static final String printerName;
    private final PrinterExecutor receiptHandler;
    @Override
    public boolean openConnection() {
        boolean open = transport.open();
        AppState.logger.debug("PRINTER_BIND protocol=ESC_POS transport=" + transport.getType() + " id=" + transport.getAddress() + " result=" + open);
        return open;
    }
    static {
        // The name comes from app resources when the class loads, so AppConfig.context must be set
        // before this class is first used.
        printerName = AppConfig.context.getString(R.string.printer_name_usb_receipt);
    }

    public UsbEscPosPrinter(Context context, UsbDevice usbDevice) {
        this(new UsbBulkTransport(context, usbDevice, 4000, 3, "ESC_POS"));
    }

    protected UsbEscPosPrinter(UsbBulkTransport usbBulkTransport) {
        super(usbBulkTransport);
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
        // Sends a full or partial cut depending on AppConfig.usePartialCut. It reports true in
        // every case, including no stream and a failed write, which is only logged.
        OutputStream openOutputStream = openOutputStream();
        if (openOutputStream == null) {
            return true;
        }
        try {
            if (AppConfig.usePartialCut) {
                AppState.logger.debug("AbstractEscPrinter....cutReceipt\u534a\u5207\u7eb8");
                openOutputStream.write(this.partialCutCmd);
            } else {
                openOutputStream.write(this.cutCmd);
            }
        } catch (IOException e) {
            AppState.logger.debug(e);
        }
        return true;
    }

    @Override
    public boolean hasPermission() {
        return transport.hasPermission();
    }

    @Override
    public String getConnectionInfo() {
        return transport.getDeviceId();
    }

    public UsbDevice getDevice() {
        return transport.getDevice();
    }

    /**
     * Delegates to the executor's waitUntilReady, passing whether a test page is to be printed.
     */
    public boolean setReceiptFlag(boolean printTestPaper) {
        return this.receiptHandler.waitUntilReady(printTestPaper);
    }

    @Override
    public String getDeviceName() {
        return transport.getDeviceName();
    }

    @Override
    public boolean printJob(BasePrintJob basePrintJob) throws BasePrinter.PrinterException, IOException {
        try {
            return this.receiptHandler.print(this, basePrintJob);
        } finally {
            release();
        }
    }

    @Override
    public void flush() throws IOException {
        ensureOpen();
        OutputStream outputStream = transport.getOutputStream();
        if (outputStream != null) {
            outputStream.flush();
        }
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        ensureOpen();
        transport.write(b, off, len);
    }

    /**
     * Opening here means raw writers need no prior openConnection. The exception gives callers a
     * single failure signal instead of a null stream.
     */
    private void ensureOpen() throws IOException {
        if (!transport.isOpen() && !transport.open()) {
            throw new IOException("Init USB printer failed");
        }
    }
}
