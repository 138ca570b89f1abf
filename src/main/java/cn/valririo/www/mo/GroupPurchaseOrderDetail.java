/*
 * Describes one product line of a group purchase order: the product's uid, barcode, name and
 * category uid, plus quantity, purchase price, sell price and line amount. It is a plain
 * serializable bean. The amount is stored, not computed, so nothing here keeps it in line with
 * quantity and sell price.
 */
package cn.valririo.www.mo;

import java.io.Serializable;
import java.math.BigDecimal;

public class GroupPurchaseOrderDetail implements Serializable {
    /**
     * Set apart from quantity and sellPrice; no check ties the three together.
     */
    private BigDecimal amount;
    private String productBarcode;
    /**
     * Primitive long ids (this one and productUid) read as 0 when unset.
     */
    private long productCategoryUid;
    private String productName;
    private long productUid;
    private BigDecimal purchasePrice;
    /**
     * BigDecimal, so fractional quantities such as 0.5 fit.
     */
    private BigDecimal quantity;
    private BigDecimal sellPrice;

    public BigDecimal getAmount() {
        return amount;
    }

    public String getProductBarcode() {
        return productBarcode;
    }

    public long getProductCategoryUid() {
        return productCategoryUid;
    }

    public String getProductName() {
        return productName;
    }

    public long getProductUid() {
        return productUid;
    }

    public BigDecimal getPurchasePrice() {
        return purchasePrice;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public BigDecimal getSellPrice() {
        return sellPrice;
    }

    /**
     * Every setter here stores its value as given, with no rounding or scaling.
     */
    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public void setProductBarcode(String productBarcode) {
        this.productBarcode = productBarcode;
    }

    public void setProductCategoryUid(long productCategoryUid) {
        this.productCategoryUid = productCategoryUid;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public void setPurchasePrice(BigDecimal purchasePrice) {
        this.purchasePrice = purchasePrice;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public void setSellPrice(BigDecimal sellPrice) {
        this.sellPrice = sellPrice;
    }
}
