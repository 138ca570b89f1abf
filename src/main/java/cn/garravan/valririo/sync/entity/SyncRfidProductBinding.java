/*
 * Holds one binding between an RFID card id and a product uid, along with an owning user id, a
 * long id and creation and update timestamps. Callers fill it field by field through setters that
 * store each argument as given, and nothing checks that rfidCardId or the dates are non-null.
 */
package cn.garravan.valririo.sync.entity;

import java.util.Date;

/**
 * Cloud-synced data holder with the fields the app reads and writes.
 */
public class SyncRfidProductBinding extends Entity {
    private int userId;
    private long productUid;
    private String rfidCardId;
    private long id;
    /**
     * Both Date fields are stored and returned as the same object reference, so changing a
     * returned Date also changes this instance.
     */
    private Date createDatetime;
    private Date updateDateTime;

    public SyncRfidProductBinding() {
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public String getRfidCardId() {
        return rfidCardId;
    }

    public void setRfidCardId(String rfidCardId) {
        this.rfidCardId = rfidCardId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Date getCreateDatetime() {
        return createDatetime;
    }

    public void setCreateDatetime(Date createDatetime) {
        this.createDatetime = createDatetime;
    }

    public Date getUpdateDateTime() {
        return updateDateTime;
    }

    public void setUpdateDateTime(Date updateDateTime) {
        this.updateDateTime = updateDateTime;
    }
}
