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
}
