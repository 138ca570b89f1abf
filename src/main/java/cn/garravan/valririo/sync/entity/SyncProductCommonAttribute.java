package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;

/**
 * Cloud-synced data holder with the fields the app reads and writes.
 */
public class SyncProductCommonAttribute extends Entity {
    private BigDecimal atLeastAmount;
    private BigDecimal minutesForSalePrice;
    private int atLeastMinutes;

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
}
