/*
 * Holds two BigDecimal rates, both null until set; the default mapping stores it in table
 * "chargerulegiftitem" with columns giftAmountRate and giftPointRate.
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;

/**
 * Cloud-synced data holder with the fields the app reads and writes.
 */
public class SyncChargeRuleGiftItem extends Entity {
    private BigDecimal giftAmountRate;
    private BigDecimal giftPointRate;

    public SyncChargeRuleGiftItem() {
    }

    public BigDecimal getGiftAmountRate() {
        return giftAmountRate;
    }

    public void setGiftAmountRate(BigDecimal giftAmountRate) {
        this.giftAmountRate = giftAmountRate;
    }

    public BigDecimal getGiftPointRate() {
        return giftPointRate;
    }

    public void setGiftPointRate(BigDecimal giftPointRate) {
        this.giftPointRate = giftPointRate;
    }
}
