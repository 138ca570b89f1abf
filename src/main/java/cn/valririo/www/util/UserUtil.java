package cn.valririo.www.util;

/**
 * Ids of records the signed-in user creates.
 */
public final class UserUtil {

    private UserUtil() {
    }

    /** A new uid for a record the current user creates (see MoneyUtil.generateUid). */
    public static long getCurrentUserUid() {
        return MoneyUtil.generateUid();
    }
}
