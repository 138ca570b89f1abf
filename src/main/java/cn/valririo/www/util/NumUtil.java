package cn.valririo.www.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

import app.common.CurrencyConfig;

/**
 * Number helpers of the receipt templates and take-out rows; the rules are {@link MoneyUtil}'s.
 */
public final class NumUtil {

    /** Discount rate 100: full price. */
    public static final BigDecimal FULL_DISCOUNT = MoneyUtil.FULL_DISCOUNT;
    public static final BigDecimal NO_DISCOUNT = MoneyUtil.NO_DISCOUNT;
    /** Amounts smaller than half a cent in size count as zero. */
    public static final BigDecimal ZERO_THRESHOLD = new BigDecimal("0.005");

    private NumUtil() {
    }

    /** Amount text with the currency decimals ("12.30"); null gives "0.00". */
    public static String dcm2AmountString(BigDecimal value) {
        return MoneyUtil.formatMoney(value);
    }

    /** Amount text for a printed line: the currency decimals; null gives "". */
    public static String dcm2PrintString(BigDecimal value) {
        return value == null ? "" : MoneyUtil.formatMoney(value);
    }

    /** Number text with at most 2 decimals, no trailing zeros; null gives "0". */
    public static String dcm2String(BigDecimal value) {
        return MoneyUtil.formatNumber(value);
    }

    /** Exact plain text; null gives "0". */
    public static String dcm2PlainString(BigDecimal value) {
        return value == null ? "0" : value.toPlainString();
    }

    /** Number text without trailing zeros or a trailing point: "1.500" gives "1.5", "2.0" gives "2". */
    public static String subZeroAndDot(String s) {
        if (s == null || s.indexOf('.') < 0) {
            return s;
        }
        return s.replaceAll("0+$", "").replaceAll("\\.$", "");
    }

    /** An amount text with the currency symbol in front; "" stays "". */
    public static String formatMoneyText(String amountText) {
        if (amountText == null || amountText.isEmpty()) {
            return "";
        }
        return CurrencyConfig.symbol + amountText;
    }

    /** Amount text with the currency decimals. */
    public static String formatAmount(BigDecimal value) {
        return MoneyUtil.formatMoney(value);
    }

    /** Numeric text as money text; other text comes back unchanged. */
    public static String formatPrice(String value) {
        return MoneyUtil.formatPrice(value);
    }

    /** Exact plain text for a column; null gives "0". */
    public static String toDbValue(BigDecimal value) {
        return value == null ? "0" : value.toPlainString();
    }

    public static String toDbValue(int value) {
        return String.valueOf(value);
    }

    public static String toDbValue(Number value) {
        return value == null ? "0" : value.toString();
    }

    /** Exact plain text for a column; null stays null. */
    public static String toNullableDbValue(BigDecimal value) {
        return value == null ? null : value.toPlainString();
    }

    /** Stored text as a decimal; blank or non-numeric text gives zero. */
    public static BigDecimal toDecimal(String text) {
        return MoneyUtil.parse(text);
    }

    public static BigDecimal parseBigDecimal(String text) {
        return MoneyUtil.parse(text);
    }

    /** Amount rounded half up to the currency decimals; null gives zero. */
    public static BigDecimal round(BigDecimal value) {
        return MoneyUtil.roundMoney(value);
    }

    public static BigDecimal roundAmount(BigDecimal value) {
        return MoneyUtil.roundMoney(value);
    }

    /** Amount at the currency decimals, half up; null gives zero. */
    public static BigDecimal scaleAmount(BigDecimal value) {
        return MoneyUtil.roundMoney(value);
    }

    /** Amount rounded to the currency decimals (-0.004 gives 0.00); null gives zero. */
    public static BigDecimal normalize(BigDecimal value) {
        return MoneyUtil.roundMoney(value);
    }

    /** A new unique id (see MoneyUtil.generateUid). */
    public static long genUid() {
        return MoneyUtil.generateUid();
    }
}
