/*
 * Checks whether a prepaid card can be used at a given moment and returns an int status code. It
 * also masks card numbers for display. checkCardStatus runs its checks in a fixed order and
 * returns the first failing code. The card's own date window is checked before its rule's window.
 * parseDate turns date-only or time-stamped strings into bounds for checkDateRange.
 */
package cn.valririo.www.util;

import cn.valririo.www.mo.PrepaidCard;
import cn.valririo.www.mo.SdkPrepaidCardRule;

import java.math.BigDecimal;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class PrepaidCardUtil {

    /**
     * An empty bound is open. A bound that cannot be parsed gives 6, now before the start gives 4,
     * and now after the end gives 5. The start is checked first, so a bad start hides a bad end.
     */
    private static int checkDateRange(String beginDateTime, String endDateTime, Date now) {
        if (beginDateTime != null && !beginDateTime.isEmpty()) {
            Date begin = parseDate(beginDateTime, false);
            if (begin == null) {
                return 6;
            }
            if (now.before(begin)) {
                return 4;
            }
        }

        if (endDateTime != null && !endDateTime.isEmpty()) {
            Date end = parseDate(endDateTime, true);
            if (end == null) {
                return 6;
            }
            if (now.after(end)) {
                return 5;
            }
        }

        return 0;
    }

    public static int checkCardStatus(PrepaidCard card, Date now) {
        // A null status counts as normal. Only a non-zero status, or a rule that is not enabled,
        // gives 1.
        if (card == null || (card.getStatus() != null && card.getStatus() != 0)) {
            return 1;
        }
        if (card.getEnable() != 1) {
            return 2;
        }
        if (card.getBalance() == null || card.getBalance().compareTo(BigDecimal.ZERO) <= 0) {
            return 3;
        }

        SdkPrepaidCardRule prepaidCardRule = card.getSdkPrepaidCardRule();
        if (prepaidCardRule != null && prepaidCardRule.getEnable() != 1) {
            return 1;
        }

        // The card's window wins: a card outside its own dates reports that, even when its rule's
        // window would also fail.
        int cardDateCheck = checkDateRange(card.getBeginDateTime(), card.getEndDateTime(), now);
        if (cardDateCheck != 0) {
            return cardDateCheck;
        }

        if (prepaidCardRule == null) {
            return 0;
        }
        return checkDateRange(prepaidCardRule.getBeginDateTime(), prepaidCardRule.getEndDateTime(), now);
    }

    public static String maskCardNumber(String cardNumber) {
        if (cardNumber == null || cardNumber.isEmpty()) {
            return "";
        }
        // Keeps only the last four characters, so "12345678" becomes "****5678". Numbers of four
        // or fewer characters are fully hidden as "****".
        if (cardNumber.length() > 4) {
            return "****" + cardNumber.substring(cardNumber.length() - 4);
        }
        return "****";
    }

    private static Date parseDate(String dateTime, boolean endOfDay) {
        String parseText = dateTime;
        // A date-only value becomes the start or the end second of that day, depending on which
        // bound it is.
        if (parseText.length() == 10) {
            parseText = parseText + (endOfDay ? " 23:59:59" : " 00:00:00");
        }

        String pattern = "yyyy-MM-dd HH:mm:ss";
        if (parseText.length() > 19 && parseText.charAt(19) == '.') {
            String fraction = parseText.substring(20);
            if (!fraction.matches("[0-9]{1,9}")) {
                return null;
            }
            // Fractions of 1 to 9 digits are padded or cut to milliseconds: ".5" becomes 500 ms
            // and ".123456" becomes 123 ms. Any other fraction returns null.
            parseText = parseText.substring(0, 20) + (fraction + "000").substring(0, 3);
            pattern = pattern + ".SSS";
        }

        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setLenient(false);
        ParsePosition position = new ParsePosition(0);
        Date parsed = format.parse(parseText, position);
        // Strict parsing plus the full-length check rejects trailing text and out-of-range fields
        // instead of rolling them over.
        if (parsed == null || position.getIndex() != parseText.length()) {
            return null;
        }
        // A date-only end is pushed to the last millisecond of the day, so a moment late in the
        // final second still counts as inside.
        if (endOfDay && dateTime.length() == 10) {
            return new Date(parsed.getTime() + 999L);
        }
        return parsed;
    }
}
