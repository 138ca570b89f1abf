/*
 * Describes one line of an incoming order for Gson mapping: product identity, price and quantity
 * text, member discount and price, promotion and package references, attributes and combo groups.
 * Combo groups can arrive either as a single object or as a list, each under several accepted JSON
 * keys. getItemComboGroups merges the two and prefers a non-empty list. The constructor fills the
 * product text fields plus the discount, promotion and comment values; id, productUid, package
 * data, sell prices and the rest keep Java defaults until setters or deserialisation set them.
 */
package cn.valririo.www.vo.web_order;

import androidx.annotation.Nullable;

import cn.garravan.valririo.sync.entity.SyncProductOrderItemComboGroup;
import cn.valririo.www.vo.SdkProductAttribute;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;

public class SdkSocketOrderItem implements Serializable {
    private static final long serialVersionUID = 2817048333943413093L;
    /**
     * Defaults to 0 because the constructor never sets it; only setId or deserialisation gives it
     * a value.
     */
    private long id;
    /**
     * The names given to SerializedName here and on the following product fields equal the field
     * names, so the JSON keys stay fixed even if a field is renamed.
     */
    @SerializedName("productName")
    private String productName;//单品或多品名称
    @SerializedName("productBarcode")
    private String productBarcode;//条码或单品属性唯一码
    /**
     * Price, quantity, discount, total and profit are text, not BigDecimal; callers must parse
     * them before calculating, and nothing here checks that they are numeric.
     */
    @SerializedName("productPrice")
    private String productPrice;
    @SerializedName("productQuantity")
    private String productQuantity;
    @SerializedName("productDiscount")
    private String productDiscount;
    @SerializedName("productTotalAmount")
    private String productTotalAmount;
    @SerializedName("productTotalProfit")
    private String productTotalProfit;
    /**
     * This primitive flag is false when unset, whereas the boxed isCustomerPoint below can also be
     * null.
     */
    private boolean isCustomerDiscount;
    private BigDecimal customerDiscount;
    private BigDecimal customerPrice;

    /**
     * 商品扫码所属促销规则
     */
    private long promotionRuleUid;

    /**
     * Because this is boxed, an item deserialised without this key reads null from
     * getIsCustomerPoint. The constructor autoboxes its boolean argument, so items built there
     * never hold null here.
     */
    private Boolean isCustomerPoint;

    /**
     * 明细备注
     */
    private String comment;

    public boolean getIsCustomerDiscount() {
        return isCustomerDiscount;
    }

    public void setIsCustomerDiscount(boolean isCustomerDiscount) {
        this.isCustomerDiscount = isCustomerDiscount;
    }

    //订单商品属性详细
    @SerializedName("orderItemAttributes")
    private List<SdkProductAttribute> sdkProductAttributes;

    /**
     * Gson accepts the single combo group under "itemComboGroup" or any of the three alternate
     * keys on input, and writes it back as "itemComboGroup".
     */
    @SerializedName(alternate = {"ticketItemComboGroup", "productOrderItemComboGroup", "orderItemComboGroup",},
            value = "itemComboGroup")
    private SyncProductOrderItemComboGroup itemComboGroup;

    //这个优先级更高,如果取不到则回到已有的
    @SerializedName(alternate = {"ticketItemComboGroups", "ticketItemComboGroupList", "productOrderItemComboGroups",
            "productOrderItemComboGroupList", "orderItemComboGroups", "orderItemComboGroupList",},
            value = "itemComboGroups")
    private List<SyncProductOrderItemComboGroup> itemComboGroups;

    /**
     * Picks the combo groups to use. A non-empty itemComboGroups list (read from "itemComboGroups"
     * or six alternate keys) wins; otherwise a non-null itemComboGroup is wrapped in an immutable
     * one-element list; otherwise the list field is returned as is. For example, [A, B] with G
     * gives [A, B]; null with G gives [G], and adding to that throws
     * UnsupportedOperationException. An empty list with a null single group gives the empty list,
     * and both null gives null, so callers must check for null.
     */
    public List<SyncProductOrderItemComboGroup> getItemComboGroups() {
        if (itemComboGroups != null && itemComboGroups.size() > 0) {
            return itemComboGroups;
        }

        if (itemComboGroup != null) {
            return Collections.singletonList(itemComboGroup);
        }

        return itemComboGroups;
    }

