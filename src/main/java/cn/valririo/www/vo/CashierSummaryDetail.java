/*
 * A Serializable per-cashier summary over a date range: sales, quantity, profit, pass-product,
 * recharge, gift and refund totals, along with the cashier's uid and name.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class CashierSummaryDetail implements Serializable {
    /**
     * The range bounds are kept as strings; nothing in this class parses them.
     */
    private String startDate;
    private String endDate;
    /**
     * The amount totals are BigDecimal and stay null when never assigned, since none of them has a
     * setter.
     */
    private BigDecimal totalAmount;
    private BigDecimal totalQuantity;
    private BigDecimal totalProfit;
    private BigDecimal totalAmountPassProduct;
    private BigDecimal totalRechargeMoney;
    private BigDecimal totalGiftMoney;
    private BigDecimal refundTotalAmount;
    /**
     * This is a primitive long, so an unset cashier reads as 0.
     */
    private long cashierUid;
    private String cashierName;

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public BigDecimal getTotalQuantity() {
        return totalQuantity;
    }

    public BigDecimal getTotalProfit() {
        return totalProfit;
    }

    public BigDecimal getTotalAmountPassProduct() {
        return totalAmountPassProduct;
    }

    public BigDecimal getTotalRechargeMoney() {
        return totalRechargeMoney;
    }

    public BigDecimal getTotalGiftMoney() {
        return totalGiftMoney;
    }

    public BigDecimal getRefundTotalAmount() {
        return refundTotalAmount;
    }

    public long getCashierUid() {
        return cashierUid;
    }

    /**
     * The cashier uid and name are the only fields with setters, so callers can label a summary
     * after it has been filled.
     */
    public void setCashierUid(long cashierUid) {
        this.cashierUid = cashierUid;
    }

    public String getCashierName() {
        return cashierName;
    }

    public void setCashierName(String cashierName) {
        this.cashierName = cashierName;
    }

    /** How many customer recharges with a gift balance the range had; null when the server sent none. */
    private Integer rechargeGiftCustomerBalanceTimes;

    public Integer getRechargeGiftCustomerBalanceTimes() {
        return rechargeGiftCustomerBalanceTimes;
    }
}
