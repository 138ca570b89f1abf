package app.ble;

import android.bluetooth.BluetoothDevice;

/** Hears how a Bluetooth device connection goes: connected, failed, or dropped later. */
public interface BleConnectCallback {
    void onDeviceConnected(BluetoothDevice device);

    void onDeviceConnectError(Throwable e);

    void disConnect();
}
