/*
 * Holds the product uid of one item of a combined product, readable only.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkCombProductItem implements Serializable {
    private long combItemProductUid;

    public long getCombItemProductUid() {
        return combItemProductUid;
    }
}
