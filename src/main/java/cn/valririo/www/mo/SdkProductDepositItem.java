/*
 * Describes one product in a deposit: product uid and name, deposited quantity, unit uid, remark
 * and a list of traceability codes, each with plain accessors.
 */
package cn.valririo.www.mo;

import java.util.List;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkProductDepositItem implements Serializable {
    private long productUid;

    /**
     * Null until set; no check here keeps the quantity positive.
     */
    private BigDecimal depositQuantity;
    private String productName;
    /**
     * Primitive, so a unit that was never set reads as 0, not null.
     */
    private long productUnitUid;
    private String remark;

    public BigDecimal getDepositQuantity() {
        return depositQuantity;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductUnitUid(long productUnitUid) {
        this.productUnitUid = productUnitUid;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
    /**
     * Traceability codes as Strings, stored and returned as the same list; null until set.
     */
    private List<String> productTraceAbilityCodes;

    public void setDepositQuantity(BigDecimal depositQuantity) {
        this.depositQuantity = depositQuantity;
    }

    public void setProductTraceAbilityCodes(List<String> productTraceAbilityCodes) {
        this.productTraceAbilityCodes = productTraceAbilityCodes;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public long getProductUnitUid() {
        return productUnitUid;
    }

    public String getRemark() {
        return remark;
    }

    public List<String> getProductTraceAbilityCodes() {
        return productTraceAbilityCodes;
    }

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }
}
