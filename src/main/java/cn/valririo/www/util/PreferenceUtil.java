package cn.valririo.www.util;

import android.content.Context;

/**
 * Small screen settings kept in the preference file {@value #PREFS}.
 */
public final class PreferenceUtil {

    public static final String PREFS = "ui_settings";
    /** Combo group uids hidden on the kiosk, comma separated. */
    public static final String KEY_HIDDEN_GROUP_UIDS = "hiddenGroupUids";

    private PreferenceUtil() {
    }

    /** The stored text of key; "" when unset. */
    public static String getString(Context context, String key) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, "");
    }
}
