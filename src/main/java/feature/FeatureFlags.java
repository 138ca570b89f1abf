package feature;

import android.content.Context;
import android.content.SharedPreferences;

import app.common.AppSettings;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.vo.SdkCustomerPayMethod;

/**
 * Feature flags kept in the app settings: whether the extended receipt parts (third-party payment
 * slips, signature images) are on ("featureFlagsEnabled", off by default), and which pay codes are
 * special ("specialPayCodes", a comma-separated list, none by default).
 */
public final class FeatureFlags {

    private FeatureFlags() {
    }

    private static SharedPreferences prefs() {
        return ManagerApp.getInstance().getSharedPreferences(AppSettings.PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isEnabled() {
        return prefs().getBoolean("featureFlagsEnabled", false);
    }

    /** Whether payMethod's code is one of the special pay codes of the settings. */
    public static boolean isSpecialPayMethod(SdkCustomerPayMethod payMethod) {
        if (payMethod == null || payMethod.getCode() == null) {
            return false;
        }
        String codes = prefs().getString("specialPayCodes", "");
        for (String code : codes.split(",")) {
            if (code.trim().equals(String.valueOf(payMethod.getCode()))) {
                return true;
            }
        }
        return false;
    }
}
