/*
 * Serializable holder of a single coupon-number string, read and written through one getter and
 * setter; it is null until set.
 */
package cn.valririo.www.mo.outerCoupon;

import java.io.Serializable;

public class ThirdCouponInfo implements Serializable {
    private String originalCouponNo;

    public String getOriginalCouponNo() {
        return originalCouponNo;
    }

    public void setOriginalCouponNo(String originalCouponNo) {
        this.originalCouponNo = originalCouponNo;
    }
}
