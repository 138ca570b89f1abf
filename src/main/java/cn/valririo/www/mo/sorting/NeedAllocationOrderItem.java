/*
 * Holds one line of an order that needs allocation as a serializable value: the product uid and
 * name plus two unit and quantity pairs, the one first requested and a current one. Keeping both
 * pairs lets a reader show the original request beside the amount in use; this class does not
 * convert between them.
 */
package cn.valririo.www.mo.sorting;

import java.io.Serializable;
import java.math.BigDecimal;

public class NeedAllocationOrderItem implements Serializable {
    private String originalRequestProductUnitName;
    /**
     * The quantities are BigDecimal so they stay exact; they are null until set, unlike
     * productUid.
     */
    private BigDecimal originalRequestQuantity;
    private String productName;
    /**
     * A primitive long, so it reads 0 until set.
     */
    private long productUid;
    private String productUnitName;
    private BigDecimal quantity;

    public String getOriginalRequestProductUnitName() {
        return originalRequestProductUnitName;
    }

    public BigDecimal getOriginalRequestQuantity() {
        return originalRequestQuantity;
    }

    public String getProductName() {
        return productName;
    }

    public long getProductUid() {
        return productUid;
    }

    public String getProductUnitName() {
        return productUnitName;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setOriginalRequestProductUnitName(String originalRequestProductUnitName) {
        this.originalRequestProductUnitName = originalRequestProductUnitName;
    }

    public void setOriginalRequestQuantity(BigDecimal originalRequestQuantity) {
        this.originalRequestQuantity = originalRequestQuantity;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public void setProductUnitName(String productUnitName) {
        this.productUnitName = productUnitName;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }
}
