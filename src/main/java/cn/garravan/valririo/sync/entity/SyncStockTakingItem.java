/*
 * Holds a counted stock quantity and the uid of the unit it was counted in, both as nullable
 * objects.
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;

/**
 * Cloud-synced data holder with the fields the app reads and writes.
 */
public class SyncStockTakingItem extends Entity {
    private BigDecimal newStock;
    /**
     * Both fields start null. A null unit uid is a state distinct from 0, which a primitive long
     * could not express.
     */
    private Long takingStockUnitUid;

    public SyncStockTakingItem() {
    }

    public BigDecimal getNewStock() {
        return newStock;
    }

    public void setNewStock(BigDecimal newStock) {
        this.newStock = newStock;
    }

    public Long getTakingStockUnitUid() {
        return takingStockUnitUid;
    }

    public void setTakingStockUnitUid(Long takingStockUnitUid) {
        this.takingStockUnitUid = takingStockUnitUid;
    }
}
