package cn.garravan.valririo.checkout.util;

import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.DiscountModelType;

/**
 * Whether a basket line may take a discount of a given model.
 */
public final class DiscountModelTypeUtil {
    private DiscountModelTypeUtil() {
    }

    /**
     * A line that opts out of promotions takes only the models that are not promotions (manual,
     * whole-order, payment, third-party, rounding); customer discounts need the line's customer
     * discount flag.
     */
    public static boolean enjoyDiscount(BasketItem basketItem, DiscountModelType discountModelType) {
        if (basketItem == null || discountModelType == null) {
            return false;
        }
        switch (discountModelType) {
            case PROMOTION_PRODUCT_DISCOUNT:
            case PROMOTION_PRODUCT_HALF_PRICE:
            case PROMOTION_COMBO:
            case PROMOTION_GROUP:
                return basketItem.isEnjoyPromotion();
            case CUSTOMER_PRICE:
            case CUSTOMER_DISCOUNT:
                return basketItem.isEnjoyCustomerDiscount();
            default:
                return true;
        }
    }

    public static boolean isPromotion(DiscountModelType discountModelType) {
        return discountModelType == DiscountModelType.PROMOTION_PRODUCT_DISCOUNT
                || discountModelType == DiscountModelType.PROMOTION_PRODUCT_HALF_PRICE
                || discountModelType == DiscountModelType.PROMOTION_COMBO
                || discountModelType == DiscountModelType.PROMOTION_GROUP;
    }
}
