/*
 * Gives out ids by passing each request to MoneyUtil.generateUid.
 */
package cn.valririo.www.util;

/**
 * Ids (see {@link MoneyUtil#generateUid()}).
 */
public final class IdUtil {

    /**
     * Never instantiated; only the static method is used.
     */
    private IdUtil() {
    }

    public static long generateId() {
        return MoneyUtil.generateUid();
    }
}
