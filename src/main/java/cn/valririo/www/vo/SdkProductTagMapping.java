/*
 * Links one product uid to one product tag uid. Both values are long and can only be read.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkProductTagMapping implements Serializable {
    private long productUid;
    private long productTagUid;

    public long getProductUid() {
        return productUid;
    }

    public long getProductTagUid() {
        return productTagUid;
    }
}
