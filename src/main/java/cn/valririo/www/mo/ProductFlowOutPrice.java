/*
 * Serializable pair of buy and out prices for one product, keyed by a primitive productUid that
 * reads 0 until set.
 */
package cn.valririo.www.mo;

import java.io.Serializable;
import java.math.BigDecimal;

public class ProductFlowOutPrice implements Serializable {
    /**
     * Both prices are null until set, and nothing checks that either one is non-negative.
     */
    private BigDecimal buyPrice;
    private BigDecimal outPrice;
    private long productUid;

    public BigDecimal getBuyPrice() {
        return buyPrice;
    }

    public BigDecimal getOutPrice() {
        return outPrice;
    }

    public long getProductUid() {
        return productUid;
    }

    public void setBuyPrice(BigDecimal buyPrice) {
        this.buyPrice = buyPrice;
    }

    public void setOutPrice(BigDecimal outPrice) {
        this.outPrice = outPrice;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }
}
