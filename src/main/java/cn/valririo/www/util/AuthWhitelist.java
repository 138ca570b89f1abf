package cn.valririo.www.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class AuthWhitelist {

    /**
     * Unmodifiable, so callers of getWhitelistedCodes cannot change it.
     */
    private static final List<String> WHITELIST_CODES = Collections.unmodifiableList(
            Arrays.asList("10001", "10002", "10003"));

    private static boolean isSpecialAccount(String userAid) {
        return "demo001".equals(userAid);
    }

    public static List<String> getWhitelistedCodes() {
        return WHITELIST_CODES;
    }

    private static boolean isSpecialUid(long groupUid) {
        return groupUid == 1377242648924369935L || groupUid == 1383290484018525230L;
    }

    /**
     * Exempt only when both the account and the group uid match. Either one alone is not enough.
     */
    public static boolean isExempt(String userAid, long groupUid) {
        return isSpecialAccount(userAid) && isSpecialUid(groupUid);
    }

    /** True when the account and the auth group need a joint approval (see isExempt). */
    public static boolean isJointApproval(String userAid, long groupUid) {
        return isExempt(userAid, groupUid);
    }

    /** The cashier job numbers that approve jointly. */
    public static List<String> getJointApprovalJobNumbers() {
        return getWhitelistedCodes();
    }
}
