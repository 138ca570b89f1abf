/*
 * Serializable refund request. It carries a refund recharge uid, the cashier, an original log uid
 * and user id, and the pay method and channel codes, all set and read through plain accessors.
 */
package cn.valririo.www.mo;

import java.io.Serializable;

public class RefundDto implements Serializable {
    /**
     * A primitive long, so 0 stands for a uid that was never set.
     */
    private long refundRechargeUid;

    private long cashierUid;
    /**
     * The log uid and log user id are separate fields; nothing here checks that they belong to the
     * same entry, and both read 0 until set.
     */
    private long originalLogUid;
    private long originalLogUserId;
    /**
     * The code fields are Strings that may be null; no value is validated here.
     */
    private String payMethodCode;
    private String rechargeChannelCode;

    public void setCashierUid(long cashierUid) {
        this.cashierUid = cashierUid;
    }

    public void setOriginalLogUid(long originalLogUid) {
        this.originalLogUid = originalLogUid;
    }

    public void setOriginalLogUserId(long originalLogUserId) {
        this.originalLogUserId = originalLogUserId;
    }

    public void setPayMethodCode(String payMethodCode) {
        this.payMethodCode = payMethodCode;
    }

    public void setRechargeChannelCode(String rechargeChannelCode) {
        this.rechargeChannelCode = rechargeChannelCode;
    }

    public long getCashierUid() {
        return cashierUid;
    }

    public long getOriginalLogUid() {
        return originalLogUid;
    }

    public long getOriginalLogUserId() {
        return originalLogUserId;
    }

    public String getPayMethodCode() {
        return payMethodCode;
    }

    public String getRechargeChannelCode() {
        return rechargeChannelCode;
    }

    public long getRefundRechargeUid() {
        return refundRechargeUid;
    }

    public void setRefundRechargeUid(long refundRechargeUid) {
        this.refundRechargeUid = refundRechargeUid;
    }
}
