package cn.garravan.valririo.checkout.discount.rule.promotion;

import cn.garravan.valririo.checkout.domain.PromotionRule;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Whether a promotion rule is in force at a moment and for a channel: its date range
 * (startDatetime..endDatetime, "yyyy-MM-dd HH:mm:ss" text compared as text), its daily window
 * (startTime..endTime, "HH:mm[:ss]", may run past midnight) and its excluded dates
 * (excludeDateTime, comma-separated "yyyy-MM-dd").
 */
public final class PromotionRuleTime {
    private PromotionRuleTime() {
    }

    public static boolean isEffective(PromotionRule rule, Date date, boolean forEShop) {
        return isEffective(rule, date, forEShop, false);
    }

    /** ignoreTime skips the date and time checks; the rule must still be enabled for the channel. */
    public static boolean isEffective(PromotionRule rule, Date date, boolean forEShop, boolean ignoreTime) {
        if (rule == null || rule.getEnable() != 1) {
            return false;
        }
        if (forEShop ? rule.getForEShop() != 1 : rule.getForShop() != 1) {
            return false;
        }
        return ignoreTime || isInTime(rule, date == null ? new Date() : date);
    }

    public static boolean isInTime(PromotionRule rule, Date date) {
        String dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
        String day = dateTime.substring(0, 10);
        String time = dateTime.substring(11);
        if (notEmpty(rule.getStartDatetime()) && dateTime.compareTo(rule.getStartDatetime()) < 0) {
            return false;
        }
        if (notEmpty(rule.getEndDatetime()) && dateTime.compareTo(normalizeEnd(rule.getEndDatetime())) > 0) {
            return false;
        }
        if (notEmpty(rule.getExcludeDateTime())) {
            for (String excluded : rule.getExcludeDateTime().split(",")) {
                if (excluded.trim().startsWith(day)) {
                    return false;
                }
            }
        }
        if (notEmpty(rule.getStartTime()) && notEmpty(rule.getEndTime())) {
            String start = withSeconds(rule.getStartTime());
            String end = withSeconds(rule.getEndTime());
            if (start.compareTo(end) <= 0) {
                return time.compareTo(start) >= 0 && time.compareTo(end) <= 0;
            }
            // The window runs past midnight, e.g. 22:00 to 02:00.
            return time.compareTo(start) >= 0 || time.compareTo(end) <= 0;
        }
        return true;
    }

    private static String normalizeEnd(String end) {
        // A bare date as the end means the whole of that day.
        return end.trim().length() == 10 ? end.trim() + " 23:59:59" : end.trim();
    }

    private static String withSeconds(String time) {
        String t = time.trim();
        return t.length() == 5 ? t + ":00" : t;
    }

    private static boolean notEmpty(String text) {
        return text != null && text.trim().length() > 0;
    }
}
