package cn.valririo.www.util;

import java.util.Date;

/**
 * Date text (see {@link DateUtils2}).
 */
public final class DateUtils {

    private DateUtils() {
    }

    public static String getNowDateTime() {
        return DateUtil.now();
    }

    /** date in one of DateUtils2's named styles. */
    public static String formatDateByStyle(Date date, String style) {
        return DateUtils2.formatDateByStyle(date, style);
    }
}
