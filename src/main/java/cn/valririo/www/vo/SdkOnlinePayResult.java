/*
 * Holds the outcome of an online payment: an int status, a local and an external order number, and
 * a coupon fee. The first three can be set and read.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkOnlinePayResult implements Serializable {
    private int payStatus;
    private String localOrderNo;
    private String externalOrderNo;
    private BigDecimal couponFee;

    public void setPayStatus(int payStatus) {
        this.payStatus = payStatus;
    }

    public void setLocalOrderNo(String localOrderNo) {
        this.localOrderNo = localOrderNo;
    }

    public void setExternalOrderNo(String externalOrderNo) {
        this.externalOrderNo = externalOrderNo;
    }

    public int getPayStatus() {
        return payStatus;
    }

    public String getLocalOrderNo() {
        return localOrderNo;
    }

    public String getExternalOrderNo() {
        return externalOrderNo;
    }

    /**
     * couponFee has no setter, so a result filled only through the setters leaves it null.
     */
    public BigDecimal getCouponFee() {
        return couponFee;
    }
}
