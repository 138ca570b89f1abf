/*
 * Holds one cart line for the customer display as a flat mutable holder. No value is computed
 * here: quantity, prices, amounts and discount are exactly what the sender set, and the class does
 * not check that they agree with each other.
 */
package cn.valririo.www.otto.data;

import java.math.BigDecimal;

/**
 * A cart line as the customer display shows it.
 */
public class CDProduct {
    /**
     * A primitive long, 0 until set.
     */
    private long uid;
    private String name;
    private String barcode;
    private String unitName;
    /**
     * Attributes and remarks are each stored as a single string.
     */
    private String attributes;
    private String remarks;
    /**
     * Quantity and the money fields below are BigDecimal, so decimal values stay exact; every one
     * of them is null until set.
     */
    private BigDecimal qty;
    private BigDecimal sellPrice;
    private BigDecimal price;
    private BigDecimal amount;
    /**
     * Stored next to amount and discount; the class does not derive any of the three from the
     * others.
     */
    private BigDecimal originalAmount;
    private BigDecimal discount;
    /**
     * A path string, null until set.
     */
    private String imagePath;
    /**
     * False until set.
     */
    private boolean gift;

    public CDProduct() {
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public String getAttributes() {
        return attributes;
    }

    public void setAttributes(String attributes) {
        this.attributes = attributes;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public BigDecimal getQty() {
        return qty;
    }

    public void setQty(BigDecimal qty) {
        this.qty = qty;
    }

    public BigDecimal getSellPrice() {
        return sellPrice;
    }

    public void setSellPrice(BigDecimal sellPrice) {
        this.sellPrice = sellPrice;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getOriginalAmount() {
        return originalAmount;
    }

    public void setOriginalAmount(BigDecimal originalAmount) {
        this.originalAmount = originalAmount;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public boolean isGift() {
        return gift;
    }

    public void setGift(boolean gift) {
        this.gift = gift;
    }
}
