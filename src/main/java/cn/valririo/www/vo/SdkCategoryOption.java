package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkCategoryOption implements Serializable {
    private SdkCategory sdkCategory;
    private long categoryUid;
    private Boolean hideFromClient;
    private int categoryOrder;
    private Boolean hideFromEShop;
    private int discount;
    private String EShopDisplayName;

    public SdkCategory getSdkCategory() {
        return sdkCategory;
    }

    public void setSdkCategory(SdkCategory sdkCategory) {
        this.sdkCategory = sdkCategory;
    }

    public long getCategoryUid() {
        return categoryUid;
    }

    public void setCategoryUid(long categoryUid) {
        this.categoryUid = categoryUid;
    }

    public void setHideFromClient(Boolean hideFromClient) {
        this.hideFromClient = hideFromClient;
    }

    public void setCategoryOrder(int categoryOrder) {
        this.categoryOrder = categoryOrder;
    }

    public void setHideFromEShop(Boolean hideFromEShop) {
        this.hideFromEShop = hideFromEShop;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public String getEShopDisplayName() {
        return EShopDisplayName;
    }

    // TODO-VO geteShopDisplayName() static=False e.g. nameTv.setText(option.geteShopDisplayName());
}
