/*
 * Models a ticket: cashier and customer objects, a datetime string, refund, reversal and lock
 * flags, money amounts for totals, fees, discount, rounding, points and credit, plus delivery
 * type, reminder and discount-detail data. Three constructors build an empty ticket, one with only
 * a uid, and one with sixteen core sale fields; the remaining values arrive through setters. uid
 * has no setter, so it is fixed by whichever constructor ran, and some fields are only readable or
 * only writable here.
 */
package cn.valririo.www.vo;

import cn.valririo.www.mo.TicketDiscountDetailDto;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * Serializable without a declared serialVersionUID, so changing the field list alters the computed
 * class id and breaks reading instances serialized earlier.
 */
public class SdkTicket implements Serializable {
    private SdkCashier sdkCashier;
    private SdkCustomer sdkCustomer;
    /**
     * Kept as a String with no enforced format, unlike deliveryTime, which is a java.util.Date.
     */
    private String datetime;
    /**
     * locked, refund and reversed are ints defaulting to 0; nothing here limits them to particular
     * values.
     */
    private int locked;
    private int refund;
    /**
     * Boxed Integer, unlike refund, so null stands for not set; the same holds for
     * allProductHasRefund, and unboxing either while null throws NullPointerException.
     */
    private Integer isWholeTicketRefund;
    private Integer allProductHasRefund;
    private int reversed;
    private String webOrderNo;
    /**
     * shippingFee, taxFee and serviceFee each have a companion field with the Orign suffix, and
     * coverChargeOrign stands alone; the class stores each value separately and never computes one
     * from another.
     */
    private BigDecimal shippingFee;
    private BigDecimal shippingFeeOrign;
    private BigDecimal packageFee;
    private BigDecimal discount;
    private BigDecimal rounding;
    private SdkTicketDeliveryType sdkTicketDeliveryType;
    private String sn;
    private BigDecimal taxFee;
    private BigDecimal serviceFee;
    private BigDecimal coverChargeOrign;
    private BigDecimal serviceFeeOrign;
    private BigDecimal gratuity;
    private BigDecimal taxFeeOrign;
    private int spendOutStore;
    /**
     * Stored as given; nothing here sums item prices, fees, discount or rounding into totalAmount
     * or totalProfit.
     */
    private BigDecimal totalAmount;
    private BigDecimal totalProfit;
    private SdkTicketNextConsumptionReminder sdkTicketNextConsumptionReminder;
    /**
     * An int, while pointExchangeRuleUid is a long; both read 0 if never set, as does
     * pointExchangeQuantity.
     */
    private int pointExchangeRuleUserId;
    private long pointExchangeRuleUid;
    private int pointExchangeQuantity;
    private List<TicketDiscountDetailDto> discountDetails;
    private BigDecimal creditAmount;
    /**
     * No setter exists: the value comes from a uid-taking constructor, or stays 0 after the
     * no-argument one.
     */
    private long uid;
    /**
     * Boxed, so an unset peopleNum is null rather than 0.
     */
    private Integer peopleNum;
    private BigDecimal totalOriginalMoneyWithTax;
    /**
     * No constructor or setter assigns poiReceive, originalTotalAmount, completeType,
     * activityFeePlatF, activityFeeShopPart, usedPoint or pointToMoney, so they keep their
     * defaults (null, or 0 for completeType) unless filled by deserialization or reflection.
     */
    private BigDecimal poiReceive;
    private String payMethod;
    private Long orderId;
    /**
     * Writable through setDeliveryTime but with no getter in this class.
     */
    private Date deliveryTime;
    private String selfServiceOrderExtData;
    /**
     * Set only by the sixteen-argument constructor; it can be read but has no setter.
     */
    private String lakalaOrderNo;
    private BigDecimal originalTotalAmount;
    private int completeType;
    private BigDecimal activityFeePlatF;
    private BigDecimal activityFeeShopPart;
    private BigDecimal usedPoint;
    private BigDecimal pointToMoney;

    /**
     * Leaves every field at its default, uid included: 0 for primitives, null for references.
     */
    public SdkTicket() {
    }

    /**
     * Sets only uid; every other field stays null or 0.
     */
    public SdkTicket(long uid) {
        this.uid = uid;
    }

    /**
     * Assigns the sixteen core fields in parameter order, which differs from field order; refund,
     * reversed and locked are all int, the four amounts are BigDecimal and five parameters are
     * String, so a swapped argument still compiles. Fees, points and the other fields stay null or
     * 0.
     */
    public SdkTicket(long uid, SdkCashier sdkCashier, SdkCustomer sdkCustomer, SdkTicketDeliveryType sdkTicketDeliveryType, String sn, String datetime, BigDecimal totalAmount, BigDecimal totalProfit, BigDecimal discount, BigDecimal rounding, String payMethod, int refund, int reversed, int locked, String webOrderNo, String lakalaOrderNo) {
        this.uid = uid;
        this.sdkCashier = sdkCashier;
        this.sdkCustomer = sdkCustomer;
        this.sdkTicketDeliveryType = sdkTicketDeliveryType;
        this.sn = sn;
        this.datetime = datetime;
        this.totalAmount = totalAmount;
        this.totalProfit = totalProfit;
        this.discount = discount;
        this.rounding = rounding;
        this.payMethod = payMethod;
        this.refund = refund;
        this.reversed = reversed;
        this.locked = locked;
        this.webOrderNo = webOrderNo;
        this.lakalaOrderNo = lakalaOrderNo;
    }

    /**
     * Returns the nested cashier object, which is null when the ticket came from a constructor
     * that does not take one and no setter was called.
     */
    public SdkCashier getSdkCashier() {
        return sdkCashier;
    }

    public void setSdkCashier(SdkCashier sdkCashier) {
        this.sdkCashier = sdkCashier;
    }

