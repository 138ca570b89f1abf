/*
 * Collects the data for adding a ticket: line items and package items, cashier, customer and
 * guider uids, amounts, fees, rounding and discounts, payments and card costs, points,
 * self-service order references, stock flow and an upload count. It has no constructor or
 * validation, so it is built field by field through setters, and every value not set stays 0,
 * false or null. Several fields can only be written, such as stockFlow, packageFee and the Orign
 * fees, and a few only read, such as ticketMealFee, reversedFlag, payMethod and
 * originalTotalAmount, which keep their defaults unless filled by deserialization or reflection.
 */
package cn.valririo.www.vo;

import cn.valririo.www.mo.SelfServiceOrderSimpleInfo;
import cn.valririo.www.mo.TicketDiscountDetailDto;
import cn.valririo.www.mo.TicketPaymentOperateLog;
import cn.valririo.www.mo.SdkSaleGuider;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * No serialVersionUID is declared, so the computed serialization id follows the field list; any
 * field change breaks reading instances serialized before it.
 */
public class SdkTicketAdd implements Serializable {
    /**
     * refund, reversed and locked are ints defaulting to 0; no range is enforced.
     */
    private int refund;
    /**
     * ticketItems and ticketPackageItems share SdkTicketAddItem as element type but are separate
     * lists; the package list can be set but not read back through this class.
     */
    private List<SdkTicketAddItem> ticketItems;
    /**
     * uid and sellTicketUid are independent primitive longs; both read 0 if never set.
     */
    private long uid;
    private long sellTicketUid;
    private String datetime;
    /**
     * A primitive uid, where SdkTicket holds a customer object; reads 0 if never set.
     */
    private long customerUid;
    private TicketOnTable ticketOnTable;
    /**
     * sourceOrderInfo and ticketOnTable are nested objects stored by reference and may be null.
     */
    private TicketSourceOrderInfo sourceOrderInfo;
    private String sn;
    /**
     * Stored as given; this class never sums items, fees, discount or rounding into totalAmount or
     * totalProfit.
     */
    private BigDecimal totalAmount;
    private BigDecimal totalProfit;
    private BigDecimal discount;
    private BigDecimal rounding;
    private int reversed;
    private int locked;
    /**
     * The cashier is held only as a uid, unlike the cashier object on SdkTicket.
     */
    private long cashierUid;
    private String webOrderNo;
    /**
     * An int flag with no link in this class to customerPoint or moneyFromCustomerPoint; setting
     * it changes no other field.
     */
    private int alreadyCalculatePointToMoney;
    /**
     * Writable but with no getter here, as are moneyFromCustomerPoint, stockFlow,
     * ticketGaintPoint, packageFee, guiderUid, wechatCouponFee, ticketPaymentOperateLogs and the
     * three Orign fees.
     */
    private BigDecimal customerMoney;
    private BigDecimal customerPoint;
    private String remark;
    private BigDecimal taxFee;
    private BigDecimal serviceFee;
    /**
     * Boxed, so null means not given.
     */
    private Integer peopleNum;
    /**
     * Integer here but int on SdkTicket, so copying a null value across through setSpendOutStore
     * there unboxes it and throws NullPointerException.
     */
    private Integer spendOutStore;
    private BigDecimal moneyFromCustomerPoint;
    private BigDecimal shippingFee;
    private BigDecimal shippingFeeOrign;
    private BigDecimal gratuity;
    private BigDecimal creditAmount;
    /**
     * Integer rather than int, like allProductHasRefund and notNeedRewardPoint, so null is
     * possible and has to be checked before unboxing.
     */
    private Integer isWholeTicketRefund;
    /**
     * Declared as ArrayList rather than List, so its setter rejects other List types, such as the
     * result of List.of, at compile time; subsidyAmoutList is typed the same way.
     */
    private ArrayList<SdkSaleGuider> saleGuiderList;
    private String externalOrderNo;
    private String localOrderNo;
    /**
     * Payments, card costs and tag uids are held as the caller's list references; getters return
     * them without copying.
     */
    private List<SdkTicketPayment> sdkTicketpayments;
    private List<ShoppingCardCost> shoppingCardCostList;
    private List<Long> userTicketTagUidList;
    private TicketStockFlowDto stockFlow;
    private List<PrepaidCardCost> prepaidCardCostList;
    private List<Long> hangOrderTempUids;
    private SdkTicketNextConsumptionReminder sdkTicketNextConsumptionReminder;
    /**
     * Nothing here increments it: a caller reads it with getUploadCount and writes the new value
     * with setUploadCount.
     */
    private int uploadCount;
    private int pointExchangeRuleUserId;
    private long pointExchangeRuleUid;
    private int pointExchangeQuantity;
    private List<TicketDiscountDetailDto> discountDetails;
    /**
     * Only writable, and not derived from customerPoint or the items.
     */
    private BigDecimal ticketGaintPoint;
    private ArrayList<SubsidyAmount> subsidyAmoutList;
    private Integer notNeedRewardPoint;
    /**
     * An int flag independent of selfServiceOrderId and selfServiceOrderIds; setting any one
     * leaves the others unchanged.
     */
    private int isSelfCashiering;
    /**
     * Holds a single id next to the selfServiceOrderIds set and the selfServiceOrderSimpleInfos
     * list; the class keeps no link among the three.
     */
    private Long selfServiceOrderId;
    private CashCouponPaySummary cashCouponPaySummary;
    private BigDecimal packageFee;
    private List<SdkTicketAddItem> ticketPackageItems;
    /**
     * As a Set, the same id added twice is held once.
     */
    private Set<Long> selfServiceOrderIds;
    private long ticketGroupUid;
    /**
     * A raw string like datetime, with no enforced format.
     */
    private String hangDatetime;
    private Integer allProductHasRefund;
    private int completeType;
    /**
     * Only writable, and separate from saleGuiderList; setting one does not touch the other.
     */
    private long guiderUid;
    private WechatCouponFee wechatCouponFee;
    private TicketMealFee ticketMealFee;
    /**
     * A boolean kept apart from the int reversed; it has no setter, so it reads false unless
     * filled by deserialization or reflection, and changing reversed never updates it.
     */
    private boolean reversedFlag;
    /**
     * Readable only; no setter or constructor assigns payMethod, ticketMealFee or
     * originalTotalAmount, so they stay null unless filled by deserialization or reflection.
     */
    private String payMethod;
    private BigDecimal extraCharge;
    private BigDecimal originalTotalAmount;
    private List<SelfServiceOrderSimpleInfo> selfServiceOrderSimpleInfos;
    private List<TicketPaymentOperateLog> ticketPaymentOperateLogs;
    /**
     * taxFeeOrign, coverChargeOrign and serviceFeeOrign can only be set here, and are stored apart
     * from taxFee and serviceFee without any calculation between them.
     */
    private BigDecimal taxFeeOrign;
    private BigDecimal coverChargeOrign;
    private BigDecimal serviceFeeOrign;


