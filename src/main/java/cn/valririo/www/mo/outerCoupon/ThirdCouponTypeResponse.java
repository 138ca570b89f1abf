package cn.valririo.www.mo.outerCoupon;

import java.io.Serializable;

/**
 * Which platform a coupon code belongs to (its source type).
 */
public class ThirdCouponTypeResponse implements Serializable {
    private int sourceType;

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }
}
