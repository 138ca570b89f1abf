/*
 * Serializable bean whose six fields are read and written only through matching getter and setter
 * pairs. It has no logic, defaults or checks, so every value is exactly what the caller last set.
 */
package cn.valririo.www.mo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * An attribute chosen on an appointment line: the product attribute, its group, name and price, its package and how many.
 */
public class ProductAttribute implements Serializable {
    /**
     * A primitive long, so an attribute whose uid was never set reads 0 rather than null.
     */
    private long productAttributeUid;
    private String attributeGroup;
    private String attributeName;
    /**
     * The value is kept as a String, so any numeric use needs parsing by the caller.
     */
    private String attributeValue;
    /**
     * A boxed Long, so unlike the attribute uid it stays null when no package is set.
     */
    private Long packageUid;
    /**
     * Null until set, so callers must handle null before doing arithmetic with the quantity.
     */
    private BigDecimal attributeQuantity;

    public long getProductAttributeUid() {
        return productAttributeUid;
    }

    public void setProductAttributeUid(long productAttributeUid) {
        this.productAttributeUid = productAttributeUid;
    }

    public String getAttributeGroup() {
        return attributeGroup;
    }

    public void setAttributeGroup(String attributeGroup) {
        this.attributeGroup = attributeGroup;
    }

    public String getAttributeName() {
        return attributeName;
    }

    public void setAttributeName(String attributeName) {
        this.attributeName = attributeName;
    }

    public String getAttributeValue() {
        return attributeValue;
    }

    public void setAttributeValue(String attributeValue) {
        this.attributeValue = attributeValue;
    }

    public Long getPackageUid() {
        return packageUid;
    }

    public void setPackageUid(Long packageUid) {
        this.packageUid = packageUid;
    }

    public BigDecimal getAttributeQuantity() {
        return attributeQuantity;
    }

    public void setAttributeQuantity(BigDecimal attributeQuantity) {
        this.attributeQuantity = attributeQuantity;
    }
}
