package cn.garravan.valririo.checkout.vo;

/**
 * The model a discount composite group was calculated by. The calculation applies the models in
 * declaration order.
 */
public enum DiscountModelType {
    CUSTOMER_PRICE,
    PROMOTION_PRODUCT_DISCOUNT,
    PROMOTION_PRODUCT_HALF_PRICE,
    PROMOTION_COMBO,
    PROMOTION_GROUP,
    CUSTOMER_PASS_PRODUCT,
    CUSTOMER_DISCOUNT,
    ITEM_MANUAL_DISCOUNT,
    ENTIRE_DISCOUNT,
    PAYMENT_DISCOUNT,
    THIRD_DISCOUNT,
    ROUNDING
}
