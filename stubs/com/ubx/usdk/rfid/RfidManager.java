// Stand-in for com.ubx.usdk.rfid.RfidManager (a handheld's UHF RFID SDK): a reader that is not
// connected; reading starts nothing and no tag is ever reported.
package com.ubx.usdk.rfid;

import com.ubx.usdk.rfid.aidl.IRfidCallback;

public class RfidManager {

    private IRfidCallback callback;

    public void registerCallback(IRfidCallback callback) {
        this.callback = callback;
    }

    public void unregisterCallback(IRfidCallback callback) {
        if (this.callback == callback) {
            this.callback = null;
        }
    }

    public int startRead() {
        return -1;
    }

    public int stopInventory() {
        return 0;
    }

    public void disConnect() {
        callback = null;
    }

    public boolean isConnected() {
        return false;
    }
}
