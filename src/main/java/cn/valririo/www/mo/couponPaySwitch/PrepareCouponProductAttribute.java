/*
 * Holds one attribute chosen on a cart line: its uid, group and name, a package uid, the original
 * and current attribute values and a total amount. It is built either empty, with every field
 * null, or through the seven-argument constructor that stores each argument as given.
 */
package cn.valririo.www.mo.couponPaySwitch;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * An attribute (tag) chosen on a cart line, as sent to the coupon server.
 */
public class PrepareCouponProductAttribute implements Serializable {
    private Long uid;
    private String attributeGroup;
    private String attributeName;
    private Long packageUid;
    /**
     * Both the original and the current value are kept, and nothing here computes totalAmount from
     * them or from a quantity.
     */
    private BigDecimal originalAttributeValue;
    private BigDecimal attributeValue;
    private BigDecimal totalAmount;

    public PrepareCouponProductAttribute() {
    }

    /**
     * Arguments are stored in order; uid and packageUid are both Long and the last three are all
     * BigDecimal, so swapping any of them compiles and stores the wrong values.
     */
    public PrepareCouponProductAttribute(Long uid, String attributeGroup, String attributeName, Long packageUid, BigDecimal originalAttributeValue, BigDecimal attributeValue, BigDecimal totalAmount) {
        this.uid = uid;
        this.attributeGroup = attributeGroup;
        this.attributeName = attributeName;
        this.packageUid = packageUid;
        this.originalAttributeValue = originalAttributeValue;
        this.attributeValue = attributeValue;
        this.totalAmount = totalAmount;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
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

    public Long getPackageUid() {
        return packageUid;
    }

    public void setPackageUid(Long packageUid) {
        this.packageUid = packageUid;
    }

    public BigDecimal getOriginalAttributeValue() {
        return originalAttributeValue;
    }

    public void setOriginalAttributeValue(BigDecimal originalAttributeValue) {
        this.originalAttributeValue = originalAttributeValue;
    }

    public BigDecimal getAttributeValue() {
        return attributeValue;
    }

    public void setAttributeValue(BigDecimal attributeValue) {
        this.attributeValue = attributeValue;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }
}
