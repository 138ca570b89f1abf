package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class TicketCashCouponPayItem implements Serializable {
    private BigDecimal cashCouponAmount;
    private BigDecimal cashCouponUseAmount;

    public BigDecimal getCashCouponAmount() {
        return cashCouponAmount;
    }

    public BigDecimal getCashCouponUseAmount() {
        return cashCouponUseAmount;
    }
}
