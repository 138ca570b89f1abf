/*
 * Holds a coupon code and name, the most uses allowed and the discount amount, all filled through
 * setters after the implicit no-argument constructor.
 */
package cn.valririo.www.mo.couponPaySwitch;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * The server's answer to a coupon check (first API version), and one coupon's part of a consume answer.
 */
public class PrepareCouponResponseDTO implements Serializable {
    private String couponCode;
    private String couponName;
    /**
     * A primitive int, so if it is never set it reads as 0 rather than null, while the BigDecimal
     * discount stays null instead.
     */
    private int maxConsume;
    private BigDecimal discountAmount;

    public String getCouponCode() {
        return couponCode;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public String getCouponName() {
        return couponName;
    }

    public void setCouponName(String couponName) {
        this.couponName = couponName;
    }

    public int getMaxConsume() {
        return maxConsume;
    }

    public void setMaxConsume(int maxConsume) {
        this.maxConsume = maxConsume;
    }

    public BigDecimal getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(BigDecimal discountAmount) {
        this.discountAmount = discountAmount;
    }
}
