/*
 * Carries the values for creating a coupon: a ticket uid, a customer uid, a send state, a code and
 * a promotion coupon uid, all set through plain accessors.
 */
package cn.valririo.www.mo;

import java.io.Serializable;

public class SdkCreateCoupon implements Serializable {
    private long ticketUid;

    private long customerUid;
    /**
     * Send state as an int code; 0 until set, with its values defined outside this class.
     */
    private int sendState;

    public void setCustomerUid(long customerUid) {
        this.customerUid = customerUid;
    }

    public void setSendState(int sendState) {
        this.sendState = sendState;
    }

    public long getCustomerUid() {
        return customerUid;
    }

    public int getSendState() {
        return sendState;
    }

    public long getTicketUid() {
        return ticketUid;
    }

    public void setTicketUid(long ticketUid) {
        this.ticketUid = ticketUid;
    }

    /**
     * Set through the two setters at the end of the class.
     */
    private String code;
    private long promotionCouponUid;

    public void setCode(String code) {
        this.code = code;
    }

    public void setPromotionCouponUid(long promotionCouponUid) {
        this.promotionCouponUid = promotionCouponUid;
    }
}
