package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class TicketCashCouponPayItem implements Serializable {
    private BigDecimal cashCouponAmount;
    private BigDecimal cashCouponUseAmount;
    private BigDecimal payAmount;
    private BigDecimal amount;
    private BigDecimal payAmount2;
    private String sourceType;
    private String name;
    private Object originalCouponCode;
    private BigDecimal payAmount3;

    public TicketCashCouponPayItem() {
    }

    public TicketCashCouponPayItem(BigDecimal payAmount, BigDecimal amount, BigDecimal payAmount2, String sourceType, String name, Object originalCouponCode, BigDecimal payAmount3) {
        this.payAmount = payAmount;
        this.amount = amount;
        this.payAmount2 = payAmount2;
        this.sourceType = sourceType;
        this.name = name;
        this.originalCouponCode = originalCouponCode;
        this.payAmount3 = payAmount3;
    }

    public BigDecimal getCashCouponAmount() {
        return cashCouponAmount;
    }

    public BigDecimal getCashCouponUseAmount() {
        return cashCouponUseAmount;
    }
}
