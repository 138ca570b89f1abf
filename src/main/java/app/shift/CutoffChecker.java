/*
 * Decides whether the current cashier logged in before today's configured cutoff time while the
 * clock is already past it. formatCutoffTime builds the cutoff timestamp from today's date and the
 * clamped configured hour and minute. isLoginBeforeCutoff compares that timestamp with the current
 * time and with the cashier's login time, and returns false whenever a required setting or value
 * is missing.
 */
package app.shift;

import app.common.AppSettings;
import app.common.RamStatic;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.util.DateUtils2;
import cn.valririo.www.util.StringUtil;

import java.util.Locale;

public class CutoffChecker {

    /** 截机时间：当天日期 + 配置的时分（时 0-23，分 0-59），秒固定为 00 */
    public static String formatCutoffTime() {
        // Clamps out-of-range settings into range, so 25 becomes 23 and -3 becomes 0; minutes are
        // clamped to 0–59 the same way.
        int hour    = Math.max(0, Math.min(23, AppSettings.cutoffHour));
        int minute  = Math.max(0, Math.min(59, AppSettings.cutoffMinute));
        return String.format(Locale.US, "%s %02d:%02d:00",
                DateUtils2.getTodayDate(), hour, minute);
    }

    /**
     * 班次跨截机判断：
     * 当前时间已超过截机时间，但本机登录时间在截机时间之前。
     * 条件缺失（功能未开启、未登录等）时返回 false（静默忽略）。
     */
    public static boolean isLoginBeforeCutoff() {
        if (!AppSettings.cutoffEnabled) return false;

        CashierData cashier = RamStatic.cashierData;
        if (cashier == null || StringUtil.isEmpty(cashier.getLoginDatetime())) return false;

        String cutoff = formatCutoffTime();
        String now    = DateUtils2.getNowDateTime();

        // Before the cutoff no session can span it, so the check stops here.
        if (DateUtils2.isBeforeDateTime(now, cutoff)) return false; // 未到截机时间，不需要检查

        String loginTime = RamStatic.cashierData.getLoginDatetime();
        // A login timestamp shorter than 19 characters returns false without being compared.
        if (loginTime.length() < 19) return false;

        return DateUtils2.isBeforeDateTime(loginTime, cutoff);
    }
}
