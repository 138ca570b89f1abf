package navigation;

import android.app.Activity;

import app.common.AppSettings;
import app.common.RamStatic;
import app.display.AppLogger;

/** Logs each start of the main screen with the app mode and the cashier signed in. */
public final class LaunchChecker {

    private LaunchChecker() {
    }

    public static void check(Activity activity) {
        AppLogger.log("launch " + activity.getClass().getSimpleName() + " appMode=" + AppSettings.appMode
                + " cashier=" + (RamStatic.cashierData == null ? null : RamStatic.cashierData.getLoginCashier().getJobNumber()));
    }
}
