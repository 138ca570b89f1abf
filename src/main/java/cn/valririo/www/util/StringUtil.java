package cn.valririo.www.util;

import android.text.InputFilter;
import android.text.Spanned;

import androidx.annotation.StringRes;

import com.google.gson.JsonParser;

import java.math.BigDecimal;

import cn.valririo.www.app.ManagerApp;

/**
 * Text helpers: emptiness checks, printed width and column padding for receipt printers, and a
 * few keyword and file-name rules.
 *
 * <p>Printed width: a receipt printer prints text in its GB18030 code page, where an ASCII or
 * half-width character takes one column and every other character (CJK, full-width forms) takes
 * two, the number of bytes it is encoded in. "ab中" is 4 columns wide. The width is the same on
 * every printer, so the printer arguments of the width and padding methods (any printer object,
 * or null) do not change the result.
 */
public final class StringUtil {

    /** Part of every local file name made by {@link #toLocalFileName}: marks files the app may delete. */
    public static final String cacheMarker = "adcache_";

    /** Barcodes of the built-in fee products (seat fee, service fee): never stock-checked. */
    private static final String FEE_PRODUCT_BARCODE = "999912388869479999";
    private static final String SERVICE_PRODUCT_BARCODE = "88881238886947888";

    private StringUtil() {
    }

    // ------------------------------------------------------------------ emptiness

    /** True for null or "". */
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    public static boolean isNullOrEmpty(CharSequence s) {
        return isEmpty(s);
    }

    public static boolean isNotNullOrEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    public static boolean isEmptyText(CharSequence s) {
        return isEmpty(s);
    }

    /** True for null, "" or whitespace only. */
    public static boolean isBlank(CharSequence s) {
        if (s == null) {
            return true;
        }
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isNotBlank(CharSequence s) {
        return !isBlank(s);
    }

    /** True when s holds some non-whitespace text. */
    public static boolean hasText(CharSequence s) {
        return !isBlank(s);
    }

    public static boolean hasContent(CharSequence s) {
        return !isBlank(s);
    }

    public static boolean hasValue(CharSequence s) {
        return !isBlank(s);
    }

    /** null gives "". */
    private static String nn(String s) {
        return s == null ? "" : s;
    }

    // ------------------------------------------------------------------ checks and cleaning

    /** True for text of one or more digits, with an optional leading '-'. */
    public static boolean isNumeric(String s) {
        return s != null && s.matches("-?[0-9]+");
    }

    /** True when s parses as JSON (object, array or value); null and blank text are not JSON. */
    public static boolean isValidJson(String s) {
        if (isBlank(s)) {
            return false;
        }
        try {
            JsonParser.parseString(s);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** Scanner text without control characters (the scanner's CR/LF and tabs) and outer spaces. */
    public static String clean(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (!Character.isISOControl(c)) {
                sb.append(c);
            }
        }
        return sb.toString().trim();
    }

    /** True when scanner text still holds something once cleaned. */
    public static boolean isValid(String s) {
        return !clean(s).isEmpty();
    }

    /** A search keyword trimmed, with runs of whitespace turned into one space. */
    public static String normalizeKeyword(String keyword) {
        if (keyword == null) {
            return "";
        }
        return keyword.trim().replaceAll("\\s+", " ");
    }

    /**
     * A search keyword safe for a LIKE query: quotes, backslashes and the wildcards % and _ are
     * removed, control characters dropped and the rest trimmed. "%ab'c_" gives "abc".
     */
    public static String filterSearchKey(String keyword) {
        if (keyword == null) {
            return "";
        }
        return clean(keyword).replaceAll("['\"%_\\\\]", "").trim();
    }

    /** True for the barcodes of the built-in fee products. */
    public static boolean isExemptBarcode(String barcode) {
        return FEE_PRODUCT_BARCODE.equals(barcode) || SERVICE_PRODUCT_BARCODE.equals(barcode);
    }

    /** The last count characters of s, or all of s when shorter; null gives "". */
    public static String lastChars(String s, int count) {
        if (s == null) {
            return "";
        }
        return s.length() <= count ? s : s.substring(s.length() - count);
    }

    /** Letters and digits of a platform order number, other characters dropped. */
    public static String encodeOrderNo(String orderNo) {
        return nn(orderNo).replaceAll("[^0-9A-Za-z]", "");
    }

    /** The day sequence number of a Meituan order: its digits. */
    public static String parseMeituanNo(String orderSourceSn) {
        return nn(orderSourceSn).replaceAll("[^0-9]", "");
    }

    /** The order number of an Eleme order: its digits. */
    public static String parseElemeNo(String orderSourceSn) {
        return nn(orderSourceSn).replaceAll("[^0-9]", "");
    }

    /**
     * Filters for free-text fields (address, remark): emoji and other characters outside the
     * basic multilingual plane are dropped, and the text is kept to 200 characters.
     */
    public static InputFilter[] getInputFilters() {
        InputFilter noEmoji = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder sb = null;
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    if (Character.isSurrogate(c) || Character.getType(c) == Character.OTHER_SYMBOL) {
                        if (sb == null) {
                            sb = new StringBuilder(source.subSequence(start, i));
                        }
                    } else if (sb != null) {
                        sb.append(c);
                    }
                }
                return sb == null ? null : sb.toString();
            }
        };
        return new InputFilter[]{noEmoji, new InputFilter.LengthFilter(200)};
    }