    public SdkCustomer getSdkCustomer() {
        return sdkCustomer;
    }

    public void setSdkCustomer(SdkCustomer sdkCustomer) {
        this.sdkCustomer = sdkCustomer;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public int getLocked() {
        return locked;
    }

    public void setLocked(int locked) {
        this.locked = locked;
    }

    public int getRefund() {
        return refund;
    }

    public void setRefund(int refund) {
        this.refund = refund;
    }

    public Integer getIsWholeTicketRefund() {
        return isWholeTicketRefund;
    }

    public void setIsWholeTicketRefund(Integer isWholeTicketRefund) {
        this.isWholeTicketRefund = isWholeTicketRefund;
    }

    public Integer getAllProductHasRefund() {
        return allProductHasRefund;
    }

    public void setAllProductHasRefund(Integer allProductHasRefund) {
        this.allProductHasRefund = allProductHasRefund;
    }

    public int getReversed() {
        return reversed;
    }

    public void setReversed(int reversed) {
        this.reversed = reversed;
    }

    public String getWebOrderNo() {
        return webOrderNo;
    }

    public void setWebOrderNo(String webOrderNo) {
        this.webOrderNo = webOrderNo;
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

    public BigDecimal getPackageFee() {
        return packageFee;
    }

    public void setPackageFee(BigDecimal packageFee) {
        this.packageFee = packageFee;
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

    public SdkTicketDeliveryType getSdkTicketDeliveryType() {
        return sdkTicketDeliveryType;
    }

    public void setSdkTicketDeliveryType(SdkTicketDeliveryType sdkTicketDeliveryType) {
        this.sdkTicketDeliveryType = sdkTicketDeliveryType;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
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

    public BigDecimal getCoverChargeOrign() {
        return coverChargeOrign;
    }

    public void setCoverChargeOrign(BigDecimal coverChargeOrign) {
        this.coverChargeOrign = coverChargeOrign;
    }

    public BigDecimal getServiceFeeOrign() {
        return serviceFeeOrign;
    }

    public void setServiceFeeOrign(BigDecimal serviceFeeOrign) {
        this.serviceFeeOrign = serviceFeeOrign;
    }

    public BigDecimal getGratuity() {
        return gratuity;
    }

    public void setGratuity(BigDecimal gratuity) {
        this.gratuity = gratuity;
    }

    public BigDecimal getTaxFeeOrign() {
        return taxFeeOrign;
    }

    public void setTaxFeeOrign(BigDecimal taxFeeOrign) {
        this.taxFeeOrign = taxFeeOrign;
    }

    public int getSpendOutStore() {
        return spendOutStore;
    }

    public void setSpendOutStore(int spendOutStore) {
        this.spendOutStore = spendOutStore;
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

    public SdkTicketNextConsumptionReminder getSdkTicketNextConsumptionReminder() {
        return sdkTicketNextConsumptionReminder;
    }

    public void setSdkTicketNextConsumptionReminder(SdkTicketNextConsumptionReminder sdkTicketNextConsumptionReminder) {
        this.sdkTicketNextConsumptionReminder = sdkTicketNextConsumptionReminder;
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
     * Returns the stored list itself, so edits through it change this ticket; the setter likewise
     * keeps the caller's reference.
     */
    public List<TicketDiscountDetailDto> getDiscountDetails() {
        return discountDetails;
    }

    public void setDiscountDetails(List<TicketDiscountDetailDto> discountDetails) {
        this.discountDetails = discountDetails;
    }

    public BigDecimal getCreditAmount() {
        return creditAmount;
    }

    public void setCreditAmount(BigDecimal creditAmount) {
        this.creditAmount = creditAmount;
    }

    /**
     * The only accessor for uid; see the constructors for how it is set.
     */
    public long getUid() {
        return uid;
    }

    public Integer getPeopleNum() {
        return peopleNum;
    }

    public void setPeopleNum(Integer peopleNum) {
        this.peopleNum = peopleNum;
    }

    public BigDecimal getTotalOriginalMoneyWithTax() {
        return totalOriginalMoneyWithTax;
    }

    public void setTotalOriginalMoneyWithTax(BigDecimal totalOriginalMoneyWithTax) {
        this.totalOriginalMoneyWithTax = totalOriginalMoneyWithTax;
    }

    public BigDecimal getPoiReceive() {
        return poiReceive;
    }

    public String getPayMethod() {
        return payMethod;
    }

    public void setPayMethod(String payMethod) {
        this.payMethod = payMethod;
    }

    public Long getOrderId() {
        return orderId;
    }

    public void setOrderId(Long orderId) {
        this.orderId = orderId;
    }

    public void setDeliveryTime(Date deliveryTime) {
        this.deliveryTime = deliveryTime;
    }

    public String getSelfServiceOrderExtData() {
        return selfServiceOrderExtData;
    }

    public void setSelfServiceOrderExtData(String selfServiceOrderExtData) {
        this.selfServiceOrderExtData = selfServiceOrderExtData;
    }

    public String getLakalaOrderNo() {
        return lakalaOrderNo;
    }

    /**
     * Returns null unless the field was filled outside this class's constructors and setters; the
     * same applies to the getters below, with completeType reading 0.
     */
    public BigDecimal getOriginalTotalAmount() {
        return originalTotalAmount;
    }

    public int getCompleteType() {
        return completeType;
    }

    public BigDecimal getActivityFeePlatF() {
        return activityFeePlatF;
    }

    public BigDecimal getActivityFeeShopPart() {
        return activityFeeShopPart;
    }

    public BigDecimal getUsedPoint() {
        return usedPoint;
    }

    public BigDecimal getPointToMoney() {
        return pointToMoney;
    }
}
