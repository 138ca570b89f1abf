/*
 * Holds four amounts of a handover: the cash total, the online payment total, the total receivable
 * and the gap.
 */
package cn.valririo.www.mo.belriZa;

import java.io.Serializable;
import java.math.BigDecimal;

public class BelriZaHandover implements Serializable {
    /**
     * All four are BigDecimal and null until set, so a caller adding them must handle null first.
     */
    private BigDecimal cashTotalAmount;
    /**
     * Set directly like the others; nothing here derives it from the other three amounts.
     */
    private BigDecimal gap;
    private BigDecimal onlinePaymentTotalAmount;
    private BigDecimal totalReceivable;

    public BigDecimal getCashTotalAmount() {
        return cashTotalAmount;
    }

    public BigDecimal getGap() {
        return gap;
    }

    public BigDecimal getOnlinePaymentTotalAmount() {
        return onlinePaymentTotalAmount;
    }

    public BigDecimal getTotalReceivable() {
        return totalReceivable;
    }

    public void setCashTotalAmount(BigDecimal cashTotalAmount) {
        this.cashTotalAmount = cashTotalAmount;
    }

    public void setGap(BigDecimal gap) {
        this.gap = gap;
    }

    public void setOnlinePaymentTotalAmount(BigDecimal onlinePaymentTotalAmount) {
        this.onlinePaymentTotalAmount = onlinePaymentTotalAmount;
    }

    public void setTotalReceivable(BigDecimal totalReceivable) {
        this.totalReceivable = totalReceivable;
    }
}
