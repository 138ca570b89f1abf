/*
 * A component line of a case product for retail, adding a stock figure and several ids. The
 * nine-argument constructor sets every field, while the no-argument one leaves ids at 0 and the
 * BigDecimals at null. Only four fields can be read back.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkCaseProductItemForRetail implements Serializable {
    private long caseItemProductUid;
    private BigDecimal caseItemProductQuantity;
    private long caseProductUid;
    private long uid;
    private int id;
    private int userId;
    private long uid2;
    private long uid3;
    private BigDecimal stock;

    public SdkCaseProductItemForRetail() {
    }

    /**
     * The argument order differs from the field order, because uid2 and uid3 sit between the case
     * and item uids. Positional calls must follow this signature exactly; for example, the sixth
     * argument is caseItemProductUid and the eighth is the item quantity.
     */
    public SdkCaseProductItemForRetail(int id, int userId, long uid, long caseProductUid, long uid2, long caseItemProductUid, long uid3, BigDecimal caseItemProductQuantity, BigDecimal stock) {
        this.id = id;
        this.userId = userId;
        this.uid = uid;
        this.caseProductUid = caseProductUid;
        this.uid2 = uid2;
        this.caseItemProductUid = caseItemProductUid;
        this.uid3 = uid3;
        this.caseItemProductQuantity = caseItemProductQuantity;
        this.stock = stock;
    }

    public long getCaseItemProductUid() {
        return caseItemProductUid;
    }

    public BigDecimal getCaseItemProductQuantity() {
        return caseItemProductQuantity;
    }

    public long getCaseProductUid() {
        return caseProductUid;
    }

    public long getUid() {
        return uid;
    }
}
