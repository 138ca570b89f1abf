/*
 * Adds to the inherited rule configuration its own uid, the same-product switch, the discount, and
 * both a selection rule and an explicit product list. It only stores these and applies no discount
 * itself.
 */
package cn.garravan.valririo.checkout.domain;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * A second-item-discount promotion: every second unit (of the same product when limitSameProduct is 1) sells at secondProductDiscount percent.
 */
public class PromotionSecondProductHalfPriceGroup extends PromotionRuleConfiguration implements java.io.Serializable {
    /**
     * This uid is its own field, separate from the uid of the inherited PromotionRule.
     */
    private long uid;
    /**
     * This is boxed, so it can be null as well as 1 or any other value, and readers must check for
     * null before unboxing.
     */
    private Integer limitSameProduct;
    private BigDecimal secondProductDiscount;
    /**
     * Starts null, unlike the product list below, which starts empty and whose getter returns the
     * live list.
     */
    private PromotionProductSelectionRule promotionProductSelectionRule;
    private List<PromotionSecondProductHalfPrice> promotionSecondProductHalfPrices = new ArrayList<PromotionSecondProductHalfPrice>();

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public Integer getLimitSameProduct() {
        return limitSameProduct;
    }

    public void setLimitSameProduct(Integer limitSameProduct) {
        this.limitSameProduct = limitSameProduct;
    }

    public BigDecimal getSecondProductDiscount() {
        return secondProductDiscount;
    }

    public void setSecondProductDiscount(BigDecimal secondProductDiscount) {
        this.secondProductDiscount = secondProductDiscount;
    }

    public PromotionProductSelectionRule getPromotionProductSelectionRule() {
        return promotionProductSelectionRule;
    }

    public void setPromotionProductSelectionRule(PromotionProductSelectionRule promotionProductSelectionRule) {
        this.promotionProductSelectionRule = promotionProductSelectionRule;
    }

    public List<PromotionSecondProductHalfPrice> getPromotionSecondProductHalfPrices() {
        return promotionSecondProductHalfPrices;
    }

    public void setPromotionSecondProductHalfPrices(List<PromotionSecondProductHalfPrice> promotionSecondProductHalfPrices) {
        this.promotionSecondProductHalfPrices = promotionSecondProductHalfPrices;
    }
}