    // ------------------------------------------------------------------ files

    /** The last path segment of a url, without query or fragment. "http://h/a/b.apk?x=1" gives "b.apk". */
    public static String getFileName(String url) {
        String s = nn(url);
        int cut = s.length();
        int q = s.indexOf('?');
        if (q >= 0) {
            cut = q;
        }
        int h = s.indexOf('#');
        if (h >= 0 && h < cut) {
            cut = h;
        }
        s = s.substring(0, cut);
        int slash = s.lastIndexOf('/');
        return slash >= 0 ? s.substring(slash + 1) : s;
    }

    /** A cloud file path as one flat file name: "ad/1/a.jpg" gives "ad_1_a.jpg". */
    public static String toCloudFileName(String url) {
        String s = nn(url);
        while (s.startsWith("/")) {
            s = s.substring(1);
        }
        return s.replace('/', '_').replace('\\', '_');
    }

    /** The local file name of a cloud file: the cache marker plus its flat name. */
    public static String toLocalFileName(String url) {
        return cacheMarker + toCloudFileName(url);
    }

    // ------------------------------------------------------------------ resources and numbers

    public static String getString(@StringRes int resId) {
        return ManagerApp.getInstance().getString(resId);
    }

    public static String getFormattedString(@StringRes int resId, Object... args) {
        return ManagerApp.getInstance().getString(resId, args);
    }

    /** Number text with at most 2 decimals, trailing zeros dropped (see MoneyUtil.formatNumber). */
    public static String formatDecimal(BigDecimal value) {
        return MoneyUtil.formatNumber(value);
    }

    // ------------------------------------------------------------------ printed width

    /** Columns one character takes on a receipt printer: 1 for ASCII and half-width forms, else 2. */
    public static int charWidth(char c) {
        if (c < 0x80) {
            return 1;
        }
        // Half-width katakana and half-width forms.
        if (c >= 0xFF61 && c <= 0xFFDC) {
            return 1;
        }
        return 2;
    }

    /** Printed width of s (null counts as empty). */
    public static int displayWidth(String s) {
        if (s == null) {
            return 0;
        }
        int w = 0;
        for (int i = 0; i < s.length(); i++) {
            w += charWidth(s.charAt(i));
        }
        return w;
    }

    public static int getPrintWidth(String s, Object printer) {
        return displayWidth(s);
    }

    public static int getTextWidth(String s, Object printer) {
        return displayWidth(s);
    }

    public static int getDisplayWidth(String s, Object printer) {
        return displayWidth(s);
    }

    public static int getPrintLength(String s, Object printer) {
        return displayWidth(s);
    }

    public static int printWidth(String s, Object printer) {
        return displayWidth(s);
    }

    public static int getWidth(String s, Object printer) {
        return displayWidth(s);
    }

    public static int measureWidth(String s, Object printer) {
        return displayWidth(s);
    }

    public static int textWidth(String s) {
        return displayWidth(s);
    }

    /** Printed width of s; double-size text (doubleSize true) takes twice the columns. */
    public static int measureWidth(String s, boolean doubleSize, Object printer) {
        return doubleSize ? displayWidth(s) * 2 : displayWidth(s);
    }

    public static int getScaledWidth(String s, boolean doubleSize, Object printer) {
        return measureWidth(s, doubleSize, printer);
    }

    private static String repeat(char c, int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(c);
        }
        return sb.toString();
    }

    /** s cut to at most width columns (a wide character that would cross the edge is left out). */
    private static String cut(String s, int width) {
        StringBuilder sb = new StringBuilder();
        int w = 0;
        for (int i = 0; i < s.length(); i++) {
            int cw = charWidth(s.charAt(i));
            if (w + cw > width) {
                break;
            }
            sb.append(s.charAt(i));
            w += cw;
        }
        return sb.toString();
    }

    /**
     * Right-aligns s in width columns: fill characters go on the left. Text already as wide or
     * wider comes back unchanged. (' ', 6, "12.5") gives "  12.5".
     */
    public static String flushRight(char fill, int width, String s, Object printer) {
        String t = nn(s);
        return repeat(fill, width - displayWidth(t)) + t;
    }

    /** Left-aligns s in width columns: fill characters go on the right; wider text is unchanged. */
    public static String flushLeft(char fill, int width, String s, Object printer) {
        String t = nn(s);
        return t + repeat(fill, width - displayWidth(t));
    }

    public static String padLeft(char fill, int width, String s, Object printer) {
        return flushRight(fill, width, s, printer);
    }

    public static String padRight(char fill, int width, String s, Object printer) {
        return flushLeft(fill, width, s, printer);
    }

    /** A number column: s right-aligned in width columns. */
    public static String padToWidth(char fill, int width, String s, Object printer) {
        return flushRight(fill, width, s, printer);
    }

    public static String padToWidth(int width, String s, Object printer) {
        return flushRight(' ', width, s, printer);
    }

    /** A text column: s cut to width columns, then padded with spaces on the right to exactly width. */
    public static String fitToWidth(int width, String s, Object printer) {
        String t = cut(nn(s), width);
        return t + repeat(' ', width - displayWidth(t));
    }

    public static String truncateToWidth(int width, String s, Object printer) {
        return fitToWidth(width, s, printer);
    }
}
