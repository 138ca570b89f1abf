package cn.valririo.www.util;

import java.math.BigDecimal;

/**
 * Prices of custom receipt templates.
 */
public final class PriceUtil {

    private PriceUtil() {
    }

    /** Rounded half up to the currency decimals; null gives zero. */
    public static BigDecimal roundMoney(BigDecimal value) {
        return MoneyUtil.roundMoney(value);
    }

    /** Price text of a custom template: the currency decimals. */
    public static String customTicketFormatPrice(BigDecimal value) {
        return MoneyUtil.formatMoney(value);
    }
}
