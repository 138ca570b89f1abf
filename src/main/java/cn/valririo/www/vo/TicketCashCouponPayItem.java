package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class TicketCashCouponPayItem implements Serializable {
    private BigDecimal cashCouponAmount;
    private BigDecimal cashCouponUnUseAmount;
    private BigDecimal cashCouponUseAmount;
    private String sourceType;
    private String name;
    private String couponCode;
    private BigDecimal payableAmount;

    public TicketCashCouponPayItem() {
    }

    /**
     * One cash coupon used on a ticket: its face value, the unused and used parts, its source,
     * name and code, and the amount it was payable for.
     */
    public TicketCashCouponPayItem(BigDecimal cashCouponAmount, BigDecimal cashCouponUnUseAmount,
            BigDecimal cashCouponUseAmount, String sourceType, String name, String couponCode,
            BigDecimal payableAmount) {
        this.cashCouponAmount = cashCouponAmount;
        this.cashCouponUnUseAmount = cashCouponUnUseAmount;
        this.cashCouponUseAmount = cashCouponUseAmount;
        this.sourceType = sourceType;
        this.name = name;
        this.couponCode = couponCode;
        this.payableAmount = payableAmount;
    }

    public BigDecimal getCashCouponAmount() {
        return cashCouponAmount;
    }

    public BigDecimal getCashCouponUseAmount() {
        return cashCouponUseAmount;
    }
}
