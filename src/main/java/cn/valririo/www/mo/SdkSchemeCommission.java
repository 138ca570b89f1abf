package cn.valririo.www.mo;

import java.io.Serializable;

public class SdkSchemeCommission implements Serializable {

    public static class CommissionForManual {
    }
    private CommissionForManual commissionForManual;

    public CommissionForManual getCommissionForManual() {
        return commissionForManual;
    }

    // TODO method hasCommissionForManual()  <- src/main/java/app/selling/SellingManager.java:510 if (commission != null && commission.hasCommissionForManual()) {
}
