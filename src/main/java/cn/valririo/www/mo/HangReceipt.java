/*
 * Keeps a held order as one mutable, serializable object. It holds money fields (amount, service
 * fee, tax fee, discount, reward points), ids and numbers, product lines, customer, guiders,
 * tables, self-order links and promotion snapshots. Apart from the constructors, every member but
 * one is a getter or setter that stores or returns references as given. deepCloneWithoutProducts
 * uses Object.clone to copy every field value, then gives the copy an empty products list and a
 * new list for each other list field. Adding or removing list entries on the copy therefore leaves
 * this receipt alone, while element objects and non-list objects such as sdkCustomer stay shared.
 */
package cn.valririo.www.mo;

import cn.garravan.valririo.checkout.vo.ExpectedMatchingRule;

import cn.valririo.www.vo.SdkRestaurantTable;

import app.selling.BasketSnapshot;
import cn.valririo.www.vo.CustomerPromotionInfo;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkGuider;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements Cloneable so that super.clone() in deepCloneWithoutProducts does not throw
 * CloneNotSupportedException.
 */
public class HangReceipt implements Serializable, Cloneable {

    /**
     * Leaves every field at its default: null for objects and lists, 0 for numbers.
     */
    public HangReceipt() {
    }

    /** A held order: its uid, when and under which number it was held, its lines, customer and tables. */
    public HangReceipt(long uid, String datetime, String markNO, List<Product> products, SdkCustomer sdkCustomer,
                       List<SdkRestaurantTable> sdkRestaurantTables) {
        this.uid = uid;
        this.datetime = datetime;
        this.markNO = markNO;
        // The lists passed in are stored by reference, so a later change to the caller's products
        // or tables list shows in this receipt.
        this.products = products;
        this.sdkCustomer = sdkCustomer;
        this.sdkRestaurantTables = sdkRestaurantTables;
    }
    private BigDecimal amount;
    private long cashierUid;
    private String datetime;
    /**
     * Boxed Integer, so null stays distinct from 0, unlike payFlag and status, which are
     * primitives that default to 0.
     */
    private Integer flag;
    private String markNO;
    private int payFlag;
    private List<Product> products;
    private long sameId;
    private List<SdkRestaurantTable> sdkRestaurantTables;
    /**
     * selfOrderNos, selfOrderNo and selfOrderUids are three separate fields; nothing here keeps
     * them in step.
     */
    private List<String> selfOrderNos;
    private BigDecimal serviceFee;
    private int status;
    private BigDecimal taxFee;
    /**
     * 0 until set by the six-argument constructor or setUid.
     */
    private long uid;
    private String webOrderNo;

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public void setCashierUid(long cashierUid) {
        this.cashierUid = cashierUid;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public Integer getFlag() {
        return flag;
    }

    public void setFlag(Integer flag) {
        this.flag = flag;
    }

    public String getMarkNO() {
        return markNO;
    }

    public int getPayFlag() {
        return payFlag;
    }

    /**
     * Returns the live list, so adding or removing lines through it changes this receipt.
     */
    public List<Product> getProducts() {
        return products;
    }

    /**
     * Stores the list as given; on a copy from deepCloneWithoutProducts it replaces the empty list
     * the copy started with.
     */
    public void setProducts(List<Product> products) {
        this.products = products;
    }

    public long getSameId() {
        return sameId;
    }

    public List<SdkRestaurantTable> getSdkRestaurantTables() {
        return sdkRestaurantTables;
    }

    public List<String> getSelfOrderNos() {
        return selfOrderNos;
    }

    public void setServiceFee(BigDecimal serviceFee) {
        this.serviceFee = serviceFee;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTaxFee(BigDecimal taxFee) {
        this.taxFee = taxFee;
    }

    public long getUid() {
        return uid;
    }

    public String getWebOrderNo() {
        return webOrderNo;
    }
    private long appointmentUid;
    /**
     * The accessors are getCID and setCID, so JavaBeans introspection names this property CID, not
     * cID.
     */
    private String cID;
    private int cnt;
    private CustomerPromotionInfo customerPromotionInfo;
    private BigDecimal customerRewardPoint;
    private int deliverType;
    private BigDecimal discount;
    private String dishDelReason;
    private String edition;
    /**
     * Copied into a new list by deepCloneWithoutProducts, but the BasketSnapshot elements are
     * shared with the copy.
     */
    private List<BasketSnapshot> expectPromotions;
    /**
     * Not a list, so a clone shares the same ExpectedMatchingRule object with this receipt.
     */
    private ExpectedMatchingRule expectedRule;
    private String orderOperationName;
    private long originalOrderUid;
    private String paymentInfo;
    private int pendingOrderNo;
    private String remark;
    private String reservationTime;
    private List<SdkSaleGuider> saleGuiderList;
    /**
     * Shared by reference with any clone, so a change made inside this SdkCustomer is seen by both
     * receipts.
     */
    private SdkCustomer sdkCustomer;
    private SdkGuider sdkGuider;
    private String selfOrderNo;
    private List<Long> selfOrderUids;
    private long selfServiceOrderId;
    private String servingTime;
    private String showName;
    /**
     * Kept apart from sdkRestaurantTables; the clone copies each list on its own, and nothing here
     * keeps the two in step.
     */
    private List<Long> tableUids;

    public long getAppointmentUid() {
        return appointmentUid;
    }

    public void setAppointmentUid(long appointmentUid) {
        this.appointmentUid = appointmentUid;
    }

    public String getCID() {
        return cID;
    }

    public void setCID(String cID) {
        this.cID = cID;
    }

    public long getCashierUid() {
        return cashierUid;
    }

    public int getCnt() {
        return cnt;
    }

    public void setCnt(int cnt) {
        this.cnt = cnt;
    }

    public CustomerPromotionInfo getCustomerPromotionInfo() {
        return customerPromotionInfo;
    }

    public BigDecimal getCustomerRewardPoint() {
        return customerRewardPoint;
    }

    public void setCustomerRewardPoint(BigDecimal customerRewardPoint) {
        this.customerRewardPoint = customerRewardPoint;
    }

    public int getDeliverType() {
        return deliverType;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public String getDishDelReason() {
        return dishDelReason;
    }

    public String getEdition() {
        return edition;
    }

    public void setEdition(String edition) {
        this.edition = edition;
    }

    public List<BasketSnapshot> getExpectPromotions() {
        return expectPromotions;
    }

    public void setExpectPromotions(List<BasketSnapshot> expectPromotions) {
        this.expectPromotions = expectPromotions;
    }

    public ExpectedMatchingRule getExpectedRule() {
        return expectedRule;
    }

    public void setMarkNO(String markNO) {
        this.markNO = markNO;
    }

    public String getOrderOperationName() {
        return orderOperationName;
    }

    public long getOriginalOrderUid() {
        return originalOrderUid;
    }

    public void setOriginalOrderUid(long originalOrderUid) {
        this.originalOrderUid = originalOrderUid;
    }

    public void setPayFlag(int payFlag) {
        this.payFlag = payFlag;
    }

    public String getPaymentInfo() {
        return paymentInfo;
    }

    public void setPaymentInfo(String paymentInfo) {
        this.paymentInfo = paymentInfo;
    }

    public int getPendingOrderNo() {
        return pendingOrderNo;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getReservationTime() {
        return reservationTime;
    }

    public List<SdkSaleGuider> getSaleGuiderList() {
        return saleGuiderList;
    }

    public void setSaleGuiderList(List<SdkSaleGuider> saleGuiderList) {
        this.saleGuiderList = saleGuiderList;
    }

    public void setSameId(long sameId) {
        this.sameId = sameId;
    }

    public SdkCustomer getSdkCustomer() {
        return sdkCustomer;
    }

    public SdkGuider getSdkGuider() {
        return sdkGuider;
    }

    public void setSdkRestaurantTables(List<SdkRestaurantTable> sdkRestaurantTables) {
        this.sdkRestaurantTables = sdkRestaurantTables;
    }

    public String getSelfOrderNo() {
        return selfOrderNo;
    }

    public void setSelfOrderNo(String selfOrderNo) {
        this.selfOrderNo = selfOrderNo;
    }

    public void setSelfOrderNos(List<String> selfOrderNos) {
        this.selfOrderNos = selfOrderNos;
    }

    public void setSelfOrderUids(List<Long> selfOrderUids) {
        this.selfOrderUids = selfOrderUids;
    }

    public long getSelfServiceOrderId() {
        return selfServiceOrderId;
    }

    public void setSelfServiceOrderId(long selfServiceOrderId) {
        this.selfServiceOrderId = selfServiceOrderId;
    }

    public BigDecimal getServiceFee() {
        return serviceFee;
    }

    public void setServingTime(String servingTime) {
        this.servingTime = servingTime;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public int getStatus() {
        return status;
    }

    public List<Long> getTableUids() {
        return tableUids;
    }

    public BigDecimal getTaxFee() {
        return taxFee;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setWebOrderNo(String webOrderNo) {
        this.webOrderNo = webOrderNo;
    }

    /**
     * A copy of the receipt with an empty product list (for printing some of its lines apart);
     * its own lists are new lists, so changing them leaves this receipt as it is.
     */
    public HangReceipt deepCloneWithoutProducts() {
        HangReceipt copy;
        try {
            // Object.clone copies each field value, so until the lines below run, the copy shares
            // every list object with this receipt.
            copy = (HangReceipt) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot be reached while the class implements Cloneable, so an AssertionError marks
            // it as an impossible state.
            throw new AssertionError(e);
        }
        // The copy gets a new empty list rather than null, so callers can add lines to it at once.
        copy.products = new ArrayList<>();
        // Null stays null; otherwise the copy gets a new ArrayList of the same elements, so adding
        // or removing entries on the copy leaves this list untouched.
        copy.sdkRestaurantTables = sdkRestaurantTables == null ? null : new ArrayList<>(sdkRestaurantTables);
        copy.selfOrderNos = selfOrderNos == null ? null : new ArrayList<>(selfOrderNos);
        // For example, if this receipt has tableUids [5, 9] and the copy then adds 12, this
        // receipt still has [5, 9] while the copy has [5, 9, 12].
        copy.tableUids = tableUids == null ? null : new ArrayList<>(tableUids);
        copy.saleGuiderList = saleGuiderList == null ? null : new ArrayList<>(saleGuiderList);
        copy.selfOrderUids = selfOrderUids == null ? null : new ArrayList<>(selfOrderUids);
        // Fields not reassigned here keep what clone copied: sdkCustomer, sdkGuider,
        // customerPromotionInfo and expectedRule stay shared objects, and the BigDecimal and
        // String fields are immutable, so sharing them passes no change between the two receipts.
        copy.expectPromotions = expectPromotions == null ? null : new ArrayList<>(expectPromotions);
        return copy;
    }

    public void setCustomerPromotionInfo(CustomerPromotionInfo customerPromotionInfo) {
        this.customerPromotionInfo = customerPromotionInfo;
    }

    public void setDeliverType(int deliverType) {
        this.deliverType = deliverType;
    }

    public void setDishDelReason(String dishDelReason) {
        this.dishDelReason = dishDelReason;
    }

    public void setExpectedRule(ExpectedMatchingRule expectedRule) {
        this.expectedRule = expectedRule;
    }

    public void setOrderOperationName(String orderOperationName) {
        this.orderOperationName = orderOperationName;
    }

    public void setPendingOrderNo(int pendingOrderNo) {
        this.pendingOrderNo = pendingOrderNo;
    }

    public void setReservationTime(String reservationTime) {
        this.reservationTime = reservationTime;
    }

    /**
     * Replaces the reference; a clone made earlier keeps the customer it had when it was cloned.
     */
    public void setSdkCustomer(SdkCustomer sdkCustomer) {
        this.sdkCustomer = sdkCustomer;
    }

    public void setSdkGuider(SdkGuider sdkGuider) {
        this.sdkGuider = sdkGuider;
    }

    /**
     * Returns the live list, so changes through it affect this receipt.
     */
    public List<Long> getSelfOrderUids() {
        return selfOrderUids;
    }

    public String getServingTime() {
        return servingTime;
    }

    /**
     * Stores the list reference as given, with no copy, unlike the copying done in
     * deepCloneWithoutProducts.
     */
    public void setTableUids(List<Long> tableUids) {
        this.tableUids = tableUids;
    }
}
