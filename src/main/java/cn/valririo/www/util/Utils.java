package cn.valririo.www.util;

import java.math.BigDecimal;

/**
 * Ids and amount text (see {@link MoneyUtil}).
 */
public final class Utils {

    private Utils() {
    }

    public static long generateUid() {
        return MoneyUtil.generateUid();
    }

    /** Amount or rate text: at most 2 decimals, no trailing zeros. */
    public static String formatAmount(BigDecimal value) {
        return MoneyUtil.formatNumber(value);
    }
}
