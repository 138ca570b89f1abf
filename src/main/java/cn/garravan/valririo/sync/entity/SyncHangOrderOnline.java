/*
 * Holds a uid and two text fields, hangOrderUids and selfserviceOrderInfo, stored and returned
 * unchanged by the accessors; the class parses neither string, so any format inside them is set
 * and read by the code that uses this holder.
 */
package cn.garravan.valririo.sync.entity;

/**
 * Cloud-synced data holder with the fields the app reads and writes.
 */
public class SyncHangOrderOnline extends Entity {
    private long uid;
    private String hangOrderUids;
    private String selfserviceOrderInfo;

    public SyncHangOrderOnline() {
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getHangOrderUids() {
        return hangOrderUids;
    }

    public void setHangOrderUids(String hangOrderUids) {
        this.hangOrderUids = hangOrderUids;
    }

    public String getSelfserviceOrderInfo() {
        return selfserviceOrderInfo;
    }

    public void setSelfserviceOrderInfo(String selfserviceOrderInfo) {
        this.selfserviceOrderInfo = selfserviceOrderInfo;
    }
}
