/*
 * Serializable result holder of one uid and three BigDecimal amounts, each with a plain getter and
 * setter and none derived from the others.
 */
package cn.valririo.www.mo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * The answer to refunding a stored-value recharge: the refund and the member balance after it.
 */
public class RefundRechargeData implements Serializable {
    /**
     * A primitive long, so an unset uid reads 0 while the unset amounts read null.
     */
    private long refundRechargeUid;
    private BigDecimal refundAmount;
    /**
     * Kept apart from giftBalance; this class neither sums the two nor checks them against
     * refundAmount.
     */
    private BigDecimal balance;
    private BigDecimal giftBalance;

    public long getRefundRechargeUid() {
        return refundRechargeUid;
    }

    public void setRefundRechargeUid(long refundRechargeUid) {
        this.refundRechargeUid = refundRechargeUid;
    }

    public BigDecimal getRefundAmount() {
        return refundAmount;
    }

    public void setRefundAmount(BigDecimal refundAmount) {
        this.refundAmount = refundAmount;
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }

    public BigDecimal getGiftBalance() {
        return giftBalance;
    }

    public void setGiftBalance(BigDecimal giftBalance) {
        this.giftBalance = giftBalance;
    }
}
