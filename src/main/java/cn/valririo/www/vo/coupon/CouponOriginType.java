/*
 * Read-only int coupon mode plus a boxed pay method code, which can be null.
 */
package cn.valririo.www.vo.coupon;

import java.io.Serializable;

public class CouponOriginType implements Serializable {
    private int couponMode;
    private Integer couponPayMethodCode;

    public int getCouponMode() {
        return couponMode;
    }

    public Integer getCouponPayMethodCode() {
        return couponPayMethodCode;
    }
}
