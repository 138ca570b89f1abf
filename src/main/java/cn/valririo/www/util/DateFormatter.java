package cn.valririo.www.util;

import java.util.Date;

/**
 * Date-time text as shown in lists ("yyyy-MM-dd HH:mm:ss").
 */
public final class DateFormatter {

    private DateFormatter() {
    }

    public static String formatDatetime(Date date) {
        return DateUtil.format(date);
    }

    public static String formatDatetime(String dateTime) {
        return DateUtil.formatDateTime(dateTime);
    }
}
