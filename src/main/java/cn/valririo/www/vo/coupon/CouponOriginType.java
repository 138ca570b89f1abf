package cn.valririo.www.vo.coupon;

import java.io.Serializable;

public class CouponOriginType implements Serializable {
    private int couponMode;
    private String couponPayMethodCode;

    public int getCouponMode() {
        return couponMode;
    }

    public String getCouponPayMethodCode() {
        return couponPayMethodCode;
    }
}
