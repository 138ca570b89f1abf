/*
 * Binds a UHF RFID card, identified by its EPC string, to a product uid for a user, along with a
 * card status code, through plain getters and setters.
 */
package cn.garravan.valririo.sync.entity;

/**
 * Cloud-synced data holder with the fields the app reads and writes.
 */
public class SyncUhfRfidProductBinding extends Entity {
    /**
     * rfidCardEpc is the only nullable field, while userId, rfidCardStatus and productUid read 0
     * until set. Nothing here checks that the product uid is non-zero or that an EPC is unique
     * across bindings.
     */
    private String rfidCardEpc;
    private int userId;
    private int rfidCardStatus;
    private long productUid;

    public SyncUhfRfidProductBinding() {
    }

    public String getRfidCardEpc() {
        return rfidCardEpc;
    }

    public void setRfidCardEpc(String rfidCardEpc) {
        this.rfidCardEpc = rfidCardEpc;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getRfidCardStatus() {
        return rfidCardStatus;
    }

    public void setRfidCardStatus(int rfidCardStatus) {
        this.rfidCardStatus = rfidCardStatus;
    }

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }
}
