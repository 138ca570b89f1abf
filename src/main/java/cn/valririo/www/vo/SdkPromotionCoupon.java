package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkPromotionCoupon implements Serializable {
    private BigDecimal couponIncomeValue;
    private long uid;
    private String startDate;
    private String endDate;
    private String avaliableBeginTime;
    private String avaliableEndTime;
    private String couponIncomeCustomPaymethod;
    private int thirdPartCouponSourceType;
    private BigDecimal thirdPartCouponPayAmount;
    private BigDecimal thirdPartCouponPlatformAmount;
    private SimpleCodeInfo simpleCodeInfo;
    private String name;
    private Integer couponIncomeType;
    private String code;
    private String promotionCouponCode;
    private int thirdPartCouponType;
    private String thirdPartCouponCode;
    private int enableCustomCode;
    private String customCode;

    public BigDecimal getCouponIncomeValue() {
        return couponIncomeValue;
    }

    public long getUid() {
        return uid;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getAvaliableBeginTime() {
        return avaliableBeginTime;
    }

    public String getAvaliableEndTime() {
        return avaliableEndTime;
    }

    public String getCouponIncomeCustomPaymethod() {
        return couponIncomeCustomPaymethod;
    }

    public int getThirdPartCouponSourceType() {
        return thirdPartCouponSourceType;
    }

    public void setThirdPartCouponSourceType(int thirdPartCouponSourceType) {
        this.thirdPartCouponSourceType = thirdPartCouponSourceType;
    }

    public BigDecimal getThirdPartCouponPayAmount() {
        return thirdPartCouponPayAmount;
    }

    public void setThirdPartCouponPayAmount(BigDecimal thirdPartCouponPayAmount) {
        this.thirdPartCouponPayAmount = thirdPartCouponPayAmount;
    }

    public BigDecimal getThirdPartCouponPlatformAmount() {
        return thirdPartCouponPlatformAmount;
    }

    public void setThirdPartCouponPlatformAmount(BigDecimal thirdPartCouponPlatformAmount) {
        this.thirdPartCouponPlatformAmount = thirdPartCouponPlatformAmount;
    }

    public SimpleCodeInfo getSimpleCodeInfo() {
        return simpleCodeInfo;
    }

    public void setSimpleCodeInfo(SimpleCodeInfo simpleCodeInfo) {
        this.simpleCodeInfo = simpleCodeInfo;
    }

    public String getName() {
        return name;
    }

    public Integer getCouponIncomeType() {
        return couponIncomeType;
    }

    public void setCouponIncomeType(Integer couponIncomeType) {
        this.couponIncomeType = couponIncomeType;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getPromotionCouponCode() {
        return promotionCouponCode;
    }

    public int getThirdPartCouponType() {
        return thirdPartCouponType;
    }

    public String getThirdPartCouponCode() {
        return thirdPartCouponCode;
    }

    public void setThirdPartCouponCode(String thirdPartCouponCode) {
        this.thirdPartCouponCode = thirdPartCouponCode;
    }

    public int getEnableCustomCode() {
        return enableCustomCode;
    }

    public String getCustomCode() {
        return customCode;
    }

    public static class SimpleCodeInfo implements Serializable {
    }
}
