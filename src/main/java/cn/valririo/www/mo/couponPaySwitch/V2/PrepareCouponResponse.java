package cn.valririo.www.mo.couponPaySwitch.V2;

import java.math.BigDecimal;

import java.io.Serializable;
import java.util.List;

public class PrepareCouponResponse implements Serializable {
    private List<ThirdPartyCouponDiscountInfoV2> discountInfo;

    public List<ThirdPartyCouponDiscountInfoV2> getDiscountInfo() {
        return discountInfo;
    }
    private String couponCode;

    public String getCouponCode() {
        return couponCode;
    }
    private BigDecimal bookAmount;
    private BigDecimal couponCanUseAmount;
    private String couponEndTime;
    private String couponGroupName;
    private String couponName;
    private BigDecimal couponSellPrice;
    private int couponType;
    private BigDecimal couponUseAmount;
    private BigDecimal discountAmount;
    private String discountCode;
    private int discountType;
    private String maxConsume;
    private String minConsume;
    private BigDecimal overflowAmount;
    private int productDiscountType;
    private String thirdCouponOrderNo;

    public BigDecimal getBookAmount() {
        return bookAmount;
    }

    public BigDecimal getCouponCanUseAmount() {
        return couponCanUseAmount;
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

    public BigDecimal getCouponSellPrice() {
        return couponSellPrice;
    }

    public int getCouponType() {
        return couponType;
    }

    public BigDecimal getCouponUseAmount() {
        return couponUseAmount;
    }

    public BigDecimal getDiscountAmount() {
        return discountAmount;
    }

    public String getDiscountCode() {
        return discountCode;
    }

    public int getDiscountType() {
        return discountType;
    }

    public String getMaxConsume() {
        return maxConsume;
    }

    public String getMinConsume() {
        return minConsume;
    }

    public BigDecimal getOverflowAmount() {
        return overflowAmount;
    }

    public int getProductDiscountType() {
        return productDiscountType;
    }

    public String getThirdCouponOrderNo() {
        return thirdCouponOrderNo;
    }
}
