/*
 * Stores one selection rule for a stock-taking template: the uid of the template it belongs to, an
 * entity type name and key, an include type code, an additional flag and a product unit uid, all
 * through plain getters and setters.
 */
package cn.garravan.valririo.sync.entity;

/**
 * Cloud-synced data holder with the fields the app reads and writes.
 */
public class SyncStockTakingTemplateSelectionRuleItem extends Entity {
    private long templateUid;
    /**
     * entityType is a String while entityKey is a long, so the type decides how the key is read,
     * and nothing here validates the pair.
     */
    private String entityType;
    private long entityKey;
    private int includeType;
    /**
     * additional is a short flag, and productUnitUid is a primitive long that reads 0 when unset.
     */
    private short additional;
    private long productUnitUid;

    public SyncStockTakingTemplateSelectionRuleItem() {
    }

    public long getTemplateUid() {
        return templateUid;
    }

    public void setTemplateUid(long templateUid) {
        this.templateUid = templateUid;
    }

    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    public long getEntityKey() {
        return entityKey;
    }

    public void setEntityKey(long entityKey) {
        this.entityKey = entityKey;
    }

    public int getIncludeType() {
        return includeType;
    }

    public void setIncludeType(int includeType) {
        this.includeType = includeType;
    }

    public short getAdditional() {
        return additional;
    }

    public void setAdditional(short additional) {
        this.additional = additional;
    }

    public long getProductUnitUid() {
        return productUnitUid;
    }

    public void setProductUnitUid(long productUnitUid) {
        this.productUnitUid = productUnitUid;
    }
}
