/*
 * Read-only holder for a product referenced by its uid and unit uid, together with a BigDecimal
 * quantity of it.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkFlavorProduct implements Serializable {
    private BigDecimal productQuantity;
    private long productUid;
    private long productUnitUid;

    public BigDecimal getProductQuantity() {
        return productQuantity;
    }

    public long getProductUid() {
        return productUid;
    }

    public long getProductUnitUid() {
        return productUnitUid;
    }
}
