/*
 * Maps each activity to a fixed int code through the constructor, and fromType maps a stored code
 * back by scanning values().
 */
package cn.garravan.valririo.checkout.vo;

/**
 * The activity a discount analysis line belongs to, as stored on ticket discount details.
 */
public enum ActivityType {
    PROMOTION_PRODUCT_DISCOUNT(1),
    PROMOTION_SECOND_PRODUCT_HALF_PRICE(2),
    PROMOTION_COMBO(3),
    PROMOTION_GROUP(4),
    CUSTOMER_DISCOUNT(5),
    CUSTOMER_PASS_PRODUCT(6),
    MANUAL_DISCOUNT(7),
    ENTIRE_DISCOUNT(8),
    PAYMENT_DISCOUNT(9),
    ROUND_DISCOUNT(10),
    SURCHARGE_FEE(11),
    THIRD_DISCOUNT(12),
    MEITUAN_COUPON_DISCOUNT(13);

    private final int type;

    ActivityType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /**
     * Linear scan over all constants; a code that no constant carries, such as 0, gives null, so
     * callers must check before use.
     */
    public static ActivityType fromType(int type) {
        for (ActivityType activityType : values()) {
            if (activityType.type == type) {
                return activityType;
            }
        }
        return null;
    }
}
