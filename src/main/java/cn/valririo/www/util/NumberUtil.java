package cn.valririo.www.util;

import java.math.BigDecimal;

/**
 * Screen text of amounts (see {@link MoneyUtil#format(BigDecimal)}).
 */
public final class NumberUtil {

    private NumberUtil() {
    }

    public static String format(BigDecimal value) {
        return MoneyUtil.format(value);
    }

    /** The amount a text stands for (see {@link MoneyUtil#toBigDecimal(String)}). */
    public static BigDecimal toBigDecimal(String value) {
        return MoneyUtil.toBigDecimal(value);
    }

    /** A new unique id (see {@link MoneyUtil#generateUid()}). */
    public static long generateUid() {
        return MoneyUtil.generateUid();
    }
}
