package cn.valririo.www.util;

import java.math.BigDecimal;

/**
 * Receipt display settings.
 */
public final class SettingUtil {

    private SettingUtil() {
    }

    /**
     * A discount as the percentage printed: rates are kept as percentages (90 = 90%), but a
     * fraction of 1 or less (0.9) is shown as its percentage (90); null gives 100.
     */
    public static BigDecimal toDisplayDiscount(BigDecimal discount) {
        if (discount == null) {
            return MoneyUtil.HUNDRED;
        }
        if (discount.signum() > 0 && discount.compareTo(BigDecimal.ONE) <= 0) {
            return discount.multiply(MoneyUtil.HUNDRED);
        }
        return discount;
    }

    /** The rounding line prints with the opposite sign (as a deduction); a FeatureSwitch switch, off by default. */
    public static boolean isRoundingShownNegated() {
        return FeatureSwitch.on("isRoundingShownNegated");
    }
}
