/*
 * Holds a sorting task for one product as a serializable value: the product uid and name, a
 * quantity with its unit, and the originally requested quantity with its unit. It holds the same
 * data as NeedAllocationOrderItem under shorter names (qty, unitName), and it does not convert
 * between the two unit pairs.
 */
package cn.valririo.www.mo.sorting;

import java.io.Serializable;
import java.math.BigDecimal;

public class SortingProductTask implements Serializable {
    private String originalRequestProductUnitName;
    private BigDecimal originalRequestQuantity;
    private String productName;
    /**
     * qty pairs with unitName; read the two together.
     */
    private BigDecimal qty;
    private String unitName;

    public String getOriginalRequestProductUnitName() {
        return originalRequestProductUnitName;
    }

    public BigDecimal getOriginalRequestQuantity() {
        return originalRequestQuantity;
    }

    public String getProductName() {
        return productName;
    }

    public BigDecimal getQty() {
        return qty;
    }

    public String getUnitName() {
        return unitName;
    }
    /**
     * An ordinary field even though it is declared among the getters; as a long it reads 0 until
     * setProductUid runs.
     */
    private long productUid;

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

    public void setQty(BigDecimal qty) {
        this.qty = qty;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public long getProductUid() {
        return productUid;
    }
}
