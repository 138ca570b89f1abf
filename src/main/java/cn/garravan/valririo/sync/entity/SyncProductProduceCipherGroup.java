/*
 * Holds one cipher group row: a uid, a cipher string, a sort number and a group uid, each stored
 * and returned unchanged by its accessors. sortNo is only carried; nothing here sorts by it or
 * reads the cipher text.
 */
package cn.garravan.valririo.sync.entity;

/**
 * Cloud-synced data holder with the fields the app reads and writes.
 */
public class SyncProductProduceCipherGroup extends Entity {
    private long uid;
    private String cipher;
    private int sortNo;
    private long groupUid;

    public SyncProductProduceCipherGroup() {
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getCipher() {
        return cipher;
    }

    public void setCipher(String cipher) {
        this.cipher = cipher;
    }

    public int getSortNo() {
        return sortNo;
    }

    public void setSortNo(int sortNo) {
        this.sortNo = sortNo;
    }

    public long getGroupUid() {
        return groupUid;
    }

    public void setGroupUid(long groupUid) {
        this.groupUid = groupUid;
    }
}
