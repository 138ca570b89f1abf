/*
 * Holds one product reminder: its cycle in days, an id, a uid and doubleCycleWithQuantity. id and
 * doubleCycleWithQuantity are boxed and may be null, while cycleDays and uid are primitive and
 * read as 0 until set; the accessors do no other work.
 */
package cn.garravan.valririo.sync.entity;

/**
 * Cloud-synced data holder with the fields the app reads and writes.
 */
public class SyncProductReminder extends Entity {
    private int cycleDays;
    private Long id;
    private long uid;
    private Integer doubleCycleWithQuantity;

    public SyncProductReminder() {
    }

    public int getCycleDays() {
        return cycleDays;
    }

    public void setCycleDays(int cycleDays) {
        this.cycleDays = cycleDays;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public Integer getDoubleCycleWithQuantity() {
        return doubleCycleWithQuantity;
    }

    public void setDoubleCycleWithQuantity(Integer doubleCycleWithQuantity) {
        this.doubleCycleWithQuantity = doubleCycleWithQuantity;
    }
}
