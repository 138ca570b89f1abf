package cn.valririo.www.android_phone_pos.activity.setting;

/** Hears how connecting or disconnecting a paired Bluetooth device went; each call carries the device's address. */
public interface DeviceConnectCallback {
    void onConnected(String message);

    void onConnectFailed(String message);

    void onDisconnected(String message);

    void onDisconnecting(String message);
}
