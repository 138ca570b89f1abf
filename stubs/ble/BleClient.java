// Stand-in for FastBle's BleManager (an AAR), under the name this code imports. It reports whether
// the platform has Bluetooth LE and whether it is on; GATT links are not made here, so a connect
// answers onConnectFailed and writes answer onWriteFailed, on the main thread.
package ble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.data.BleDevice;

import callback.BleMtuCallback;
import callback.ConnectCallback;
import callback.WriteCallback;
import error.BleError;

public class BleClient {

    private static final BleClient INSTANCE = new BleClient();

    private final Handler main = new Handler(Looper.getMainLooper());
    private Context context;
    private long connectOverTime = 10000;

    public static BleClient getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        context = application;
    }

    private BluetoothAdapter adapter() {
        try {
            return BluetoothAdapter.getDefaultAdapter();
        } catch (RuntimeException e) {
            return null;
        }
    }

    public boolean isSupportBle() {
        return context != null && adapter() != null
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean isBluetoothOn() {
        BluetoothAdapter adapter = adapter();
        return adapter != null && adapter.isEnabled();
    }

    public void setConnectOverTime(long millis) {
        connectOverTime = millis;
    }

    public long getConnectOverTime() {
        return connectOverTime;
    }

    private BleDevice deviceFor(String mac) {
        BluetoothAdapter adapter = adapter();
        BluetoothDevice device = null;
        if (adapter != null && mac != null && BluetoothAdapter.checkBluetoothAddress(mac)) {
            device = adapter.getRemoteDevice(mac);
        }
        return new BleDevice(device);
    }

    public BluetoothGattLink connect(final String mac, final ConnectCallback callback) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onConnecting();
                callback.onConnectFailed(deviceFor(mac), new BleError(BleError.ERROR_CODE_OTHER, "Bluetooth LE link not available"));
            }
        });
        // Returns null, where FastBle's connect returns the BluetoothGatt it opens, so callers get
        // no link object here.
        return null;
    }

    public BluetoothGattLink connect(final BleDevice device, final ConnectCallback callback) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onConnecting();
                callback.onConnectFailed(device, new BleError(BleError.ERROR_CODE_OTHER, "Bluetooth LE link not available"));
            }
        });
        return null;
    }

    /**
     * The mtu is ignored and onMtuFailed always follows, where FastBle asks the connected device
     * for that MTU.
     */
    public void setMtu(BleDevice device, int mtu, final BleMtuCallback callback) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onMtuFailed(new BleError(BleError.ERROR_CODE_OTHER, "not connected"));
            }
        });
    }

    public void write(BleDevice device, String serviceUuid, String writeUuid, byte[] data, final WriteCallback callback) {
        failWrite(callback);
    }

    /**
     * The split, pacing and interval arguments are ignored because every write fails, where
     * FastBle sends the data to the characteristic in packets.
     */
    public void writeSplit(BleDevice device, String serviceUuid, String writeUuid, byte[] data, boolean split,
                           boolean sendNextWhenLastSuccess, int intervalBetweenTwoPackage, final WriteCallback callback) {
        failWrite(callback);
    }

    private void failWrite(final WriteCallback callback) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onWriteFailed(new BleError(BleError.ERROR_CODE_OTHER, "not connected"));
            }
        });
    }

    public void stopNotify(BleDevice device, String uuid) {
    }

    public void cancelWrite(BleDevice device) {
    }

    public void cancelReconnect(BleDevice device) {
    }

    public void disconnect(BleDevice device) {
    }

    public void closeDevice(BleDevice device) {
    }

    /**
     * Fixed false, unlike FastBle, which reports the device's real connection state.
     */
    public boolean isConnected(BleDevice device) {
        return false;
    }

    /** The GATT link a connect would return; never made here. */
    public static final class BluetoothGattLink {
        private BluetoothGattLink() {
        }
    }
}
