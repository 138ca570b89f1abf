/*
 * Holds product-level attributes: a brand uid, an enableSN switch, a stock position, and the
 * atLeastAmount, minutesForSalePrice and atLeastMinutes values. Accessors store and return values
 * unchanged, and no pricing is worked out here.
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;

/**
 * Cloud-synced data holder with the fields the app reads and writes.
 */
public class SyncProductCommonAttribute extends Entity {
    /**
     * brandUid and enableSN are boxed and may be null, unlike atLeastMinutes, which is a primitive
     * int and reads as 0 when never set.
     */
    private Long brandUid;
    private Integer enableSN;
    private BigDecimal atLeastAmount;
    /**
     * Nothing in this class combines minutesForSalePrice with atLeastMinutes or atLeastAmount; any
     * such calculation belongs to the caller.
     */
    private BigDecimal minutesForSalePrice;
    private int atLeastMinutes;
    private String stockPosition;

    public SyncProductCommonAttribute() {
    }

    public BigDecimal getAtLeastAmount() {
        return atLeastAmount;
    }

    public void setAtLeastAmount(BigDecimal atLeastAmount) {
        this.atLeastAmount = atLeastAmount;
    }

    public BigDecimal getMinutesForSalePrice() {
        return minutesForSalePrice;
    }

    public void setMinutesForSalePrice(BigDecimal minutesForSalePrice) {
        this.minutesForSalePrice = minutesForSalePrice;
    }

    public int getAtLeastMinutes() {
        return atLeastMinutes;
    }

    public void setAtLeastMinutes(int atLeastMinutes) {
        this.atLeastMinutes = atLeastMinutes;
    }

    public Long getBrandUid() {
        return brandUid;
    }

    public void setBrandUid(Long brandUid) {
        this.brandUid = brandUid;
    }

    public String getStockPosition() {
        return stockPosition;
    }

    public void setStockPosition(String stockPosition) {
        this.stockPosition = stockPosition;
    }

    public Integer getEnableSN() {
        return enableSN;
    }

    public void setEnableSN(Integer enableSN) {
        this.enableSN = enableSN;
    }
}
