/*
 * Holds one chosen attribute of a ticket line item as plain serializable values, reached from
 * SdkTicketAddItem through its ticketItemAttributes list; no value is validated.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkTicketAddItemAttribute implements Serializable {
    private long productAttributeUid;
    /**
     * quantity is an exact BigDecimal and selectedQty a separate int; setting one never updates
     * the other, and until set they read null and 0.
     */
    private BigDecimal quantity;
    private int selectedQty;
    private long uid;
    private String attributeGroup;
    private String attributeName;
    private String attributeValue;

    public long getProductAttributeUid() {
        return productAttributeUid;
    }

    public void setProductAttributeUid(long productAttributeUid) {
        this.productAttributeUid = productAttributeUid;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public void setSelectedQty(int selectedQty) {
        this.selectedQty = selectedQty;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setAttributeGroup(String attributeGroup) {
        this.attributeGroup = attributeGroup;
    }

    public void setAttributeName(String attributeName) {
        this.attributeName = attributeName;
    }

    public void setAttributeValue(String attributeValue) {
        this.attributeValue = attributeValue;
    }
}
