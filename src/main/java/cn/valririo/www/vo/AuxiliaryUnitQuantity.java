/*
 * A Serializable pair of a quantity and the uid of the auxiliary product unit it is counted in.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class AuxiliaryUnitQuantity implements Serializable {
    private BigDecimal auxiliaryQuantity;
    /**
     * The uid is a boxed Long, so null stands for unset, and unboxing a null into a long would
     * throw NullPointerException.
     */
    private Long auxiliaryProductUnitUid;

    public BigDecimal getAuxiliaryQuantity() {
        return auxiliaryQuantity;
    }

    public void setAuxiliaryQuantity(BigDecimal auxiliaryQuantity) {
        this.auxiliaryQuantity = auxiliaryQuantity;
    }

    public Long getAuxiliaryProductUnitUid() {
        return auxiliaryProductUnitUid;
    }

    public void setAuxiliaryProductUnitUid(Long auxiliaryProductUnitUid) {
        this.auxiliaryProductUnitUid = auxiliaryProductUnitUid;
    }
}
