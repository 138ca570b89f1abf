/*
 * Holds one customer price row for a product: the product uid, a price and two quantities,
 * minQuantity and baseQuantity. The accessors store and return these values unchanged, so no price
 * per quantity is computed here, and the three BigDecimal fields stay null until set.
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;

/**
 * Cloud-synced data holder with the fields the app reads and writes.
 */
public class SyncProductCustomerPrice extends Entity {
    private BigDecimal minQuantity;
    private BigDecimal baseQuantity;
    private BigDecimal price;
    private long productUid;

    public SyncProductCustomerPrice() {
    }

    public BigDecimal getMinQuantity() {
        return minQuantity;
    }

    public void setMinQuantity(BigDecimal minQuantity) {
        this.minQuantity = minQuantity;
    }

    public BigDecimal getBaseQuantity() {
        return baseQuantity;
    }

    public void setBaseQuantity(BigDecimal baseQuantity) {
        this.baseQuantity = baseQuantity;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }
}
