/*
 * Pairs a customer uid with a coupon code and the coupon's name. It is a plain serializable bean
 * that stores values as given.
 */
package cn.valririo.www.mo;

import java.io.Serializable;

/**
 * A coupon a member received with a recharge.
 */
public class CustomerUidGetCoupon implements Serializable {
    /**
     * Primitive long, so an unset uid reads as 0 rather than null.
     */
    private long customerUid;
    private String code;
    private String couponName;

    public long getCustomerUid() {
        return customerUid;
    }

    public void setCustomerUid(long customerUid) {
        this.customerUid = customerUid;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCouponName() {
        return couponName;
    }

    public void setCouponName(String couponName) {
        this.couponName = couponName;
    }
}
