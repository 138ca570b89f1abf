/*
 * Serializable record of one recharge log entry: the cashier, the pay method and channel codes,
 * the recharge and user ids, and the amount and time.
 */
package cn.valririo.www.mo;

import java.io.Serializable;

public class RechargeLogDetailDto implements Serializable {
    /**
     * The three ids are primitive long and read 0 until set.
     */
    private long cashierUid;
    /**
     * These codes are opaque here and may be null; nothing maps or checks them.
     */
    private String payMethodCode;
    private String rechargeChannelCode;
    private long rechargeUid;
    private long rechargeUserId;
    /** The money recharged and when (the recharge records list them). */
    private java.math.BigDecimal rechargeMoney;
    /**
     * Plain text; no date format is parsed or enforced.
     */
    private String datetime;

    public java.math.BigDecimal getRechargeMoney() {
        return rechargeMoney;
    }

    public String getDatetime() {
        return datetime;
    }

    public long getCashierUid() {
        return cashierUid;
    }

    public String getPayMethodCode() {
        return payMethodCode;
    }

    public String getRechargeChannelCode() {
        return rechargeChannelCode;
    }

    public long getRechargeUid() {
        return rechargeUid;
    }

    public long getRechargeUserId() {
        return rechargeUserId;
    }

    public void setCashierUid(long cashierUid) {
        this.cashierUid = cashierUid;
    }

    public void setPayMethodCode(String payMethodCode) {
        this.payMethodCode = payMethodCode;
    }

    public void setRechargeChannelCode(String rechargeChannelCode) {
        this.rechargeChannelCode = rechargeChannelCode;
    }

    public void setRechargeUid(long rechargeUid) {
        this.rechargeUid = rechargeUid;
    }

    public void setRechargeUserId(long rechargeUserId) {
        this.rechargeUserId = rechargeUserId;
    }
}
