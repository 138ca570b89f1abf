/*
 * Holds one incoming order as a Gson-mapped value object: header data, fees, delivery and seating
 * details, payment records and its line items. The line items are SdkSocketOrderItem objects read
 * and written under the JSON key "orderItems". Identity rests on the numeric id alone, so equals
 * and hashCode let a HashSet or HashMap keep a single entry for an order that arrives twice with
 * the same id. The constructor fills only its parameters, so every other field keeps its Java
 * default (0, 0L or null) until a setter or deserialisation fills it.
 */
package cn.valririo.www.vo.web_order;

import cn.valririo.www.vo.OrderPayInfo;
import cn.valririo.www.vo.SdkProductOrderPackage;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public class SdkSocketOrder implements Serializable {
    /**
     * A fixed serialVersionUID keeps Java serialisation compatible while this number stays the
     * same; changing it makes earlier serialised instances unreadable.
     */
    private static final long serialVersionUID = 6191396276827159129L;
    /**
     * 自取
     */
    public static final int DELIVERY_TYPE_TAKE_OUT = 0;
    /**
     * 外卖
     */
    public static final int DELIVERY_TYPE_BYS = 1;

    /**
     * 店内取餐
     */
    public static final int DELIVERY_TYPE_TAKE_STORE = 2;

    /**
     * 预约
     */
    public static final int DELIVERY_TYPE_BOOK = 3;

    /**
     * Text codes for payment methods; paymentMethod is a free String, so nothing in this class
     * limits it to these three values.
     */
    public static final String PAY_CUSTOMER_BALANCE = "CustomerBalance";

    public static final String PAY_CASH = "Cash";

    public static final String PAY_CUSTOMER_BANK = "Bank";


    //订单数据格式
    private long id;
    /**
     * The order timestamp is kept as text in whatever format the sender used and is never parsed
     * here, unlike deliveryTime and reservationOrDeliveryTimeEnd, which are Date fields.
     */
    private String datetime;
    private String customerNumber;//今日排队号
    private String customerName;//顾客姓名
    private String customerTel;//顾客电话
    private String customerAddress;//顾客地址
    /**
     * Gson reads and writes this list under "orderItems" only, not the field name, so JSON that
     * uses "sdkSocketOrderItems" leaves the list null.
     */
    @SerializedName("orderItems")
    private List<SdkSocketOrderItem> sdkSocketOrderItems;
    /**
     * The discount, total, profit and quantity values are Strings carried exactly as received; any
     * arithmetic or comparison needs the caller to parse them, and a null or non-numeric value
     * passes through unchecked.
     */
    private String discount;//优惠
    private String totalAmount;//总金额
    private String totalProfit;//总利润
    private String totalQuantity;//数量
    private String orderNo;//订单号
    private String paymentMethod;//支付方式
    private String comment;//订单备注

    /**
     * 原始平台单号
     */
    private String webOrderNo;

    /**
     * 单据来源
     */
    private String orderSource;

    /**
     * 单据来源类型
     */
    private int platType;

    /**
     * 单据来源 key
     */
    private String orderSourceKey;

    /**
     * 送货方式（0:自取， 1:外卖）
     */
    private int deliveryType;

    /**
     * 积分兑换金额
     */
    private BigDecimal pointToMoney;

    /**
     * 消费积分兑换金额
     */
    private BigDecimal usedPoint;

    /**
     * 预约或者送货时间
     */
    private Date deliveryTime;

    /**
     * 会员 id
     */
    private Long customerUid;

    /**
     * 仓库用户 id
     */
    private long warehouseUserId;

    /**
     * 仓库用户名称
     */
    private String warehouseUserName;

    /**
     * 单据顺序号
     */
    private String daySeq;

    /**
     * 退货金额 (已退过的)
     */
    private BigDecimal refundAmount;

    /**
     * 打包费
     */
    @SerializedName(value = "packageFee", alternate = {"PackageFee"})
    private BigDecimal packageFee;

    /**
     * 配送费 (来餐配送、系统配送)
     */
    private BigDecimal shippingFee;

    /**
     * 自配送地址 id (来餐配送)
     */
    private Long selfTakelocationUid;

    /**
     * 积分奖励  (来餐配送)
     */
    private BigDecimal rewardPoint;

    /**
     * 配送说明 (来餐配送)
     */
    private String sendWord;

    /**
     * 订单流转方式 (实际收款)
     */
    private int stockFlowType;

    /**
     * 配送时间 (来餐配送)
     */
    private String reservationTime;

    /**
     * 订单服务费用
     */
    private BigDecimal serviceFee;

    /**
     * 订单税费
     */
    private BigDecimal taxFee;

    /**
     * 支付信息
     */
    private List<OrderPayInfo> orderPayinfos;

    /**
     * 配送模板 id (来餐配送)
     */
    private long shippingtemplateUid;

    /**
     * 优惠信息
     **/
    private String discountInfo;

    /**
     * 顾客的备注和要求
     */
    private String greetings;

    /**
     * 订单明细中的合并套餐
     */
    private List<SdkProductOrderPackage> orderPackages;

    /**
     * 预定预约使用时间段末尾时间
     */
    @SerializedName(value = "reservationOrDeliveryTimeEnd", alternate = {"ReservationOrDeliveryTimeEnd"})
    private Date reservationOrDeliveryTimeEnd;

    /**
     * 堂食：区域名称
     */
    private String restaurantAreaName;

    /**
     * 堂食：台号
     */
    private String restaurantTableName;

    /**
     * 专属导购Uid
     */
    private long guiderUid;

    /**
     * 是否重复
     */
    @Override
    public boolean equals(Object o) {
        // Comparing exact classes rather than using instanceof means a subclass instance is never
        // equal to a plain SdkSocketOrder, even with the same id; null also returns false.
        if (o == null || o.getClass() != SdkSocketOrder.class)
            return false;
        SdkSocketOrder socketOrder = (SdkSocketOrder) o;
        // Only id decides equality: two orders with id 42 are equal even if their items or totals
        // differ.
        return id == socketOrder.id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XORing its high half into its low half, the same
        // result Long.hashCode gives. For id 4294967296 (1L << 32), id >>> 32 is 1, the XOR is
        // 4294967297, and the int cast keeps the low 32 bits, giving 1. Equal ids always give
        // equal hashes, which keeps the contract with equals.
        return (int) (id ^ (id >>> 32));
    }

    /**
     * Sets exactly the fourteen fields passed in, the item list included; the fees, delivery data
     * and payment lists stay 0 or null. deliveryType starts at 0, which matches
     * DELIVERY_TYPE_TAKE_OUT, so an order built here reads as that type until setDeliveryType is
     * called.
     */
    public SdkSocketOrder(long id, String datetime, String customerNumber, String customerName, String customerTel, String customerAddress, List<SdkSocketOrderItem> sdkSocketOrderItems, String discount, String totalAmount, String totalProfit, String totalQuantity, String orderNo, String paymentMethod, String comment) {
        this.id = id;
        this.datetime = datetime;
        this.customerNumber = customerNumber;
        this.customerName = customerName;
        this.customerTel = customerTel;
        this.customerAddress = customerAddress;
        this.sdkSocketOrderItems = sdkSocketOrderItems;
        this.discount = discount;
        this.totalAmount = totalAmount;
        this.totalProfit = totalProfit;
        this.totalQuantity = totalQuantity;
        this.orderNo = orderNo;
        this.paymentMethod = paymentMethod;
        this.comment = comment;
    }

    public String getComment() {
        return comment;
    }

    public String getCustomerAddress() {
        return customerAddress;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getCustomerNumber() {
        return customerNumber;
    }

    public long getId() {
        return id;
    }

    public String getCustomerTel() {
        return customerTel;
    }

    /**
     * This is a boxed Long, so it returns null when never set, whereas the primitive
     * warehouseUserId and guiderUid read 0 when unset.
     */
    public Long getCustomerUid() {
        return customerUid;
    }

    public String getDatetime() {
        return datetime;
    }

    public String getDaySeq() {
        return daySeq;
    }

    /**
     * Returns the stored int as given; the DELIVERY_TYPE_ constants cover 0 to 3, but any other
     * number set by a caller or by JSON also passes through.
     */
    public int getDeliveryType() {
        return deliveryType;
    }

    public String getDiscount() {
        return discount;
    }

    public long getGuiderUid() {
        return guiderUid;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getOrderSource() {
        return orderSource;
    }

    public int getPlatType() {
        return platType;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public BigDecimal getPointToMoney() {
        return pointToMoney;
    }

    /**
     * Returns the list object itself, not a copy, so adding or removing entries through it changes
     * this order's items. It is null if the constructor received null and setSocketOrderItems was
     * never called.
     */
    public List<SdkSocketOrderItem> getSdkSocketOrderItems() {
        return sdkSocketOrderItems;
    }

    public Long getSelfTakelocationUid() {
        return selfTakelocationUid;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public String getTotalProfit() {
        return totalProfit;
    }

    public String getTotalQuantity() {
        return totalQuantity;
    }

    public long getWarehouseUserId() {
        return warehouseUserId;
    }

    public String getWarehouseUserName() {
        return warehouseUserName;
    }

    public String getOrderSourceKey() {
        return orderSourceKey;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setCustomerAddress(String customerAddress) {
        this.customerAddress = customerAddress;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setCustomerNumber(String customerNumber) {
        this.customerNumber = customerNumber;
    }

    public void setCustomerTel(String customerTel) {
        this.customerTel = customerTel;
    }

    public void setCustomerUid(Long customerUid) {
        this.customerUid = customerUid;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public void setDaySeq(String daySeq) {
        this.daySeq = daySeq;
    }

    public void setDeliveryType(int deliveryType) {
        this.deliveryType = deliveryType;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public void setGuiderUid(long guiderUid) {
        this.guiderUid = guiderUid;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setOrderSource(String orderSource) {
        this.orderSource = orderSource;
    }

    public void setPlatType(int platType) {
        this.platType = platType;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public void setPointToMoney(BigDecimal pointToMoney) {
        this.pointToMoney = pointToMoney;
    }

    /**
     * Stores the caller's list reference as given, and getSdkSocketOrderItems returns it, so later
     * changes to the caller's list show up in this order.
     */
    public void setSocketOrderItems(List<SdkSocketOrderItem> sdkSocketOrderItems) {
        this.sdkSocketOrderItems = sdkSocketOrderItems;
    }

    public void setSelfTakelocationUid(Long selfTakelocationUid) {
        this.selfTakelocationUid = selfTakelocationUid;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public void setTotalProfit(String totalProfit) {
        this.totalProfit = totalProfit;
    }

    public void setTotalQuantity(String totalQuantity) {
        this.totalQuantity = totalQuantity;
    }

    public void setWarehouseUserId(long warehouseUserId) {
        this.warehouseUserId = warehouseUserId;
    }

    public void setWarehouseUserName(String warehouseUserName) {
        this.warehouseUserName = warehouseUserName;
    }

    public void setOrderSourceKey(String orderSourceKey) {
        this.orderSourceKey = orderSourceKey;
    }

    /**
     * Gson reads packageFee from either "packageFee" or the capitalised "PackageFee" through the
     * alternate name, and always writes it as "packageFee".
     */
    public BigDecimal getPackageFee() {
        return packageFee;
    }

    public void setPackageFee(BigDecimal packageFee) {
        this.packageFee = packageFee;
    }

    public BigDecimal getUsedPoint() {
        return usedPoint;
    }

    public void setUsedPoint(BigDecimal usedPoint) {
        this.usedPoint = usedPoint;
    }

    public Date getDeliveryTime() {
        return deliveryTime;
    }

    public void setDeliveryTime(Date deliveryTime) {
        this.deliveryTime = deliveryTime;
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

    public BigDecimal getRewardPoint() {
        return rewardPoint;
    }

    public void setRewardPoint(BigDecimal rewardPoint) {
        this.rewardPoint = rewardPoint;
    }

    public String getSendWord() {
        return sendWord;
    }

    public void setSendWord(String sendWord) {
        this.sendWord = sendWord;
    }

    public int getStockFlowType() {
        return stockFlowType;
    }

    public void setStockFlowType(int stockFlowType) {
        this.stockFlowType = stockFlowType;
    }

    public String getReservationTime() {
        return reservationTime;
    }

    public void setReservationTime(String reservationTime) {
        this.reservationTime = reservationTime;
    }

    public BigDecimal getServiceFee() {
        return serviceFee;
    }

    public void setServiceFee(BigDecimal serviceFee) {
        this.serviceFee = serviceFee;
    }

    public BigDecimal getTaxFee() {
        return taxFee;
    }

    public void setTaxFee(BigDecimal taxFee) {
        this.taxFee = taxFee;
    }

    /**
     * Returns the stored payment list reference, null unless setOrderPayinfos or deserialisation
     * supplied one.
     */
    public List<OrderPayInfo> getOrderPayinfos() {
        return orderPayinfos;
    }

    public void setOrderPayinfos(List<OrderPayInfo> orderPayinfos) {
        this.orderPayinfos = orderPayinfos;
    }

    public long getShippingtemplateUid() {
        return shippingtemplateUid;
    }

    public void setShippingtemplateUid(long shippingtemplateUid) {
        this.shippingtemplateUid = shippingtemplateUid;
    }

    public String getDiscountInfo() {
        return discountInfo;
    }

    public void setDiscountInfo(String discountInfo) {
        this.discountInfo = discountInfo;
    }

    public String getGreetings() {
        return greetings;
    }

    public void setGreetings(String greetings) {
        this.greetings = greetings;
    }

    public List<SdkProductOrderPackage> getOrderPackages() {
        return orderPackages;
    }

    public void setOrderPackages(List<SdkProductOrderPackage> orderPackages) {
        this.orderPackages = orderPackages;
    }

    /**
     * Like packageFee, this end time accepts "reservationOrDeliveryTimeEnd" or
     * "ReservationOrDeliveryTimeEnd" on input; how text becomes a Date depends on the Gson
     * instance's date settings.
     */
    public Date getReservationOrDeliveryTimeEnd() {
        return reservationOrDeliveryTimeEnd;
    }

    public void setReservationOrDeliveryTimeEnd(Date reservationOrDeliveryTimeEnd) {
        this.reservationOrDeliveryTimeEnd = reservationOrDeliveryTimeEnd;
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
}
