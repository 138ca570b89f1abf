package cn.garravan.valririo.sync.entity;

/**
 * Cloud-synced data holder with the fields the app reads and writes.
 */
public class SyncProduct extends Entity {
    // the product table's columns that the product sync (ProductSync, through the default mapping) copies
    private Long userId, uid, categoryUid; private String name, barcode; private Integer enable;
    private java.math.BigDecimal buyPrice, sellPrice, sellPrice2, customerPrice, stock;

    public SyncProduct() {
    }
}
