package cn.valririo.www.mo.sorting;

import java.io.Serializable;
import java.math.BigDecimal;

public class SortingProductTask implements Serializable {
    private String originalRequestProductUnitName;
    private BigDecimal originalRequestQuantity;
    private String productName;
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
}
