/*
 * Serializable, write-only pair of a product uid and a times count, both primitives that start at
 * 0.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SpecifyCppItemTimesDto implements Serializable {
    private long productUid;
    private int times;

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public void setTimes(int times) {
        this.times = times;
    }
}
