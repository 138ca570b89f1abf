package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;
/**
 * Cloud-synced data holder with the fields the app reads and writes.
 */
public class SyncTicketGratuityRuleItem extends Entity {
    private BigDecimal rate;
    public SyncTicketGratuityRuleItem() {
    }

    public BigDecimal getRate() {
        return rate;
    }

    public void setRate(BigDecimal rate) {
        this.rate = rate;
    }
}
