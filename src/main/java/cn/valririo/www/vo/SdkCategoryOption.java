/*
 * Per-category display options: the linked category and its uid, hide flags for the client and
 * e-shop, a sort order, a discount, an e-shop display name and a parent option. The hide flags and
 * the parent can be set but not read back here.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkCategoryOption implements Serializable {
    /**
     * categoryUid is kept apart from sdkCategory, so setting one does not update the other.
     */
    private Long categoryUid;
    private SdkCategory sdkCategory;
    /**
     * The hide flags are Boolean rather than boolean, so an unset flag stays null instead of
     * false.
     */
    private Boolean hideFromClient;
    private int categoryOrder;
    private Boolean hideFromEShop;
    /**
     * The discount is a BigDecimal and stays null until set; nothing here checks its range.
     */
    private BigDecimal discount;

    private String eShopDisplayName;
    /** The option this one is listed under in the category tree; null at the top. */
    private SdkCategoryOption parentCategoryOption;

    /**
     * geteShopDisplayName and getEShopDisplayName both return the same field.
     */
    public String geteShopDisplayName() {
        return eShopDisplayName;
    }

    public void seteShopDisplayName(String eShopDisplayName) {
        this.eShopDisplayName = eShopDisplayName;
    }

    public String getEShopDisplayName() {
        return eShopDisplayName;
    }

    public Long getCategoryUid() {
        return categoryUid;
    }

    public void setCategoryUid(Long categoryUid) {
        this.categoryUid = categoryUid;
    }

    public SdkCategory getSdkCategory() {
        return sdkCategory;
    }

    public void setSdkCategory(SdkCategory sdkCategory) {
        this.sdkCategory = sdkCategory;
    }

    public void setHideFromClient(Boolean hideFromClient) {
        this.hideFromClient = hideFromClient;
    }

    public int getCategoryOrder() {
        return categoryOrder;
    }

    public void setCategoryOrder(int categoryOrder) {
        this.categoryOrder = categoryOrder;
    }

    public void setHideFromEShop(Boolean hideFromEShop) {
        this.hideFromEShop = hideFromEShop;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    /**
     * Options link upward only; the parent does not learn about its children.
     */
    public void setParentCategoryOption(SdkCategoryOption parentCategoryOption) {
        this.parentCategoryOption = parentCategoryOption;
    }
}
