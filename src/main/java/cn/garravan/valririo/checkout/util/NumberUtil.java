package cn.garravan.valririo.checkout.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Number helpers of the calculation: money keeps 2 decimals, unit prices 6, intermediate
 * divisions DefaultDigit.
 */
public final class NumberUtil {
    public static final int DefaultDigit = 8;
    public static final int MoneyDigit = 2;
    public static final int PriceDigit = 6;
    public static final BigDecimal OneHundred = new BigDecimal(100);

    private static final AtomicLong LAST_UID = new AtomicLong();

    private NumberUtil() {
    }

    /**
     * A new uid, unique within this process: the current time in microseconds, moved on by one
     * when two calls fall in the same microsecond.
     */
    public static long createUid() {
        long candidate = System.currentTimeMillis() * 1000L;
        while (true) {
            long last = LAST_UID.get();
            long next = candidate > last ? candidate : last + 1;
            if (LAST_UID.compareAndSet(last, next)) {
                return next;
            }
        }
    }

    public static BigDecimal getMoneyAfterRound(BigDecimal money) {
        if (money == null) {
            return null;
        }
        return money.setScale(MoneyDigit, RoundingMode.HALF_UP);
    }

    public static BigDecimal getPriceAfterRound(BigDecimal price) {
        if (price == null) {
            return null;
        }
        return price.setScale(PriceDigit, RoundingMode.HALF_UP);
    }

    /** Plain text of the number without trailing zeros (no exponent). */
    public static String numberToString(BigDecimal number) {
        if (number == null) {
            return "0";
        }
        BigDecimal stripped = number.stripTrailingZeros();
        if (stripped.scale() < 0) {
            stripped = stripped.setScale(0);
        }
        return stripped.toPlainString();
    }

    public static BigDecimal nullToZero(BigDecimal number) {
        return number == null ? BigDecimal.ZERO : number;
    }
}
