package cn.garravan.valririo.sync.entity;

/**
 * Cloud-synced row putting one product in one store area (table productAreaRuleItem).
 */
public class SyncProductAreaRuleItem extends Entity {
    private long uid;
    private long productAreaRuleUid;
    private long productUid;

    public long getUid() {
        return uid;
    }

    public long getProductAreaRuleUid() {
        return productAreaRuleUid;
    }

    public long getProductUid() {
        return productUid;
    }
}
