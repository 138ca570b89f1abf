/*
 * Holds one payment tied to a hang order through hangOrderUid: its method code and name, local and
 * external order numbers, amount, user and time. The code, order numbers and amount can be both
 * set and read, while hangOrderUid, payMethod, userId and payTime have setters only.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class HangPaymentInfo implements Serializable {
    private int payMethodCode;
    private String localOrderNo;
    /**
     * BigDecimal keeps the amount exact. It is null until setPayAmount is called.
     */
    private BigDecimal payAmount;
    private String externalOrderNo;
    /**
     * Set-only here: no getter in this class reads it back.
     */
    private long hangOrderUid;
    private String payMethod;
    private int userId;
    /**
     * Kept as a string, and no date format is enforced here.
     */
    private String payTime;

    public int getPayMethodCode() {
        return payMethodCode;
    }

    public void setPayMethodCode(int payMethodCode) {
        this.payMethodCode = payMethodCode;
    }

    public String getLocalOrderNo() {
        return localOrderNo;
    }

    public void setLocalOrderNo(String localOrderNo) {
        this.localOrderNo = localOrderNo;
    }

    public BigDecimal getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(BigDecimal payAmount) {
        this.payAmount = payAmount;
    }

    public String getExternalOrderNo() {
        return externalOrderNo;
    }

    public void setExternalOrderNo(String externalOrderNo) {
        this.externalOrderNo = externalOrderNo;
    }

    public void setHangOrderUid(long hangOrderUid) {
        this.hangOrderUid = hangOrderUid;
    }

    public void setPayMethod(String payMethod) {
        this.payMethod = payMethod;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }
}
