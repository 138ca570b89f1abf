package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkCaseProductItemForRetail implements Serializable {
    private long caseItemProductUid;
    private BigDecimal caseItemProductQuantity;
    private long uid;
    private long caseProductUid;

    public long getCaseItemProductUid() {
        return caseItemProductUid;
    }

    public BigDecimal getCaseItemProductQuantity() {
        return caseItemProductQuantity;
    }

    public long getUid() {
        return uid;
    }

    public long getCaseProductUid() {
        return caseProductUid;
    }
}