    /**
     * The add carries no rounding pushed apart from the sale's: its rounding is the ticket's own
     * and is uploaded with it, so nothing is reset.
     */
    public void resetPushRounding() {
    }

    public int getRefund() {
        return refund;
    }

    public void setRefund(int refund) {
        this.refund = refund;
    }

    public List<SdkTicketAddItem> getTicketItems() {
        return ticketItems;
    }

    public void setTicketItems(List<SdkTicketAddItem> ticketItems) {
        this.ticketItems = ticketItems;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getSellTicketUid() {
        return sellTicketUid;
    }

    public void setSellTicketUid(long sellTicketUid) {
        this.sellTicketUid = sellTicketUid;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public long getCustomerUid() {
        return customerUid;
    }

    public void setCustomerUid(long customerUid) {
        this.customerUid = customerUid;
    }

    public TicketOnTable getTicketOnTable() {
        return ticketOnTable;
    }

    public void setTicketOnTable(TicketOnTable ticketOnTable) {
        this.ticketOnTable = ticketOnTable;
    }

    public TicketSourceOrderInfo getSourceOrderInfo() {
        return sourceOrderInfo;
    }

    public void setSourceOrderInfo(TicketSourceOrderInfo sourceOrderInfo) {
        this.sourceOrderInfo = sourceOrderInfo;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public BigDecimal getTotalProfit() {
        return totalProfit;
    }

    public void setTotalProfit(BigDecimal totalProfit) {
        this.totalProfit = totalProfit;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public BigDecimal getRounding() {
        return rounding;
    }

    public void setRounding(BigDecimal rounding) {
        this.rounding = rounding;
    }

    public int getReversed() {
        return reversed;
    }

    public void setReversed(int reversed) {
        this.reversed = reversed;
    }

    public int getLocked() {
        return locked;
    }

    public void setLocked(int locked) {
        this.locked = locked;
    }

    public long getCashierUid() {
        return cashierUid;
    }

    public void setCashierUid(long cashierUid) {
        this.cashierUid = cashierUid;
    }

    public String getWebOrderNo() {
        return webOrderNo;
    }

    public void setWebOrderNo(String webOrderNo) {
        this.webOrderNo = webOrderNo;
    }

    public int getAlreadyCalculatePointToMoney() {
        return alreadyCalculatePointToMoney;
    }

    public void setAlreadyCalculatePointToMoney(int alreadyCalculatePointToMoney) {
        this.alreadyCalculatePointToMoney = alreadyCalculatePointToMoney;
    }

    public void setCustomerMoney(BigDecimal customerMoney) {
        this.customerMoney = customerMoney;
    }

    public BigDecimal getCustomerPoint() {
        return customerPoint;
    }

    /**
     * Stores customerPoint as given; nothing here converts it into money.
     */
    public void setCustomerPoint(BigDecimal customerPoint) {
        this.customerPoint = customerPoint;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public BigDecimal getTaxFee() {
        return taxFee;
    }

    public void setTaxFee(BigDecimal taxFee) {
        this.taxFee = taxFee;
    }

    public BigDecimal getServiceFee() {
        return serviceFee;
    }

    public void setServiceFee(BigDecimal serviceFee) {
        this.serviceFee = serviceFee;
    }

    public Integer getPeopleNum() {
        return peopleNum;
    }

    public void setPeopleNum(Integer peopleNum) {
        this.peopleNum = peopleNum;
    }

    public Integer getSpendOutStore() {
        return spendOutStore;
    }

    public void setSpendOutStore(Integer spendOutStore) {
        this.spendOutStore = spendOutStore;
    }

    public void setMoneyFromCustomerPoint(BigDecimal moneyFromCustomerPoint) {
        this.moneyFromCustomerPoint = moneyFromCustomerPoint;
    }

    public BigDecimal getShippingFee() {
        return shippingFee;
    }

    public void setShippingFee(BigDecimal shippingFee) {
        this.shippingFee = shippingFee;
    }

    public BigDecimal getShippingFeeOrign() {
        return shippingFeeOrign;
    }

    public void setShippingFeeOrign(BigDecimal shippingFeeOrign) {
        this.shippingFeeOrign = shippingFeeOrign;
    }

    public BigDecimal getGratuity() {
        return gratuity;
    }

    public void setGratuity(BigDecimal gratuity) {
        this.gratuity = gratuity;
    }

    public BigDecimal getCreditAmount() {
        return creditAmount;
    }

    public void setCreditAmount(BigDecimal creditAmount) {
        this.creditAmount = creditAmount;
    }

    public Integer getIsWholeTicketRefund() {
        return isWholeTicketRefund;
    }

    public void setIsWholeTicketRefund(Integer isWholeTicketRefund) {
        this.isWholeTicketRefund = isWholeTicketRefund;
    }

    /**
     * Returns the stored ArrayList itself, so adding to it changes this object.
     */
    public ArrayList<SdkSaleGuider> getSaleGuiderList() {
        return saleGuiderList;
    }

    public void setSaleGuiderList(ArrayList<SdkSaleGuider> saleGuiderList) {
        this.saleGuiderList = saleGuiderList;
    }

    public String getExternalOrderNo() {
        return externalOrderNo;
    }

    public void setExternalOrderNo(String externalOrderNo) {
        this.externalOrderNo = externalOrderNo;
    }

    public String getLocalOrderNo() {
        return localOrderNo;
    }

    public void setLocalOrderNo(String localOrderNo) {
        this.localOrderNo = localOrderNo;
    }

    /**
     * Returns the stored list itself; edits through it change the payments held here, and null
     * comes back if never set.
     */
    public List<SdkTicketPayment> getSdkTicketpayments() {
        return sdkTicketpayments;
    }

    public void setSdkTicketpayments(List<SdkTicketPayment> sdkTicketpayments) {
        this.sdkTicketpayments = sdkTicketpayments;
    }

    public List<ShoppingCardCost> getShoppingCardCostList() {
        return shoppingCardCostList;
    }

    public void setShoppingCardCostList(List<ShoppingCardCost> shoppingCardCostList) {
        this.shoppingCardCostList = shoppingCardCostList;
    }

    public List<Long> getUserTicketTagUidList() {
        return userTicketTagUidList;
    }

    public void setUserTicketTagUidList(List<Long> userTicketTagUidList) {
        this.userTicketTagUidList = userTicketTagUidList;
    }

    /**
     * Stored without a getter, so the stock flow set here cannot be read back through this class.
     */
    public void setStockFlow(TicketStockFlowDto stockFlow) {
        this.stockFlow = stockFlow;
    }

    public List<PrepaidCardCost> getPrepaidCardCostList() {
        return prepaidCardCostList;
    }

    public void setPrepaidCardCostList(List<PrepaidCardCost> prepaidCardCostList) {
        this.prepaidCardCostList = prepaidCardCostList;
    }

    public List<Long> getHangOrderTempUids() {
        return hangOrderTempUids;
    }

    public void setHangOrderTempUids(List<Long> hangOrderTempUids) {
        this.hangOrderTempUids = hangOrderTempUids;
    }

    public SdkTicketNextConsumptionReminder getSdkTicketNextConsumptionReminder() {
        return sdkTicketNextConsumptionReminder;
    }

    public void setSdkTicketNextConsumptionReminder(SdkTicketNextConsumptionReminder sdkTicketNextConsumptionReminder) {
        this.sdkTicketNextConsumptionReminder = sdkTicketNextConsumptionReminder;
    }

    public int getUploadCount() {
        return uploadCount;
    }

    /**
     * Accepts any int, including negatives; no bound is enforced.
     */
    public void setUploadCount(int uploadCount) {
        this.uploadCount = uploadCount;
    }

    public int getPointExchangeRuleUserId() {
        return pointExchangeRuleUserId;
    }

    public void setPointExchangeRuleUserId(int pointExchangeRuleUserId) {
        this.pointExchangeRuleUserId = pointExchangeRuleUserId;
    }

    public long getPointExchangeRuleUid() {
        return pointExchangeRuleUid;
    }

    public void setPointExchangeRuleUid(long pointExchangeRuleUid) {
        this.pointExchangeRuleUid = pointExchangeRuleUid;
    }

    public int getPointExchangeQuantity() {
        return pointExchangeQuantity;
    }

    public void setPointExchangeQuantity(int pointExchangeQuantity) {
        this.pointExchangeQuantity = pointExchangeQuantity;
    }

    /**
     * Returns the stored discount detail list itself, so edits through it change this object.
     */
    public List<TicketDiscountDetailDto> getDiscountDetails() {
        return discountDetails;
    }

    public void setDiscountDetails(List<TicketDiscountDetailDto> discountDetails) {
        this.discountDetails = discountDetails;
    }

    public void setTicketGaintPoint(BigDecimal ticketGaintPoint) {
        this.ticketGaintPoint = ticketGaintPoint;
    }

    public ArrayList<SubsidyAmount> getSubsidyAmoutList() {
        return subsidyAmoutList;
    }

    public void setSubsidyAmoutList(ArrayList<SubsidyAmount> subsidyAmoutList) {
        this.subsidyAmoutList = subsidyAmoutList;
    }

    public Integer getNotNeedRewardPoint() {
        return notNeedRewardPoint;
    }

    public void setNotNeedRewardPoint(Integer notNeedRewardPoint) {
        this.notNeedRewardPoint = notNeedRewardPoint;
    }

    public int getIsSelfCashiering() {
        return isSelfCashiering;
    }

    public void setIsSelfCashiering(int isSelfCashiering) {
        this.isSelfCashiering = isSelfCashiering;
    }

    public Long getSelfServiceOrderId() {
        return selfServiceOrderId;
    }

    public void setSelfServiceOrderId(Long selfServiceOrderId) {
        this.selfServiceOrderId = selfServiceOrderId;
    }

    public CashCouponPaySummary getCashCouponPaySummary() {
        return cashCouponPaySummary;
    }

    public void setCashCouponPaySummary(CashCouponPaySummary cashCouponPaySummary) {
        this.cashCouponPaySummary = cashCouponPaySummary;
    }

    public void setPackageFee(BigDecimal packageFee) {
        this.packageFee = packageFee;
    }

    /**
     * Replaces the package item list; it is separate from ticketItems and has no getter.
     */
    public void setTicketPackageItems(List<SdkTicketAddItem> ticketPackageItems) {
        this.ticketPackageItems = ticketPackageItems;
    }

    /**
     * Returns the stored set itself rather than a copy.
     */
    public Set<Long> getSelfServiceOrderIds() {
        return selfServiceOrderIds;
    }

    public void setSelfServiceOrderIds(Set<Long> selfServiceOrderIds) {
        this.selfServiceOrderIds = selfServiceOrderIds;
    }

    public long getTicketGroupUid() {
        return ticketGroupUid;
    }

    public void setTicketGroupUid(long ticketGroupUid) {
        this.ticketGroupUid = ticketGroupUid;
    }

    public String getHangDatetime() {
        return hangDatetime;
    }

    public void setHangDatetime(String hangDatetime) {
        this.hangDatetime = hangDatetime;
    }

    public Integer getAllProductHasRefund() {
        return allProductHasRefund;
    }

    public void setAllProductHasRefund(Integer allProductHasRefund) {
        this.allProductHasRefund = allProductHasRefund;
    }

    public int getCompleteType() {
        return completeType;
    }

    public void setCompleteType(int completeType) {
        this.completeType = completeType;
    }

    public void setGuiderUid(long guiderUid) {
        this.guiderUid = guiderUid;
    }

    public void setWechatCouponFee(WechatCouponFee wechatCouponFee) {
        this.wechatCouponFee = wechatCouponFee;
    }

    public TicketMealFee getTicketMealFee() {
        return ticketMealFee;
    }

    public boolean getReversedFlag() {
        return reversedFlag;
    }

    public String getPayMethod() {
        return payMethod;
    }

    public BigDecimal getExtraCharge() {
        return extraCharge;
    }

    public void setExtraCharge(BigDecimal extraCharge) {
        this.extraCharge = extraCharge;
    }

    public BigDecimal getOriginalTotalAmount() {
        return originalTotalAmount;
    }

    public List<SelfServiceOrderSimpleInfo> getSelfServiceOrderSimpleInfos() {
        return selfServiceOrderSimpleInfos;
    }

    public void setSelfServiceOrderSimpleInfos(List<SelfServiceOrderSimpleInfo> selfServiceOrderSimpleInfos) {
        this.selfServiceOrderSimpleInfos = selfServiceOrderSimpleInfos;
    }

    public void setTicketPaymentOperateLogs(List<TicketPaymentOperateLog> ticketPaymentOperateLogs) {
        this.ticketPaymentOperateLogs = ticketPaymentOperateLogs;
    }

    public void setTaxFeeOrign(BigDecimal taxFeeOrign) {
        this.taxFeeOrign = taxFeeOrign;
    }

    public void setCoverChargeOrign(BigDecimal coverChargeOrign) {
        this.coverChargeOrign = coverChargeOrign;
    }

    public void setServiceFeeOrign(BigDecimal serviceFeeOrign) {
        this.serviceFeeOrign = serviceFeeOrign;
    }
}
