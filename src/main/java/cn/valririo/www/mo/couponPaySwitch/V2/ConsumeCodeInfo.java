/*
 * Serializable pair of a coupon code and a consume count, filled by the two-argument constructor
 * or by setters; nothing checks the code for null or the count for range.
 */
package cn.valririo.www.mo.couponPaySwitch.V2;

import java.io.Serializable;

/**
 * A coupon code and how many times to consume it.
 */
public class ConsumeCodeInfo implements Serializable {
    private String couponCode;
    private int count;

    public ConsumeCodeInfo() {
    }

    public ConsumeCodeInfo(String couponCode, int count) {
        this.couponCode = couponCode;
        this.count = count;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
