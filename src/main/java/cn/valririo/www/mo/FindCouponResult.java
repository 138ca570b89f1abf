package cn.valririo.www.mo;

import java.io.Serializable;

/**
 * The answer to a coupon-code lookup: the codes found (result) and, for third-party coupons, their details.
 */
public class FindCouponResult implements Serializable {
    private String[] result;
    private CouponDetail[] couponDetails;

    public FindCouponResult() {
    }

    public FindCouponResult(String[] result, CouponDetail[] couponDetails) {
        this.result = result;
        this.couponDetails = couponDetails;
    }

    public String[] getResult() {
        return result;
    }

    public void setResult(String[] result) {
        this.result = result;
    }

    public CouponDetail[] getCouponDetails() {
        return couponDetails;
    }

    public void setCouponDetails(CouponDetail[] couponDetails) {
        this.couponDetails = couponDetails;
    }
}
