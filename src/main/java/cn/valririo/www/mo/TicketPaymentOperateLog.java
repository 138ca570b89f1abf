/*
 * Records one payment operation tied to a receipt: the receipt's uid and time, the amount, the
 * payment method code, local and external order numbers and a payment id. It is a plain holder
 * with no checks, and each field is set and read through its own accessor.
 */
package cn.valririo.www.mo;

import java.io.Serializable;
import java.math.BigDecimal;

public class TicketPaymentOperateLog implements Serializable {
    /**
     * Kept as text; nothing here parses it or checks its format.
     */
    private String ticketDatetime;
    /**
     * The ids in this class are primitive longs, so an unset id reads 0 and can't be told apart
     * from a real zero.
     */
    private long ticketUid;

    /**
     * Null until set, and the setter takes any BigDecimal, including a negative one.
     */
    private BigDecimal amount;
    private String externalOrderNo;
    private String localOrderNo;
    /**
     * Stored as a plain string; its content is not parsed here.
     */
    private String localPayHistory;
    private long originPaymentOperateLogUid;
    /**
     * A numeric code whose values are not defined in this class; it is 0 when unset.
     */
    private int payMethodCode;
    private String paymentId;
    private long uid;
    private long userId;

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public void setExternalOrderNo(String externalOrderNo) {
        this.externalOrderNo = externalOrderNo;
    }

    public void setLocalOrderNo(String localOrderNo) {
        this.localOrderNo = localOrderNo;
    }

    public void setLocalPayHistory(String localPayHistory) {
        this.localPayHistory = localPayHistory;
    }

    public void setOriginPaymentOperateLogUid(long originPaymentOperateLogUid) {
        this.originPaymentOperateLogUid = originPaymentOperateLogUid;
    }

    public void setPayMethodCode(int payMethodCode) {
        this.payMethodCode = payMethodCode;
    }

    public void setPaymentId(String paymentId) {
        this.paymentId = paymentId;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public String getExternalOrderNo() {
        return externalOrderNo;
    }

    public String getLocalOrderNo() {
        return localOrderNo;
    }

    public String getLocalPayHistory() {
        return localPayHistory;
    }

    public long getOriginPaymentOperateLogUid() {
        return originPaymentOperateLogUid;
    }

    public int getPayMethodCode() {
        return payMethodCode;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public long getUid() {
        return uid;
    }

    public long getUserId() {
        return userId;
    }

    public String getTicketDatetime() {
        return ticketDatetime;
    }

    public void setTicketDatetime(String ticketDatetime) {
        this.ticketDatetime = ticketDatetime;
    }

    public long getTicketUid() {
        return ticketUid;
    }

    public void setTicketUid(long ticketUid) {
        this.ticketUid = ticketUid;
    }
}
