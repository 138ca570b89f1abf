/*
 * Holds one line of a self-service order, linked to its order through orderNo. The line records
 * the product uid and name, quantity, sell and discount prices, line totals and profit, a state
 * code, the refunded quantity and an applied customer-pass product uid. A second group of fields
 * adds barcode, comment, attribute and combo-group lists, discount types, package numbering and
 * count, and extra data. Those fields have getters but no setters, so no method in the class
 * assigns them. No totals are derived here: totalAmount and productTotalAmount hold whatever was
 * stored, and nothing checks them against quantity times price.
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;

/**
 * Cloud-synced data holder with the fields the app reads and writes.
 */
public class SyncSelfServiceOrderItem extends Entity {
    /**
     * id, the uids and state are primitives that read 0 when never set, while every BigDecimal
     * field reads null.
     */
    private long id;
    private long appliedCustomerPassProductUid;
    private BigDecimal productTotalAmount;
    private BigDecimal productTotalProfit;
    private int state;
    /**
     * refundQuantity is independent of productQuantity, and nothing here keeps it at or below the
     * ordered quantity.
     */
    private BigDecimal refundQuantity;
    private String orderNo;
    private long productUid;
    private String productName;
    private BigDecimal productQuantity;
    private BigDecimal sellPrice;
    private BigDecimal totalAmount;
    private BigDecimal discountPrice;

    public SyncSelfServiceOrderItem() {
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public BigDecimal getProductQuantity() {
        return productQuantity;
    }

    public void setProductQuantity(BigDecimal productQuantity) {
        this.productQuantity = productQuantity;
    }

    public BigDecimal getSellPrice() {
        return sellPrice;
    }

    public void setSellPrice(BigDecimal sellPrice) {
        this.sellPrice = sellPrice;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public BigDecimal getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(BigDecimal discountPrice) {
        this.discountPrice = discountPrice;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getAppliedCustomerPassProductUid() {
        return appliedCustomerPassProductUid;
    }

    public void setAppliedCustomerPassProductUid(long appliedCustomerPassProductUid) {
        this.appliedCustomerPassProductUid = appliedCustomerPassProductUid;
    }

    public BigDecimal getProductTotalAmount() {
        return productTotalAmount;
    }

    public void setProductTotalAmount(BigDecimal productTotalAmount) {
        this.productTotalAmount = productTotalAmount;
    }

    public BigDecimal getProductTotalProfit() {
        return productTotalProfit;
    }

    public void setProductTotalProfit(BigDecimal productTotalProfit) {
        this.productTotalProfit = productTotalProfit;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public BigDecimal getRefundQuantity() {
        return refundQuantity;
    }

    public void setRefundQuantity(BigDecimal refundQuantity) {
        this.refundQuantity = refundQuantity;
    }

    // the line fields a self-service order is hung to a table with (SelfOrderSellingHelper)
    private String barcode;
    private String comment;
    /**
     * Both lists read null when no value has been assigned. When set, the getter returns the
     * stored list itself, so a caller that adds to or clears it changes this item.
     */
    private java.util.List<cn.valririo.www.vo.ItemAttribute> productOrderItemAttributes;
    private java.util.List<SyncProductOrderItemComboGroup> itemComboGroups;
    private String discountTypes;
    /**
     * The package fields are primitives except packageCount, which is a BigDecimal and reads null
     * by default.
     */
    private long packageNo;
    private long packageUid;
    private long packageGroupUid;
    private BigDecimal packageCount;
    private String extData;

    public String getBarcode() {
        return barcode;
    }

    public String getComment() {
        return comment;
    }

    public java.util.List<cn.valririo.www.vo.ItemAttribute> getProductOrderItemAttributes() {
        return productOrderItemAttributes;
    }

    public java.util.List<SyncProductOrderItemComboGroup> getItemComboGroups() {
        return itemComboGroups;
    }

    public String getDiscountTypes() {
        return discountTypes;
    }

    public long getPackageNo() {
        return packageNo;
    }

    public long getPackageUid() {
        return packageUid;
    }

    public long getPackageGroupUid() {
        return packageGroupUid;
    }

    public BigDecimal getPackageCount() {
        return packageCount;
    }

    public String getExtData() {
        return extData;
    }
}
