/*
 * Holds one planned preparation line: the product name, the planned quantity as a BigDecimal, and
 * the unit that quantity is in.
 */
package cn.valririo.www.mo.belriZa;

import java.io.Serializable;
import java.math.BigDecimal;

public class ProductionPreparationItem implements Serializable {
    /**
     * BigDecimal keeps a fractional plan such as 1.5 exact; nothing here rounds it or checks for
     * negatives.
     */
    private BigDecimal planQuantity;
    private String productName;
    private String unitName;

    public BigDecimal getPlanQuantity() {
        return planQuantity;
    }

    public String getProductName() {
        return productName;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setPlanQuantity(BigDecimal planQuantity) {
        this.planQuantity = planQuantity;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }
}
