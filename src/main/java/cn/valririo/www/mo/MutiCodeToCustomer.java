/*
 * Serializable record of a customer found by a code: the number, the travel flag and a uid, plus
 * earlier-visit figures (count, amount, first visit time and buyer id). The number, travel and uid
 * fields have setters; the visit figures have getters only in this class.
 */
package cn.valririo.www.mo;

import java.io.Serializable;
import java.math.BigDecimal;

public class MutiCodeToCustomer implements Serializable {
    private String number;
    private boolean travel;
    private long uid;

    public String getNumber() {
        return number;
    }

    public boolean isTravel() {
        return travel;
    }

    public long getUid() {
        return uid;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setTravel(boolean travel) {
        this.travel = travel;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    /** The walk-in customer's earlier visits: count, amount, first visit, and the buyer id the invite link names. */
    private int totalQuantity;
    /**
     * Starts at BigDecimal.ZERO instead of null, so getTotalAmount returns zero when no amount has
     * been filled in.
     */
    private BigDecimal totalAmount = BigDecimal.ZERO;
    private String travelCreateDatetime;
    private String buyerId;

    public int getTotalQuantity() {
        return totalQuantity;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public String getTravelCreateDatetime() {
        return travelCreateDatetime;
    }

    public String getBuyerId() {
        return buyerId;
    }
}
