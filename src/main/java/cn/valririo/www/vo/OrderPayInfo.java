/*
 * One payment line of an order: method code and name, amount, state, order numbers, surcharge,
 * coupon fee, card uids, balance after paying, subsidies, time and refund state. Only payAmount
 * has a setter, and productOrderId has neither getter nor setter here.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class OrderPayInfo implements Serializable {
    private int payMethodCode;
    private BigDecimal payAmount;
    /**
     * shoppingCardUid and prePayCardUid are separate card references, and each reads 0 when unset.
     */
    private long shoppingCardUid;
    private String payMethodName;
    private int state;
    private String orderNo;
    private long id;
    /** The web order's id: the column TakeoutOrderDao reads an order's pay infos back by. */
    private long productOrderId;
    /**
     * surchargeAmount and couponFee are kept apart from payAmount. No code here adds them
     * together.
     */
    private BigDecimal surchargeAmount;
    private String extendOrderNo;
    private BigDecimal couponFee;
    private long prePayCardUid;
    /**
     * Balance after this payment, stored as given and not derived from payAmount here.
     */
    private BigDecimal afterPayBalance;
    /**
     * List of SubsidyAmount entries, null when none was set.
     */
    private List<SubsidyAmount> subsidys;
    private String datetime;
    private int refundState;

    public int getPayMethodCode() {
        return payMethodCode;
    }

    public BigDecimal getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(BigDecimal payAmount) {
        this.payAmount = payAmount;
    }

    public long getShoppingCardUid() {
        return shoppingCardUid;
    }

    public String getPayMethodName() {
        return payMethodName;
    }

    public int getState() {
        return state;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public long getId() {
        return id;
    }

    public BigDecimal getSurchargeAmount() {
        return surchargeAmount;
    }

    public String getExtendOrderNo() {
        return extendOrderNo;
    }

    public BigDecimal getCouponFee() {
        return couponFee;
    }

    public long getPrePayCardUid() {
        return prePayCardUid;
    }

    public BigDecimal getAfterPayBalance() {
        return afterPayBalance;
    }

    public List<SubsidyAmount> getSubsidys() {
        return subsidys;
    }

    public String getDatetime() {
        return datetime;
    }

    public int getRefundState() {
        return refundState;
    }
}
