/*
 * Delegates to DateUtil.now, so the text uses the device's time zone.
 */
package cn.valririo.www.util;

/**
 * Now as "yyyy-MM-dd HH:mm:ss".
 */
public final class DateTimeUtil {

    private DateTimeUtil() {
    }

    public static String getNowDateTime() {
        return DateUtil.now();
    }
}
