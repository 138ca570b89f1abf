/*
 * A serializable pair that links one entry uid to the uid of a product in a second-item-discount
 * promotion.
 */
package cn.garravan.valririo.checkout.domain;

/**
 * A product taking part in a second-item-discount promotion.
 */
public class PromotionSecondProductHalfPrice implements java.io.Serializable {
    private long uid;
    /**
     * This is a primitive, so an unset product reads as 0.
     */
    private long productUid;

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
}