    /**
     * 服务项目规则使用的客户优惠券 Uid
     */
    private long appliedCustomerPassProductUid;

    /**
     * isCustomerPoint arrives as a primitive boolean and is boxed into the Boolean field. id,
     * productUid, attributes, both combo-group fields, the package fields, sell prices and
     * totalAmount are not parameters and keep their defaults.
     */
    public SdkSocketOrderItem(String productName, String productBarcode, String productPrice, String productQuantity, String productDiscount, String productTotalAmount, String productTotalProfit, boolean isCustomerDiscount, BigDecimal customerDiscount, BigDecimal customerPrice, long promotionRuleUid, boolean isCustomerPoint, String comment) {
        this.productName = productName;
        this.productBarcode = productBarcode;
        this.productPrice = productPrice;
        this.productQuantity = productQuantity;
        this.productDiscount = productDiscount;
        this.productTotalAmount = productTotalAmount;
        this.productTotalProfit = productTotalProfit;
        this.isCustomerDiscount = isCustomerDiscount;
        this.customerDiscount = customerDiscount;
        this.customerPrice = customerPrice;
        this.promotionRuleUid = promotionRuleUid;
        this.isCustomerPoint = isCustomerPoint;
        this.comment = comment;
    }

    public String getComment() {
        return comment;
    }

    public long getId() {
        return id;
    }

    public String getProductBarcode() {
        return productBarcode;
    }

