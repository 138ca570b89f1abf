/*
 * Pairs a case product's uid with the base-unit stock needed from it, as one entry in an UnPackDto
 * list.
 */
package cn.valririo.www.mo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A case product to unpack and the base-unit stock that must come out of it.
 */
public class ToUnpackItems implements Serializable {
    private long caseProductUid;
    /**
     * Null after the no-argument constructor. Neither the constructor nor the setter checks that
     * it is positive.
     */
    private BigDecimal needProductBaseStock;

    public ToUnpackItems() {
    }

    /**
     * Stores both values as given, with no check on either.
     */
    public ToUnpackItems(long caseProductUid, BigDecimal needProductBaseStock) {
        this.caseProductUid = caseProductUid;
        this.needProductBaseStock = needProductBaseStock;
    }

    public long getCaseProductUid() {
        return caseProductUid;
    }

    public void setCaseProductUid(long caseProductUid) {
        this.caseProductUid = caseProductUid;
    }

    public BigDecimal getNeedProductBaseStock() {
        return needProductBaseStock;
    }

    public void setNeedProductBaseStock(BigDecimal needProductBaseStock) {
        this.needProductBaseStock = needProductBaseStock;
    }
}
