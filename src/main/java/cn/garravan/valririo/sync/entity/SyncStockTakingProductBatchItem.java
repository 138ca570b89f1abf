package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;
/**
 * Cloud-synced data holder with the fields the app reads and writes.
 */
public class SyncStockTakingProductBatchItem extends Entity {
    private BigDecimal newStock;
    public SyncStockTakingProductBatchItem() {
    }

    public BigDecimal getNewStock() {
        return newStock;
    }

    public void setNewStock(BigDecimal newStock) {
        this.newStock = newStock;
    }
}
