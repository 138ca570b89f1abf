/*
 * Holds a coupon code with its original coupon number and two BigDecimal amounts, each set through
 * its setter and returned as stored. Nothing is derived or checked here, and BigDecimal keeps the
 * exact decimal scale it is given.
 */
package cn.valririo.www.mo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A third-party coupon found by a code lookup: its code, the platform's own coupon number and what it pays.
 */
public class CouponDetail implements Serializable {
    private String code;
    private String originalCouponNo;
    /**
     * Both amounts stay null until set, so a caller adding or comparing them must handle null
     * first.
     */
    private BigDecimal payAmount;
    private BigDecimal platformAmount;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getOriginalCouponNo() {
        return originalCouponNo;
    }

    public void setOriginalCouponNo(String originalCouponNo) {
        this.originalCouponNo = originalCouponNo;
    }

    public BigDecimal getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(BigDecimal payAmount) {
        this.payAmount = payAmount;
    }

    public BigDecimal getPlatformAmount() {
        return platformAmount;
    }

    public void setPlatformAmount(BigDecimal platformAmount) {
        this.platformAmount = platformAmount;
    }
}
