package cn.valririo.www.app;

import android.content.Context;

/** Layout choices of this device. */
public class DeviceConfig {

    private final Context context;

    public DeviceConfig(Context context) {
        this.context = context;
    }

    /**
     * Where the terminal's own pay methods go in the pay-method list: "0" sorted in with the
     * others, "1" at the front; stored as the setting posScanPosition, "0" until chosen.
     */
    public String getPosScanPosition() {
        return context.getSharedPreferences(ManagerApp.SETTINGS_FILE, Context.MODE_PRIVATE)
                .getString("posScanPosition", "0");
    }
}
