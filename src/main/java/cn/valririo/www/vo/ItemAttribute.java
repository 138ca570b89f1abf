/*
 * Describes one attribute attached to an order item: link ids, name, group, value, code, a
 * quantity and two original-value amounts. Some fields have getters only (selectedQty, quantity,
 * attributeCode, both original values) and some setters only (uid, productOrderItemId). The rest
 * have both.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class ItemAttribute implements Serializable {
    /**
     * Link to a product attribute record. As a long it reads 0, not null, when unset.
     */
    private long productAttributeUid;
    /**
     * A whole-number count, kept apart from the BigDecimal quantity below. Nothing here keeps the
     * two in step.
     */
    private int selectedQty;
    private String attributeName;
    private String attributeGroup;
    private String attributeValue;
    private BigDecimal quantity;
    private String attributeCode;
    /**
     * attributeOriginalValue and originalAttributeValue are two distinct fields with distinct
     * getters. Nothing in this class ties them together.
     */
    private BigDecimal attributeOriginalValue;
    private BigDecimal originalAttributeValue;
    private long uid;
    /**
     * Set-only link to the order item this attribute belongs to.
     */
    private long productOrderItemId;

    public long getProductAttributeUid() {
        return productAttributeUid;
    }

    public void setProductAttributeUid(long productAttributeUid) {
        this.productAttributeUid = productAttributeUid;
    }

    public int getSelectedQty() {
        return selectedQty;
    }

    public String getAttributeName() {
        return attributeName;
    }

    public void setAttributeName(String attributeName) {
        this.attributeName = attributeName;
    }

    public String getAttributeGroup() {
        return attributeGroup;
    }

    public void setAttributeGroup(String attributeGroup) {
        this.attributeGroup = attributeGroup;
    }

    public String getAttributeValue() {
        return attributeValue;
    }

    public void setAttributeValue(String attributeValue) {
        this.attributeValue = attributeValue;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public String getAttributeCode() {
        return attributeCode;
    }

    public BigDecimal getAttributeOriginalValue() {
        return attributeOriginalValue;
    }

    public BigDecimal getOriginalAttributeValue() {
        return originalAttributeValue;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setProductOrderItemId(long productOrderItemId) {
        this.productOrderItemId = productOrderItemId;
    }
}
