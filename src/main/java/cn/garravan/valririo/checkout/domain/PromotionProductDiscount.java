/*
 * A serializable bean for one discount line. The price rule lives only in its fields; applying it
 * to a basket is up to the code that reads discountType, discount and discountPrice.
 */
package cn.garravan.valririo.checkout.domain;

import java.math.BigDecimal;

/**
 * One line of a product-discount promotion: a product (or a selection rule) and its discount. discountType 1 (or null) is a percentage (discount, 100 = no discount), any other a fixed price (discountPrice).
 */
public class PromotionProductDiscount implements java.io.Serializable {
    private long uid;
    /**
     * productUid is a primitive long, so a line given only a selection rule reads productUid as 0.
     */
    private long productUid;
    private Integer discountType;
    /**
     * discount and discountPrice are both kept whatever the type, and setting the type does not
     * clear the other field.
     */
    private BigDecimal discount;
    private BigDecimal discountPrice;
    /**
     * The selection rule is held both as a uid and as an object. The two setters are independent,
     * so setting one never fills or clears the other, and the two can disagree.
     */
    private Long promotionProductSelectionRuleUid;
    private PromotionProductSelectionRule promotionProductSelectionRule;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public Integer getDiscountType() {
        return discountType;
    }

    public void setDiscountType(Integer discountType) {
        this.discountType = discountType;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public BigDecimal getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(BigDecimal discountPrice) {
        this.discountPrice = discountPrice;
    }

    public Long getPromotionProductSelectionRuleUid() {
        return promotionProductSelectionRuleUid;
    }

    public void setPromotionProductSelectionRuleUid(Long promotionProductSelectionRuleUid) {
        this.promotionProductSelectionRuleUid = promotionProductSelectionRuleUid;
    }

    public PromotionProductSelectionRule getPromotionProductSelectionRule() {
        return promotionProductSelectionRule;
    }

    public void setPromotionProductSelectionRule(PromotionProductSelectionRule promotionProductSelectionRule) {
        this.promotionProductSelectionRule = promotionProductSelectionRule;
    }
}
