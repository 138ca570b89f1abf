package cn.valririo.www.util;

/**
 * Tap guard, serial numbers and the time (see {@link ClickGuard}, {@link DateUtils2}).
 */
public final class SystemUtil {

    private SystemUtil() {
    }

    public static boolean isDoubleClick() {
        return ClickGuard.isFastClick();
    }

    /** A serial number of the moment: "yyyyMMddHHmmssSSS". */
    public static String getSerialNumber() {
        return DateUtils2.getNowTimestampId();
    }

    /** Now as "yyyy-MM-dd HH:mm:ss". */
    public static String getDatetime() {
        return DateUtil.now();
    }
}
