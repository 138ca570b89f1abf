/*
 * Holds one privilege card rule as plain mutable state: names and text, sale and validity dates,
 * prices, and a set of int flags, counts and limits, each with a getter and setter and no
 * validation. No field is checked against another, so any consistency between them is left to
 * callers. When nothing is registered for it, SyncConfigurationContainer stores it in table
 * "customerprivilegecardrule" with one column per field name, so renaming a field, the "avaliable"
 * ones included, changes the column it maps to.
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Cloud-synced data holder with the fields the app reads and writes.
 */
public class SyncCustomerPrivilegeCardRule extends Entity {
    /**
     * uid and id are two separate long fields; each gets its own column under the default mapping
     * and neither is derived from the other here.
     */
    private long uid;
    /**
     * An int, while both keys of this class are long.
     */
    private int userId;
    private String name;
    /**
     * This count and the other int counts and limits below are primitive, so an unset value reads
     * as 0 and cannot be told apart from an explicit 0.
     */
    private int avaliableDays;
    /**
     * The sale and validity bounds are java.util.Date; the getters return the stored instance, so
     * changing a returned Date changes this rule, and nothing checks that a begin comes before its
     * end.
     */
    private Date sellStartTime;
    private Date sellEndTime;
    private Date avaliableBeginTime;
    private Date avaliableEndTime;
    /**
     * sellPrice, firstSpecialOffer and maxDiscountAmount have no default, so they are null until
     * set and any arithmetic on them must allow for that.
     */
    private BigDecimal sellPrice;
    /**
     * Stored as an int rather than a boolean; which values count as enabled is not defined in this
     * class.
     */
    private int enable;
    private String description;
    private int sellPersonLimit;
    private int maxQuantity;
    private int soldQuantity;
    private int avaliableType;
    private int avaliableAfterDays;
    /**
     * A plain String; no list format is parsed or checked here.
     */
    private String paymethods;
    private Date sysUpdateTime;
    private String coverImg;
    /**
     * Kept as a raw String and not parsed or validated here, so a malformed expression is stored
     * as given.
     */
    private String cronExpression;
    private String excludeDateTime;
    /**
     * superimpose and activeAtBuyTime are int flags like enable; the meaning of each value is not
     * set in this class.
     */
    private int superimpose;
    private int activeAtBuyTime;
    private BigDecimal firstSpecialOffer;
    private int buyLimitTobeActivateNum;
    private int buyLimitCardAvailableDays;
    private int buyLimitAvailableNum;
    private int usageLimitType;
    private int usageLimitTimes;
    private int usageLimitTicketsNum;
    private BigDecimal maxDiscountAmount;
    /**
     * A second long key beside uid; the default mapping stores it in column id.
     */
    private long id;
    private int valueAddTimeType;
    /**
     * A String, not a number, even though valueAddTimeType is an int; any parsing is left to
     * readers.
     */
    private String valueAddTimeDays;

