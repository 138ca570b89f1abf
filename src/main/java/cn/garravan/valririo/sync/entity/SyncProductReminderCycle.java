package cn.garravan.valririo.sync.entity;

/**
 * Cloud-synced data holder with the fields the app reads and writes.
 */
public class SyncProductReminderCycle extends Entity {
    private int cycleDays;
    private Integer id;

    public SyncProductReminderCycle() {
    }

    public int getCycleDays() {
        return cycleDays;
    }

    public void setCycleDays(int cycleDays) {
        this.cycleDays = cycleDays;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    /** The product reminder this cycle belongs to. */
    private long productReminderUid;

    public long getProductReminderUid() {
        return productReminderUid;
    }
}
