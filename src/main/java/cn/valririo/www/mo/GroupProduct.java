/*
 * Models one group line in an order and converts it into a CDGroupProduct. The group is either a
 * single main product standing for the whole group, or a list of member products with the group's
 * name, type, quantity, subtotal and original price. The conversion reads the shared
 * RamStatic.sdkUserState.promotionComboGroups list to attach a combo image, so that state must be
 * loaded before a combo group is converted. supportDiscountTypes is a static list seeded with the
 * combo type.
 */
package cn.valririo.www.mo;

import app.config.ApiConfig;
import cn.valririo.www.otto.data.CDGroupProduct;
import cn.valririo.www.otto.data.CDProduct;
import cn.valririo.www.util.ListUtils;
import cn.valririo.www.vo.SdkPromotionComboGroup;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import app.common.RamStatic;

public class GroupProduct {

    public static final String DISCOUNT_TYPE_PROMOTION_GROUP = "PROMOTION_GROUP";
    public static final String DISCOUNT_TYPE_PROMOTION_COMBO = "PROMOTION_COMBO";
    public static final String DISCOUNT_TYPE_PROMOTION_CASH_BACK = "PromotionCashBack";
    /**
     * Public and mutable; the static block seeds it with the combo type only.
     */
    public static final List<String> supportDiscountTypes = new ArrayList<>();

    static {
        supportDiscountTypes.add(DISCOUNT_TYPE_PROMOTION_COMBO);
    }

    //组品中存储在一个product对象中
    private Product mainProduct;

    /**
     * 组品中的商品列表
     */
    private List<Product> groupProducts;

    /**
     * Null and zero both skip the combo image lookup in convert2CDGroupProduct. A non-zero value
     * is matched against combo rule uids to find an image.
     */
    private Long groupUid;

    //组名
    private String groupName;
    //组ProductQuty
    private BigDecimal groupQty;
    //组商品选择数量
    private BigDecimal selectedQty;
    //组Subtotal
    private BigDecimal groupSubtotal;
    //组原价
    private BigDecimal groupOriginalPrice;

    private String remarks;

    //promotionCombo、group
    private String groupType;

    //在list中的顺序
    private int index;

    private boolean isSelected;

    /**
     * Held for callers; convert2CDGroupProduct does not read it.
     */
    private SdkPromotionComboGroup promotionComboGroup;
    /**
     * 组品中是否可以选择
     */
    private boolean comboGroupOptional = false;


    /**
     * Starts unselected with an empty, non-null member list, so convert2CDGroupProduct can iterate
     * groupProducts unless setGroupProducts later passes null.
     */
    public GroupProduct() {
        groupProducts = new ArrayList<>();
        isSelected = false;
    }

    /**
     * When mainProduct is set, only it is converted, and every group field of the result is left
     * as CDGroupProduct's own default. Otherwise each member is converted in list order and the
     * group fields are copied across.
     */
    public CDGroupProduct convert2CDGroupProduct() {
        CDGroupProduct cdGroupProduct = new CDGroupProduct();

        if (mainProduct != null) {
            cdGroupProduct.setMainCDProduct(mainProduct.convert2CDProduct());
        } else {
            cdGroupProduct.setMainCDProduct(null);

            ArrayList<CDProduct> cdProducts = new ArrayList<>(groupProducts.size());
            for (Product product : groupProducts) {
                cdProducts.add(product.convert2CDProduct());
            }
            cdGroupProduct.setCdProducts(cdProducts);

            cdGroupProduct.setGroupUid(groupUid);
            cdGroupProduct.setGroupName(groupName);
            cdGroupProduct.setGroupType(groupType);
            cdGroupProduct.setGroupQty(groupQty);
            cdGroupProduct.setGroupSubtotal(groupSubtotal);
            cdGroupProduct.setIndex(index);
            cdGroupProduct.setGroupOriginalPrice(groupOriginalPrice);

            // The combo lookup runs only for a non-null, non-zero groupUid whose type equals
            // PROMOTION_COMBO.
            if (groupUid != null && groupUid != 0 && cdGroupProduct.getGroupType().equals(DISCOUNT_TYPE_PROMOTION_COMBO)) {
                if (ListUtils.isNotEmpty(RamStatic.sdkUserState.promotionComboGroups)) {
                    // The first combo whose rule uid equals groupUid supplies the image, built as
                    // ApiConfig.imageBaseUrl followed by the combo's path. With no match, or an
                    // empty combo list, no default image path is set.
                    for (SdkPromotionComboGroup combo : RamStatic.sdkUserState.promotionComboGroups) {
                        if (combo.getSdkPromotionRule().getUid() == groupUid) {
                            cdGroupProduct.setDefaultImagePath(ApiConfig.imageBaseUrl + combo.getDefaultImagePath());
                            break;
                        }
                    }
                }
            }
        }

        return cdGroupProduct;
    }

    public String getGroupName() {
        return groupName;
    }

    public BigDecimal getGroupOriginalPrice() {
        return groupOriginalPrice;
    }

    public List<Product> getGroupProducts() {
        return groupProducts;
    }

    public BigDecimal getGroupQty() {
        return groupQty;
    }

    public BigDecimal getGroupSubtotal() {
        return groupSubtotal;
    }

    public String getGroupType() {
        return groupType;
    }

    public Long getGroupUid() {
        return groupUid;
    }

    public int getIndex() {
        return index;
    }

    public Product getMainProduct() {
        return mainProduct;
    }

    public SdkPromotionComboGroup getPromotionComboGroup() {
        return promotionComboGroup;
    }

    public String getRemarks() {
        return remarks;
    }

    public BigDecimal getSelectedQty() {
        return selectedQty;
    }

    public boolean isComboGroupOptional() {
        return comboGroupOptional;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setComboGroupOptional(boolean optional) {
        comboGroupOptional = optional;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setGroupOriginalPrice(BigDecimal groupOriginalPrice) {
        this.groupOriginalPrice = groupOriginalPrice;
    }

    public void setGroupProducts(List<Product> groupProducts) {
        this.groupProducts = groupProducts;
    }

    public void setGroupQty(BigDecimal groupQty) {
        this.groupQty = groupQty;
    }

    public void setGroupSubtotal(BigDecimal groupSubtotal) {
        this.groupSubtotal = groupSubtotal;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public void setGroupUid(Long groupUid) {
        this.groupUid = groupUid;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setMainProduct(Product mainProduct) {
        this.mainProduct = mainProduct;
    }

    public void setPromotionComboGroup(SdkPromotionComboGroup promotionComboGroup) {
        this.promotionComboGroup = promotionComboGroup;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setSelectedQty(BigDecimal selectedQty) {
        this.selectedQty = selectedQty;
    }

}
