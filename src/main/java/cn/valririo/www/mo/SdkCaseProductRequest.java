/*
 * Carries the parameters of a case-product request: a stock quantity, three uids and a creation
 * time, each with a getter and setter. Values pass in and out unchanged; the long ids read 0 and
 * the BigDecimal and String read null when never set.
 */
package cn.valririo.www.mo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkCaseProductRequest implements Serializable {
    /**
     * Null until set; no check here keeps it positive or non-null.
     */
    private BigDecimal atLeastNeedCaseItemProductStock;
    private long caseItemProductUid;
    private long caseProductItemRuleUId;
    /**
     * Kept as a plain String; no date format is parsed or checked here.
     */
    private String createTime;
    private long unPackUid;

    public BigDecimal getAtLeastNeedCaseItemProductStock() {
        return atLeastNeedCaseItemProductStock;
    }

    public void setAtLeastNeedCaseItemProductStock(BigDecimal atLeastNeedCaseItemProductStock) {
        this.atLeastNeedCaseItemProductStock = atLeastNeedCaseItemProductStock;
    }

    public long getCaseItemProductUid() {
        return caseItemProductUid;
    }

    public long getCaseProductItemRuleUId() {
        return caseProductItemRuleUId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public long getUnPackUid() {
        return unPackUid;
    }

    public void setCaseItemProductUid(long caseItemProductUid) {
        this.caseItemProductUid = caseItemProductUid;
    }

    public void setCaseProductItemRuleUId(long caseProductItemRuleUId) {
        this.caseProductItemRuleUId = caseProductItemRuleUId;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setUnPackUid(long unPackUid) {
        this.unPackUid = unPackUid;
    }
}
