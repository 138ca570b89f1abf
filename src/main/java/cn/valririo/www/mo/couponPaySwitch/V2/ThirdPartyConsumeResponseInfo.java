/*
 * Holds the server's reply for a whole consume call: one set of group-level fields plus a list
 * with one entry per coupon code, each a ThirdPartyCommonCouponV2ConsumeResponseInfo.
 */
package cn.valririo.www.mo.couponPaySwitch.V2;

import java.util.ArrayList;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * The server's answer to consuming V2 coupons on an order: the coupon group, the local order number and the result per coupon code.
 */
public class ThirdPartyConsumeResponseInfo implements Serializable {
    private String localOrderNo;
    private String discountType;
    /**
     * Boxed here, unlike the int discountCode of PrepareCouponResponse, so it may be null;
     * assigning it to an int then throws a NullPointerException.
     */
    private Integer discountCode;
    private String couponGroupName;
    /**
     * Stored as received; nothing here sums the per-coupon discount amounts or checks this total
     * against them.
     */
    private BigDecimal totalDiscountAmount;
    /**
     * Starts empty, but the setter may replace it with null.
     */
    private List<ThirdPartyCommonCouponV2ConsumeResponseInfo> consumeInfo = new ArrayList<>();

    public String getLocalOrderNo() {
        return localOrderNo;
    }

    public void setLocalOrderNo(String localOrderNo) {
        this.localOrderNo = localOrderNo;
    }

    public String getDiscountType() {
        return discountType;
    }

    public void setDiscountType(String discountType) {
        this.discountType = discountType;
    }

    public Integer getDiscountCode() {
        return discountCode;
    }

    public void setDiscountCode(Integer discountCode) {
        this.discountCode = discountCode;
    }

    public String getCouponGroupName() {
        return couponGroupName;
    }

    public void setCouponGroupName(String couponGroupName) {
        this.couponGroupName = couponGroupName;
    }

    public BigDecimal getTotalDiscountAmount() {
        return totalDiscountAmount;
    }

    public void setTotalDiscountAmount(BigDecimal totalDiscountAmount) {
        this.totalDiscountAmount = totalDiscountAmount;
    }

    public List<ThirdPartyCommonCouponV2ConsumeResponseInfo> getConsumeInfo() {
        return consumeInfo;
    }

    public void setConsumeInfo(List<ThirdPartyCommonCouponV2ConsumeResponseInfo> consumeInfo) {
        this.consumeInfo = consumeInfo;
    }
}
