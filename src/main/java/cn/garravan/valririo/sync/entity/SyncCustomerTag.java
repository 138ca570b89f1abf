package cn.garravan.valririo.sync.entity;

/**
 * Cloud-synced data holder with the fields the app reads and writes.
 */
public class SyncCustomerTag extends Entity {
    private long uid;
    private String name;

    public SyncCustomerTag() {
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
