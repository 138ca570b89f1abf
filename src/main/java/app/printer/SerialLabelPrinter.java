/*
 * Drives a TSC label printer over a serial port at the configured label baud rate. openConnection
 * opens the port and records in portOpen whether it really opened. isReady, isAvailable and
 * getPendingCount all read that flag. Print jobs go to a PrinterJobRunner wrapped with a
 * SerialPrinterCallback, and release closes the port and clears the flag.
 */
package app.printer;

import cn.valririo.www.android_phone_pos.valririo.R;
import app.common.AppConfig;
import printer.contract.SerialPrinterContract;
import app.display.AppState;

import cn.valririo.www.hardware.printer.oject.BasePrintJob;

import printer.transport.SerialTransport;

import java.io.File;
import java.io.IOException;

/**
 * 串口标签打印机
 *
 */
public class SerialLabelPrinter extends BaseDriver<SerialTransport>
        implements SerialPrinterContract {

    protected String serialPath;
    protected String serialLabelName = AppConfig.context.getString(R.string.printer_name_serial_label);
    private boolean portOpen;
    private final PrinterJobRunner printerCallback;

    public SerialLabelPrinter(String path) {
        super(new SerialTransport(path, AppConfig.labelBaudRate, "TSC"));
        this.serialPath = path;

        mode = 1;
        printerCallback = new PrinterJobRunner(this, new SerialPrinterCallback(this));
        retryCount = 1;
        // The line length comes from the shared paper width table, not from the label width used
        // by the Bluetooth driver.
        maxLineLength = PaperWidthTable.getPaperWidth();
        // The activity time starts at construction.
        lastActiveTime = System.currentTimeMillis();
    }

    @Override
    public String getPrinterName() {
        AppState.logger.debug("serialLabelPath getName " + serialPath);

        // Only this device path is checked for existence, and a missing file makes the name null.
        // Any other path always returns the label name.
        if (serialPath.equals("/dev/ttySerialLabelPrinter")) {
            if (!new File(serialPath).exists()) {
                return null;
            }
        }

        return serialLabelName;
    }

    @Override
    public boolean openConnection() {
        // This always returns true. Whether the port really opened is kept in portOpen, which
        // isReady, isAvailable and getPendingCount read.
        openSerialPort();
        // Set from the transport after the attempt, so a failed open leaves it false.
        portOpen = transport.isOpen();
        AppState.logger.info("PRINTER_BIND protocol=TSC transport=SERIAL path=" + serialPath);
        return true;
    }

    public void closePort() {
        transport.close();
        portOpen = false;
    }

    /**
     * Synchronized so concurrent opens run one at a time. The baud rate is re-read from AppConfig
     * on every open, so a changed setting applies on reopen.
     */
    public synchronized void openSerialPort() {
        AppState.logger.debug("SerialPrinter getSerialPort = " + serialPath);
        transport.setBaudRate(AppConfig.labelBaudRate);
        AppState.logger.debug("SerialPrinter labelBaudRate = " + transport.getBaudRate());

        // On failure the flag is cleared and status 4 is set. On success the flag is left for
        // openConnection to set.
        if (!transport.open()) {
            portOpen = false;
            setStatus(4);
        }
    }

    @Override
    public void release() {
        closePort();
    }

    @Override
    protected int getPendingCount() {
        // A closed port reports 3 pending, an open one reports 0.
        return portOpen ? 0 : 3;
    }

    @Override
    public boolean isReady() {
        return portOpen;
    }

    @Override
    public boolean isAvailable() {
        return portOpen;
    }

    @Override
    public boolean printJob(BasePrintJob basePrintJob) throws PrinterException, IOException, CloneNotSupportedException {
        return printerCallback.executeJob(this, basePrintJob);
    }

    @Override
    public boolean equals(Object obj) {
        // Equality checks only the exact class, so any two instances of this class compare equal
        // whatever their path, and subclasses never match.
        return obj != null && obj.getClass() == SerialLabelPrinter.class;
    }

    @Override
    public String getPath() {
        return serialPath;
    }
}
