// Stand-in for com.ubx.usdk.rfid.aidl.IRfidCallback (a handheld's UHF RFID SDK): tag callbacks.
package com.ubx.usdk.rfid.aidl;

public interface IRfidCallback {
    void onInventoryTag(String epc, String data, String rssi);

    void onInventoryTagEnd();
}
