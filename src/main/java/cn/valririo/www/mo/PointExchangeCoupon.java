/*
 * Serializable holder with only getters and setters; besides code, name and points it keeps the
 * expiry date as a string, exactly as set and never parsed.
 */
package cn.valririo.www.mo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A coupon a member got for points: the coupon code, its name and the points spent.
 */
public class PointExchangeCoupon implements Serializable {
    private String code;
    private String couponName;
    /**
     * BigDecimal, so fractional point amounts can be held; null until setPoint is called.
     */
    private BigDecimal point;
    private String expiredDate;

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

    public BigDecimal getPoint() {
        return point;
    }

    public void setPoint(BigDecimal point) {
        this.point = point;
    }

    public String getExpiredDate() {
        return expiredDate;
    }

    public void setExpiredDate(String expiredDate) {
        this.expiredDate = expiredDate;
    }
}
