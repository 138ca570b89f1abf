package cn.valririo.www.util;

/**
 * The clock.
 */
public final class TimeUtil {

    private TimeUtil() {
    }

    /** Now in epoch milliseconds. */
    public static long now() {
        return System.currentTimeMillis();
    }
}
