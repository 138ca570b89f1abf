/*
 * Drives an ESC/POS printer over a serial transport. openConnection opens the port, and
 * getPendingCount probes the device by sending the real-time status command and reading back one
 * byte. The shared connected flag, set by both, is what isConnected and isAvailable report.
 * Printing is delegated to a PrinterExecutor.
 */
package app.printer;

import cn.valririo.www.android_phone_pos.valririo.R;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.common.AppConfig;
import app.display.AppState;

import printer.contract.SerialPrinterContract;
import printer.transport.SerialTransport;


import cn.valririo.www.hardware.printer.oject.BasePrintJob;

public class SerialPrinter extends BaseDriver<SerialTransport> implements SerialPrinterContract {
    private final PrinterExecutor escPosWriter;
    protected String serialPath;
    protected String serialName = AppConfig.context.getString(R.string.printer_name_serial);
    protected boolean connected = false;

    public SerialPrinter(String serialPath) {
        super(new SerialTransport(serialPath, AppConfig.baudRate, "ESC_POS"));
        retryCount = 1;
        this.serialPath = serialPath;
        mode = 0;
        escPosWriter = new PrinterExecutor(this);
        maxLineLength = PaperWidthTable.getPaperWidth();
        lastActiveTime = System.currentTimeMillis();
    }

    @Override
    public String getPrinterName() {
        AppState.logger.debug("serialPath getName " + serialPath);

        // Only for this device path, a missing device node makes the name null; every other path
        // returns the configured name.
        if (serialPath.equals("/dev/ttySerialPrinter")) {
            File f = new File(serialPath);
            if (!f.exists()) {
                return null;
            }
        }

        return this.serialName;
    }

    @Override
    protected int getPendingCount() {
        AppState.logger.debug("SerialPrinter getStatus");
        OutputStream os = transport.getOutputStream();
        InputStream is = transport.getInputStream();

        // A closed port or a missing stream reports 3 and status 4 without sending the probe.
        if (!transport.isOpen() || os == null || is == null) {
            AppState.logger.debug("SerialPrinter getStatus 2222");
            connected = false;
            setStatus(4);
            return 3;
        }

        boolean skipTestWhenOpen = AppConfig.context.getResources().getBoolean(R.bool.skipSerialPortTest);
        // When the resource flag is set, 0 is returned without probing and the connected flag is
        // left unchanged.
        if (skipTestWhenOpen) {
            return 0;
        }

        try {
            os.write(BasePrinter.REALTIME_PRINTER_STATUS_CMD);
            os.flush();
            // wait up to 20 x 100 ms for the status reply
            int count = 20;
            // The wait ends early as soon as any reply byte is available.
            while (is.available() == 0) {
                SystemClock.sleep(100L);
                count--;
                if (count == 0) {
                    break;
                }
            }
            if (is.available() > 0) {
                // Exactly one byte is read. If bit value 8 is set the printer counts as
                // disconnected; for example 26 (binary 11010) fails and 18 (binary 10010) passes.
                byte[] statusArray = new byte[1];
                int len = is.read(statusArray);
                AppState.logger.debug("111 getStatus len = " + len);
                for (int i = 0; i < len; i++) {
                    AppState.logger.debug("status[" + i + "]=" + statusArray[i]);
                }

                if (len == 1) {
                    if ((statusArray[0] & 8) == 8) {
                        connected = false;
                        setStatus(4);
                        return 3;
                    }
                    connected = true;
                    setStatus(1);
                    return 0;
                }
                // A read that returns other than one byte is also treated as disconnected.
                connected = false;
                setStatus(4);
                return 3;
            } else {
                AppState.logger.debug("111 getStatus len = 0");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A timeout with no reply and an IOException both end here with the disconnected result.
        AppState.logger.debug("SerialPrinter getStatus 2222");
        connected = false;
        setStatus(4);
        return 3;
    }

    @Override
    public boolean openConnection() {
        openSerialPort();
        // Always returns true; whether the port actually opened is recorded only in the connected
        // flag.
        connected = transport.isOpen();
        AppState.logger.info("PRINTER_BIND protocol=ESC_POS transport=SERIAL path=" + serialPath);
        return true;
    }

    public void closePort() {
        transport.close();
        connected = false;
    }

    /**
     * Synchronized so that two callers cannot set the baud rate and open the same transport at
     * once.
     */
    public synchronized void openSerialPort() {
        AppState.logger.debug("SerialPrinter getSerialPort = " + serialPath);
        transport.setBaudRate(AppConfig.baudRate);
        AppState.logger.debug("SerialPrinter baudrate = " + transport.getBaudRate());
        if (!transport.open()) {
            connected = false;
            setStatus(4);
        }
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public boolean isAvailable() {
        return connected;
    }

    @Override
    public boolean printJob(BasePrintJob job) throws BasePrinter.PrinterException, IOException {
        return escPosWriter.print(this, job);
    }

    @Override
    public boolean equals(Object obj) {
        // Any two SerialPrinter instances are equal whatever their paths; subclass instances never
        // are, because the classes are compared exactly.
        return obj != null && obj.getClass() == SerialPrinter.class;
    }

    @Override
    public String getPath() {
        return serialPath;
    }

    @Override
    public void release() {
        closePort();
    }
}
