package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkProductAttribute implements Serializable {
    private long packageUid;
    private int sortValue;
    private String attributeCode;
    private int selectedQty;
    private String attributeValue;
    private String attributeName;
    private long uid;
    private SdkFlavorProduct flavorProduct;
    private String originalAttributeValue;
    private String attributeGroup;
    private BigDecimal quantity;
    private BigDecimal attributeOriginalValue;

    public long getPackageUid() {
        return packageUid;
    }

    public void setPackageUid(long packageUid) {
        this.packageUid = packageUid;
    }

    public int getSortValue() {
        return sortValue;
    }

    public String getAttributeCode() {
        return attributeCode;
    }

    public void setAttributeCode(String attributeCode) {
        this.attributeCode = attributeCode;
    }

    public int getSelectedQty() {
        return selectedQty;
    }

    public void setSelectedQty(int selectedQty) {
        this.selectedQty = selectedQty;
    }

    public String getAttributeValue() {
        return attributeValue;
    }

    public void setAttributeValue(String attributeValue) {
        this.attributeValue = attributeValue;
    }

    public String getAttributeName() {
        return attributeName;
    }

    public void setAttributeName(String attributeName) {
        this.attributeName = attributeName;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public SdkFlavorProduct getFlavorProduct() {
        return flavorProduct;
    }

    public String getOriginalAttributeValue() {
        return originalAttributeValue;
    }

    public void setOriginalAttributeValue(String originalAttributeValue) {
        this.originalAttributeValue = originalAttributeValue;
    }

    public String getAttributeGroup() {
        return attributeGroup;
    }

    public void setAttributeGroup(String attributeGroup) {
        this.attributeGroup = attributeGroup;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public void setAttributeOriginalValue(BigDecimal attributeOriginalValue) {
        this.attributeOriginalValue = attributeOriginalValue;
    }

    // TODO-VO reloadAttributeIfNoCode() static=False e.g. attribute.reloadAttributeIfNoCode();

    // TODO-VO getAttributeName(boolean) static=False e.g. builder.append(ItemAmountUtil.formatText(attribute.getAttributeName(false)) + priceText);

    // TODO-VO deepCopy() static=False e.g. SdkProductAttribute attributeCopy = attribute.deepCopy();

    // TODO-VO enjoyDiscount() static=False e.g. if (!attribute.enjoyDiscount()) {
}
