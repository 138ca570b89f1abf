package cn.valririo.www.mo.sorting;

import java.io.Serializable;
import java.math.BigDecimal;

public class NeedAllocationOrderItem implements Serializable {
    private String originalRequestProductUnitName;
    private BigDecimal originalRequestQuantity;
    private String productName;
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
}
