/*
 * Reports the outcome of cancelling one coupon code: a numeric status plus a message.
 */
package cn.valririo.www.mo.couponPaySwitch;

import java.io.Serializable;

/**
 * The result of cancelling one consumed coupon of an order.
 */
public class CouponCancelOrderResponse implements Serializable {
    private String couponCode;
    /**
     * A primitive int, so a response whose status was never set reads as 0; what each status value
     * means is decided outside this class.
     */
    private int status;
    private String message;

    public String getCouponCode() {
        return couponCode;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
