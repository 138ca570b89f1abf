/*
 * Connects to a receipt printer over Bluetooth through a BluetoothPrinterTransport set up for the
 * ESC_POS protocol, and reports progress through the base status codes. Printing is handed to a
 * PrinterExecutor built on this printer. The executor's print mode comes from the constructor and
 * its retries from the connected device's name. openConnection opens the transport and sets the
 * status, and release closes it again.
 */
package app.printer;

import cn.valririo.www.android_phone_pos.valririo.R;
import java.io.IOException;

import app.display.AppState;
import cn.valririo.www.hardware.printer.oject.BasePrintJob;
import printer.contract.BluetoothPrinterContract;
import printer.transport.BluetoothPrinterTransport;
import app.common.AppConfig;

/**
 * 蓝牙小票打印机
 */
public class BluetoothPrinter extends BaseDriver<BluetoothPrinterTransport> implements BluetoothPrinterContract {

    private final PrinterExecutor executor;

    /**
     * Read from resources once, when the class loads, so AppConfig.context has to be set by then.
     */
    private static final String printerName = AppConfig.context.getString(R.string.printer_name_bluetooth);

    /**
     * jobId is kept as is and deviceType is stored as portIndex; PrinterJobRunner copies both into its
     * delegate before each job.
     */
    public BluetoothPrinter(String address, long jobId, int deviceType) {
        super(new BluetoothPrinterTransport(address, false, false, "ESC_POS"));
        this.mode = 0;
        this.executor = new PrinterExecutor(this);
        // Three retries on this printer; the executor's own retry count is changed separately in
        // openConnection.
        retryCount = 3;
        this.jobId = jobId;
        portIndex = deviceType;
        executor.setPrintMode(deviceType);
    }

    @Override
    public boolean openConnection() {
        // Status goes to 0 while opening, then to 1 on success or 4 on failure; lastActiveTime is
        // stamped only on success.
        setStatus(0);
        boolean success = transport.open();
        if (success && transport.isOpen()) {
            String deviceName = transport.getDeviceName();
            // Only devices whose name starts with "HM-" drop to a single retry on executor.
            if (deviceName.startsWith("HM-")) {
                // 带有 HM- 字符串开头的设备
                executor.setRetries(1);
            }
            lastActiveTime = System.currentTimeMillis();
            setStatus(1);
        } else {
            setStatus(4);
        }
        AppState.printLog.d("PRINTER_BIND protocol=ESC_POS transport=" + transport.getType() + " id=" + transport.getIdentifier() + " result=" + success);
        return success;
    }

    public void disconnect() {
        transport.close();
        // A failed-open status of 4 is kept; any other status becomes 3 after closing.
        if (lastStatus != 4) {
            setStatus(3);
        }
    }

    @Override
    public String getPrinterName() {
        return printerName;
    }

    @Override
    public boolean printJob(BasePrintJob job) throws PrinterException, IOException {
        // The executor is always called with this printer itself.
        return executor.print(this, job);
    }

    @Override
    public String getAddress() {
        return transport.getAddress();
    }

    @Override
    public void release() {
        disconnect();
    }
}
