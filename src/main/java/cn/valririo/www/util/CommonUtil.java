package cn.valririo.www.util;

import java.math.BigDecimal;

/**
 * Ids, money text and time stamps (see {@link MoneyUtil}).
 */
public final class CommonUtil {

    private CommonUtil() {
    }

    public static long generateUid() {
        return MoneyUtil.generateUid();
    }

    public static long createUid() {
        return MoneyUtil.generateUid();
    }

    /** Money text with the currency decimals. */
    public static String toMoneyString(BigDecimal value) {
        return MoneyUtil.formatMoney(value);
    }

    /** Now in epoch milliseconds. */
    public static long nowTimestamp() {
        return System.currentTimeMillis();
    }
}
