package cn.valririo.www.util;

import java.math.BigDecimal;

/**
 * Ids (see {@link MoneyUtil#generateUid()}) and the cents-to-amount divisor of card terminals.
 */
public final class IdGenerator {

    /** Terminal amounts come in the smallest currency unit: amount = value / 100. */
    public static final BigDecimal AMOUNT_DIVISOR = new BigDecimal(100);

    private IdGenerator() {
    }

    public static long generateUid() {
        return MoneyUtil.generateUid();
    }
}
