/*
 * Holds a coupon code, the quantity to consume and the order number it came from, set through the
 * three-argument constructor or through setters.
 */
package cn.valririo.www.mo.couponPaySwitch;

import java.io.Serializable;

/**
 * A coupon code to consume, how many of it and the third-party order it was bought in.
 */
public class CouponInfo implements Serializable {
    /**
     * A primitive int that is 0 when built with the no-argument constructor and never set; no
     * range check stops zero or negative counts.
     */
    private int qty;
    private String couponCode;
    private String couponOrderNo;

    public CouponInfo() {
    }

    public CouponInfo(int qty, String couponCode, String couponOrderNo) {
        this.qty = qty;
        this.couponCode = couponCode;
        this.couponOrderNo = couponOrderNo;
    }

    public int getQty() {
        return qty;
    }

    public void setQty(int qty) {
        this.qty = qty;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public String getCouponOrderNo() {
        return couponOrderNo;
    }

    public void setCouponOrderNo(String couponOrderNo) {
        this.couponOrderNo = couponOrderNo;
    }
}
