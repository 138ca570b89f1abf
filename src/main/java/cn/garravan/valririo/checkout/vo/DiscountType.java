package cn.garravan.valririo.checkout.vo;

/**
 * The kind of a discount applied to a basket line. The type value is what tickets and receipts
 * store as the activity type.
 */
public enum DiscountType {
    CUSTOMER_DISCOUNT(1),
    CUSTOMER_PRICE(2),
    CUSTOMER_PASS_PRODUCT_DISCOUNT(3),
    CUSTOMER_POINT_EXCHANGE_PRODUCT_DISCOUNT(4),
    CUSTOMER_PRIVILEGE_CARD_DISCOUNT(5),
    PROMOTION_PRODUCT_DISCOUNT(10),
    PROMOTION_SECOND_PRODUCT_HALF_PRICE(11),
    PROMOTION_COMBO(12),
    PROMOTION_GROUP(13),
    PROMOTION_CASH_BACK(14),
    ITEM_MANUAL_DISCOUNT(20),
    ITEM_MANUAL_GIFT(21),
    ENTIRE_DISCOUNT(30),
    COUPON_DISCOUNT(31),
    SHOPPING_CARD_DISCOUNT(32),
    THIRD_DISCOUNT(33),
    ROUNDING(40);

    private final int typeValue;

    DiscountType(int typeValue) {
        this.typeValue = typeValue;
    }

    public int getTypeValue() {
        return typeValue;
    }

    public static DiscountType fromTypeValue(int typeValue) {
        for (DiscountType type : values()) {
            if (type.typeValue == typeValue) {
                return type;
            }
        }
        return null;
    }
}
