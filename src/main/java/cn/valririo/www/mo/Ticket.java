/*
 * Wraps an SdkTicket with the rest of what a receipt carries: cash handed over and change, member
 * balance and points, coupon, card, prepaid-card and subsidy costs, held-order and table data, web
 * and self-service order data, upload and print states, and reversal details. It is a plain bean:
 * the two constructors only assign fields, each accessor reads or writes one field, and no method
 * derives or checks anything, so keeping fields consistent with one another rests with the code
 * that fills the ticket. Setters keep the references they receive, so a list passed in stays
 * shared with the caller, and Java serialization of a ticket writes every non-null object it
 * references.
 */
package cn.valririo.www.mo;

import cn.valririo.www.mo.couponPaySwitch.UsePrepareCoupon;
import cn.valririo.www.mo.couponPaySwitch.V2.UsePrepareCouponV2;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProductOrderPackage;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.valririo.www.vo.TicketCustomerPassProductCostPrint;
import cn.valririo.www.vo.TicketSourceOrderInfo;

import cn.valririo.www.vo.CashCouponPaySummary;
import cn.valririo.www.vo.PrepaidCardCost;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.ShoppingCardCost;
import cn.valririo.www.vo.SubsidyAmount;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class Ticket implements Serializable {
    /**
     * Plain long, so an unset cashier uid reads 0 rather than null.
     */
    private long openTableCashierUid;
    private String orderName;
    private String orderTel;
    private String orderAddress;
    /** A web order's comment and its order number on the delivery platform. */
    private String orderComment;
    private String orderSourceSn;
    /**
     * An int with no range check; 0 when never set.
     */
    private int guaranteedOrder;
    private String dishDelReason;
    /**
     * Null until set; unlike the primitive fields it does not default to zero, so arithmetic on it
     * needs a null check first.
     */
    private BigDecimal paymentDiscountAmount;

    /**
     * Leaves every field at its Java default: objects and lists null, numbers 0, flags false;
     * callers fill what they need through setters.
     */
    public Ticket() {
    }

    /**
     * A receipt with what the customer handed over and got back, what was paid from the member's
     * balance and points, and its upload and print states.
     */
    public Ticket(SdkTicket sdkTicket, BigDecimal takeMoney, BigDecimal changeMoney, BigDecimal customerBalance,
                  BigDecimal customerPoint, int sentState, int printedState) {
        // Only these seven fields are set here; every list, the other amounts and all order data
        // stay null until their setters run.
        this.sdkTicket = sdkTicket;
        this.takeMoney = takeMoney;
        this.changeMoney = changeMoney;
        this.customerBalance = customerBalance;
        this.customerPoint = customerPoint;
        this.sentState = sentState;
        this.printedState = printedState;
    }
    /**
     * An int rather than a boolean, so nothing here restricts it to 0 and 1; it starts at 0.
     */
    private int alreadyCalculatePointToMoney;
    /**
     * Money amount kept beside customerPoint; nothing in this class converts points into it.
     */
    private BigDecimal appliedMoneyFromCustomerPoint;
    private List<Long> appointmentUids;
    private CashCouponPaySummary cashCouponPaySummary;
    private BigDecimal changeMoney;
    private BigDecimal changeSave;
    private BigDecimal customerBalance;
    private String customerBalanceUsedLog;
    private BigDecimal customerPoint;
    private BigDecimal customerRewardPoint;
    private String daySeq;
    private String extInfo;
    private String externalOrderNo;
    private String hangDatetime;
    private List<Long> hangOrderTempUids;
    private String inStoreTime;
    /**
     * The accessors are getIsExchangeMode and setIsExchangeMode, so bean tools that name
     * properties from accessors see isExchangeMode, not exchangeMode.
     */
    private boolean isExchangeMode;
    private int isHangReceipt;
    private int isSelfCashiering;
    private String localOrderNo;
    private String markNO;
    /**
     * Boxed Integer, so null (never set) stays distinct from 0.
     */
    private Integer notNeedRewardPoint;
    private String orderOperationName;
    private int pendingOrderNo;
    private int pickupType;
    private int prePay;
    private List<PrepaidCardCost> prepaidCardCostList;
    private boolean printReceiptJobAfterUpload;
    private int printedState;
    private List<SdkProductOrderPackage> productOrderPackages;
    private String remark;
    private String reservationTime;
    /**
     * Boxed Long; null means no value was set, unlike the primitive uids, which default to 0.
     */
    private Long reverCashierUid;
    private String reverRemark;
    private String reverTime;
    /**
     * Also boxed, so a ticket with no root uid holds null here.
     */
    private Long rootTickUid;
    private List<SdkSaleGuider> saleGuiderList;
    /**
     * Plain long, 0 until setSameId runs.
     */
    private long sameId;
    private SdkGuider sdkGuider;
    private List<SdkRestaurantTable> sdkRestaurantTables;
    /**
     * The wrapped receipt; null after the no-argument constructor until setSdkTicket runs.
     */
    private SdkTicket sdkTicket;
    private List<SdkTicketPayment> sdkTicketpayments;
    private String selfServiceOrderExtData;
    /**
     * A single boxed id, a set of ids and a list of id-and-number records are all kept; nothing
     * here keeps the three in step, so each reader picks the form it needs.
     */
    private Long selfServiceOrderId;
    private Set<Long> selfServiceOrderIds;
    private List<SelfServiceOrderSimpleInfo> selfServiceOrderSimpleInfos;
    private long sellTicketUid;
    private String sendWord;
    /**
     * Set by the constructor or setSentState; any int is accepted.
     */
    private int sentState;
    private List<ShoppingCardCost> shoppingCardCostList;
    private String showName;
    private TicketSourceOrderInfo sourceOrderInfo;
    private int stockFlowType;
    private List<SubsidyAmount> subsidyAmoutList;
    private BigDecimal surchargeAmount;
    private int tableQuantity;
    /**
     * Null unless passed to the constructor or setTakeMoney; no relation to changeMoney is
     * enforced.
     */
    private BigDecimal takeMoney;
    private List<TicketCustomerPassProductCostPrint> ticketCustomerPassProductCostPrints;
    private TicketExt ticketExt;
    private String ticketExtPrintInfo;
    private long ticketGroupUid;
    private List<TicketPaymentOperateLog> ticketPaymentOperateLogs;
    /**
     * Declared as ArrayList rather than List, so its setter accepts only an ArrayList.
     */
    private ArrayList<TicketUsedCoupon> ticketUsedCoupons;
    private MutiCodeToCustomer travelCustomer;
    /**
     * An int counter with no bounds; nothing in this class increments it.
     */
    private int uploadCount;
    private List<UsePrepareCouponV2> usePrepareCouponV2s;
    private List<UsePrepareCoupon> usePrepareCoupons;
    private List<Long> userTicketTagUids;
    private boolean verificationOrder;
    private long warehouseUserId;
    private String warehouseUserName;
    private int webOriginalDeliveryType;
    private String webOriginalOrderSource;

    public int getAlreadyCalculatePointToMoney() {
        return alreadyCalculatePointToMoney;
    }

    public void setAlreadyCalculatePointToMoney(int alreadyCalculatePointToMoney) {
        this.alreadyCalculatePointToMoney = alreadyCalculatePointToMoney;
    }

    public BigDecimal getAppliedMoneyFromCustomerPoint() {
        return appliedMoneyFromCustomerPoint;
    }

    public void setAppliedMoneyFromCustomerPoint(BigDecimal appliedMoneyFromCustomerPoint) {
        this.appliedMoneyFromCustomerPoint = appliedMoneyFromCustomerPoint;
    }

    public List<Long> getAppointmentUids() {
        return appointmentUids;
    }

    public void setAppointmentUids(List<Long> appointmentUids) {
        this.appointmentUids = appointmentUids;
    }

    public CashCouponPaySummary getCashCouponPaySummary() {
        return cashCouponPaySummary;
    }

    public BigDecimal getChangeMoney() {
        return changeMoney;
    }

    public void setChangeSave(BigDecimal changeSave) {
        this.changeSave = changeSave;
    }

    public BigDecimal getCustomerBalance() {
        return customerBalance;
    }

    public String getCustomerBalanceUsedLog() {
        return customerBalanceUsedLog;
    }

    public void setCustomerBalanceUsedLog(String customerBalanceUsedLog) {
        this.customerBalanceUsedLog = customerBalanceUsedLog;
    }

    public BigDecimal getCustomerPoint() {
        return customerPoint;
    }

    public BigDecimal getCustomerRewardPoint() {
        return customerRewardPoint;
    }

    public void setCustomerRewardPoint(BigDecimal customerRewardPoint) {
        this.customerRewardPoint = customerRewardPoint;
    }

    public void setDaySeq(String daySeq) {
        this.daySeq = daySeq;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    public String getExternalOrderNo() {
        return externalOrderNo;
    }

    public void setExternalOrderNo(String externalOrderNo) {
        this.externalOrderNo = externalOrderNo;
    }

    public String getHangDatetime() {
        return hangDatetime;
    }

    public void setHangDatetime(String hangDatetime) {
        this.hangDatetime = hangDatetime;
    }

    public List<Long> getHangOrderTempUids() {
        return hangOrderTempUids;
    }

    public void setHangOrderTempUids(List<Long> hangOrderTempUids) {
        this.hangOrderTempUids = hangOrderTempUids;
    }

    public String getInStoreTime() {
        return inStoreTime;
    }

    public void setInStoreTime(String inStoreTime) {
        this.inStoreTime = inStoreTime;
    }

    public boolean getIsExchangeMode() {
        return isExchangeMode;
    }

    public void setIsExchangeMode(boolean isExchangeMode) {
        this.isExchangeMode = isExchangeMode;
    }

    public int getIsHangReceipt() {
        return isHangReceipt;
    }

    public void setIsHangReceipt(int isHangReceipt) {
        this.isHangReceipt = isHangReceipt;
    }

    public int getIsSelfCashiering() {
        return isSelfCashiering;
    }

    public void setIsSelfCashiering(int isSelfCashiering) {
        this.isSelfCashiering = isSelfCashiering;
    }

    public String getLocalOrderNo() {
        return localOrderNo;
    }

    public void setLocalOrderNo(String localOrderNo) {
        this.localOrderNo = localOrderNo;
    }

    public String getMarkNO() {
        return markNO;
    }

    public void setMarkNO(String markNO) {
        this.markNO = markNO;
    }

    /**
     * Returns the boxed value; unboxing a null result into an int at the call site throws
     * NullPointerException.
     */
    public Integer getNotNeedRewardPoint() {
        return notNeedRewardPoint;
    }

    public void setNotNeedRewardPoint(Integer notNeedRewardPoint) {
        this.notNeedRewardPoint = notNeedRewardPoint;
    }

    public void setOrderOperationName(String orderOperationName) {
        this.orderOperationName = orderOperationName;
    }

    public void setPendingOrderNo(int pendingOrderNo) {
        this.pendingOrderNo = pendingOrderNo;
    }

    public int getPickupType() {
        return pickupType;
    }

    public void setPickupType(int pickupType) {
        this.pickupType = pickupType;
    }

    public int getPrePay() {
        return prePay;
    }

    public void setPrePay(int prePay) {
        this.prePay = prePay;
    }

    public List<PrepaidCardCost> getPrepaidCardCostList() {
        return prepaidCardCostList;
    }

    public boolean isPrintReceiptJobAfterUpload() {
        return printReceiptJobAfterUpload;
    }

    public int getPrintedState() {
        return printedState;
    }

    public List<SdkProductOrderPackage> getProductOrderPackages() {
        return productOrderPackages;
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

    public void setReservationTime(String reservationTime) {
        this.reservationTime = reservationTime;
    }

    /**
     * Unboxing a null result into a long at the call site throws NullPointerException.
     */
    public Long getReverCashierUid() {
        return reverCashierUid;
    }

    public void setReverCashierUid(Long reverCashierUid) {
        this.reverCashierUid = reverCashierUid;
    }

    public String getReverRemark() {
        return reverRemark;
    }

    public void setReverRemark(String reverRemark) {
        this.reverRemark = reverRemark;
    }

    public String getReverTime() {
        return reverTime;
    }

    public void setReverTime(String reverTime) {
        this.reverTime = reverTime;
    }

    public void setRootTickUid(Long rootTickUid) {
        this.rootTickUid = rootTickUid;
    }

    public List<SdkSaleGuider> getSaleGuiderList() {
        return saleGuiderList;
    }

    public void setSaleGuiderList(List<SdkSaleGuider> saleGuiderList) {
        this.saleGuiderList = saleGuiderList;
    }

    public long getSameId() {
        return sameId;
    }

    public SdkGuider getSdkGuider() {
        return sdkGuider;
    }

    public List<SdkRestaurantTable> getSdkRestaurantTables() {
        return sdkRestaurantTables;
    }

    public SdkTicket getSdkTicket() {
        return sdkTicket;
    }

    public List<SdkTicketPayment> getSdkTicketpayments() {
        return sdkTicketpayments;
    }

    /**
     * Stores the caller's list itself; later changes to that list show in this ticket and the
     * other way round.
     */
    public void setSdkTicketpayments(List<SdkTicketPayment> sdkTicketpayments) {
        this.sdkTicketpayments = sdkTicketpayments;
    }

    public String getSelfServiceOrderExtData() {
        return selfServiceOrderExtData;
    }

    public void setSelfServiceOrderExtData(String selfServiceOrderExtData) {
        this.selfServiceOrderExtData = selfServiceOrderExtData;
    }

    /**
     * Null when no single self-service order id was set, even if the set or list forms hold
     * entries.
     */
    public Long getSelfServiceOrderId() {
        return selfServiceOrderId;
    }

    public void setSelfServiceOrderId(Long selfServiceOrderId) {
        this.selfServiceOrderId = selfServiceOrderId;
    }

    /**
     * Returned as stored, so a caller adding to it changes this ticket's set.
     */
    public Set<Long> getSelfServiceOrderIds() {
        return selfServiceOrderIds;
    }

    public void setSelfServiceOrderIds(Set<Long> selfServiceOrderIds) {
        this.selfServiceOrderIds = selfServiceOrderIds;
    }

    public List<SelfServiceOrderSimpleInfo> getSelfServiceOrderSimpleInfos() {
        return selfServiceOrderSimpleInfos;
    }

    public void setSelfServiceOrderSimpleInfos(List<SelfServiceOrderSimpleInfo> selfServiceOrderSimpleInfos) {
        this.selfServiceOrderSimpleInfos = selfServiceOrderSimpleInfos;
    }

    public long getSellTicketUid() {
        return sellTicketUid;
    }

    public void setSellTicketUid(long sellTicketUid) {
        this.sellTicketUid = sellTicketUid;
    }

    public String getSendWord() {
        return sendWord;
    }

    public int getSentState() {
        return sentState;
    }

    public void setSentState(int sentState) {
        this.sentState = sentState;
    }

    public List<ShoppingCardCost> getShoppingCardCostList() {
        return shoppingCardCostList;
    }

    public String getShowName() {
        return showName;
    }

    public TicketSourceOrderInfo getSourceOrderInfo() {
        return sourceOrderInfo;
    }

    public int getStockFlowType() {
        return stockFlowType;
    }

    public void setStockFlowType(int stockFlowType) {
        this.stockFlowType = stockFlowType;
    }

    public List<SubsidyAmount> getSubsidyAmoutList() {
        return subsidyAmoutList;
    }

    public BigDecimal getSurchargeAmount() {
        return surchargeAmount;
    }

    public void setSurchargeAmount(BigDecimal surchargeAmount) {
        this.surchargeAmount = surchargeAmount;
    }

    public int getTableQuantity() {
        return tableQuantity;
    }

    public void setTableQuantity(int tableQuantity) {
        this.tableQuantity = tableQuantity;
    }

    public BigDecimal getTakeMoney() {
        return takeMoney;
    }

    public List<TicketCustomerPassProductCostPrint> getTicketCustomerPassProductCostPrints() {
        return ticketCustomerPassProductCostPrints;
    }

    public void setTicketCustomerPassProductCostPrints(List<TicketCustomerPassProductCostPrint> ticketCustomerPassProductCostPrints) {
        this.ticketCustomerPassProductCostPrints = ticketCustomerPassProductCostPrints;
    }

    public void setTicketExt(TicketExt ticketExt) {
        this.ticketExt = ticketExt;
    }

    public void setTicketExtPrintInfo(String ticketExtPrintInfo) {
        this.ticketExtPrintInfo = ticketExtPrintInfo;
    }

    public long getTicketGroupUid() {
        return ticketGroupUid;
    }

    public void setTicketGroupUid(long ticketGroupUid) {
        this.ticketGroupUid = ticketGroupUid;
    }

    public List<TicketPaymentOperateLog> getTicketPaymentOperateLogs() {
        return ticketPaymentOperateLogs;
    }

    public void setTicketPaymentOperateLogs(List<TicketPaymentOperateLog> ticketPaymentOperateLogs) {
        this.ticketPaymentOperateLogs = ticketPaymentOperateLogs;
    }

    /**
     * Takes an ArrayList, matching the field; a caller holding some other List must copy it into
     * an ArrayList first.
     */
    public void setTicketUsedCoupons(ArrayList<TicketUsedCoupon> ticketUsedCoupons) {
        this.ticketUsedCoupons = ticketUsedCoupons;
    }

    public void setTravelCustomer(MutiCodeToCustomer travelCustomer) {
        this.travelCustomer = travelCustomer;
    }

    public void setUploadCount(int uploadCount) {
        this.uploadCount = uploadCount;
    }

    public List<UsePrepareCouponV2> getUsePrepareCouponV2s() {
        return usePrepareCouponV2s;
    }

    public void setUsePrepareCouponV2s(List<UsePrepareCouponV2> usePrepareCouponV2s) {
        this.usePrepareCouponV2s = usePrepareCouponV2s;
    }

    public List<UsePrepareCoupon> getUsePrepareCoupons() {
        return usePrepareCoupons;
    }

    public void setUsePrepareCoupons(List<UsePrepareCoupon> usePrepareCoupons) {
        this.usePrepareCoupons = usePrepareCoupons;
    }

    public List<Long> getUserTicketTagUids() {
        return userTicketTagUids;
    }

    public void setUserTicketTagUids(List<Long> userTicketTagUids) {
        this.userTicketTagUids = userTicketTagUids;
    }

    public boolean isVerificationOrder() {
        return verificationOrder;
    }

    public long getWarehouseUserId() {
        return warehouseUserId;
    }

    public void setWarehouseUserId(long warehouseUserId) {
        this.warehouseUserId = warehouseUserId;
    }

    public String getWarehouseUserName() {
        return warehouseUserName;
    }

    public void setWarehouseUserName(String warehouseUserName) {
        this.warehouseUserName = warehouseUserName;
    }

    public int getWebOriginalDeliveryType() {
        return webOriginalDeliveryType;
    }

    public void setWebOriginalDeliveryType(int webOriginalDeliveryType) {
        this.webOriginalDeliveryType = webOriginalDeliveryType;
    }

    public String getWebOriginalOrderSource() {
        return webOriginalOrderSource;
    }

    public void setWebOriginalOrderSource(String webOriginalOrderSource) {
        this.webOriginalOrderSource = webOriginalOrderSource;
    }
    /**
     * Declared after most accessors; field position has no effect on behavior, and Java
     * serialization matches fields by name.
     */
    private String greetings;
    private String orderSource;
    private long originalHangOrderUid;
    private String paymentMethod;
    /** How a held order is to be paid; the name is what the held-order message carries. */
    public enum PayMothor {
        /**
         * The only constant; getMethorName returns "cash" for it.
         */
        PAYTYPE_CASH("cash");

        /**
         * Final and set once per constant, so each constant's name never changes.
         */
        private final String methorName;

        PayMothor(String methorName) {
            this.methorName = methorName;
        }

        public String getMethorName() {
            return methorName;
        }
    }

    public String getDaySeq() {
        return daySeq;
    }

    public void setGreetings(String greetings) {
        this.greetings = greetings;
    }

    public String getOrderSource() {
        return orderSource;
    }

    public long getOriginalHangOrderUid() {
        return originalHangOrderUid;
    }

    /**
     * Takes any string; nothing ties it to the PayMothor names, so a caller wanting the enum's
     * text passes PayMothor.PAYTYPE_CASH.getMethorName().
     */
    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public void setSameId(long sameId) {
        this.sameId = sameId;
    }

    public void setSdkRestaurantTables(List<SdkRestaurantTable> sdkRestaurantTables) {
        this.sdkRestaurantTables = sdkRestaurantTables;
    }

    /**
     * Replaces the value given to the constructor; changeMoney is not recomputed.
     */
    public void setTakeMoney(BigDecimal takeMoney) {
        this.takeMoney = takeMoney;
    }

    public void setVerificationOrder(boolean verificationOrder) {
        this.verificationOrder = verificationOrder;
    }

    public void setCashCouponPaySummary(CashCouponPaySummary cashCouponPaySummary) {
        this.cashCouponPaySummary = cashCouponPaySummary;
    }

    /**
     * Stored as given; nothing here derives it from takeMoney.
     */
    public void setChangeMoney(BigDecimal changeMoney) {
        this.changeMoney = changeMoney;
    }

    public BigDecimal getChangeSave() {
        return changeSave;
    }

    /**
     * Replaces the constructor's value; nothing else on the ticket changes with it.
     */
    public void setCustomerBalance(BigDecimal customerBalance) {
        this.customerBalance = customerBalance;
    }

    public void setCustomerPoint(BigDecimal customerPoint) {
        this.customerPoint = customerPoint;
    }

    public String getOrderOperationName() {
        return orderOperationName;
    }

    public int getPendingOrderNo() {
        return pendingOrderNo;
    }

    public void setPrepaidCardCostList(List<PrepaidCardCost> prepaidCardCostList) {
        this.prepaidCardCostList = prepaidCardCostList;
    }

    public void setPrintReceiptJobAfterUpload(boolean printReceiptJobAfterUpload) {
        this.printReceiptJobAfterUpload = printReceiptJobAfterUpload;
    }

    /**
     * Replaces the constructor's value with any int; no range check.
     */
    public void setPrintedState(int printedState) {
        this.printedState = printedState;
    }

    public void setProductOrderPackages(List<SdkProductOrderPackage> productOrderPackages) {
        this.productOrderPackages = productOrderPackages;
    }

    public Long getRootTickUid() {
        return rootTickUid;
    }

    public void setSdkGuider(SdkGuider sdkGuider) {
        this.sdkGuider = sdkGuider;
    }

    /**
     * Replaces the wrapped receipt only; the other fields are not reset, so they still describe
     * the previous receipt unless their setters run too.
     */
    public void setSdkTicket(SdkTicket sdkTicket) {
        this.sdkTicket = sdkTicket;
    }

    public void setSendWord(String sendWord) {
        this.sendWord = sendWord;
    }

    /**
     * Stores the caller's list itself, not a copy.
     */
    public void setShoppingCardCostList(List<ShoppingCardCost> shoppingCardCostList) {
        this.shoppingCardCostList = shoppingCardCostList;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public void setSourceOrderInfo(TicketSourceOrderInfo sourceOrderInfo) {
        this.sourceOrderInfo = sourceOrderInfo;
    }

    public void setSubsidyAmoutList(List<SubsidyAmount> subsidyAmoutList) {
        this.subsidyAmoutList = subsidyAmoutList;
    }

    public TicketExt getTicketExt() {
        return ticketExt;
    }

    public String getTicketExtPrintInfo() {
        return ticketExtPrintInfo;
    }

    /**
     * Returns the live ArrayList or null; changes made through it change this ticket.
     */
    public ArrayList<TicketUsedCoupon> getTicketUsedCoupons() {
        return ticketUsedCoupons;
    }

    public MutiCodeToCustomer getTravelCustomer() {
        return travelCustomer;
    }

    /**
     * 0 until setUploadCount runs.
     */
    public int getUploadCount() {
        return uploadCount;
    }

    public String getGreetings() {
        return greetings;
    }

    public void setOrderSource(String orderSource) {
        this.orderSource = orderSource;
    }

    public void setOriginalHangOrderUid(long originalHangOrderUid) {
        this.originalHangOrderUid = originalHangOrderUid;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public String getOrderName() {
        return orderName;
    }

    public void setOrderName(String orderName) {
        this.orderName = orderName;
    }

    public String getOrderTel() {
        return orderTel;
    }

    public void setOrderTel(String orderTel) {
        this.orderTel = orderTel;
    }

    public String getOrderAddress() {
        return orderAddress;
    }

    public void setOrderAddress(String orderAddress) {
        this.orderAddress = orderAddress;
    }

    /**
     * 0 when never set; any int is accepted.
     */
    public int getGuaranteedOrder() {
        return guaranteedOrder;
    }

    public void setGuaranteedOrder(int guaranteedOrder) {
        this.guaranteedOrder = guaranteedOrder;
    }

    public String getDishDelReason() {
        return dishDelReason;
    }

    public void setDishDelReason(String dishDelReason) {
        this.dishDelReason = dishDelReason;
    }

    /**
     * May return null, since the field has no default amount.
     */
    public BigDecimal getPaymentDiscountAmount() {
        return paymentDiscountAmount;
    }

    public void setPaymentDiscountAmount(BigDecimal paymentDiscountAmount) {
        this.paymentDiscountAmount = paymentDiscountAmount;
    }

    /**
     * Returns 0 when no cashier uid was set.
     */
    public long getOpenTableCashierUid() {
        return openTableCashierUid;
    }

    public void setOpenTableCashierUid(long openTableCashierUid) {
        this.openTableCashierUid = openTableCashierUid;
    }

    public String getOrderComment() {
        return orderComment;
    }

    public void setOrderComment(String orderComment) {
        this.orderComment = orderComment;
    }

    /**
     * Null unless setOrderSourceSn ran; it is not derived from orderSource.
     */
    public String getOrderSourceSn() {
        return orderSourceSn;
    }

    public void setOrderSourceSn(String orderSourceSn) {
        this.orderSourceSn = orderSourceSn;
    }
}
