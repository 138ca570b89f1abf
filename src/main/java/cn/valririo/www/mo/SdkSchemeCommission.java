package cn.valririo.www.mo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A commission scheme of a sales guider. When the scheme lets the cashier enter the commission by
 * hand (manualCommission = 1), commissionForManual holds what was entered.
 */
public class SdkSchemeCommission implements Serializable {
    private long uid;
    private String name;
    private Integer manualCommission;
    private CommissionForManual commissionForManual;

    /** The scheme takes a hand-entered commission; its values may still be missing. */
    public boolean hasCommissionForManual() {
        return manualCommission != null && manualCommission == 1;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getManualCommission() {
        return manualCommission;
    }

    public void setManualCommission(Integer manualCommission) {
        this.manualCommission = manualCommission;
    }

    public CommissionForManual getCommissionForManual() {
        return commissionForManual;
    }

    public void setCommissionForManual(CommissionForManual commissionForManual) {
        this.commissionForManual = commissionForManual;
    }

    /** A hand-entered commission: performance and commission, each as a percent or an amount. */
    public static class CommissionForManual implements Serializable {
        private BigDecimal performancePercent;
        private BigDecimal performanceAmount;
        private BigDecimal commionPercent;
        private BigDecimal commionAmount;

        public BigDecimal getPerformancePercent() {
            return performancePercent;
        }

        public void setPerformancePercent(BigDecimal performancePercent) {
            this.performancePercent = performancePercent;
        }

        public BigDecimal getPerformanceAmount() {
            return performanceAmount;
        }

        public void setPerformanceAmount(BigDecimal performanceAmount) {
            this.performanceAmount = performanceAmount;
        }

        public BigDecimal getCommionPercent() {
            return commionPercent;
        }

        public void setCommionPercent(BigDecimal commionPercent) {
            this.commionPercent = commionPercent;
        }

        public BigDecimal getCommionAmount() {
            return commionAmount;
        }

        public void setCommionAmount(BigDecimal commionAmount) {
            this.commionAmount = commionAmount;
        }
    }
}
