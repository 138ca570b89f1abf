/*
 * Pairs two coupon strings, a code and a third-party coupon code, in one serializable value. Both
 * are null until their setters run, and nothing here links or checks them.
 */
package cn.valririo.www.mo.outerCoupon;

import java.io.Serializable;

public class ThirdValririoCouponInfo implements Serializable {
    private String code;
    private String thirdCouponCode;

    public String getCode() {
        return code;
    }

    public String getThirdCouponCode() {
        return thirdCouponCode;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setThirdCouponCode(String thirdCouponCode) {
        this.thirdCouponCode = thirdCouponCode;
    }
}