    public SyncCustomerPrivilegeCardRule() {
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getAvaliableDays() {
        return avaliableDays;
    }

    public void setAvaliableDays(int avaliableDays) {
        this.avaliableDays = avaliableDays;
    }

    public Date getSellStartTime() {
        return sellStartTime;
    }

    public void setSellStartTime(Date sellStartTime) {
        this.sellStartTime = sellStartTime;
    }

    public Date getSellEndTime() {
        return sellEndTime;
    }

    public void setSellEndTime(Date sellEndTime) {
        this.sellEndTime = sellEndTime;
    }

    public Date getAvaliableBeginTime() {
        return avaliableBeginTime;
    }

    public void setAvaliableBeginTime(Date avaliableBeginTime) {
        this.avaliableBeginTime = avaliableBeginTime;
    }

    public Date getAvaliableEndTime() {
        return avaliableEndTime;
    }

    public void setAvaliableEndTime(Date avaliableEndTime) {
        this.avaliableEndTime = avaliableEndTime;
    }

    public BigDecimal getSellPrice() {
        return sellPrice;
    }

    public void setSellPrice(BigDecimal sellPrice) {
        this.sellPrice = sellPrice;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getSellPersonLimit() {
        return sellPersonLimit;
    }

    public void setSellPersonLimit(int sellPersonLimit) {
        this.sellPersonLimit = sellPersonLimit;
    }

    public int getMaxQuantity() {
        return maxQuantity;
    }

    public void setMaxQuantity(int maxQuantity) {
        this.maxQuantity = maxQuantity;
    }

    public int getSoldQuantity() {
        return soldQuantity;
    }

    public void setSoldQuantity(int soldQuantity) {
        this.soldQuantity = soldQuantity;
    }

    public int getAvaliableType() {
        return avaliableType;
    }

    public void setAvaliableType(int avaliableType) {
        this.avaliableType = avaliableType;
    }

    public int getAvaliableAfterDays() {
        return avaliableAfterDays;
    }

    public void setAvaliableAfterDays(int avaliableAfterDays) {
        this.avaliableAfterDays = avaliableAfterDays;
    }

    public String getPaymethods() {
        return paymethods;
    }

    public void setPaymethods(String paymethods) {
        this.paymethods = paymethods;
    }

    public Date getSysUpdateTime() {
        return sysUpdateTime;
    }

    /**
     * Stores the given Date reference, so a caller that keeps and later changes it changes this
     * rule too.
     */
    public void setSysUpdateTime(Date sysUpdateTime) {
        this.sysUpdateTime = sysUpdateTime;
    }

    public String getCoverImg() {
        return coverImg;
    }

    public void setCoverImg(String coverImg) {
        this.coverImg = coverImg;
    }

    public String getCronExpression() {
        return cronExpression;
    }

    public void setCronExpression(String cronExpression) {
        this.cronExpression = cronExpression;
    }

    public String getExcludeDateTime() {
        return excludeDateTime;
    }

    public void setExcludeDateTime(String excludeDateTime) {
        this.excludeDateTime = excludeDateTime;
    }

    public int getSuperimpose() {
        return superimpose;
    }

    public void setSuperimpose(int superimpose) {
        this.superimpose = superimpose;
    }

    public int getActiveAtBuyTime() {
        return activeAtBuyTime;
    }

    public void setActiveAtBuyTime(int activeAtBuyTime) {
        this.activeAtBuyTime = activeAtBuyTime;
    }

    public BigDecimal getFirstSpecialOffer() {
        return firstSpecialOffer;
    }

    public void setFirstSpecialOffer(BigDecimal firstSpecialOffer) {
        this.firstSpecialOffer = firstSpecialOffer;
    }

    public int getBuyLimitTobeActivateNum() {
        return buyLimitTobeActivateNum;
    }

    public void setBuyLimitTobeActivateNum(int buyLimitTobeActivateNum) {
        this.buyLimitTobeActivateNum = buyLimitTobeActivateNum;
    }

    public int getBuyLimitCardAvailableDays() {
        return buyLimitCardAvailableDays;
    }

    public void setBuyLimitCardAvailableDays(int buyLimitCardAvailableDays) {
        this.buyLimitCardAvailableDays = buyLimitCardAvailableDays;
    }

    public int getBuyLimitAvailableNum() {
        return buyLimitAvailableNum;
    }

    public void setBuyLimitAvailableNum(int buyLimitAvailableNum) {
        this.buyLimitAvailableNum = buyLimitAvailableNum;
    }

    public int getUsageLimitType() {
        return usageLimitType;
    }

    public void setUsageLimitType(int usageLimitType) {
        this.usageLimitType = usageLimitType;
    }

    public int getUsageLimitTimes() {
        return usageLimitTimes;
    }

    public void setUsageLimitTimes(int usageLimitTimes) {
        this.usageLimitTimes = usageLimitTimes;
    }

    public int getUsageLimitTicketsNum() {
        return usageLimitTicketsNum;
    }

    public void setUsageLimitTicketsNum(int usageLimitTicketsNum) {
        this.usageLimitTicketsNum = usageLimitTicketsNum;
    }

    public BigDecimal getMaxDiscountAmount() {
        return maxDiscountAmount;
    }

    public void setMaxDiscountAmount(BigDecimal maxDiscountAmount) {
        this.maxDiscountAmount = maxDiscountAmount;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getValueAddTimeType() {
        return valueAddTimeType;
    }

    public void setValueAddTimeType(int valueAddTimeType) {
        this.valueAddTimeType = valueAddTimeType;
    }

    public String getValueAddTimeDays() {
        return valueAddTimeDays;
    }

    public void setValueAddTimeDays(String valueAddTimeDays) {
        // Stores the value as given, with no trimming or checks.
        this.valueAddTimeDays = valueAddTimeDays;
    }
}
