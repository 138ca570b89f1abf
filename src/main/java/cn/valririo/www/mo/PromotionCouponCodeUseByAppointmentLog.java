/*
 * Serializable holder of a single BigDecimal deduction amount, which stays null until
 * setDeductionAmount is called.
 */
package cn.valririo.www.mo;

import java.io.Serializable;
import java.math.BigDecimal;

public class PromotionCouponCodeUseByAppointmentLog implements Serializable {
    private BigDecimal deductionAmount;

    public BigDecimal getDeductionAmount() {
        return deductionAmount;
    }

    public void setDeductionAmount(BigDecimal deductionAmount) {
        this.deductionAmount = deductionAmount;
    }
}
