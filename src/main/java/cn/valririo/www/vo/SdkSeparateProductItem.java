/*
 * Names one sub-product by uid together with its BigDecimal separateQuantity. Both values can only
 * be read.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkSeparateProductItem implements Serializable {
    private long subProductUid;
    private BigDecimal separateQuantity;

    public long getSubProductUid() {
        return subProductUid;
    }

    public BigDecimal getSeparateQuantity() {
        return separateQuantity;
    }
}
