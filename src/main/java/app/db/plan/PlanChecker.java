package app.db.plan;

import android.content.Context;

import cn.valririo.www.app.ManagerApp;

/**
 * Whether the setting plan has an update the cashier has not seen: the main menu then marks its
 * cell as new. The flag is the "settingPlanUpdate" preference, off until the cloud sets it.
 */
public final class PlanChecker {

    private PlanChecker() {
    }

    public static boolean isEnabled() {
        return ManagerApp.getInstance().getSharedPreferences("setting_plan", Context.MODE_PRIVATE)
                .getBoolean("settingPlanUpdate", false);
    }
}
