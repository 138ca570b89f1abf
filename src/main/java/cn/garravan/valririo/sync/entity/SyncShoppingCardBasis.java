/*
 * Links a shopping-card rule uid to an optional category uid under its own uid, through plain
 * getters and setters.
 */
package cn.garravan.valririo.sync.entity;

/**
 * Cloud-synced data holder with the fields the app reads and writes.
 */
public class SyncShoppingCardBasis extends Entity {
    private long uid;
    private long shoppingCardRuleUid;
    /**
     * categoryUid is a boxed Long, so it can be null. The two primitive uids always hold a number,
     * which is 0 by default.
     */
    private Long categoryUid;
    public SyncShoppingCardBasis() {
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getShoppingCardRuleUid() {
        return shoppingCardRuleUid;
    }

    public void setShoppingCardRuleUid(long shoppingCardRuleUid) {
        this.shoppingCardRuleUid = shoppingCardRuleUid;
    }

    public Long getCategoryUid() {
        return categoryUid;
    }

    public void setCategoryUid(Long categoryUid) {
        this.categoryUid = categoryUid;
    }
}
