/*
 * Gives new long ids by passing the call to MoneyUtil.generateUid.
 */
package cn.valririo.www.util;

/**
 * Ids (see {@link MoneyUtil#generateUid()}).
 */
public final class UidUtil {

    private UidUtil() {
    }

    public static long generateUid() {
        return MoneyUtil.generateUid();
    }
}
