/*
 * Takes a snapshot of the terminal's identity in the constructor. The getters only hand back those
 * stored values, so none of them queries the system again.
 */
package cn.valririo.www.app;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/** What this terminal is: maker, model, system version and its Android id. */
public class TerminalInfo {

    private final String brand;
    private final String model;
    private final String osVersion;
    private final String deviceId;

    public TerminalInfo(Context context) {
        brand = Build.BRAND;
        model = Build.MODEL;
        osVersion = Build.VERSION.RELEASE;
        // This is the only field that needs the context. It is read from the secure settings
        // through the context's content resolver.
        deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getBrand() {
        return brand;
    }

    public String getModel() {
        return model;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