    public String getProductDiscount() {
        return productDiscount;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public String getProductQuantity() {
        return productQuantity;
    }

    public String getProductTotalAmount() {
        return productTotalAmount;
    }

    public String getProductTotalProfit() {
        return productTotalProfit;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setProductBarcode(String productBarcode) {
        this.productBarcode = productBarcode;
    }

    public void setProductDiscount(String productDiscount) {
        this.productDiscount = productDiscount;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }

    public void setProductQuantity(String productQuantity) {
        this.productQuantity = productQuantity;
    }

    public void setProductTotalAmount(String productTotalAmount) {
        this.productTotalAmount = productTotalAmount;
    }

    public void setProductTotalProfit(String productTotalProfit) {
        this.productTotalProfit = productTotalProfit;
    }

    public List<SdkProductAttribute> getSdkProductAttributes() {
        return sdkProductAttributes;
    }

    public void setSdkProductAttributes(List<SdkProductAttribute> sdkProductAttributes) {
        this.sdkProductAttributes = sdkProductAttributes;
    }

    /**
     * Returns only the raw single-object field, with no fallback to the list; getItemComboGroups
     * gives the merged view.
     */
    public SyncProductOrderItemComboGroup getItemComboGroup() {
        return itemComboGroup;
    }

    public void setItemComboGroup(SyncProductOrderItemComboGroup itemComboGroup) {
        this.itemComboGroup = itemComboGroup;
    }

    /**
     * A non-empty list set here makes getItemComboGroups ignore itemComboGroup; setting null or an
     * empty list lets the single group show through again.
     */
    public void setItemComboGroups(List<SyncProductOrderItemComboGroup> itemComboGroups) {
        this.itemComboGroups = itemComboGroups;
    }

    public BigDecimal getProductBuyPrice() {
        return productBuyPrice;
    }

    public void setProductBuyPrice(BigDecimal productBuyPrice) {
        this.productBuyPrice = productBuyPrice;
    }

    public Boolean getIsCustomerPoint() {
        return isCustomerPoint;
    }

    public void setIsCustomerPoint(Boolean customerPoint) {
        isCustomerPoint = customerPoint;
    }

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public BigDecimal getPackageCount() {
        return packageCount;
    }

    public void setPackageCount(BigDecimal packageCount) {
        this.packageCount = packageCount;
    }

    public String getPackageNo() {
        return packageNo;
    }

    public void setPackageNo(String packageNo) {
        this.packageNo = packageNo;
    }

    public long getPackageUid() {
        return packageUid;
    }

    public void setPackageUid(long packageUid) {
        this.packageUid = packageUid;
    }

    public long getPackageComboGroupUid() {
        return packageComboGroupUid;
    }

    public void setPackageComboGroupUid(long packageComboGroupUid) {
        this.packageComboGroupUid = packageComboGroupUid;
    }

    public BigDecimal getCustomerDiscount() {
        return customerDiscount;
    }

    public void setCustomerDiscount(BigDecimal customerDiscount) {
        this.customerDiscount = customerDiscount;
    }

    public BigDecimal getCustomerPrice() {
        return customerPrice;
    }

    public void setCustomerPrice(BigDecimal customerPrice) {
        this.customerPrice = customerPrice;
    }

    public String getDiscountTypes() {
        return discountTypes;
    }

    public void setDiscountTypes(String discountTypes) {
        this.discountTypes = discountTypes;
    }

    public BigDecimal getProductEShopSellPrice() {
        return productEShopSellPrice;
    }

    public void setProductEShopSellPrice(BigDecimal productEShopSellPrice) {
        this.productEShopSellPrice = productEShopSellPrice;
    }

    /**
     * This is a boxed Long, unlike the primitive packageUid and packageComboGroupUid, so it reads
     * null rather than 0 when unset.
     */
    public Long getProductPackageUid() {
        return productPackageUid;
    }

    public void setProductPackageUid(Long productPackageUid) {
        this.productPackageUid = productPackageUid;
    }

    public BigDecimal getTakeAwayNum() {
        return takeAwayNum;
    }

    public void setTakeAwayNum(BigDecimal takeAwayNum) {
        this.takeAwayNum = takeAwayNum;
    }

    /**
     * Reads the eShopSellPrice field, which is separate from the productEShopSellPrice returned by
     * getProductEShopSellPrice. The two are stored and serialised independently under their own
     * field names.
     */
    public BigDecimal getEshopSellPrice() {
        return eShopSellPrice;
    }

    public void setEshopSellPrice(BigDecimal eShopSellPrice) {
        this.eShopSellPrice = eShopSellPrice;
    }

    public String getSceneMarketingRule() {
        return sceneMarketingRule;
    }

    public void setSceneMarketingRule(String sceneMarketingRule) {
        this.sceneMarketingRule = sceneMarketingRule;
    }

    public long getPromotionRuleUid() {
        return promotionRuleUid;
    }

    public void setPromotionRuleUid(long promotionRuleUid) {
        this.promotionRuleUid = promotionRuleUid;
    }

    public long getAppliedCustomerPassProductUid() {
        return appliedCustomerPassProductUid;
    }

    public void setAppliedCustomerPassProductUid(long appliedCustomerPassProductUid) {
        this.appliedCustomerPassProductUid = appliedCustomerPassProductUid;
    }

    /**
     * May be null: the constructor never sets it, and it stays null when the JSON lacks the key or
     * the setter receives null. It is a BigDecimal held apart from the String productTotalAmount.
     */
    @Nullable
    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(@Nullable BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    /**
     * 优惠全价
     */

    @Nullable
    private BigDecimal totalAmount;

    private Long productPackageUid;

    /**
     * The explicit name matches the field and fixes the JSON key "productUid"; as a primitive long
     * it reads 0 when the key is absent.
     */
    @SerializedName("productUid")
    private long productUid;

    private BigDecimal packageCount;

    private String packageNo;

    private long packageUid;

    private long packageComboGroupUid;

    private String discountTypes;

    /**
     * 会员价
     */
    private BigDecimal productEShopSellPrice;

    /**
     * 外带数量
     */
    private BigDecimal takeAwayNum;

    private BigDecimal eShopSellPrice;

    /**
     * 在线订单的出售价。其中从扫码购、sdk 来的单据使用此值
     */
    private BigDecimal productBuyPrice;

    /**
     * 记录规则的场景化营销信息
     */
    private String sceneMarketingRule;
}
