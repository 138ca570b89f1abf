/*
 * Bundles a coupon looked up by code with its target and its source into one serializable value.
 * It can be built empty and then filled through setters, or built in one step through the
 * four-argument constructor, which assigns each argument as passed. Neither the constructor nor
 * the setters check the rule that one of product and combo group is null, so callers must keep it
 * themselves.
 */
package cn.valririo.www.mo.outerCoupon;

import cn.garravan.valririo.checkout.domain.PromotionComboGroup;
import cn.valririo.www.vo.CustomerPromotionCoupon;
import cn.valririo.www.vo.SdkProduct;
import java.io.Serializable;

/**
 * A coupon found by code with what it can be used on: a product or a combo group (the other is null), and where the code came from.
 */
public class CouponAndSuitableProduct implements Serializable {
    private CustomerPromotionCoupon customerPromotionCoupon;
    private SdkProduct sdkProduct;
    private PromotionComboGroup promotionComboGroup;
    /**
     * A plain int with no constants defined here; the no-argument constructor leaves it at 0.
     */
    private int sourceType;

    public CouponAndSuitableProduct() {
    }

    /**
     * Assigns all four fields in order; pass null for whichever of sdkProduct and
     * promotionComboGroup does not apply.
     */
    public CouponAndSuitableProduct(CustomerPromotionCoupon customerPromotionCoupon, SdkProduct sdkProduct, PromotionComboGroup promotionComboGroup, int sourceType) {
        this.customerPromotionCoupon = customerPromotionCoupon;
        this.sdkProduct = sdkProduct;
        this.promotionComboGroup = promotionComboGroup;
        this.sourceType = sourceType;
    }

    public CustomerPromotionCoupon getCustomerPromotionCoupon() {
        return customerPromotionCoupon;
    }

    public void setCustomerPromotionCoupon(CustomerPromotionCoupon customerPromotionCoupon) {
        this.customerPromotionCoupon = customerPromotionCoupon;
    }

    public SdkProduct getSdkProduct() {
        return sdkProduct;
    }

    public void setSdkProduct(SdkProduct sdkProduct) {
        this.sdkProduct = sdkProduct;
    }

    public PromotionComboGroup getPromotionComboGroup() {
        return promotionComboGroup;
    }

    public void setPromotionComboGroup(PromotionComboGroup promotionComboGroup) {
        this.promotionComboGroup = promotionComboGroup;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }
}
