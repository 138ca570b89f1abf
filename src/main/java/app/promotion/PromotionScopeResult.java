package app.promotion;

/**
 * What a coupon's scope lookup found: resultCode 0 with the scope, or why there is none
 * (1 no promotion is bound to the coupon, 2 the promotion is not in force now, 3 the promotion
 * is for customers and the sale has none, 4 the coupon itself is not valid).
 */
public class PromotionScopeResult {
    public static final int OK = 0;
    public static final int NO_PROMOTION = 1;
    public static final int NOT_IN_FORCE = 2;
    public static final int CUSTOMER_REQUIRED = 3;
    public static final int COUPON_INVALID = 4;

    private final int resultCode;
    private final PromotionProductScope promotionProductScope;

    public PromotionScopeResult(int resultCode, PromotionProductScope promotionProductScope) {
        this.resultCode = resultCode;
        this.promotionProductScope = promotionProductScope;
    }

    public int getResultCode() {
        return resultCode;
    }

    public PromotionProductScope getPromotionProductScope() {
        return promotionProductScope;
    }
}
