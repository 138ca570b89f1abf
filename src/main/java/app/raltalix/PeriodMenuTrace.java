/*
 * Records period-time menu switches as trace events, grouping every event from one device on one
 * day under a shared key built from the device uid and today's date. Each call builds a map from
 * the menu count and current sale mode, adds the switch details and passes it to TraceUploader.
 * Any failure is swallowed, so logging cannot disrupt the caller.
 */
package app.raltalix;

import android.text.TextUtils;

import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.util.DateUtils2;

import java.util.HashMap;
import java.util.Map;

import app.common.RamStatic;

public final class PeriodMenuTrace {
    private static String buildTraceKey() {
        String dId = ClickGuard.getDeviceUid();
        if (TextUtils.isEmpty(dId)) {
            // An empty device uid becomes "unknown", so the key still groups events by date.
            dId = "unknown";
        }
        return "period_time_menu_" + dId + "_" + DateUtils2.getTodayDate();
    }

    public static void logMenuChange(
            int menuCount,
            long fromMenuUid,
            long toMenuUid,
            String trigger,
            boolean changed
    ) {
        try {
            Map<String, Object> extra = menuSnapshot(menuCount);
            extra.put("fromMenuUid", fromMenuUid);
            extra.put("toMenuUid", toMenuUid);
            extra.put("toFullTime", toMenuUid == 9999L);
            extra.put("trigger", trigger);
            extra.put("changed", changed);
            TraceUploader.logEvent(buildTraceKey(), "PeriodTimeMenuChange", extra, "时段菜单切换");
        } catch (Throwable ignore) {
        }
    }

    private static Map<String, Object> menuSnapshot(int menuCount) {
        Map<String, Object> extra = new HashMap<>();
        extra.put("menuCount", menuCount);
        if (RamStatic.sdkUserState != null) {
            extra.put("currentMode", RamStatic.sdkUserState.saleMode);
        }
        return extra;
    }
}
