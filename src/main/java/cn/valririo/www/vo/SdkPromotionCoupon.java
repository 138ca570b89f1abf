/*
 * Serializable description of a promotion coupon. It holds the uid, name, codes, income value and
 * type, start and end dates, available begin and end times, custom-code settings, third-party
 * coupon data and usage counts. An optional SimpleCodeInfo carries a source type and the uid of
 * the creating customer. Most values can only be read; the third-party source type, code and
 * amounts, the income type, the code and the SimpleCodeInfo can also be set. Dates and times are
 * kept as strings.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkPromotionCoupon implements Serializable {
    private BigDecimal couponIncomeValue;
    private long uid;
    private String startDate;
    private String endDate;
    private String couponIncomeCustomPaymethod;
    private int thirdPartCouponSourceType;
    private SimpleCodeInfo simpleCodeInfo;
    private String name;
    /**
     * Boxed, so it may be null, unlike the int fields, which default to 0. Callers must check for
     * null before unboxing it.
     */
    private Integer couponIncomeType;
    private String code;
    private String promotionCouponCode;
    private int thirdPartCouponType;
    private String thirdPartCouponCode;
    private BigDecimal thirdPartCouponPayAmount;
    private BigDecimal thirdPartCouponPlatformAmount;
    private int enableCustomCode;
    private String customCode;
    /**
     * Java serialization matches fields by name, so renaming these fields would leave them
     * unfilled when reading bytes written under the old names.
     */
    private String avaliableBeginTime;
    private String avaliableEndTime;
    private String description;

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

    public String getCouponIncomeCustomPaymethod() {
        return couponIncomeCustomPaymethod;
    }

    public int getThirdPartCouponSourceType() {
        return thirdPartCouponSourceType;
    }

    public void setThirdPartCouponSourceType(int thirdPartCouponSourceType) {
        this.thirdPartCouponSourceType = thirdPartCouponSourceType;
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

    public int getEnableCustomCode() {
        return enableCustomCode;
    }

    public String getCustomCode() {
        return customCode;
    }

    public String getAvaliableBeginTime() {
        return avaliableBeginTime;
    }

    public String getAvaliableEndTime() {
        return avaliableEndTime;
    }

    /**
     * Both counts are boxed and may be null, so check them before unboxing. Example: with a limit
     * of 3 and 2 codes used, the used count is still below the limit.
     */
    private Integer usageLimitTimes;
    private Integer customerAlreadyUsedCodeCount;

    /** How many codes of this coupon one customer may use (null or 0: no limit). */
    public Integer getUsageLimitTimes() {
        return usageLimitTimes;
    }

    /** How many codes of this coupon the sale's customer has already used. */
    public Integer getCustomerAlreadyUsedCodeCount() {
        return customerAlreadyUsedCodeCount;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Static and serializable, so it is written along with the coupon whenever simpleCodeInfo is
     * set. Both of its boxed values may be null.
     */
    public static class SimpleCodeInfo implements Serializable {
        private Integer sourceType;
        private Long createdByCustomerUid;

        public Integer getSourceType() {
            return sourceType;
        }

        public Long getCreatedByCustomerUid() {
            return createdByCustomerUid;
        }
    }
}
