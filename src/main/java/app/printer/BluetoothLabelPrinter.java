/*
 * Drives a Bluetooth label printer that speaks TSC. The transport is built without an address.
 * openConnection looks up the MAC for the stored deviceId, sets it on the transport and opens it.
 * Print jobs go to a PrinterJobRunner built with this driver and a BluetoothPrinterCallback
 * wrapper. release and closePort both close the transport.
 */
package app.printer;

import cn.valririo.www.android_phone_pos.valririo.R;
import app.common.AppConfig;
import printer.contract.BluetoothPrinterContract;
import app.display.AppState;

import cn.valririo.www.hardware.printer.oject.BasePrintJob;
import cn.valririo.www.mo.BleDeviceExt;

import printer.transport.BluetoothPrinterTransport;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 蓝牙标签打印机
 *
 */
public class BluetoothLabelPrinter extends BaseDriver<BluetoothPrinterTransport>
        implements BluetoothPrinterContract {

    private static final String bluetoothLabelName = AppConfig.context.getString(R.string.printer_name_bluetooth_label);  // 蓝牙标签名称
    private final long deviceId;
    private final PrinterJobRunner printerCallback;

    public BluetoothLabelPrinter(long bleDeviceId) {
        // The address starts as null and is only set in openConnection, so the transport cannot
        // open before that call.
        super(new BluetoothPrinterTransport(null, true, true, "TSC"));
        mode = 1;
        this.deviceId = bleDeviceId;
        jobId = bleDeviceId;
        printerCallback = new PrinterJobRunner(this, new BluetoothPrinterCallback(this));
        retryCount = 3;
        // This allows 24 columns for every 40 units of label width, rounded to the nearest column;
        // a labelWidth of 60 gives 60 / 40 * 24 = 36, plus 0.5, truncated to 36.
        maxLineLength = (int) (AppConfig.labelWidth / 40f * 24 + 0.5);
    }

    /**
     * 根据设备ID查找MAC地址
     */
    private String findMacAddress() {
        String mac = null;
        try {
            // Only the first device returned is used. An empty list leaves the result null.
            ArrayList<BleDeviceExt> devices = AppConfig.callback.queryBleDevices(deviceId, true);
            if (!devices.isEmpty()) {
                mac = devices.get(0).getMacAddress();
            }
        } catch (Exception e) {
            // A failed query is logged at debug level and swallowed, so the caller gets null
            // exactly as when no device is found.
            AppState.logger.debug(e);
        }
        return mac;
    }

    @Override
    public boolean openConnection() {
        String mac = findMacAddress();

        boolean result;
        // With a null or empty MAC the transport is not touched and the bind fails with false.
        if (mac != null && !mac.isEmpty()) {
            transport.setAddress(mac);
            result = transport.open();
            AppState.logger.debug("PRINTER_BIND protocol=TSC transport=" + transport.getType() + " id=" + transport.getIdentifier() + " result=" + result);
        } else {
            result = false;
            AppState.logger.error("PRINTER_BIND protocol=TSC transport=BLUETOOTH failed=no_address");
        }
        return result;
    }

    @Override
    public String getAddress() {
        String addr = transport.getAddress();
        // Before openConnection has set an address, this falls back to a fresh lookup by device
        // id.
        return addr != null ? addr : findMacAddress();
    }

    @Override
    public String getPrinterName() {
        return bluetoothLabelName;
    }

    @Override
    protected boolean isAvailable() {
        // Both conditions must hold: the transport must be open and must have an output stream.
        return transport.isOpen() && transport.getOutputStream() != null;
    }

    @Override
    public boolean printJob(BasePrintJob basePrintJob) throws PrinterException, IOException, CloneNotSupportedException {
        return printerCallback.executeJob(this, basePrintJob);
    }

    public void closePort() {
        transport.close();
    }

    @Override
    public void release() {
        closePort();
    }
}
