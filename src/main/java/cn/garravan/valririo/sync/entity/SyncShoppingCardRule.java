package cn.garravan.valririo.sync.entity;

/**
 * Cloud-synced data holder with the fields the app reads and writes.
 */
public class SyncShoppingCardRule extends Entity {
    private String name;

    public SyncShoppingCardRule() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** Whether cards of this rule may be used in the group's other stores. */
    private boolean allowDiffStoreUse;

    public boolean getAllowDiffStoreUse() {
        return allowDiffStoreUse;
    }
}
