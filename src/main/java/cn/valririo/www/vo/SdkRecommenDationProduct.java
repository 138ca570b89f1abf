/*
 * Links a product uid to a recommendation rule uid for a user. Only productUid can be read back;
 * the other values are given only through the constructor.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkRecommenDationProduct implements Serializable {
    private long productUid;
    private long uid;
    private int userId;
    private long ruleUid;

    public SdkRecommenDationProduct() {
    }

    public SdkRecommenDationProduct(long uid, int userId, long ruleUid, long productUid) {
        this.uid = uid;
        this.userId = userId;
        this.ruleUid = ruleUid;
        this.productUid = productUid;
    }

    public long getProductUid() {
        return productUid;
    }
}
