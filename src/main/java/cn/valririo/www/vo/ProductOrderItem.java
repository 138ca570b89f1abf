/*
 * Serializable order line record read and written with Gson, holding product identity, prices,
 * quantities, discount fields, refund state, attributes, takeaway sub-items and package grouping
 * uids. It has no logic beyond accessors except equality and hashing, which use only id and
 * productUid, so two items with the same pair count as one in hash-based collections whatever
 * their prices, quantities or state.
 */
package cn.valririo.www.vo;

import cn.valririo.www.vo.web_order.ProductOrderItemTakeawaySubItem;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;
import java.util.Objects;

public class ProductOrderItem implements Serializable {
    private static final long serialVersionUID = -1086453775811924294L;

    /**
     * Values for the state field, matching its field comment; setState accepts any int and does
     * not check it against these four.
     */
    public static final int NORMAL = 0;
    public static final int REFUND_ING = 1;
    public static final int REFUND_SUCCESS = 2;
    public static final int REFUND_FAIL = 3;

    private Long id;
    private String productName;
    private Long productUid;
    private String productBarcode;
    /**
     * Gson reads and writes this field under the key eShopSellPrice rather than the Java field
     * name.
     */
    @SerializedName("eShopSellPrice")
    private BigDecimal eshopSellPrice;
    /**
     * Held as a BigDecimal, so fractional quantities can be stored.
     */
    private BigDecimal productQuantity;
    private BigDecimal productBuyPrice;
    private BigDecimal productSellPrice;
    private BigDecimal customerDiscount;
    /**
     * Primitive, so it is false when absent from JSON. It is read by getIsCustomerDiscount and
     * written by setIsCustomerDiscount, while setCustomerDiscount writes the separate BigDecimal
     * customerDiscount.
     */
    private boolean isCustomerDiscount;
    private BigDecimal customerPrice;//会员价
    private Long promotionRuleUid;
    /**
     * Boxed, unlike isCustomerDiscount, so it stays null when never set and getCustomerPoint can
     * return null.
     */
    private Boolean isCustomerPoint;
    private BigDecimal productTotalAmount;
    private BigDecimal productTotalProfit;
    private BigDecimal productDiscount;
    private BigDecimal productEShopSellPrice;
    private BigDecimal manualDiscount;  //手动折扣
    private String unit;
    private BigDecimal boxPrice;
    /**
     * Boxed, so getBoxNum returns null when no box count was given.
     */
    private Integer boxNum;
    private String comment;
    private String discountTypes;//优惠类型

    private String packageNo;
    //被使用的顾客包ProductUid，如果为0，则表示没有使用顾客包抵扣，大于0则表示第几件商品使用1个顾客包抵扣
    private long appliedCustomerPassProductUid;
    private int isNeedPackage;              //是否需要打包
    private String sceneMarketingRule;      //营销实景活动规则
    private int state;                      //0正常，1申请退款中，2申请退款成功，3申请退款失败
    /**
     * Gson accepts attrs, productOrderItemAttributes or productOrderItemAttributeList as the key
     * on input and writes attrs on output; Java code reaches the field through getAttributes and
     * setAttributes.
     */
    @SerializedName(value = "attrs", alternate = {"productOrderItemAttributes", "productOrderItemAttributeList"})
    private List<ItemAttribute> attrs;      //商品的属性
    private List<ProductOrderItemTakeawaySubItem> orderItemTakeawaySubItems;        //子商品
    private TicketItemPackage ticketItemPackage;
    //打包商品关联信息
    private long groupBatchUId; // 分组批次
    private long groupUId;      // 分组Uid
    private long packageComboGroupUid;  // 组合商品分组Uid
    /**
     * Boxed BigDecimal, so it is null when no count was sent.
     */
    private BigDecimal packageCount;    // 组合商品份数（可以为小数）
    private long packageUid;   // 打包商品主uid
    // 前端购物车编号
    private String cartId;
    // 产品组合包UID
    private Long productPackageUid;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public Long getProductUid() {
        return productUid;
    }

    public void setProductUid(Long productUid) {
        this.productUid = productUid;
    }

    public String getProductBarcode() {
        return productBarcode;
    }

    public void setProductBarcode(String productBarcode) {
        this.productBarcode = productBarcode;
    }

    public BigDecimal getEshopSellPrice() {
        return eshopSellPrice;
    }

    public void setEshopSellPrice(BigDecimal eshopSellPrice) {
        this.eshopSellPrice = eshopSellPrice;
    }

    public BigDecimal getProductQuantity() {
        return productQuantity;
    }

    public void setProductQuantity(BigDecimal productQuantity) {
        this.productQuantity = productQuantity;
    }

    public BigDecimal getProductBuyPrice() {
        return productBuyPrice;
    }

    public void setProductBuyPrice(BigDecimal productBuyPrice) {
        this.productBuyPrice = productBuyPrice;
    }

    public BigDecimal getProductSellPrice() {
        return productSellPrice;
    }

    public void setProductSellPrice(BigDecimal productSellPrice) {
        this.productSellPrice = productSellPrice;
    }

    /**
     * Returns the boolean flag; the BigDecimal customerDiscount is read through
     * getCustomerDiscount.
     */
    public boolean getIsCustomerDiscount() {
        return isCustomerDiscount;
    }

    /**
     * Sets the BigDecimal amount only; the boolean flag is changed by setIsCustomerDiscount.
     */
    public void setCustomerDiscount(BigDecimal customerDiscount) {
        this.customerDiscount = customerDiscount;
    }

    public BigDecimal getCustomerDiscount() {
        return customerDiscount;
    }

    public BigDecimal getCustomerPrice() {
        return customerPrice;
    }

