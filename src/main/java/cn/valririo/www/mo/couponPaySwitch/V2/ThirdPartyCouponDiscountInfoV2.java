/*
 * Plain serializable record of one discounted order line, with boxed ids, BigDecimal amounts and
 * only getters and setters.
 */
package cn.valririo.www.mo.couponPaySwitch.V2;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * One order line a V2 coupon discounts: the cart line (businessUid), its product, quantity and combo group.
 */
public class ThirdPartyCouponDiscountInfoV2 implements Serializable {
    /**
     * All ids are boxed Longs and may be null; compare them with equals, not ==.
     */
    private Long businessUid;
    private Long productUid;
    /**
     * BigDecimal, so a line may carry a fractional quantity such as 0.5; nothing checks that it is
     * positive.
     */
    private BigDecimal quantity;
    /**
     * Nothing here checks that the amounts of all lines add up to the coupon's discountAmount.
     */
    private BigDecimal discountAmount;
    /**
     * The two combo-group ids are independent fields; either can be null while the other is set.
     */
    private Long promotionComboGroupUid;
    private Long promotionComboGroupBatchUid;

    public Long getBusinessUid() {
        return businessUid;
    }

    public void setBusinessUid(Long businessUid) {
        this.businessUid = businessUid;
    }

    public Long getProductUid() {
        return productUid;
    }

    public void setProductUid(Long productUid) {
        this.productUid = productUid;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public BigDecimal getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(BigDecimal discountAmount) {
        this.discountAmount = discountAmount;
    }

    public Long getPromotionComboGroupUid() {
        return promotionComboGroupUid;
    }

    public void setPromotionComboGroupUid(Long promotionComboGroupUid) {
        this.promotionComboGroupUid = promotionComboGroupUid;
    }

    public Long getPromotionComboGroupBatchUid() {
        return promotionComboGroupBatchUid;
    }

    public void setPromotionComboGroupBatchUid(Long promotionComboGroupBatchUid) {
        this.promotionComboGroupBatchUid = promotionComboGroupBatchUid;
    }
}
