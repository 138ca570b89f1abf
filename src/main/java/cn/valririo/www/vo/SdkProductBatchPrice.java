/*
 * Serializable holder of a single batch price, read through getBatchPrice, with no setter.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkProductBatchPrice implements Serializable {
    private BigDecimal batchPrice;

    public BigDecimal getBatchPrice() {
        return batchPrice;
    }
}
