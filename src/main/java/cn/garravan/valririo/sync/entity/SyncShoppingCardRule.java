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
}
