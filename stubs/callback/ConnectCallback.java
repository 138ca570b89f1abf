// Stand-in for FastBle's BleGattCallback (an AAR), under the name this code imports.
package callback;

import android.bluetooth.BluetoothGatt;

import com.clj.fastble.data.BleDevice;

import error.BleError;

public interface ConnectCallback {
    void onConnecting();

    void onConnectFailed(BleDevice device, BleError exception);

    void onConnectSuccess(BleDevice device, BluetoothGatt gatt, int status);

    void onDisconnect(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status);
}
