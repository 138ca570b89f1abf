/*
 * Holds one unit exchange row for a product: which unit it is, an exchange quantity and two int
 * flags, isBase and enable. The accessors store and return values unchanged, so no conversion
 * between units is computed here.
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;
/**
 * Cloud-synced data holder with the fields the app reads and writes.
 */
public class SyncProductUnitExchange extends Entity {
    private long uid;
    private long productUid;
    private long productUnitUid;
    /**
     * The only BigDecimal field, null until set; nothing here checks that it is positive or that
     * just one row for a product sets isBase.
     */
    private BigDecimal exchangeQuantity;
    private int isBase;
    private int enable;
    public SyncProductUnitExchange() {
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public long getProductUnitUid() {
        return productUnitUid;
    }

    public void setProductUnitUid(long productUnitUid) {
        this.productUnitUid = productUnitUid;
    }

    public BigDecimal getExchangeQuantity() {
        return exchangeQuantity;
    }

    public void setExchangeQuantity(BigDecimal exchangeQuantity) {
        this.exchangeQuantity = exchangeQuantity;
    }

    public int getIsBase() {
        return isBase;
    }

    public void setIsBase(int isBase) {
        this.isBase = isBase;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }
}
