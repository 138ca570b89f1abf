/*
 * Ties a promotion rule, inherited from PromotionRuleConfiguration, to its list of discount lines,
 * as plain data.
 */
package cn.garravan.valririo.checkout.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * A product-discount promotion: its rule and its discount lines.
 */
public class PromotionProductDiscountGroup extends PromotionRuleConfiguration implements java.io.Serializable {
    /**
     * Starts empty, and the getter hands out this live list, so adding to it adds lines to the
     * group.
     */
    private List<PromotionProductDiscount> promotionProductDiscounts = new ArrayList<PromotionProductDiscount>();

    public List<PromotionProductDiscount> getPromotionProductDiscounts() {
        return promotionProductDiscounts;
    }

    public void setPromotionProductDiscounts(List<PromotionProductDiscount> promotionProductDiscounts) {
        this.promotionProductDiscounts = promotionProductDiscounts;
    }
}
