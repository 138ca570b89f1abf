/*
 * Serializable order line carrying the product, quantities, prices, discounts, packaging, combo
 * groups, takeaway sub-items and a reason for one item of a product order. Most fields have a
 * plain getter and setter. orderId, quantity, reasonUid, productAreaName and productAreaUid can
 * only be read, and itemComboGroup can only be written. Nothing here computes one field from
 * another, so totals, profit and discounts hold whatever the caller set.
 */
package cn.valririo.www.vo.web_order;

import cn.garravan.valririo.sync.entity.SyncProductOrderItemComboGroup;
import cn.valririo.www.vo.ItemAttribute;
import cn.valririo.www.vo.TicketItemPackage;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class ProductOrderItem implements Serializable {
    /**
     * A Long, so a line can carry a null id; compare ids with equals, since == on boxed Long
     * values outside -128..127 compares object identity.
     */
    private Long id;
    private Long productUid;
    /**
     * The list of combo groups for the line, separate from the single itemComboGroup below;
     * setting one never changes the other.
     */
    private List<SyncProductOrderItemComboGroup> itemComboGroups;
    private String packageNo;
    /**
     * Package ids are primitive longs, so an unset one reads 0, unlike productPackageUid, a Long
     * that can be null.
     */
    private long packageComboGroupUid;
    private long packageUid;
    /**
     * productTotalAmount and totalAmount are two distinct fields with separate setters; nothing
     * here keeps them equal.
     */
    private BigDecimal productTotalAmount;
    /**
     * Takeaway sub-items of this line, each a ProductOrderItemTakeawaySubItem with its own
     * product, quantity and amounts.
     */
    private List<ProductOrderItemTakeawaySubItem> orderItemTakeawaySubItems;
    /**
     * Distinct from the quantity field, which has no setter here and so stays null unless filled
     * by deserialization or reflection.
     */
    private BigDecimal productQuantity;
    private String productName;
    // Item, the only kind of line made, keeps its own orderId; this one is left out of JSON.
    private transient Long orderId;
    private String productBarcode;
    private List<ItemAttribute> attributes;
    /**
     * Stored as given; nothing here checks which states are allowed.
     */
    private int state;
    private String comment;
    /**
     * A primitive flag, false until set; it is read through getIsCustomerDiscount rather than an
     * is-prefixed getter.
     */
    private boolean isCustomerDiscount;
    private BigDecimal customerDiscount;
    private BigDecimal customerPrice;
    private long promotionRuleUid;
    /**
     * A Boolean, so it has three states: true, false, and null when never set; unboxing a null
     * value into a boolean throws NullPointerException.
     */
    private Boolean customerPoint;
    private BigDecimal productBuyPrice;
    private String discountTypes;
    /**
     * eshopSellPrice and productEShopSellPrice are kept apart, each with its own getter and
     * setter; nothing here copies one into the other.
     */
    private BigDecimal eshopSellPrice;
    private BigDecimal productEShopSellPrice;
    private long appliedCustomerPassProductUid;
    private String sceneMarketingRule;
    /**
     * Like the other BigDecimal fields, packageCount starts as null; calling add or multiply on an
     * unset value throws NullPointerException.
     */
    private BigDecimal packageCount;
    private Long productPackageUid;
    private BigDecimal takeAwayNum;
    private BigDecimal totalAmount;
    private BigDecimal productTotalProfit;
    /**
     * groupUId and groupBatchUId are primitive longs read and written as given, with 0 before any
     * set.
     */
    private long groupUId;
    private long groupBatchUId;
    private TicketItemPackage ticketItemPackage;
    private String cartId;
    private BigDecimal productDiscount;
    private BigDecimal productSellPrice;
    private BigDecimal manualDiscount;
    private String unit;
    /**
     * boxNum is an int count and boxPrice a BigDecimal; the class does not multiply them into any
     * total.
     */
    private int boxNum;
    private BigDecimal boxPrice;
    /**
     * Held as an int, not a boolean, with the accessor pair isNeedPackage and setNeedPackage.
     */
    private int needPackage;
    private SyncProductOrderItemComboGroup itemComboGroup;
    private BigDecimal quantity;
    /**
     * reasonUid can only be read here, while reason has both accessors, so setting a reason text
     * leaves its uid unchanged.
     */
    private long reasonUid;
    private String reason;
    /**
     * The product area name and uid can only be read; nothing in this class assigns them.
     */
    private String productAreaName;
    private long productAreaUid;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getProductUid() {
        return productUid;
    }

    public void setProductUid(Long productUid) {
        this.productUid = productUid;
    }

    public List<SyncProductOrderItemComboGroup> getItemComboGroups() {
        return itemComboGroups;
    }

    public void setItemComboGroups(List<SyncProductOrderItemComboGroup> itemComboGroups) {
        this.itemComboGroups = itemComboGroups;
    }

    public String getPackageNo() {
        return packageNo;
    }

    public void setPackageNo(String packageNo) {
        this.packageNo = packageNo;
    }

    public long getPackageComboGroupUid() {
        return packageComboGroupUid;
    }

    public void setPackageComboGroupUid(long packageComboGroupUid) {
        this.packageComboGroupUid = packageComboGroupUid;
    }

    public long getPackageUid() {
        return packageUid;
    }

    public void setPackageUid(long packageUid) {
        this.packageUid = packageUid;
    }

    public BigDecimal getProductTotalAmount() {
        return productTotalAmount;
    }

    public void setProductTotalAmount(BigDecimal productTotalAmount) {
        this.productTotalAmount = productTotalAmount;
    }

    public void setOrderItemTakeawaySubItems(List<ProductOrderItemTakeawaySubItem> orderItemTakeawaySubItems) {
        this.orderItemTakeawaySubItems = orderItemTakeawaySubItems;
    }

    public List<ProductOrderItemTakeawaySubItem> getOrderItemTakeawaySubItems() {
        return orderItemTakeawaySubItems;
    }

    public BigDecimal getProductQuantity() {
        return productQuantity;
    }

    public void setProductQuantity(BigDecimal productQuantity) {
        this.productQuantity = productQuantity;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    /**
     * Returns the transient orderId, which Java serialization does not write, so a copy read back
     * from a stream holds null here.
     */
    public Long getOrderId() {
        return orderId;
    }

    public String getProductBarcode() {
        return productBarcode;
    }

    public void setProductBarcode(String productBarcode) {
        this.productBarcode = productBarcode;
    }

    public List<ItemAttribute> getAttributes() {
        return attributes;
    }

    public void setAttributes(List<ItemAttribute> attributes) {
        this.attributes = attributes;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * Reads the primitive flag, so it returns false, never null, when unset.
     */
    public boolean getIsCustomerDiscount() {
        return isCustomerDiscount;
    }

    public void setIsCustomerDiscount(boolean isCustomerDiscount) {
        this.isCustomerDiscount = isCustomerDiscount;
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

    public long getPromotionRuleUid() {
        return promotionRuleUid;
    }

    public void setPromotionRuleUid(long promotionRuleUid) {
        this.promotionRuleUid = promotionRuleUid;
    }

    public Boolean getCustomerPoint() {
        return customerPoint;
    }

    public void setCustomerPoint(Boolean customerPoint) {
        this.customerPoint = customerPoint;
    }

    public BigDecimal getProductBuyPrice() {
        return productBuyPrice;
    }

    public void setProductBuyPrice(BigDecimal productBuyPrice) {
        this.productBuyPrice = productBuyPrice;
    }

    public String getDiscountTypes() {
        return discountTypes;
    }

    public void setDiscountTypes(String discountTypes) {
        this.discountTypes = discountTypes;
    }

    public BigDecimal getEshopSellPrice() {
        return eshopSellPrice;
    }

    public void setEshopSellPrice(BigDecimal eshopSellPrice) {
        this.eshopSellPrice = eshopSellPrice;
    }

    public BigDecimal getProductEShopSellPrice() {
        return productEShopSellPrice;
    }

    public void setProductEShopSellPrice(BigDecimal productEShopSellPrice) {
        this.productEShopSellPrice = productEShopSellPrice;
    }

    public long getAppliedCustomerPassProductUid() {
        return appliedCustomerPassProductUid;
    }

    public void setAppliedCustomerPassProductUid(long appliedCustomerPassProductUid) {
        this.appliedCustomerPassProductUid = appliedCustomerPassProductUid;
    }

    public String getSceneMarketingRule() {
        return sceneMarketingRule;
    }

    public void setSceneMarketingRule(String sceneMarketingRule) {
        this.sceneMarketingRule = sceneMarketingRule;
    }

    public BigDecimal getPackageCount() {
        return packageCount;
    }

    public void setPackageCount(BigDecimal packageCount) {
        this.packageCount = packageCount;
    }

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

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public BigDecimal getProductTotalProfit() {
        return productTotalProfit;
    }

    public void setProductTotalProfit(BigDecimal productTotalProfit) {
        this.productTotalProfit = productTotalProfit;
    }

    public long getGroupUId() {
        return groupUId;
    }

    public void setGroupUId(long groupUId) {
        this.groupUId = groupUId;
    }

    public long getGroupBatchUId() {
        return groupBatchUId;
    }

    public void setGroupBatchUId(long groupBatchUId) {
        this.groupBatchUId = groupBatchUId;
    }

    public TicketItemPackage getTicketItemPackage() {
        return ticketItemPackage;
    }

    public void setTicketItemPackage(TicketItemPackage ticketItemPackage) {
        this.ticketItemPackage = ticketItemPackage;
    }

    public String getCartId() {
        return cartId;
    }

    public void setCartId(String cartId) {
        this.cartId = cartId;
    }

    public BigDecimal getProductDiscount() {
        return productDiscount;
    }

    public void setProductDiscount(BigDecimal productDiscount) {
        this.productDiscount = productDiscount;
    }

    public BigDecimal getProductSellPrice() {
        return productSellPrice;
    }

    public void setProductSellPrice(BigDecimal productSellPrice) {
        this.productSellPrice = productSellPrice;
    }

    public BigDecimal getManualDiscount() {
        return manualDiscount;
    }

    public void setManualDiscount(BigDecimal manualDiscount) {
        this.manualDiscount = manualDiscount;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public int getBoxNum() {
        return boxNum;
    }

    public void setBoxNum(int boxNum) {
        this.boxNum = boxNum;
    }

    public BigDecimal getBoxPrice() {
        return boxPrice;
    }

    public void setBoxPrice(BigDecimal boxPrice) {
        this.boxPrice = boxPrice;
    }

    /**
     * Returns the stored int unchanged, 0 when never set; because the type is int, JavaBeans
     * introspection does not pair this is-prefixed method with setNeedPackage.
     */
    public int isNeedPackage() {
        return needPackage;
    }

    public void setNeedPackage(int needPackage) {
        this.needPackage = needPackage;
    }

    /**
     * The only accessor for itemComboGroup, so its value can be written but not read back through
     * this class.
     */
    public void setItemComboGroup(SyncProductOrderItemComboGroup itemComboGroup) {
        this.itemComboGroup = itemComboGroup;
    }

    /**
     * Returns the quantity field, not productQuantity; the two are separate values.
     */
    public BigDecimal getQuantity() {
        return quantity;
    }

    public long getReasonUid() {
        return reasonUid;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getProductAreaName() {
        return productAreaName;
    }

    /**
     * Returns a primitive long, so an area that was never set reads 0 rather than null.
     */
    public long getProductAreaUid() {
        return productAreaUid;
    }
}
