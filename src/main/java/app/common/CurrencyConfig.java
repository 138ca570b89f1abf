package app.common;

import android.content.SharedPreferences;

import java.util.Currency;
import java.util.Locale;
import java.util.Map;

/**
 * The money and language settings shown on screens and receipts: the currency symbol, the extra
 * languages the app can be switched to besides Simplified and Traditional Chinese and English,
 * the scale barcode formats on offer, and the names of the discount kinds.
 */
public final class CurrencyConfig {

    /** The currency symbol put before amounts; the setting "currencySymbol", else the system currency's. */
    public static String symbol = defaultSymbol();

    public static final Locale firstExtraLocale = new Locale("ja", "JP");
    public static final Locale secondExtraLocale = new Locale("ko", "KR");
    public static final Locale thirdExtraLocale = new Locale("th", "TH");
    public static final Locale fourthExtraLocale = new Locale("ms", "MY");
    public static final Locale fifthExtraLocale = new Locale("vi", "VN");
    public static final Locale sixthExtraLocale = new Locale("in", "ID");
    public static final Locale seventhExtraLocale = new Locale("es", "ES");
    public static final Locale eighthExtraLocale = new Locale("fr", "FR");
    public static final Locale ninthExtraLocale = new Locale("de", "DE");

    /** The scale barcode formats offered, in the current language; filled when the language is applied. */
    public static String[] availableFormats = new String[0];

    /** The group type given to the default group of ticket tags that have none. */
    public static Integer defaultGroupType = 0;

    /** String resource of each discount kind's name, by kind; kinds not in it are printed as they are. */
    public static Map<String, Integer> discountNameResIds;

    private CurrencyConfig() {
    }

    static void load(SharedPreferences prefs) {
        String stored = prefs.getString("currencySymbol", null);
        symbol = stored == null || stored.isEmpty() ? defaultSymbol() : stored;
    }

    private static String defaultSymbol() {
        try {
            return Currency.getInstance(Locale.getDefault()).getSymbol(Locale.getDefault());
        } catch (IllegalArgumentException e) {
            return "¥";
        }
    }
}
