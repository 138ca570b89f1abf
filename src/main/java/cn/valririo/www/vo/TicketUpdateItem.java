/*
 * Update request for one ticket: payments to update, local and external order numbers, remarks, a
 * force-complete flag, mark number, cash coupon summary, sn, extra info, and the ticket's uid and
 * sn. The two-argument constructor sets only ticketUid and ticketSn; the reference fields stay
 * null until their setters run. sn, extInfo and ticketUid can only be read. ticketSn is set only
 * by the constructor and read by nothing in this class.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.ArrayList;

public class TicketUpdateItem implements Serializable {
    /**
     * Declared as ArrayList, so the setter accepts only that concrete type, not any List.
     */
    private ArrayList<SdkTicketPayment> updateSdkTicketPayments;
    private String localOrderNo;
    private String externalOrderNo;
    private String remarksStr;
    /**
     * An Integer rather than a boolean, so it is null when unset. isForceComplete returns it
     * boxed, and unboxing a null result into an int throws NullPointerException.
     */
    private Integer forceComplete;
    private String markNo;
    private CashCouponPaySummary cashCouponPaySummary;
    private String sn;
    private String extInfo;
    private long ticketUid;
    private String ticketSn;

    public TicketUpdateItem() {
    }

    public TicketUpdateItem(long ticketUid, String ticketSn) {
        this.ticketUid = ticketUid;
        this.ticketSn = ticketSn;
    }

    public ArrayList<SdkTicketPayment> getUpdateSdkTicketPayments() {
        return updateSdkTicketPayments;
    }

    public void setUpdateSdkTicketPayments(ArrayList<SdkTicketPayment> updateSdkTicketPayments) {
        this.updateSdkTicketPayments = updateSdkTicketPayments;
    }

    public String getLocalOrderNo() {
        return localOrderNo;
    }

    public void setLocalOrderNo(String localOrderNo) {
        this.localOrderNo = localOrderNo;
    }

    public String getExternalOrderNo() {
        return externalOrderNo;
    }

    public void setExternalOrderNo(String externalOrderNo) {
        this.externalOrderNo = externalOrderNo;
    }

    public String getRemarksStr() {
        return remarksStr;
    }

    public void setRemarksStr(String remarksStr) {
        this.remarksStr = remarksStr;
    }

    public Integer isForceComplete() {
        return forceComplete;
    }

    public void setForceComplete(Integer forceComplete) {
        this.forceComplete = forceComplete;
    }

    public String getMarkNo() {
        return markNo;
    }

    public void setMarkNo(String markNo) {
        this.markNo = markNo;
    }

    public CashCouponPaySummary getCashCouponPaySummary() {
        return cashCouponPaySummary;
    }

    public void setCashCouponPaySummary(CashCouponPaySummary cashCouponPaySummary) {
        this.cashCouponPaySummary = cashCouponPaySummary;
    }

    public String getSn() {
        return sn;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public long getTicketUid() {
        return ticketUid;
    }
}
