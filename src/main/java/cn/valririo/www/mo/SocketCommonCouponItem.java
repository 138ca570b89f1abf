/*
 * Holds one coupon or discount line as a plain data object. Gson fills its fields from JSON by
 * reflection, reading each key under its camelCase name or the capitalised alternate, and writes
 * only the camelCase name back out. Every field is a boxed type or String, so a key missing from
 * the input leaves that field null rather than zero or false, and callers reading amounts, counts
 * or the flag must handle null. The getters and setters only read and assign fields; Gson works on
 * the fields directly and does not call them.
 */
package cn.valririo.www.mo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.math.BigDecimal;

public class SocketCommonCouponItem implements Serializable {

    /**
     * Pinned so that serialized instances stay readable after compatible field changes; changing
     * this value makes previously written forms fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    /**
     * If one JSON object carries both actualBuyPrice and ActualBuyPrice, Gson keeps whichever
     * value it reads last, so the two spellings must not disagree; the same holds for every
     * annotated field in this class.
     */
    @SerializedName(value = "actualBuyPrice", alternate = {"ActualBuyPrice"})

    private BigDecimal actualBuyPrice;
    /**
     * BigDecimal keeps the decimal digits given in the JSON, so a value such as 19.90 arrives with
     * scale 2 and is not rounded through double on its way in.
     */
    @SerializedName(value = "bookAmount", alternate = {"BookAmount"})

    private BigDecimal bookAmount;
    @SerializedName(value = "couponCode", alternate = {"CouponCode"})

    private String couponCode;
    /**
     * Kept as the raw text that was sent; nothing here parses or checks it as a date, so any
     * ordering on it is string ordering unless a caller converts it first.
     */
    @SerializedName(value = "couponEndTime", alternate = {"CouponEndTime"})

    private String couponEndTime;
    @SerializedName(value = "couponGroupName", alternate = {"CouponGroupName"})

    private String couponGroupName;
    @SerializedName(value = "couponName", alternate = {"CouponName"})

    private String couponName;
    @SerializedName(value = "couponOrderNo", alternate = {"CouponOrderNo"})

    private String couponOrderNo;
    /**
     * Integer rather than int, so an absent couponType stays null, and unboxing it directly, for
     * example in a switch, throws NullPointerException.
     */
    @SerializedName(value = "couponType", alternate = {"CouponType"})

    private Integer couponType;
    @SerializedName(value = "dealValue", alternate = {"DealValue"})

    private BigDecimal dealValue;
    @SerializedName(value = "discountAmount", alternate = {"DiscountAmount"})

    private BigDecimal discountAmount;
    @SerializedName(value = "discountCode", alternate = {"DiscountCode"})

    private String discountCode;
    @SerializedName(value = "discountInfo", alternate = {"DiscountInfo"})

    private String discountInfo;
    @SerializedName(value = "discountType", alternate = {"DiscountType"})

    private String discountType;
    @SerializedName(value = "localOrderNo", alternate = {"LocalOrderNo"})

    private String localOrderNo;
    /**
     * Whole-number bounds, unlike the BigDecimal amounts; a fractional JSON value such as 10.5 in
     * maxConsume or minConsume makes Gson fail the whole parse rather than truncate it.
     */
    @SerializedName(value = "maxConsume", alternate = {"MaxConsume"})

    private Integer maxConsume;
    @SerializedName(value = "minConsume", alternate = {"MinConsume"})

    private Integer minConsume;
    @SerializedName(value = "originalPrice", alternate = {"OriginalPrice"})

    private BigDecimal originalPrice;
    @SerializedName(value = "overFlowAmount", alternate = {"OverFlowAmount"})

    private BigDecimal overFlowAmount;
    @SerializedName(value = "totalAmount", alternate = {"TotalAmount"})

    private BigDecimal totalAmount;
    @SerializedName(value = "type", alternate = {"Type"})

    private String type;
    /**
     * Null here means the key was absent, which is distinct from an explicit false;
     * Boolean.TRUE.equals on the value avoids an unboxing NullPointerException.
     */
    @SerializedName(value = "useThridCouponProductInput", alternate = {"UseThridCouponProductInput"})

    private Boolean useThridCouponProductInput;

    /**
     * Returns the stored reference; BigDecimal is immutable, so callers cannot change this
     * object's value through it.
     */
    public BigDecimal getActualBuyPrice() {
        return actualBuyPrice;
    }

    public BigDecimal getBookAmount() {
        return bookAmount;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public String getCouponEndTime() {
        return couponEndTime;
    }

    public String getCouponGroupName() {
        return couponGroupName;
    }

    public String getCouponName() {
        return couponName;
    }

    public String getCouponOrderNo() {
        return couponOrderNo;
    }

    public Integer getCouponType() {
        return couponType;
    }

    public BigDecimal getDealValue() {
        return dealValue;
    }

    public BigDecimal getDiscountAmount() {
        return discountAmount;
    }

    public String getDiscountCode() {
        return discountCode;
    }

    public String getDiscountInfo() {
        return discountInfo;
    }

    public String getDiscountType() {
        return discountType;
    }

    public String getLocalOrderNo() {
        return localOrderNo;
    }

    public Integer getMaxConsume() {
        return maxConsume;
    }

    public Integer getMinConsume() {
        return minConsume;
    }

    public BigDecimal getOriginalPrice() {
        return originalPrice;
    }

    public BigDecimal getOverFlowAmount() {
        return overFlowAmount;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public String getType() {
        return type;
    }

    public Boolean getUseThridCouponProductInput() {
        return useThridCouponProductInput;
    }

    /**
     * Assigns without validation: null, zero and negative amounts are all stored as given.
     */
    public void setActualBuyPrice(BigDecimal actualBuyPrice) {
        this.actualBuyPrice = actualBuyPrice;
    }

    public void setBookAmount(BigDecimal bookAmount) {
        this.bookAmount = bookAmount;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public void setCouponEndTime(String couponEndTime) {
        this.couponEndTime = couponEndTime;
    }

    public void setCouponGroupName(String couponGroupName) {
        this.couponGroupName = couponGroupName;
    }

    public void setCouponName(String couponName) {
        this.couponName = couponName;
    }

    public void setCouponOrderNo(String couponOrderNo) {
        this.couponOrderNo = couponOrderNo;
    }

    public void setCouponType(Integer couponType) {
        this.couponType = couponType;
    }

    public void setDealValue(BigDecimal dealValue) {
        this.dealValue = dealValue;
    }

    public void setDiscountAmount(BigDecimal discountAmount) {
        this.discountAmount = discountAmount;
    }

    public void setDiscountCode(String discountCode) {
        this.discountCode = discountCode;
    }

    public void setDiscountInfo(String discountInfo) {
        this.discountInfo = discountInfo;
    }

    public void setDiscountType(String discountType) {
        this.discountType = discountType;
    }

    public void setLocalOrderNo(String localOrderNo) {
        this.localOrderNo = localOrderNo;
    }

    public void setMaxConsume(Integer maxConsume) {
        this.maxConsume = maxConsume;
    }

    public void setMinConsume(Integer minConsume) {
        this.minConsume = minConsume;
    }

    public void setOriginalPrice(BigDecimal originalPrice) {
        this.originalPrice = originalPrice;
    }

    public void setOverFlowAmount(BigDecimal overFlowAmount) {
        this.overFlowAmount = overFlowAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Accepts null, which then reads back as null rather than false.
     */
    public void setUseThridCouponProductInput(Boolean useThridCouponProductInput) {
        this.useThridCouponProductInput = useThridCouponProductInput;
    }
}
