// Stand-in for com.ubx.usdk.RFIDSDKManager (a handheld's UHF RFID SDK): no RFID module here, so
// power does nothing, connect() answers false and there is no RfidManager.
package com.ubx.usdk;

import com.ubx.usdk.rfid.RfidManager;

public class RFIDSDKManager {

    private static final RFIDSDKManager INSTANCE = new RFIDSDKManager();

    private RFIDSDKManager() {
    }

    public static RFIDSDKManager getInstance() {
        return INSTANCE;
    }

    public boolean power(boolean on) {
        return false;
    }

    public boolean connect() {
        return false;
    }

    public RfidManager getRfidManager() {
        return null;
    }
}
