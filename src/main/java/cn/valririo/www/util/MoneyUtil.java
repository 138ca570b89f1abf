package cn.valririo.www.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Money, quantity and id helpers shared by the whole app.
 *
 * <p>Rules (all rounding is HALF_UP unless a method says otherwise):
 * <ul>
 * <li>Money text ({@link #formatMoney}, {@link #formatAmount}, {@link #formatPrice}, ...) always has
 * the currency's {@link #MONEY_SCALE} decimals: 12.345 gives "12.35", 3 gives "3.00".</li>
 * <li>{@link #format(BigDecimal)} is the screen format: money decimals, but a whole value shows
 * without them: 12.5 gives "12.50", 3.00 gives "3", 0.125 gives "0.13".</li>
 * <li>Number text ({@link #formatNumber}, {@link #formatQuantity}, {@link #formatDecimal}, ...)
 * drops trailing zeros: 3.50 gives "3.5", 2.000 gives "2".</li>
 * <li>Database text ({@link #bigDecimalToString}, {@link #toDbString}, ...) is the exact plain value,
 * never in exponent form (1E+2 is written "100").</li>
 * <li>Null in: format methods give zero text ("0.00" or "0"), parse methods give
 * {@link BigDecimal#ZERO} unless they say otherwise.</li>
 * </ul>
 * Uids are longs made from the clock (milliseconds × 1000 plus three random digits), and strictly
 * increase within the process, so two calls never give the same uid.
 */
public final class MoneyUtil {

    /** Decimals of the currency: money is shown and rounded to this scale. */
    private static final int MONEY_SCALE = 2;
    /** Most decimals a quantity (kg to the gram) is shown with. */
    private static final int QTY_SCALE = 3;
    /** Most decimals kept when a decimal is written as text for storage. */
    private static final int STORE_SCALE = 8;

    public static final BigDecimal ZERO = BigDecimal.ZERO;

    /** 100: percentages and discount rates, where 100 means full price (no discount). */
    public static final BigDecimal HUNDRED = new BigDecimal(100);
    public static final BigDecimal ONE_HUNDRED = HUNDRED;
    public static final BigDecimal PERCENT_BASE = HUNDRED;
    public static final BigDecimal percentBase = HUNDRED;
    public static final BigDecimal PERCENT_DIVISOR = HUNDRED;
    public static final BigDecimal RATE_BASE = HUNDRED;
    public static final BigDecimal percentFactor = HUNDRED;
    /** Discount rate meaning "no discount". */
    public static final BigDecimal NO_DISCOUNT = HUNDRED;
    public static final BigDecimal FULL_DISCOUNT = HUNDRED;
    public static final BigDecimal DEFAULT_DISCOUNT = HUNDRED;
    public static final BigDecimal defaultDiscount = HUNDRED;
    /** Default for a missing discount (and the stock of a fee line): 100. */
    public static final BigDecimal DEFAULT_VALUE = HUNDRED;
    /** 0.01: turns a percentage rate into a factor (price × 90 × 0.01). */
    public static final BigDecimal PERCENT = new BigDecimal("0.01");
    /** 100 fen to one yuan: amounts sent in the smallest currency unit. */
    public static final BigDecimal IntToBigDecimal = HUNDRED;

    /** Grams in one kilogram (unit code 0); a scale barcode codes 1 piece as "01000". */
    public static final BigDecimal ONE = new BigDecimal(1000);
    /** Grams in one jin (unit code 1). */
    public static final BigDecimal FACTOR_1 = new BigDecimal(500);
    /** Grams in one pound (unit code 2). */
    public static final BigDecimal FACTOR_2 = new BigDecimal("453.59237");
    /** Sub-units in one pound (ounces) or one 司马斤 (兩). */
    public static final BigDecimal OUNCE_RATIO = new BigDecimal(16);
    /** Barcode amount accuracy in cents: amount × 100. */
    public static final BigDecimal MIN_STEP = HUNDRED;
    /** Barcode accuracy of one decimal: value × 10. */
    public static final BigDecimal WHOLE = BigDecimal.TEN;

    /** Delivery packages: a count must be above this to be sent. */
    public static final BigDecimal LOWER_BOUND = BigDecimal.ZERO;
    public static final BigDecimal minPackageQty = BigDecimal.ZERO;
    /** Cargo weight in kg counted per item quantity. */
    public static final BigDecimal kgRate = BigDecimal.ONE;
    public static final BigDecimal weightFactor = BigDecimal.ONE;
    /** -1: "no value" answer of the delivery package dialog. */
    public static final BigDecimal BigDecimal_N1 = new BigDecimal(-1);
    /** Zero amount applied from a customer's balance. */
    public static final BigDecimal defaultAmount = BigDecimal.ZERO;

    private static final Random RANDOM = new SecureRandom();
    private static final AtomicLong LAST_UID = new AtomicLong(0L);
    private static final String ALPHANUMERIC = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private MoneyUtil() {
    }

    // ------------------------------------------------------------------ core helpers

    private static BigDecimal nz(BigDecimal v) {
        return v == null ? BigDecimal.ZERO : v;
    }

    /** Plain text of v with trailing zeros dropped; zero gives "0". */
    private static String stripped(BigDecimal v) {
        if (v.signum() == 0) {
            return "0";
        }
        return v.stripTrailingZeros().toPlainString();
    }

    private static String fixed(BigDecimal v, int scale) {
        return nz(v).setScale(scale, RoundingMode.HALF_UP).toPlainString();
    }

    private static String upTo(BigDecimal v, int maxScale) {
        return stripped(nz(v).setScale(maxScale, RoundingMode.HALF_UP));
    }

    private static BigDecimal parseOrNull(String s) {
        if (s == null) {
            return null;
        }
        String t = s.trim().replace(",", "");
        if (t.isEmpty()) {
            return null;
        }
        try {
            return new BigDecimal(t);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static BigDecimal parseOrZero(String s) {
        BigDecimal v = parseOrNull(s);
        return v == null ? BigDecimal.ZERO : v;
    }

    // ------------------------------------------------------------------ screen format

    /**
     * Screen text of an amount or quantity: rounded to the money decimals, a whole value without
     * decimals. 12.5 gives "12.50", 3 gives "3", -1.005 gives "-1.01", null gives "0".
     */
    public static String format(BigDecimal value) {
        BigDecimal v = nz(value).setScale(MONEY_SCALE, RoundingMode.HALF_UP);
        if (v.signum() == 0) {
            return "0";
        }
        if (v.stripTrailingZeros().scale() <= 0) {
            return v.setScale(0, RoundingMode.UNNECESSARY).toPlainString();
        }
        return v.toPlainString();
    }

    /** Numeric text is formatted as {@link #format(BigDecimal)}; other text comes back unchanged. */
    public static String format(String value) {
        BigDecimal v = parseOrNull(value);
        if (v == null) {
            return value == null ? "" : value;
        }
        return format(v);
    }

    public static String format(double value) {
        return format(BigDecimal.valueOf(value));
    }

    /**
     * Numeric text rounded to at most maxScale decimals, trailing zeros dropped. Blank or
     * non-numeric text gives defaultValue. ("3.50000", "0", 8) gives "3.5"; ("abc", "", 2) gives "".
     */
    public static String format(String value, String defaultValue, int maxScale) {
        BigDecimal v = parseOrNull(value);
        if (v == null) {
            return defaultValue;
        }
        return upTo(v, maxScale);
    }

    public static String formatOrDefault(BigDecimal value, String defaultText) {
        return value == null ? defaultText : format(value);
    }

    // ------------------------------------------------------------------ money text (fixed decimals)

    /** Money text with the currency decimals: 12.345 gives "12.35", null gives "0.00". */
    public static String formatMoney(BigDecimal value) {
        return fixed(value, MONEY_SCALE);
    }

    /**
     * value rounded half up to scale decimals; trailing zeros dropped when stripZeros. A null value
     * gives nullText. (1.5, "0", 2, false) gives "1.50"; (3.500, "0", 3, true) gives "3.5".
     */
    public static String formatMoney(BigDecimal value, String nullText, int scale, boolean stripZeros) {
        if (value == null) {
            return nullText;
        }
        BigDecimal v = value.setScale(scale, RoundingMode.HALF_UP);
        return stripZeros ? stripped(v) : v.toPlainString();
    }

    public static String formatAmount(BigDecimal value) {
        return formatMoney(value);
    }

    /** value rounded half up to scale decimals (kept); null gives nullText. (12345.6, "0", 0) gives "12346". */
    public static String formatAmount(BigDecimal value, String nullText, int scale) {
        return formatMoney(value, nullText, scale, false);
    }

    /** Like formatAmount, but null stays null (the column is left NULL). */
    public static String formatOptionalAmount(BigDecimal value) {
        return value == null ? null : formatMoney(value);
    }

    /** Money text keeping the sign; null stays null. */
    public static String formatSignedAmount(BigDecimal value) {
        return value == null ? null : formatMoney(value);
    }

    public static String formatPrice(BigDecimal value) {
        return formatMoney(value);
    }

    /** Numeric text shown as money; other text comes back unchanged. */
    public static String formatPrice(String value) {
        BigDecimal v = parseOrNull(value);
        return v == null ? (value == null ? "" : value) : formatMoney(v);
    }

    /** Price with scale decimals; null gives nullText. */
    public static String formatPriceWithScale(BigDecimal value, String nullText, int scale) {
        return formatMoney(value, nullText, scale, false);
    }

    public static String formatPriceText(String value) {
        return formatPrice(value);
    }

    public static String formatDisplayPrice(String value) {
        return formatPrice(value);
    }

    public static String formatCurrency(String value) {
        return formatPrice(value);
    }

    public static String formatCurrency(BigDecimal value) {
        return formatMoney(value);
    }

    public static String applyDecimalFormat(String value) {
        return formatPrice(value);
    }

    public static String toPriceText(BigDecimal value) {
        return formatMoney(value);
    }

    public static String formatUnitPrice(BigDecimal value) {
        return formatMoney(value);
    }

    public static String formatUnitPrice(String value) {
        return formatPrice(value);
    }

    public static String formatPrintAmount(BigDecimal value) {
        return formatMoney(value);
    }

    public static String formatBalance(BigDecimal value) {
        return formatMoney(value);
    }

    public static String toAmountString(BigDecimal value) {
        return formatMoney(value);
    }

    public static String toAmountStr(BigDecimal value) {
        return formatMoney(value);
    }

    /** Amount text with up to 4 decimals, trailing zeros dropped: 12.3456 gives "12.3456", 12.50 gives "12.5". */
    public static String toPreciseAmountStr(BigDecimal value) {
        return upTo(value, 4);
    }

    public static String dcm2AmountString(BigDecimal value) {
        return formatMoney(value);
    }

    /** Fee text for storage: null gives "0.00". */
    public static String feeToString(BigDecimal value) {
        return formatMoney(value);
    }

    /** Exact plain text for a log line; null gives "null". */
    public static String toDisplayString(BigDecimal value) {
        return value == null ? "null" : value.toPlainString();
    }

    // ------------------------------------------------------------------ number text (zeros dropped)

    /** Number with at most 2 decimals, trailing zeros dropped: 12.50 gives "12.5", 3.00 gives "3". */
    public static String formatNumber(BigDecimal value) {
        return upTo(value, MONEY_SCALE);
    }

    /** Quantity with at most 3 decimals, trailing zeros dropped: 1.2500 gives "1.25", 2 gives "2". */
    public static String formatQuantity(BigDecimal value) {
        return upTo(value, QTY_SCALE);
    }

    public static String formatQty(BigDecimal value) {
        return formatQuantity(value);
    }

    public static String toQtyString(BigDecimal value) {
        return formatQuantity(value);
    }

    public static String toQtyStr(BigDecimal value) {
        return formatQuantity(value);
    }

    /** Weight always with 3 decimals: 0.5 gives "0.500". */
    public static String toWeightStr(BigDecimal value) {
        return fixed(value, QTY_SCALE);
    }

    public static String formatWeight(BigDecimal value) {
        return formatQuantity(value);
    }

    public static String formatStock(BigDecimal value) {
        return formatDecimal(value);
    }

    /** Like formatStock, but null stays null. */
    public static String formatNullableStock(BigDecimal value) {
        return value == null ? null : formatDecimal(value);
    }

    public static String formatStockText(BigDecimal value) {
        return formatQuantity(value);
    }

    public static String formatPoint(BigDecimal value) {
        return formatNumber(value);
    }

    /** Discount rate text: 85.00 gives "85", 92.5 gives "92.5". */
    public static String formatDiscount(BigDecimal value) {
        return formatNumber(value);
    }

    public static String toDiscountString(BigDecimal value) {
        return formatNumber(value);
    }

    public static String toDiscountStr(BigDecimal value) {
        return formatNumber(value);
    }

    public static String dcm2String(BigDecimal value) {
        return formatQuantity(value);
    }

    public static String formatPlain(BigDecimal value) {
        return formatDecimal(value);
    }

    public static String bigDecimalToStr(BigDecimal value) {
        return formatNumber(value);
    }

    /**
     * Decimal text that reads back to the same value: at most 8 decimals, trailing zeros dropped.
     * 0.10 gives "0.1", 80.00 gives "80", null gives "0".
     */
    public static String formatDecimal(BigDecimal value) {
        return upTo(value, STORE_SCALE);
    }

    /** See {@link #formatMoney(BigDecimal, String, int, boolean)}. */
    public static String formatDecimal(BigDecimal value, String nullText, int scale, boolean stripZeros) {
        return formatMoney(value, nullText, scale, stripZeros);
    }

    // ------------------------------------------------------------------ storage text

    /** Exact plain text for a database column; null stays null. */
    public static String bigDecimalToString(BigDecimal value) {
        return value == null ? null : value.toPlainString();
    }

    public static String decimalToString(BigDecimal value) {
        return bigDecimalToString(value);
    }

    /** Exact plain text for a database column; null gives "0". */
    public static String toDbString(BigDecimal value) {
        return value == null ? "0" : value.toPlainString();
    }

    /** Exact plain text for a database column; null stays null. */
    public static String toDbValue(BigDecimal value) {
        return bigDecimalToString(value);
    }

    public static String numToString(int value) {
        return String.valueOf(value);
    }

    public static String numToString(Number value) {
        return value == null ? "0" : value.toString();
    }

    /** Stock text re-written as plain text with trailing zeros dropped: "1.500" gives "1.5". */
    public static String normalizeStockString(String value) {
        return stripped(parseOrZero(value));
    }

    // ------------------------------------------------------------------ parsing

    /** Text to a decimal; blank or non-numeric text gives zero. Thousands commas are ignored. */
    public static BigDecimal parse(String value) {
        return parseOrZero(value);
    }

    public static BigDecimal stringToBigDecimal(String value) {
        return parseOrZero(value);
    }

    public static BigDecimal strToBigDecimal(String value) {
        return parseOrZero(value);
    }

    public static BigDecimal stringToDecimal(String value) {
        return parseOrZero(value);
    }

    public static BigDecimal parseDecimal(String value) {
        return parseOrZero(value);
    }

    public static BigDecimal parseBigDecimal(String value) {
        return parseOrZero(value);
    }

    public static BigDecimal parseAmount(String value) {
        return parseOrZero(value);
    }

    public static BigDecimal parseMoney(String value) {
        return parseOrZero(value);
    }

    /** Stock text to a decimal; null stays null (a NULL column), non-numeric text gives zero. */
    public static BigDecimal parseStock(String value) {
        return value == null ? null : parseOrZero(value);
    }

    public static BigDecimal parseDecimalOrDefault(String value, BigDecimal defaultValue) {
        BigDecimal v = parseOrNull(value);
        return v == null ? defaultValue : v;
    }

    /** Whole-number part of numeric text ("12.7" gives 12); blank or non-numeric text gives 0. */
    public static int parseInt(String value) {
        BigDecimal v = parseOrNull(value);
        return v == null ? 0 : v.intValue();
    }

    public static BigDecimal toBigDecimal(String value) {
        return parseOrZero(value);
    }

    /** Any number as a decimal (a double by its shortest text, so 0.1 stays 0.1); null gives zero. */
    public static BigDecimal toBigDecimal(Number value) {
        if (value == null) {
            return BigDecimal.ZERO;
        }
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return BigDecimal.valueOf(value.longValue());
        }
        return BigDecimal.valueOf(value.doubleValue());
    }

    /** A double read from the database as a decimal: 12.3 stays 12.3 (no binary tail). */
    public static BigDecimal fromDouble(double value) {
        return BigDecimal.valueOf(value);
    }

    public static BigDecimal doubleToDecimal(double value) {
        return BigDecimal.valueOf(value);
    }

    // ------------------------------------------------------------------ checks

    public static BigDecimal orZero(BigDecimal value) {
        return nz(value);
    }

    /** True for null or any zero (0, 0.00). */
    public static boolean isZero(BigDecimal value) {
        return value == null || value.signum() == 0;
    }

    public static boolean isGreaterThanOne(BigDecimal value) {
        return value != null && value.compareTo(BigDecimal.ONE) > 0;
    }

    /** True for text of digits only. */
    public static boolean isNumeric(String value) {
        return value != null && value.matches("[0-9]+");
    }

    /** True for text that can be a phone number: 3 to 20 digits, an optional leading '+'. */
    public static boolean isPhoneInput(String value) {
        return value != null && value.matches("\\+?[0-9]{3,20}");
    }

    /** True for text that can be a name: it holds a letter or CJK character and is not a phone number. */
    public static boolean isNameInput(String value) {
        if (value == null || value.trim().isEmpty() || isPhoneInput(value)) {
            return false;
        }
        for (int i = 0; i < value.length(); i++) {
            if (Character.isLetter(value.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    // ------------------------------------------------------------------ arithmetic

    /**
     * dividend / divisor rounded half up to the money decimals. A null or zero divisor gives zero
     * instead of throwing. 10.00 / 3 gives 3.33.
     */
    public static BigDecimal divide(BigDecimal dividend, BigDecimal divisor) {
        if (dividend == null || divisor == null || divisor.signum() == 0) {
            return BigDecimal.ZERO;
        }
        return dividend.divide(divisor, MONEY_SCALE, RoundingMode.HALF_UP);
    }

    /** a × b, exact; a null factor counts as zero. */
    public static BigDecimal multiply(BigDecimal a, BigDecimal b) {
        return nz(a).multiply(nz(b));
    }

    /** Line subtotal: amount × qty rounded to the money decimals; a null qty counts as 1. */
    public static BigDecimal calcSubtotal(BigDecimal amount, BigDecimal qty) {
        BigDecimal q = qty == null ? BigDecimal.ONE : qty;
        return nz(amount).multiply(q).setScale(MONEY_SCALE, RoundingMode.HALF_UP);
    }

    /** Unit price: total / qty at the money decimals; a null or zero qty gives the total itself. */
    public static BigDecimal calcUnitPrice(BigDecimal total, BigDecimal qty) {
        if (qty == null || qty.signum() == 0) {
            return nz(total);
        }
        return nz(total).divide(qty, MONEY_SCALE, RoundingMode.HALF_UP);
    }

    /** Amount rounded half up to the money decimals; null gives zero. */
    public static BigDecimal roundMoney(BigDecimal value) {
        return nz(value).setScale(MONEY_SCALE, RoundingMode.HALF_UP);
    }

    public static BigDecimal roundAmount(BigDecimal value) {
        return roundMoney(value);
    }

    public static BigDecimal toMoneyScale(BigDecimal value) {
        return roundMoney(value);
    }

    public static BigDecimal toWholeAmount(BigDecimal value) {
        return roundMoney(value);
    }

    public static BigDecimal normalizeRounding(BigDecimal value) {
        return roundMoney(value);
    }

    /**
     * A hang item's signed discount as a rate: the sign only carries the discount type, so the
     * rate is its absolute value (-90 gives 90). Null gives {@link #NO_DISCOUNT}.
     */
    public static BigDecimal toDiscountRate(BigDecimal discount) {
        return discount == null ? NO_DISCOUNT : discount.abs();
    }

    // ------------------------------------------------------------------ ids

    /**
     * A new unique id: the clock in milliseconds × 1000 plus three random digits, raised when
     * needed so that every id is larger than the one before.
     */
    public static long generateUid() {
        long candidate = System.currentTimeMillis() * 1000L + RANDOM.nextInt(1000);
        while (true) {
            long last = LAST_UID.get();
            long next = candidate > last ? candidate : last + 1;
            if (LAST_UID.compareAndSet(last, next)) {
                return next;
            }
        }
    }

    public static long newUid() {
        return generateUid();
    }

    public static long nextUid() {
        return generateUid();
    }

    public static long nextId() {
        return generateUid();
    }

    public static long generateId() {
        return generateUid();
    }

    public static long generateSameId() {
        return generateUid();
    }

    public static long nextBatchUid() {
        return generateUid();
    }

    public static long generateKitchenOrderItemUid() {
        return generateUid();
    }

    /** The id last handed out, or a new one when none has been made yet. */
    public static long getCurrentUid() {
        long last = LAST_UID.get();
        return last != 0L ? last : generateUid();
    }

    public static long getCurrentId() {
        return getCurrentUid();
    }

    public static long currentMillis() {
        return System.currentTimeMillis();
    }

    /** length random letters and digits. */
    public static String randomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int k = 0; k < length; k++) {
            sb.append(ALPHANUMERIC.charAt(RANDOM.nextInt(ALPHANUMERIC.length())));
        }
        return sb.toString();
    }

    /** count random decimal digits, e.g. "07". */
    public static String getRandomDigits(int count) {
        StringBuilder sb = new StringBuilder(count);
        for (int k = 0; k < count; k++) {
            sb.append((char) ('0' + RANDOM.nextInt(10)));
        }
        return sb.toString();
    }
}
