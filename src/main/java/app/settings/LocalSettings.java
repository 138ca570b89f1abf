package app.settings;

import app.common.AppSettings;
import app.hang.PosSettings;

/**
 * Settings that belong to this device alone.
 */
public final class LocalSettings {

    private LocalSettings() {
    }

    /**
     * True when this device receives web orders: receiving is allowed and the take-out receive
     * switch of the take-out settings screen is on (the same test that starts the polling service).
     */
    public static boolean isReceiveWebOrderEnabled() {
        return !AppSettings.takeoutReceiveDisabled && PosSettings.isReceiverTakeOut();
    }
}
