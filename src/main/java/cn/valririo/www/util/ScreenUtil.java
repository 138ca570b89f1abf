package cn.valririo.www.util;

import cn.valririo.www.app.ManagerApp;

/**
 * Screen class of the device.
 */
public final class ScreenUtil {

    private ScreenUtil() {
    }

    /** True for a screen at least 600dp wide in its smaller dimension (a tablet or POS screen). */
    public static boolean isTablet() {
        return ManagerApp.getInstance().getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
