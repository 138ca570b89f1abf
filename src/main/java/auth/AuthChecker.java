package auth;

import app.weborder.VipTypeManager;

/**
 * Whether flow-in opens as the supply-chain H5 page, which takes an OAuth token first: for the
 * VIP 1800 store, as the stock-flow return does.
 */
public final class AuthChecker {

    private AuthChecker() {
    }

    public static boolean needsAuth() {
        return VipTypeManager.isVip1800Active();
    }
}
