/*
 * Describes one order line for coupon consumption: category, product number and uid, name,
 * quantity, original and discounted sell prices, a transfer amount, chosen attributes, a SKU code,
 * the combo group and batch it belongs to, and package quantity, name and amount. It is filled
 * either through the fifteen-argument constructor or field by field through setters; the
 * no-argument constructor leaves every field null. No price or amount is derived from another
 * here.
 */
package cn.valririo.www.mo.couponPaySwitch;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * One order line as sent when coupons are consumed.
 */
public class ConsumeCouponOrderInfoProduct implements Serializable {
    private String categoryName;
    private String productNumber;
    /**
     * Long rather than long, so a line without a product uid can hold null.
     */
    private Long productUid;
    private String productName;
    private BigDecimal quantity;
    private BigDecimal sellPrice;
    /**
     * Kept next to sellPrice rather than replacing it, so both the original and the discounted
     * price travel with the line; nothing checks that the discounted one is lower.
     */
    private BigDecimal discountedSellPrice;
    private BigDecimal transferAmount;
    private List<PrepareCouponProductAttribute> attributes;
    private String thirdPartySkuCode;
    /**
     * Long here, while PrepareCouponProduct keeps its combo group uid as a String and
     * PromotionComboGroupInfo takes a non-null Long, so values copied between these types need
     * converting, and a null here has no place in PromotionComboGroupInfo's non-null field.
     */
    private Long promotionComboGroupUId;
    private String promotionComboGroupBatchUid;
    /**
     * The three package fields travel together; none is computed from the others, so packageAmount
     * is not checked against packageQuantity.
     */
    private BigDecimal packageQuantity;
    private String packageName;
    private BigDecimal packageAmount;

    public ConsumeCouponOrderInfoProduct() {
    }

    /**
     * Arguments are assigned in order; quantity, sellPrice, discountedSellPrice and transferAmount
     * are four BigDecimal parameters in a row, and productUid and promotionComboGroupUId are both
     * Long, so a swapped pair still compiles and silently stores the wrong values.
     */
    public ConsumeCouponOrderInfoProduct(String categoryName, String productNumber, Long productUid, String productName, BigDecimal quantity, BigDecimal sellPrice, BigDecimal discountedSellPrice, BigDecimal transferAmount, List<PrepareCouponProductAttribute> attributes, String thirdPartySkuCode, Long promotionComboGroupUId, String promotionComboGroupBatchUid, BigDecimal packageQuantity, String packageName, BigDecimal packageAmount) {
        this.categoryName = categoryName;
        this.productNumber = productNumber;
        this.productUid = productUid;
        this.productName = productName;
        this.quantity = quantity;
        this.sellPrice = sellPrice;
        this.discountedSellPrice = discountedSellPrice;
        this.transferAmount = transferAmount;
        // The attribute list is stored by reference, so the caller and this line share it.
        this.attributes = attributes;
        this.thirdPartySkuCode = thirdPartySkuCode;
        this.promotionComboGroupUId = promotionComboGroupUId;
        this.promotionComboGroupBatchUid = promotionComboGroupBatchUid;
        this.packageQuantity = packageQuantity;
        this.packageName = packageName;
        this.packageAmount = packageAmount;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getProductNumber() {
        return productNumber;
    }

    public void setProductNumber(String productNumber) {
        this.productNumber = productNumber;
    }

    public Long getProductUid() {
        return productUid;
    }

    public void setProductUid(Long productUid) {
        this.productUid = productUid;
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

    public BigDecimal getSellPrice() {
        return sellPrice;
    }

    public void setSellPrice(BigDecimal sellPrice) {
        this.sellPrice = sellPrice;
    }

    public BigDecimal getDiscountedSellPrice() {
        return discountedSellPrice;
    }

    public void setDiscountedSellPrice(BigDecimal discountedSellPrice) {
        this.discountedSellPrice = discountedSellPrice;
    }

    public BigDecimal getTransferAmount() {
        return transferAmount;
    }

    public void setTransferAmount(BigDecimal transferAmount) {
        this.transferAmount = transferAmount;
    }

    public List<PrepareCouponProductAttribute> getAttributes() {
        return attributes;
    }

    public void setAttributes(List<PrepareCouponProductAttribute> attributes) {
        this.attributes = attributes;
    }

    public String getThirdPartySkuCode() {
        return thirdPartySkuCode;
    }

    public void setThirdPartySkuCode(String thirdPartySkuCode) {
        this.thirdPartySkuCode = thirdPartySkuCode;
    }

    public Long getPromotionComboGroupUId() {
        return promotionComboGroupUId;
    }

    public void setPromotionComboGroupUId(Long promotionComboGroupUId) {
        this.promotionComboGroupUId = promotionComboGroupUId;
    }

    public String getPromotionComboGroupBatchUid() {
        return promotionComboGroupBatchUid;
    }

    public void setPromotionComboGroupBatchUid(String promotionComboGroupBatchUid) {
        this.promotionComboGroupBatchUid = promotionComboGroupBatchUid;
    }

    public BigDecimal getPackageQuantity() {
        return packageQuantity;
    }

    public void setPackageQuantity(BigDecimal packageQuantity) {
        this.packageQuantity = packageQuantity;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public BigDecimal getPackageAmount() {
        return packageAmount;
    }

    public void setPackageAmount(BigDecimal packageAmount) {
        this.packageAmount = packageAmount;
    }
}
