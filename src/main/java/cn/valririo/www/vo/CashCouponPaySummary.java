/*
 * A Serializable summary of cash coupon payments: the total, unused and used amounts, plus the
 * per-coupon pay items.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class CashCouponPaySummary implements Serializable {
    private BigDecimal cashCouponTotalAmount;
    private BigDecimal cashCouponUnUseTotalAmount;
    private BigDecimal cashCouponUseTotalAmount;
    private List<TicketCashCouponPayItem> cashCouponPayItems;

    /**
     * The empty constructor leaves every field null.
     */
    public CashCouponPaySummary() {
    }

    /**
     * This constructor takes an ArrayList but stores it as a List. The list is kept as passed, not
     * copied, so later changes by the caller show through the getter. Nothing here checks that the
     * used and unused amounts add up to the total.
     */
    public CashCouponPaySummary(BigDecimal cashCouponTotalAmount, BigDecimal cashCouponUnUseTotalAmount,
            BigDecimal cashCouponUseTotalAmount, ArrayList<TicketCashCouponPayItem> cashCouponPayItems) {
        this.cashCouponTotalAmount = cashCouponTotalAmount;
        this.cashCouponUnUseTotalAmount = cashCouponUnUseTotalAmount;
        this.cashCouponUseTotalAmount = cashCouponUseTotalAmount;
        this.cashCouponPayItems = cashCouponPayItems;
    }

    public BigDecimal getCashCouponTotalAmount() {
        return cashCouponTotalAmount;
    }

    public BigDecimal getCashCouponUnUseTotalAmount() {
        return cashCouponUnUseTotalAmount;
    }

    public BigDecimal getCashCouponUseTotalAmount() {
        return cashCouponUseTotalAmount;
    }

    public List<TicketCashCouponPayItem> getCashCouponPayItems() {
        return cashCouponPayItems;
    }
}
