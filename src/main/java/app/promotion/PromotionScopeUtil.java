package app.promotion;

/** The coupon-scope checks under the names the scan-order screen calls them by. */
public final class PromotionScopeUtil {
    private PromotionScopeUtil() {
    }

    public static boolean isBoundItemsOutOfRange(PromotionProductScope scope) {
        return PromotionScopeChecker.isOutOfBound(scope);
    }

    public static boolean isComboScope(PromotionProductScope scope) {
        return PromotionScopeChecker.isComboGroup(scope);
    }
}
