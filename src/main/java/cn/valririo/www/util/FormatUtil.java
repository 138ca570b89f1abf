package cn.valririo.www.util;

import java.util.Date;

/**
 * Text of printed receipts: date-times and masked phone numbers.
 */
public final class FormatUtil {

    private FormatUtil() {
    }

    /** "yyyy-MM-dd HH:mm:ss"; null gives "". */
    public static String formatDateTime(Date date) {
        return DateUtil.format(date);
    }

    public static String formatDateTime(String dateTime) {
        return DateUtil.formatDateTime(dateTime);
    }

    /**
     * A phone number with its middle hidden: the first 3 and last 4 characters kept, the rest as
     * '*' ("13812345678" gives "138****5678"); 7 characters or fewer keep only the last 2.
     */
    public static String maskTel(String tel) {
        if (tel == null) {
            return "";
        }
        int n = tel.length();
        if (n <= 2) {
            return tel;
        }
        if (n <= 7) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < n - 2; i++) {
                sb.append('*');
            }
            return sb.append(tel.substring(n - 2)).toString();
        }
        StringBuilder sb = new StringBuilder(tel.substring(0, 3));
        for (int i = 3; i < n - 4; i++) {
            sb.append('*');
        }
        return sb.append(tel.substring(n - 4)).toString();
    }
}
