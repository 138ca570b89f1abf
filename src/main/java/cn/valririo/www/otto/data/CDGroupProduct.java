/*
 * Groups CDProduct lines for the customer display as a mutable holder filled through setters.
 * Nothing here derives the group's totals from its lines or checks that they agree, so the sender
 * must keep groupQty, groupSubtotal and groupOriginalPrice consistent with cdProducts.
 */
package cn.valririo.www.otto.data;

import java.math.BigDecimal;
import java.util.List;

/**
 * A group of cart lines (promotion group, combo) as the customer display shows it: either one main product, or the group's products with its totals.
 */
public class CDGroupProduct {
    /**
     * mainCDProduct and cdProducts are independent fields, so both may be set or both null; this
     * class does not choose between them.
     */
    private CDProduct mainCDProduct;
    /**
     * Kept by reference as given, not copied.
     */
    private List<CDProduct> cdProducts;
    /**
     * Boxed, so it can be null, which the primitive uid of CDProduct cannot.
     */
    private Long groupUid;
    private String groupName;
    private String groupType;
    /**
     * Quantity and money totals are BigDecimal for exact decimal values; each is null until set.
     */
    private BigDecimal groupQty;
    private BigDecimal groupSubtotal;
    private BigDecimal groupOriginalPrice;
    /**
     * A primitive, 0 until set.
     */
    private int index;
    /**
     * A path string, null until set.
     */
    private String defaultImagePath;

    public CDGroupProduct() {
    }

    public CDProduct getMainCDProduct() {
        return mainCDProduct;
    }

    public void setMainCDProduct(CDProduct mainCDProduct) {
        this.mainCDProduct = mainCDProduct;
    }

    public List<CDProduct> getCdProducts() {
        return cdProducts;
    }

    public void setCdProducts(List<CDProduct> cdProducts) {
        this.cdProducts = cdProducts;
    }

    public Long getGroupUid() {
        return groupUid;
    }

    public void setGroupUid(Long groupUid) {
        this.groupUid = groupUid;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupType() {
        return groupType;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public BigDecimal getGroupQty() {
        return groupQty;
    }

    public void setGroupQty(BigDecimal groupQty) {
        this.groupQty = groupQty;
    }

    public BigDecimal getGroupSubtotal() {
        return groupSubtotal;
    }

    public void setGroupSubtotal(BigDecimal groupSubtotal) {
        this.groupSubtotal = groupSubtotal;
    }

    public BigDecimal getGroupOriginalPrice() {
        return groupOriginalPrice;
    }

    public void setGroupOriginalPrice(BigDecimal groupOriginalPrice) {
        this.groupOriginalPrice = groupOriginalPrice;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getDefaultImagePath() {
        return defaultImagePath;
    }

    public void setDefaultImagePath(String defaultImagePath) {
        this.defaultImagePath = defaultImagePath;
    }
}
