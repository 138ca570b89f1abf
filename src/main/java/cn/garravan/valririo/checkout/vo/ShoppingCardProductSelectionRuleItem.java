/*
 * Holds one selection entry as an int include type, a String entity type, a long entity key and
 * the long key of its rule, with plain accessors.
 */
package cn.garravan.valririo.checkout.vo;

/**
 * One entry of a shopping card's product selection (a product, category or tag; includeType tells include or exclude).
 */
public class ShoppingCardProductSelectionRuleItem implements java.io.Serializable {
    private long uid;
    /**
     * An int code; which values mean include and which mean exclude is not defined in this class.
     */
    private int includeType;
    private String entityType;
    /**
     * Primitive long, so an unset key reads as 0; entityType says which kind of entity the key
     * names.
     */
    private long entityKey;
    private long productSelectionRuleUid;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getIncludeType() {
        return includeType;
    }

    public void setIncludeType(int includeType) {
        this.includeType = includeType;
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

    public long getProductSelectionRuleUid() {
        return productSelectionRuleUid;
    }

    public void setProductSelectionRuleUid(long productSelectionRuleUid) {
        this.productSelectionRuleUid = productSelectionRuleUid;
    }
}
