/*
 * Holds one checked coupon as returned by the coupon server: identity and group fields, validity
 * times kept as plain strings, consume limits, several BigDecimal amounts and a list of discounted
 * order lines. An object is built either empty and filled through setters, or all at once through
 * the twenty-argument constructor, which copy() reuses to clone a coupon so a caller can change
 * the clone's list of lines without touching the original. Amounts and strings are immutable
 * values that original and copy share; only the list is new.
 */
package cn.valririo.www.mo.couponPaySwitch.V2;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * A third-party group-buying coupon checked by the server before use (V2): what it is worth, how many may be used on this order and which order lines it discounts.
 */
public class PrepareCouponResponse implements Serializable {
    private String couponCode;
    private int couponType;
    private String discountType;
    private int discountCode;
    private String couponGroupName;
    private String productDiscountType;
    private String thirdCouponOrderNo;
    private String couponName;
    /**
     * Kept as strings; this class neither parses nor compares them, so their format is whatever
     * the sender supplied.
     */
    private String couponEndTime;
    private String couponBeginTime;
    /**
     * Both limits are plain ints, zero when not set; nothing here checks that minConsume is at
     * most maxConsume.
     */
    private int minConsume;
    private int maxConsume;
    /**
     * The BigDecimal amounts below are stored as given and never derived from each other in this
     * class; any of them may be null after the no-argument constructor.
     */
    private BigDecimal couponCanUseAmount;
    private BigDecimal couponUseAmount;
    private String remark;
    private BigDecimal bookAmount;
    private BigDecimal overflowAmount;
    private BigDecimal couponSellPrice;
    private BigDecimal discountAmount;
    /**
     * Starts as an empty list, but the full constructor and the setter replace it with whatever
     * they are given, null included, so readers must still check for null.
     */
    private List<ThirdPartyCouponDiscountInfoV2> discountInfo = new ArrayList<>();

    public PrepareCouponResponse() {
    }

    /**
     * Parameters follow field order; copy() passes fields positionally, so adding or reordering a
     * field means updating both this signature and that call, and swapping two same-typed
     * neighbours such as couponEndTime and couponBeginTime would still compile.
     */
    public PrepareCouponResponse(String couponCode, int couponType, String discountType, int discountCode, String couponGroupName, String productDiscountType, String thirdCouponOrderNo, String couponName, String couponEndTime, String couponBeginTime, int minConsume, int maxConsume, BigDecimal couponCanUseAmount, BigDecimal couponUseAmount, String remark, BigDecimal bookAmount, BigDecimal overflowAmount, BigDecimal couponSellPrice, BigDecimal discountAmount, List<ThirdPartyCouponDiscountInfoV2> discountInfo) {
        this.couponCode = couponCode;
        this.couponType = couponType;
        this.discountType = discountType;
        this.discountCode = discountCode;
        this.couponGroupName = couponGroupName;
        this.productDiscountType = productDiscountType;
        this.thirdCouponOrderNo = thirdCouponOrderNo;
        this.couponName = couponName;
        this.couponEndTime = couponEndTime;
        this.couponBeginTime = couponBeginTime;
        this.minConsume = minConsume;
        this.maxConsume = maxConsume;
        this.couponCanUseAmount = couponCanUseAmount;
        this.couponUseAmount = couponUseAmount;
        this.remark = remark;
        this.bookAmount = bookAmount;
        this.overflowAmount = overflowAmount;
        this.couponSellPrice = couponSellPrice;
        this.discountAmount = discountAmount;
        this.discountInfo = discountInfo;
    }

