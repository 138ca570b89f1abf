package cn.valririo.www.util;

import java.math.BigDecimal;

/**
 * The name a discount line prints with: the activity's name, else its type; never null.
 */
public final class DiscountNameFormatter {

    private DiscountNameFormatter() {
    }

    public static String format(String activityName, Object activityType, BigDecimal orderDiscount) {
        if (activityName != null && !activityName.trim().isEmpty()) {
            return activityName.trim();
        }
        return activityType == null ? "" : String.valueOf(activityType);
    }
}
