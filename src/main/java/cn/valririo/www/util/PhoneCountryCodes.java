/*
 * Offers a fixed, ordered list of regions with their phone calling codes and localized names, and
 * checks phone numbers against a chosen region with libphonenumber. loadCountryCodes must run
 * first. It stores the shared PhoneNumberUtil that isValidPhoneNumber needs, and until then every
 * number is reported invalid. indexOfCountryCode maps a saved selection back to a position in the
 * loaded list.
 */
package cn.valririo.www.util;

import android.content.Context;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class PhoneCountryCodes {

    /**
     * One selectable entry: the region code used for parsing, its calling code, and a name in the
     * device locale.
     */
    public static final class CountryCode {
        private final String regionCode;
        private final int callingCode;
        private final String displayName;

        private CountryCode(String regionCode, int callingCode, String displayName) {
            this.regionCode = regionCode;
            this.callingCode = callingCode;
            this.displayName = displayName;
        }

        public int getCallingCode() {
            return callingCode;
        }

        public String getCode() {
            return regionCode;
        }

        @Override
        public String toString() {
            // Renders as the calling code and the localized name, for example "+86(" followed by
            // the region's name and ")".
            return "+" + callingCode + "(" + displayName + ")";
        }
    }

    /**
     * This array order is the display order. Regions for which getCountryCodeForRegion() returns 0 or less are left out.
     */
    private static final String[] COUNTRY_CODES = new String[]{"CN", "HK", "MO", "TW", "US", "AU", "SG", "GB"};

    private static PhoneNumberUtil phoneNumberUtil;

    public static int indexOfCountryCode(List<CountryCode> countryCodes, String selectedCode) {
        if (selectedCode != null) {
            for (int i = 0; i < countryCodes.size(); i++) {
                CountryCode countryCode = countryCodes.get(i);
                String trimmedSelectedCode = selectedCode.startsWith("+") ? selectedCode.substring(1) : selectedCode;
                // The selection matches either a region code, ignoring case, or a calling code
                // with or without a leading '+'. "+1" therefore returns the first entry with
                // calling code 1, which is US in this order.
                if (selectedCode.equalsIgnoreCase(countryCode.getCode())
                        || trimmedSelectedCode.equals(String.valueOf(countryCode.getCallingCode()))) {
                    return i;
                }
            }
        }

        // An unknown or null selection falls back to the CN entry, and to index 0 when CN is
        // absent. An empty list also returns 0, so callers must check the list size.
        for (int i = 0; i < countryCodes.size(); i++) {
            if ("CN".equals(countryCodes.get(i).getCode())) {
                return i;
            }
        }

        return 0;
    }

    public static List<CountryCode> loadCountryCodes(Context context) {
        // Assigns the static util that isValidPhoneNumber reads, so validation only works after
        // this has run once.
        phoneNumberUtil = PhoneNumberUtil.getInstance();
        Locale locale = context.getResources().getConfiguration().locale;
        List<CountryCode> countryCodes = new ArrayList<>();

        for (String code : COUNTRY_CODES) {
            int callingCode = phoneNumberUtil.getCountryCodeForRegion(code);
            if (callingCode <= 0) {
                continue;
            }

            String displayName = new Locale("", code).getDisplayCountry(locale);
            // When the locale has no name for the region, the bare region code is shown instead.
            if (displayName == null || displayName.length() == 0) {
                displayName = code;
            }
            countryCodes.add(new CountryCode(code, callingCode, displayName));
        }

        return countryCodes;
    }

    public static boolean isValidPhoneNumber(String number, String regionCode) {
        if (number == null || regionCode == null) {
            return false;
        }

        String input = number.trim();
        // Only plain digits of length 1 to 17 are accepted. A leading '+', spaces inside the
        // number or dashes are all rejected before libphonenumber sees them.
        if (input.length() == 0 || input.length() > 17 || !input.matches("[0-9]+")) {
            return false;
        }

        if (phoneNumberUtil == null) {
            return false;
        }

        try {
            Phonenumber.PhoneNumber phoneNumber = phoneNumberUtil.parse(input, regionCode);
            return phoneNumberUtil.isValidNumberForRegion(phoneNumber, regionCode);
        } catch (NumberParseException ignored) {
            return false;
        }
    }
}
