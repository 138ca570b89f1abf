/*
 * Describes one cart line for the coupon server: product uid, barcode, name and category,
 * quantity, unit sell price, line amount, combo group and batch identifiers, and chosen
 * attributes. There is no constructor besides the implicit no-argument one, so every field starts
 * null and is filled through setters.
 */
package cn.valririo.www.mo.couponPaySwitch;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * One cart line as sent to (or returned by) the coupon server: product, quantity, price and the combo group it belongs to.
 */
public class PrepareCouponProduct implements Serializable {
    private Long productUid;
    private String barcode;
    private String productName;
    private String categoryName;
    private BigDecimal quantity;
    private BigDecimal sellPrice;
    /**
     * Stored separately from quantity and sellPrice and never computed here: a caller that sets
     * quantity 2 and sellPrice 3.50 must set amount itself, since nothing here makes it 7.00.
     */
    private BigDecimal amount;
    /**
     * A String here, unlike the Long in ConsumeCouponOrderInfoProduct and PromotionComboGroupInfo,
     * so copying the id across needs a conversion such as Long.valueOf, which throws
     * NumberFormatException on text that is not a number.
     */
    private String promotionComboGroupUId;
    private String promotionComboGroupBatchUid;
    private List<PrepareCouponProductAttribute> attributes;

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

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public BigDecimal getSellPrice() {
        return sellPrice;
    }

    public void setSellPrice(BigDecimal sellPrice) {
        this.sellPrice = sellPrice;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getPromotionComboGroupUId() {
        return promotionComboGroupUId;
    }

    public void setPromotionComboGroupUId(String promotionComboGroupUId) {
        this.promotionComboGroupUId = promotionComboGroupUId;
    }

    public String getPromotionComboGroupBatchUid() {
        return promotionComboGroupBatchUid;
    }

    public void setPromotionComboGroupBatchUid(String promotionComboGroupBatchUid) {
        this.promotionComboGroupBatchUid = promotionComboGroupBatchUid;
    }

    public List<PrepareCouponProductAttribute> getAttributes() {
        return attributes;
    }

    public void setAttributes(List<PrepareCouponProductAttribute> attributes) {
        this.attributes = attributes;
    }
}
