/*
 * Pairs a SyncProductBatch with a BigDecimal quantity. Both fields can be given to the
 * two-argument constructor or replaced later through the setters.
 */
package cn.valririo.www.vo;

import cn.garravan.valririo.sync.entity.SyncProductBatch;

import java.io.Serializable;
import java.math.BigDecimal;

/** A stock batch of a product with the quantity taken from it. */
public class SdkProductBatch implements Serializable {
    private BigDecimal qty;
    private SyncProductBatch productBatch;

    public SdkProductBatch() {
    }

    /**
     * The batch reference is kept as given, so changes made to that SyncProductBatch are seen
     * through this object.
     */
    public SdkProductBatch(SyncProductBatch productBatch, BigDecimal qty) {
        this.productBatch = productBatch;
        this.qty = qty;
    }

    public BigDecimal getQty() {
        return qty;
    }

    public void setQty(BigDecimal qty) {
        this.qty = qty;
    }

    public SyncProductBatch getProductBatch() {
        return productBatch;
    }

    public void setProductBatch(SyncProductBatch productBatch) {
        this.productBatch = productBatch;
    }
}
