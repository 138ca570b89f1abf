package cn.garravan.valririo.checkout.vo;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * How the sale total is rounded. The type value is the store option's balanceWipeMode.
 * ROUNDING_* round half up to fen, jiao or yuan; WIPE_ZERO_* drop the digits below li, fen, jiao
 * or yuan (WIPE_ZERO_FEN keeps jiao, WIPE_ZERO_JIAO keeps whole yuan, WIPE_ZERO_YUAN keeps whole
 * tens); MEDIAN_DOWN / MEDIAN / MEDIAN_UP move to a multiple of 0.05 down / to the .x5 of the
 * tenth / up; THREE_HALF_DOWN takes up to 0.02 down, up to 0.07 to .x5 and the rest up.
 */
public enum RoundingType {
    NONE(0),
    ROUNDING_FEN(1),
    ROUNDING_JIAO(2),
    ROUNDING_YUAN(3),
    WIPE_ZERO_LI(4),
    WIPE_ZERO_FEN(5),
    WIPE_ZERO_JIAO(6),
    WIPE_ZERO_YUAN(7),
    MEDIAN_DOWN(8),
    MEDIAN(9),
    MEDIAN_UP(10),
    THREE_HALF_DOWN(11);

    private static final BigDecimal TENTH = new BigDecimal("0.1");
    private static final BigDecimal HALF_TENTH = new BigDecimal("0.05");

    private final int typeValue;

    RoundingType(int typeValue) {
        this.typeValue = typeValue;
    }

    public int getTypeValue() {
        return typeValue;
    }

    /**
     * The amount after rounding. Zero or negative amounts are returned unchanged.
     */
    public BigDecimal round(BigDecimal amount) {
        if (amount == null || amount.signum() <= 0) {
            return amount;
        }
        BigDecimal rest;
        switch (this) {
            case ROUNDING_FEN:
                return amount.setScale(2, RoundingMode.HALF_UP);
            case ROUNDING_JIAO:
                return amount.setScale(1, RoundingMode.HALF_UP);
            case ROUNDING_YUAN:
                return amount.setScale(0, RoundingMode.HALF_UP);
            case WIPE_ZERO_LI:
                return amount.setScale(2, RoundingMode.FLOOR);
            case WIPE_ZERO_FEN:
                return amount.setScale(1, RoundingMode.FLOOR);
            case WIPE_ZERO_JIAO:
                return amount.setScale(0, RoundingMode.FLOOR);
            case WIPE_ZERO_YUAN:
                return amount.divide(BigDecimal.TEN, 4, RoundingMode.FLOOR).setScale(0, RoundingMode.FLOOR)
                        .multiply(BigDecimal.TEN);
            case MEDIAN_DOWN:
                rest = amount.remainder(TENTH);
                if (rest.signum() == 0 || rest.compareTo(HALF_TENTH) == 0) {
                    return amount;
                }
                return rest.compareTo(HALF_TENTH) < 0 ? amount.subtract(rest) : amount.subtract(rest).add(HALF_TENTH);
            case MEDIAN:
                rest = amount.remainder(TENTH);
                return rest.signum() == 0 ? amount : amount.subtract(rest).add(HALF_TENTH);
            case MEDIAN_UP:
                rest = amount.remainder(TENTH);
                if (rest.signum() == 0 || rest.compareTo(HALF_TENTH) == 0) {
                    return amount;
                }
                return rest.compareTo(HALF_TENTH) < 0 ? amount.subtract(rest).add(HALF_TENTH) : amount.subtract(rest).add(TENTH);
            case THREE_HALF_DOWN:
                rest = amount.remainder(TENTH);
                if (rest.signum() == 0) {
                    return amount;
                }
                if (rest.compareTo(new BigDecimal("0.02")) <= 0) {
                    return amount.subtract(rest);
                }
                if (rest.compareTo(new BigDecimal("0.07")) <= 0) {
                    return amount.subtract(rest).add(HALF_TENTH);
                }
                return amount.subtract(rest).add(TENTH);
            case NONE:
            default:
                return amount;
        }
    }

    /**
     * What rounding takes off the amount: positive when the customer pays less, negative when the
     * amount was rounded up.
     */
    public BigDecimal getRoundingMoney(BigDecimal amount) {
        if (amount == null) {
            return BigDecimal.ZERO;
        }
        return amount.subtract(round(amount));
    }
}