    public void setCustomerPrice(BigDecimal customerPrice) {
        this.customerPrice = customerPrice;
    }

    public Long getPromotionRuleUid() {
        return promotionRuleUid;
    }

    public void setPromotionRuleUid(Long promotionRuleUid) {
        this.promotionRuleUid = promotionRuleUid;
    }

    /**
     * Returns the boxed isCustomerPoint field, which may be null; unboxing the result without a
     * check can throw.
     */
    public Boolean getCustomerPoint() {
        return isCustomerPoint;
    }

    public void setCustomerPoint(Boolean customerPoint) {
        isCustomerPoint = customerPoint;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * May return null, since boxNum is an Integer.
     */
    public Integer getBoxNum() {
        return boxNum;
    }

    public void setBoxNum(Integer boxNum) {
        this.boxNum = boxNum;
    }

    public BigDecimal getBoxPrice() {
        return boxPrice;
    }

    public void setBoxPrice(BigDecimal boxPrice) {
        this.boxPrice = boxPrice;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public BigDecimal getManualDiscount() {
        return manualDiscount;
    }

    public void setManualDiscount(BigDecimal manualDiscount) {
        this.manualDiscount = manualDiscount;
    }

    public BigDecimal getProductTotalProfit() {
        return productTotalProfit;
    }

    public void setProductTotalProfit(BigDecimal productTotalProfit) {
        this.productTotalProfit = productTotalProfit;
    }

    public BigDecimal getProductTotalAmount() {
        return productTotalAmount;
    }

    public void setProductTotalAmount(BigDecimal productTotalAmount) {
        this.productTotalAmount = productTotalAmount;
    }

    public BigDecimal getProductDiscount() {
        return productDiscount;
    }

    public void setProductDiscount(BigDecimal productDiscount) {
        this.productDiscount = productDiscount;
    }

    public void setIsCustomerDiscount(boolean isCustomerDiscount) {
        this.isCustomerDiscount = isCustomerDiscount;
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
     * The accessor name differs from the field name attrs and from its JSON keys.
     */
    public List<ItemAttribute> getAttributes() {
        return attrs;
    }

    public void setAttributes(List<ItemAttribute> attributes) {
        this.attrs = attributes;
    }

    public String getPackageNo() {
        return packageNo;
    }

    /**
     * The argument, named batchNo, is stored as packageNo.
     */
    public void setPackageNo(String batchNo) {
        this.packageNo = batchNo;
    }

    public long getAppliedCustomerPassProductUid() {
        return appliedCustomerPassProductUid;
    }

    public void setAppliedCustomerPassProductUid(long appliedCustomerPassProductUid) {
        this.appliedCustomerPassProductUid = appliedCustomerPassProductUid;
    }

    public int getIsNeedPackage() {
        return isNeedPackage;
    }

    public void setIsNeedPackage(int isNeedPackage) {
        this.isNeedPackage = isNeedPackage;
    }

    public String getSceneMarketingRule() {
        return sceneMarketingRule;
    }

    public void setSceneMarketingRule(String sceneMarketingRule) {
        this.sceneMarketingRule = sceneMarketingRule;
    }

    /**
     * One of the four constants above when the data follows them; nothing here enforces it.
     */
    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public List<ProductOrderItemTakeawaySubItem> getOrderItemTakeawaySubItems() {
        return orderItemTakeawaySubItems;
    }

    public void setOrderItemTakeawaySubItems(List<ProductOrderItemTakeawaySubItem> orderItemTakeawaySubItems) {
        this.orderItemTakeawaySubItems = orderItemTakeawaySubItems;
    }

    public TicketItemPackage getTicketItemPackage() {
        return ticketItemPackage;
    }

    public void setTicketItemPackage(TicketItemPackage ticketItemPackage) {
        this.ticketItemPackage = ticketItemPackage;
    }

    public long getGroupBatchUId() {
        return groupBatchUId;
    }

    public void setGroupBatchUId(long groupBatchUId) {
        this.groupBatchUId = groupBatchUId;
    }

    public long getGroupUId() {
        return groupUId;
    }

    public void setGroupUId(long groupUId) {
        this.groupUId = groupUId;
    }

    public long getPackageComboGroupUid() {
        return packageComboGroupUid;
    }

    public void setPackageComboGroupUid(long packageComboGroupUid) {
        this.packageComboGroupUid = packageComboGroupUid;
    }

    public BigDecimal getPackageCount() {
        return packageCount;
    }

    public void setPackageCount(BigDecimal packageCount) {
        this.packageCount = packageCount;
    }

    public long getPackageUid() {
        return packageUid;
    }

    public void setPackageUid(long packageUid) {
        this.packageUid = packageUid;
    }

    public String getCartId() {
        return cartId;
    }

    public void setCartId(String cartId) {
        this.cartId = cartId;
    }

    public Long getProductPackageUid() {
        return productPackageUid;
    }

    public void setProductPackageUid(Long productPackageUid) {
        this.productPackageUid = productPackageUid;
    }

    @Override
    public boolean equals(Object o) {
        // The identity test returns before any field is read.
        if (this == o) {
            return true;
        }

        // Uses getClass rather than instanceof, so an instance of a subclass never equals a plain
        // ProductOrderItem.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ProductOrderItem productOrderItem = (ProductOrderItem) o;

        // A missing id or productUid on either side is equal only to a missing one on the other
        // side.
        return Objects.equals(this.id, productOrderItem.id)
                && Objects.equals(this.productUid, productOrderItem.productUid);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields equals compares, so equal items share a hash; changing id or
        // productUid after the item is stored in a HashSet or as a HashMap key leaves it in the
        // wrong bucket.
        return Objects.hash(id, productUid);
    }
}
