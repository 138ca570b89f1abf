/*
 * Carries one cart line in the shape the coupon server expects: line and product ids, barcode and
 * name, quantity, two money amounts and combo-group fields. It is built either through the
 * ten-argument constructor or empty and then filled with setters, and it holds no logic.
 */
package cn.valririo.www.mo.couponPaySwitch.V2;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * One cart line as sent to the V2 coupon server.
 */
public class ThirdPartyCouponProductInfoV2 implements Serializable {
    private Long businessUid;
    private Long productUid;
    private String barcode;
    private String productName;
    /**
     * BigDecimal so it can hold fractions; compare with compareTo, as equals also checks scale.
     */
    private BigDecimal quantity;
    /**
     * Two separate amounts are kept; nothing here derives one from the other or checks their
     * order.
     */
    private BigDecimal shouldReceivedMoney;
    private BigDecimal shouldReceivedMoneyWithTaste;
    private Long promotionComboGroupBatchUid;
    private Long promotionComboGroupUid;
    /**
     * An Integer count, unlike the BigDecimal line quantity above, so it can be null and holds
     * whole numbers only.
     */
    private Integer promotionComboGroupQuantity;

    /**
     * Leaves every field null, for code that fills the line through setters.
     */
    public ThirdPartyCouponProductInfoV2() {
    }

    /**
     * The batch uid comes before the group uid here and both are Long, so passing them swapped
     * still compiles; likewise quantity and the two money arguments are all BigDecimal and must be
     * passed in this order.
     */
    public ThirdPartyCouponProductInfoV2(Long businessUid, Long productUid, String barcode, String productName, BigDecimal quantity, BigDecimal shouldReceivedMoney, BigDecimal shouldReceivedMoneyWithTaste, Long promotionComboGroupBatchUid, Long promotionComboGroupUid, Integer promotionComboGroupQuantity) {
        this.businessUid = businessUid;
        this.productUid = productUid;
        this.barcode = barcode;
        this.productName = productName;
        this.quantity = quantity;
        this.shouldReceivedMoney = shouldReceivedMoney;
        this.shouldReceivedMoneyWithTaste = shouldReceivedMoneyWithTaste;
        this.promotionComboGroupBatchUid = promotionComboGroupBatchUid;
        this.promotionComboGroupUid = promotionComboGroupUid;
        this.promotionComboGroupQuantity = promotionComboGroupQuantity;
    }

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

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public BigDecimal getShouldReceivedMoney() {
        return shouldReceivedMoney;
    }

    public void setShouldReceivedMoney(BigDecimal shouldReceivedMoney) {
        this.shouldReceivedMoney = shouldReceivedMoney;
    }

    public BigDecimal getShouldReceivedMoneyWithTaste() {
        return shouldReceivedMoneyWithTaste;
    }

    public void setShouldReceivedMoneyWithTaste(BigDecimal shouldReceivedMoneyWithTaste) {
        this.shouldReceivedMoneyWithTaste = shouldReceivedMoneyWithTaste;
    }

    public Long getPromotionComboGroupBatchUid() {
        return promotionComboGroupBatchUid;
    }

    public void setPromotionComboGroupBatchUid(Long promotionComboGroupBatchUid) {
        this.promotionComboGroupBatchUid = promotionComboGroupBatchUid;
    }

    public Long getPromotionComboGroupUid() {
        return promotionComboGroupUid;
    }

    public void setPromotionComboGroupUid(Long promotionComboGroupUid) {
        this.promotionComboGroupUid = promotionComboGroupUid;
    }

    public Integer getPromotionComboGroupQuantity() {
        return promotionComboGroupQuantity;
    }

    public void setPromotionComboGroupQuantity(Integer promotionComboGroupQuantity) {
        this.promotionComboGroupQuantity = promotionComboGroupQuantity;
    }
}
