/*
 * Holds one product produce cipher row: its uid, the product and product attribute it points to, a
 * type and a cipher group uid. Accessors store and return values unchanged; every field is
 * primitive, so all read as 0 until set.
 */
package cn.garravan.valririo.sync.entity;

/**
 * Cloud-synced data holder with the fields the app reads and writes.
 */
public class SyncProductProduceCipher extends Entity {
    private long uid;
    private long productUid;
    private long productAttributeUid;
    /**
     * type is a short, so an int value needs an explicit cast before setType accepts it.
     */
    private short type;
    private long cipherGroupUid;

    public SyncProductProduceCipher() {
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public long getProductAttributeUid() {
        return productAttributeUid;
    }

    public void setProductAttributeUid(long productAttributeUid) {
        this.productAttributeUid = productAttributeUid;
    }

    public short getType() {
        return type;
    }

    public void setType(short type) {
        this.type = type;
    }

    public long getCipherGroupUid() {
        return cipherGroupUid;
    }

    public void setCipherGroupUid(long cipherGroupUid) {
        this.cipherGroupUid = cipherGroupUid;
    }
}
