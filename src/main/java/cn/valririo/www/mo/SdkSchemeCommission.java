package cn.valririo.www.mo;

import java.io.Serializable;

public class SdkSchemeCommission implements Serializable {

    public static class CommissionForManual {
    }
    private CommissionForManual commissionForManual;

    public CommissionForManual getCommissionForManual() {
        return commissionForManual;
    }
}
