/*
 * Serializable record of one product line for the kitchen display, holding names, order ids,
 * quantities and a combined remarks string; it has only getters and setters, and no field is
 * derived from another.
 */
package cn.valririo.www.mo.kdsV2Valririo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class KitchenProductItem implements Serializable {
    private String numberName;
    private String name;
    /**
     * The long ids in this class are primitives, so an unset id reads as 0, which cannot be told
     * apart from a real zero id.
     */
    private long orderUid;
    private long orderUniqueUid;
    private String productUnitName;
    /**
     * qty and scaleQty are separate BigDecimals that start null; nothing here links them or checks
     * their range.
     */
    private BigDecimal qty;
    /**
     * One string for remarks and attributes together; this class does not build or split it.
     */
    private String remarksAndAttributes;
    private BigDecimal scaleQty;
    private long sortSourceUid;
    private long uid;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getOrderUid() {
        return orderUid;
    }

    public void setOrderUid(long orderUid) {
        this.orderUid = orderUid;
    }

    public long getOrderUniqueUid() {
        return orderUniqueUid;
    }

    public void setOrderUniqueUid(long orderUniqueUid) {
        this.orderUniqueUid = orderUniqueUid;
    }

    public String getProductUnitName() {
        return productUnitName;
    }

    public void setProductUnitName(String productUnitName) {
        this.productUnitName = productUnitName;
    }

    public BigDecimal getQty() {
        return qty;
    }

    public void setQty(BigDecimal qty) {
        this.qty = qty;
    }

    public String getRemarksAndAttributes() {
        return remarksAndAttributes;
    }

    public void setRemarksAndAttributes(String remarksAndAttributes) {
        this.remarksAndAttributes = remarksAndAttributes;
    }

    public BigDecimal getScaleQty() {
        return scaleQty;
    }

    public void setScaleQty(BigDecimal scaleQty) {
        this.scaleQty = scaleQty;
    }

    public long getSortSourceUid() {
        return sortSourceUid;
    }

    public void setSortSourceUid(long sortSourceUid) {
        this.sortSourceUid = sortSourceUid;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getNumberName() {
        return numberName;
    }

    public void setNumberName(String numberName) {
        this.numberName = numberName;
    }
}