    /** A copy with its own discount line list (the lines themselves are shared). */
    public PrepareCouponResponse copy() {
        // Passing the existing list would let both objects share it; a new ArrayList means adding
        // or removing lines on one side leaves the other alone, while calling a setter on a shared
        // line, such as setDiscountAmount, is seen by both.
        PrepareCouponResponse copy = new PrepareCouponResponse(couponCode, couponType, discountType, discountCode,
                couponGroupName, productDiscountType, thirdCouponOrderNo, couponName, couponEndTime, couponBeginTime,
                minConsume, maxConsume, couponCanUseAmount, couponUseAmount, remark, bookAmount, overflowAmount,
                couponSellPrice, discountAmount, discountInfo == null ? null : new ArrayList<>(discountInfo));
        return copy;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public int getCouponType() {
        return couponType;
    }

    public void setCouponType(int couponType) {
        this.couponType = couponType;
    }

    public String getDiscountType() {
        return discountType;
    }

    public void setDiscountType(String discountType) {
        this.discountType = discountType;
    }

    public int getDiscountCode() {
        return discountCode;
    }

    public void setDiscountCode(int discountCode) {
        this.discountCode = discountCode;
    }

    public String getCouponGroupName() {
        return couponGroupName;
    }

    public void setCouponGroupName(String couponGroupName) {
        this.couponGroupName = couponGroupName;
    }

    public String getProductDiscountType() {
        return productDiscountType;
    }

    public void setProductDiscountType(String productDiscountType) {
        this.productDiscountType = productDiscountType;
    }

    public String getThirdCouponOrderNo() {
        return thirdCouponOrderNo;
    }

    public void setThirdCouponOrderNo(String thirdCouponOrderNo) {
        this.thirdCouponOrderNo = thirdCouponOrderNo;
    }

    public String getCouponName() {
        return couponName;
    }

    public void setCouponName(String couponName) {
        this.couponName = couponName;
    }

    public String getCouponEndTime() {
        return couponEndTime;
    }

    public void setCouponEndTime(String couponEndTime) {
        this.couponEndTime = couponEndTime;
    }

    public String getCouponBeginTime() {
        return couponBeginTime;
    }

    public void setCouponBeginTime(String couponBeginTime) {
        this.couponBeginTime = couponBeginTime;
    }

    public int getMinConsume() {
        return minConsume;
    }

    public void setMinConsume(int minConsume) {
        this.minConsume = minConsume;
    }

    public int getMaxConsume() {
        return maxConsume;
    }

    public void setMaxConsume(int maxConsume) {
        this.maxConsume = maxConsume;
    }

    public BigDecimal getCouponCanUseAmount() {
        return couponCanUseAmount;
    }

    public void setCouponCanUseAmount(BigDecimal couponCanUseAmount) {
        this.couponCanUseAmount = couponCanUseAmount;
    }

    public BigDecimal getCouponUseAmount() {
        return couponUseAmount;
    }

    public void setCouponUseAmount(BigDecimal couponUseAmount) {
        this.couponUseAmount = couponUseAmount;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public BigDecimal getBookAmount() {
        return bookAmount;
    }

    public void setBookAmount(BigDecimal bookAmount) {
        this.bookAmount = bookAmount;
    }

    public BigDecimal getOverflowAmount() {
        return overflowAmount;
    }

    public void setOverflowAmount(BigDecimal overflowAmount) {
        this.overflowAmount = overflowAmount;
    }

    public BigDecimal getCouponSellPrice() {
        return couponSellPrice;
    }

    public void setCouponSellPrice(BigDecimal couponSellPrice) {
        this.couponSellPrice = couponSellPrice;
    }

    public BigDecimal getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(BigDecimal discountAmount) {
        this.discountAmount = discountAmount;
    }

    /**
     * Returns the live list, not a copy, so adding to it changes this coupon's lines.
     */
    public List<ThirdPartyCouponDiscountInfoV2> getDiscountInfo() {
        return discountInfo;
    }

    /**
     * Keeps the caller's list itself, so later changes the caller makes to it show up here.
     */
    public void setDiscountInfo(List<ThirdPartyCouponDiscountInfoV2> discountInfo) {
        this.discountInfo = discountInfo;
    }
}
