/*
 * Serializable product order holding its identity, source and platform, state, times, customer,
 * amounts and fees, payment, points, invoice, delivery and logistics details, and kitchen and
 * stock settings. Fields are stored and returned as given through plain accessors; the one method
 * that derives anything is getDeliveryTimeStr, which formats the delivery time. Two nested enums
 * name the numeric source types and the logistics platforms, but no field has an enum type, so
 * callers convert between the stored int or String and the constants. Several fields can only be
 * read and a few only written, so not every value set here can be read back.
 */
package cn.valririo.www.vo.web_order;

import cn.valririo.www.vo.OrderPayInfo;
import java.io.Serializable;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class Productorder implements Serializable {
    /**
     * id is a Long and may be null; compare ids with equals, since == on boxed Long values outside
     * -128..127 compares object identity.
     */
    private Long id;
    private String orderNo;
    /**
     * The Date setters store the caller's object itself, so changing that Date afterwards changes
     * this order's time as well.
     */
    private Date datetime;
    private String orderSource;
    /**
     * state is an Integer, null until set, while deliveryType below is an int that starts at 0.
     */
    private Integer state;
    private String daySeq;
    /**
     * allOrderSource, mannerStyle and deliveryPlatform have getters but no setters, so they stay
     * null unless filled by deserialization or reflection.
     */
    private String allOrderSource;
    private String mannerStyle;
    private String deliveryPlatform;
    private BigDecimal totalAmount;
    private BigDecimal totalProfit;
    private Integer cargoType;
    private Long selfTakelocationUid;
    private Date updateTime;
    /**
     * Write-only here: setProductOrderExt stores the object and nothing in this class reads it
     * back.
     */
    private ProductOrderExt productOrderExt;
    /**
     * A primitive int that getDeliveryType returns boxed as an Integer.
     */
    private int deliveryType;
    private Date reservationTime;
    private Date deliveryTime;
    /**
     * subOrderSource, like reservationTimeStr, can only be read through this class.
     */
    private String subOrderSource;
    /**
     * The list reference is stored and returned as is, so callers that add to it change the
     * order's pay info directly.
     */
    private List<OrderPayInfo> orderPayinfos;
    /**
     * packageFee, taxFee, serviceFee and shippingFee are separate BigDecimals that start null;
     * nothing here adds them into totalAmount.
     */
    private BigDecimal packageFee;
    /**
     * payMethodCode is an Integer and may be null, whereas the refund log types hold their pay
     * method code as an int.
     */
    private Integer payMethodCode;
    private String comment;
    private Long customerId;
    private String customerName;
    private String customerAddress;
    private String customerNumber;
    private String customerTel;
    /**
     * A text field separate from reservationTime; nothing here formats reservationTime into it.
     */
    private String reservationTimeStr;
    private int millisecond;
    private int storeId;
    private String paymentMethod;
    /**
     * Held as an int rather than a boolean; the class stores whatever number is set.
     */
    private int isOnlinePaymentCompleted;
    /**
     * syncUid and the other primitive uids read 0 when unset, unlike the nullable Long customerId.
     */
    private long syncUid;
    private BigDecimal taxFee;
    private BigDecimal serviceFee;
    private BigDecimal shippingFee;
    private String orderSourceKey;
    private String orderSourceSn;
    private BigDecimal originalPrice;
    /**
     * refundStauts is an Integer and can be null, unlike the int hasInvoiced that follows, which
     * starts at 0.
     */
    private Integer refundStauts;
    private int hasInvoiced;
    private String invoiceTitle;
    /**
     * A third Date, independent of reservationTime and deliveryTime; nothing here checks that it
     * falls after either.
     */
    private Date reservationOrDeliveryTimeEnd;
    private int payType;
    private BigDecimal discount;
    private BigDecimal customerMoneyAfterPayment;
    /**
     * usedPoint, pointAfterUsed and pointToMoney are stored independently; nothing here derives
     * one from the others.
     */
    private BigDecimal usedPoint;
    private BigDecimal pointAfterUsed;
    private BigDecimal pointToMoney;
    private BigDecimal poiReceive;
    private long guiderUid;
    private String cancelReason;
    private String refundReason;
    private String restaurantAreaName;
    private String restaurantTableName;
    private long logisticsOrderUid;
    private String logisticsPlatform;
    private int logisticsOrderType;
    private String webOrderNo;
    private int subscribeHangReceipt;
    private int subscribeKdsPrint;
    private String taxpayerId;
    /**
     * The shop and platform parts of the activity fee are separate values; the class does not sum
     * them.
     */
    private BigDecimal activityFeeShopPart;
    private BigDecimal activityFeePlatFormPart;
    /**
     * Compare with SourceTypeEnum.getSourceType(); the default 0 equals none of the four codes.
     */
    private int sourceType;
    private int businessType;
    private String discountInfo;
    private int downgraded;
    /**
     * rewardPoint is a BigDecimal, so fractional points can be stored as given.
     */
    private BigDecimal rewardPoint;
    private long shippingtemplateUid;
    private String sendWord;
    /**
     * pickUpNotice is an int read through isPickUpNotice; the is-prefix does not make it a
     * boolean.
     */
    private int pickUpNotice;
    private int platType;
    private int mealCompleteStatus;
    private BigDecimal cargoNum;
    private BigDecimal cargoWeight;
    /**
     * Packaging flag kept as an int, the same type as the needPackage field of an order item.
     */
    private int isNeedPackage;
    /**
     * meituanWaimai and elemeWaimai are booleans with getters only, so they read false unless
     * filled from outside the accessors.
     */
    private boolean meituanWaimai;
    private boolean elemeWaimai;
    /**
     * stockFlowType, warehouseUserName and warehouseUserId can be set but not read back through
     * this class.
     */
    private int stockFlowType;
    private String warehouseUserName;
    private long warehouseUserId;
    /**
     * A String kept apart from logisticsPlatform; setting one leaves the other as it was.
     */
    private String logisticsPlatformKey;

    /**
     * Kitchen display state; subclasses read it directly.
     */
    protected int kdsState;

    /**
     * Sub-sources of a platform order, each with the number the order's sourceType column holds.
     */
    public enum SourceTypeEnum {
        /**
         * The constants run 1 to 4 in declaration order, but each code is passed explicitly, so
         * reordering the constants keeps the numbers, which ordinal() would not.
         */
        MEITUAN_SHANGOU(1),
        ELE_LINGSHOU(2),
        JINGDONG(3),
        DOUYIN_HOUR(4);

        /**
         * Final and set once by the constructor, so a constant's code never changes.
         */
        private final int code;

        SourceTypeEnum(int code) {
            this.code = code;
        }

        /**
         * To turn a stored sourceType into a constant, loop over values() and compare this result:
         * 3 finds JINGDONG, while 0 or 5 finds none.
         */
        public int getSourceType() {
            return code;
        }
    }

    /**
     * Delivery platforms an order can be handed to; callers store the constant's name().
     */
    public enum LogisticsPlatform {
        /**
         * valueOf(getLogisticsPlatform()) turns a stored name back into a constant; it throws
         * IllegalArgumentException for a name that matches no constant, case included, and
         * NullPointerException for null.
         */
        FengNiao,
        FengNiaoKA,
        FengNiaoPaoTui,
        Keloop,
        ShanSong,
        ShunFeng
    }

    /**
     * The delivery time in the given format, or "" when no delivery time is set.
     */
    public String getDeliveryTimeStr(SimpleDateFormat format) {
        // Goes through getDeliveryTime rather than the field, so a subclass that overrides the
        // getter changes what is formatted.
        Date time = getDeliveryTime();
        // A null format also yields "", so callers cannot tell a missing format from a missing
        // time by the result.
        if (time == null || format == null) {
            return "";
        }
        // With pattern "HH:mm" and a delivery time of 14:05, this returns "14:05";
        // SimpleDateFormat is not thread-safe, so one instance shared across threads needs outside
        // locking.
        return format.format(time);
    }

    public List<OrderPayInfo> getOrderPayinfos() {
        return orderPayinfos;
    }

    /**
     * Returns the stored Date object itself, so a caller that modifies it changes this order's
     * delivery time.
     */
    public Date getDeliveryTime() {
        return deliveryTime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public Date getDatetime() {
        return datetime;
    }

    public void setDatetime(Date datetime) {
        this.datetime = datetime;
    }

    public String getOrderSource() {
        return orderSource;
    }

    public void setOrderSource(String orderSource) {
        this.orderSource = orderSource;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public String getDaySeq() {
        return daySeq;
    }

    public void setDaySeq(String daySeq) {
        this.daySeq = daySeq;
    }

    public String getAllOrderSource() {
        return allOrderSource;
    }

    public String getMannerStyle() {
        return mannerStyle;
    }

    public String getDeliveryPlatform() {
        return deliveryPlatform;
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

    public Integer getCargoType() {
        return cargoType;
    }

    public void setCargoType(Integer cargoType) {
        this.cargoType = cargoType;
    }

    public Long getSelfTakelocationUid() {
        return selfTakelocationUid;
    }

    public void setSelfTakelocationUid(Long selfTakelocationUid) {
        this.selfTakelocationUid = selfTakelocationUid;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public void setProductOrderExt(ProductOrderExt productOrderExt) {
        this.productOrderExt = productOrderExt;
    }

    /**
     * Returns kdsState, which starts at 0; nothing in this class assigns it, so any other value
     * comes from a subclass or code in the same package.
     */
    public int getKdsState() {
        return kdsState;
    }

    /**
     * Boxes the int field, so the result is never null; an order whose type was never set returns
     * 0.
     */
    public Integer getDeliveryType() {
        return deliveryType;
    }

    /**
     * Takes an int, so a caller holding an Integer unboxes it here, and a null would throw.
     */
    public void setDeliveryType(int deliveryType) {
        this.deliveryType = deliveryType;
    }

    public Date getReservationTime() {
        return reservationTime;
    }

    public void setReservationTime(Date reservationTime) {
        this.reservationTime = reservationTime;
    }

    public void setDeliveryTime(Date deliveryTime) {
        this.deliveryTime = deliveryTime;
    }

    public String getSubOrderSource() {
        return subOrderSource;
    }

    /**
     * Stores the given list reference without copying; passing null makes getOrderPayinfos return
     * null.
     */
    public void setOrderPayinfos(List<OrderPayInfo> orderPayinfos) {
        this.orderPayinfos = orderPayinfos;
    }

    public BigDecimal getPackageFee() {
        return packageFee;
    }

    public void setPackageFee(BigDecimal packageFee) {
        this.packageFee = packageFee;
    }

    public Integer getPayMethodCode() {
        return payMethodCode;
    }

    public void setPayMethodCode(Integer payMethodCode) {
        this.payMethodCode = payMethodCode;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Long getCustomerId() {
        return customerId;
    }

    public void setCustomerId(Long customerId) {
        this.customerId = customerId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getCustomerAddress() {
        return customerAddress;
    }

    public void setCustomerAddress(String customerAddress) {
        this.customerAddress = customerAddress;
    }

    public String getCustomerNumber() {
        return customerNumber;
    }

    public void setCustomerNumber(String customerNumber) {
        this.customerNumber = customerNumber;
    }

    public String getCustomerTel() {
        return customerTel;
    }

    public void setCustomerTel(String customerTel) {
        this.customerTel = customerTel;
    }

    public String getReservationTimeStr() {
        return reservationTimeStr;
    }

    /**
     * millisecond is a plain int with no link to datetime here.
     */
    public int getMillisecond() {
        return millisecond;
    }

    public void setMillisecond(int millisecond) {
        this.millisecond = millisecond;
    }

    public int getStoreId() {
        return storeId;
    }

    public void setStoreId(int storeId) {
        this.storeId = storeId;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public int getIsOnlinePaymentCompleted() {
        return isOnlinePaymentCompleted;
    }

    public void setIsOnlinePaymentCompleted(int isOnlinePaymentCompleted) {
        this.isOnlinePaymentCompleted = isOnlinePaymentCompleted;
    }

    public long getSyncUid() {
        return syncUid;
    }

    public void setSyncUid(long syncUid) {
        this.syncUid = syncUid;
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

    public BigDecimal getShippingFee() {
        return shippingFee;
    }

    public void setShippingFee(BigDecimal shippingFee) {
        this.shippingFee = shippingFee;
    }

    public String getOrderSourceKey() {
        return orderSourceKey;
    }

    public void setOrderSourceKey(String orderSourceKey) {
        this.orderSourceKey = orderSourceKey;
    }

    public String getOrderSourceSn() {
        return orderSourceSn;
    }

    public void setOrderSourceSn(String orderSourceSn) {
        this.orderSourceSn = orderSourceSn;
    }

    public BigDecimal getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(BigDecimal originalPrice) {
        this.originalPrice = originalPrice;
    }

    /**
     * May return null, as the field is an Integer.
     */
    public Integer getRefundStauts() {
        return refundStauts;
    }

    public void setRefundStauts(Integer refundStauts) {
        this.refundStauts = refundStauts;
    }

    public int getHasInvoiced() {
        return hasInvoiced;
    }

    public void setHasInvoiced(int hasInvoiced) {
        this.hasInvoiced = hasInvoiced;
    }

    public String getInvoiceTitle() {
        return invoiceTitle;
    }

    public void setInvoiceTitle(String invoiceTitle) {
        this.invoiceTitle = invoiceTitle;
    }

    public Date getReservationOrDeliveryTimeEnd() {
        return reservationOrDeliveryTimeEnd;
    }

    public void setReservationOrDeliveryTimeEnd(Date reservationOrDeliveryTimeEnd) {
        this.reservationOrDeliveryTimeEnd = reservationOrDeliveryTimeEnd;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public BigDecimal getCustomerMoneyAfterPayment() {
        return customerMoneyAfterPayment;
    }

    public void setCustomerMoneyAfterPayment(BigDecimal customerMoneyAfterPayment) {
        this.customerMoneyAfterPayment = customerMoneyAfterPayment;
    }

    public BigDecimal getUsedPoint() {
        return usedPoint;
    }

    public void setUsedPoint(BigDecimal usedPoint) {
        this.usedPoint = usedPoint;
    }

    public BigDecimal getPointAfterUsed() {
        return pointAfterUsed;
    }

    public void setPointAfterUsed(BigDecimal pointAfterUsed) {
        this.pointAfterUsed = pointAfterUsed;
    }

    public BigDecimal getPointToMoney() {
        return pointToMoney;
    }

    public void setPointToMoney(BigDecimal pointToMoney) {
        this.pointToMoney = pointToMoney;
    }

    public BigDecimal getPoiReceive() {
        return poiReceive;
    }

    public void setPoiReceive(BigDecimal poiReceive) {
        this.poiReceive = poiReceive;
    }

    public long getGuiderUid() {
        return guiderUid;
    }

    public void setGuiderUid(long guiderUid) {
        this.guiderUid = guiderUid;
    }

    public String getCancelReason() {
        return cancelReason;
    }

    public void setCancelReason(String cancelReason) {
        this.cancelReason = cancelReason;
    }

    public String getRefundReason() {
        return refundReason;
    }

    public void setRefundReason(String refundReason) {
        this.refundReason = refundReason;
    }

    public String getRestaurantAreaName() {
        return restaurantAreaName;
    }

    public void setRestaurantAreaName(String restaurantAreaName) {
        this.restaurantAreaName = restaurantAreaName;
    }

    public String getRestaurantTableName() {
        return restaurantTableName;
    }

    public void setRestaurantTableName(String restaurantTableName) {
        this.restaurantTableName = restaurantTableName;
    }

    public long getLogisticsOrderUid() {
        return logisticsOrderUid;
    }

    public void setLogisticsOrderUid(long logisticsOrderUid) {
        this.logisticsOrderUid = logisticsOrderUid;
    }

    public String getLogisticsPlatform() {
        return logisticsPlatform;
    }

    public void setLogisticsPlatform(String logisticsPlatform) {
        this.logisticsPlatform = logisticsPlatform;
    }

    public int getLogisticsOrderType() {
        return logisticsOrderType;
    }

    public void setLogisticsOrderType(int logisticsOrderType) {
        this.logisticsOrderType = logisticsOrderType;
    }

    public String getWebOrderNo() {
        return webOrderNo;
    }

    public void setWebOrderNo(String webOrderNo) {
        this.webOrderNo = webOrderNo;
    }

    public int getSubscribeHangReceipt() {
        return subscribeHangReceipt;
    }

    public void setSubscribeHangReceipt(int subscribeHangReceipt) {
        this.subscribeHangReceipt = subscribeHangReceipt;
    }

    public int getSubscribeKdsPrint() {
        return subscribeKdsPrint;
    }

    public void setSubscribeKdsPrint(int subscribeKdsPrint) {
        this.subscribeKdsPrint = subscribeKdsPrint;
    }

    public String getTaxpayerId() {
        return taxpayerId;
    }

    public void setTaxpayerId(String taxpayerId) {
        this.taxpayerId = taxpayerId;
    }

    public BigDecimal getActivityFeeShopPart() {
        return activityFeeShopPart;
    }

    public void setActivityFeeShopPart(BigDecimal activityFeeShopPart) {
        this.activityFeeShopPart = activityFeeShopPart;
    }

    public BigDecimal getActivityFeePlatFormPart() {
        return activityFeePlatFormPart;
    }

    public void setActivityFeePlatFormPart(BigDecimal activityFeePlatFormPart) {
        this.activityFeePlatFormPart = activityFeePlatFormPart;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public int getBusinessType() {
        return businessType;
    }

    public void setBusinessType(int businessType) {
        this.businessType = businessType;
    }

    public String getDiscountInfo() {
        return discountInfo;
    }

    public void setDiscountInfo(String discountInfo) {
        this.discountInfo = discountInfo;
    }

    public int getDowngraded() {
        return downgraded;
    }

    public void setDowngraded(int downgraded) {
        this.downgraded = downgraded;
    }

    public BigDecimal getRewardPoint() {
        return rewardPoint;
    }

    public void setRewardPoint(BigDecimal rewardPoint) {
        this.rewardPoint = rewardPoint;
    }

    public long getShippingtemplateUid() {
        return shippingtemplateUid;
    }

    public void setShippingtemplateUid(long shippingtemplateUid) {
        this.shippingtemplateUid = shippingtemplateUid;
    }

    public String getSendWord() {
        return sendWord;
    }

    public void setSendWord(String sendWord) {
        this.sendWord = sendWord;
    }

    /**
     * Returns the int as stored, 0 when unset, despite the is-prefix.
     */
    public int isPickUpNotice() {
        return pickUpNotice;
    }

    public void setPickUpNotice(int pickUpNotice) {
        this.pickUpNotice = pickUpNotice;
    }

    public int getPlatType() {
        return platType;
    }

    public void setPlatType(int platType) {
        this.platType = platType;
    }

    public int getMealCompleteStatus() {
        return mealCompleteStatus;
    }

    public void setMealCompleteStatus(int mealCompleteStatus) {
        this.mealCompleteStatus = mealCompleteStatus;
    }

    public BigDecimal getCargoNum() {
        return cargoNum;
    }

    public void setCargoNum(BigDecimal cargoNum) {
        this.cargoNum = cargoNum;
    }

    public BigDecimal getCargoWeight() {
        return cargoWeight;
    }

    public void setCargoWeight(BigDecimal cargoWeight) {
        this.cargoWeight = cargoWeight;
    }

    /**
     * Returns the stored int packaging flag, 0 when unset.
     */
    public int getIsNeedPackage() {
        return isNeedPackage;
    }

    public void setIsNeedPackage(int isNeedPackage) {
        this.isNeedPackage = isNeedPackage;
    }

    /**
     * Reads false unless the field is filled outside this class's methods, since no setter assigns
     * it.
     */
    public boolean isMeituanWaimai() {
        return meituanWaimai;
    }

    public boolean isElemeWaimai() {
        return elemeWaimai;
    }

    /**
     * Write-only: with no getter here, the value can be read back only through serialization or
     * reflection.
     */
    public void setStockFlowType(int stockFlowType) {
        this.stockFlowType = stockFlowType;
    }

    public void setWarehouseUserName(String warehouseUserName) {
        this.warehouseUserName = warehouseUserName;
    }

    public void setWarehouseUserId(long warehouseUserId) {
        this.warehouseUserId = warehouseUserId;
    }

    public String getLogisticsPlatformKey() {
        return logisticsPlatformKey;
    }

    /**
     * Stores the key as given, with no check against the LogisticsPlatform names.
     */
    public void setLogisticsPlatformKey(String logisticsPlatformKey) {
        this.logisticsPlatformKey = logisticsPlatformKey;
    }
}
