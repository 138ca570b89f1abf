/*
 * A base bean that PromotionComboGroup, PromotionProductDiscountGroup and
 * PromotionSecondProductHalfPriceGroup extend. It gives each of them the rule it belongs to, the
 * openPromotionCoupon flag and an optional customer pass product.
 */
package cn.garravan.valririo.checkout.domain;

import cn.garravan.valririo.sync.entity.SyncCustomerPassProduct;

/**
 * The configuration of one promotion rule as the calculation sees it: the rule and whether it uses the seckill coupon.
 */
public class PromotionRuleConfiguration implements java.io.Serializable {
    /**
     * Starts as a new PromotionRule, so a fresh configuration has a non-null rule with that
     * class's defaults until setPromotionRule replaces it.
     */
    private PromotionRule promotionRule = new PromotionRule();
    private boolean openPromotionCoupon;
    private SyncCustomerPassProduct customerPassProduct;

    public PromotionRule getPromotionRule() {
        return promotionRule;
    }

    public void setPromotionRule(PromotionRule promotionRule) {
        this.promotionRule = promotionRule;
    }

    public boolean isOpenPromotionCoupon() {
        return openPromotionCoupon;
    }

    public void setOpenPromotionCoupon(boolean openPromotionCoupon) {
        this.openPromotionCoupon = openPromotionCoupon;
    }

    public SyncCustomerPassProduct getCustomerPassProduct() {
        return customerPassProduct;
    }

    public void setCustomerPassProduct(SyncCustomerPassProduct customerPassProduct) {
        this.customerPassProduct = customerPassProduct;
    }
}
