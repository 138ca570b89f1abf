package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkFlavorProduct implements Serializable {
    private long productUid;
    private BigDecimal productQuantity;
    private long productUnitUid;

    public long getProductUid() {
        return productUid;
    }

    public BigDecimal getProductQuantity() {
        return productQuantity;
    }

    public long getProductUnitUid() {
        return productUnitUid;
    }
}
