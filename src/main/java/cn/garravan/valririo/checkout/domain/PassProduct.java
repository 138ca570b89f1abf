/*
 * A serializable, cloneable bean that describes a pass card both as a product on sale and, through
 * its extra fields, as one customer's copy with uses left, prices paid and validity. It holds
 * values only: nothing here decrements times, checks dates or derives one price from another.
 * clone gives a field-by-field copy, so a caller can adjust a card for one calculation and leave
 * the original as it was.
 */
package cn.garravan.valririo.checkout.domain;

import java.math.BigDecimal;

/**
 * A pass (count) card product; as a customer's card it also carries the customer pass product uid, the times left and the validity.
 */
public class PassProduct implements java.io.Serializable, Cloneable {
    private long uid;
    private long userId;
    private long productUid;
    private String productName;
    private String description;
    private BigDecimal price;
    private int times;
    /**
     * An object built without calling setEnable keeps enable at 1, not at the int default of 0.
     */
    private int enable = 1;
    /**
     * promotionRuleUid, timeLimitable and usageLimitType are boxed, so null means no value, while
     * the primitive fields below read 0 when unset.
     */
    private Long promotionRuleUid;
    private Integer timeLimitable;
    private Integer usageLimitType;
    private BigDecimal usageLimitTimes;
    private BigDecimal pointExchangeAmount;
    /**
     * The customer-card fields are primitives, so on an object that only describes the product
     * they stay 0 and cannot be told apart from a real 0.
     */
    private long customerPassProductUid;
    private int availableTimes;
    private int buyAvailableTimes;
    private BigDecimal buyPrice;
    private BigDecimal actualPrice;
    /**
     * expireDate and validStartTime are kept as the strings given, with no parsing or format check
     * here.
     */
    private String expireDate;
    private String validStartTime;
    private String payMethod;
    /**
     * actualTotalTimes and actualTotalPrice are stored on their own: no setter updates one from
     * the other or from times and price.
     */
    private int actualTotalTimes;
    private BigDecimal actualTotalPrice;

    /**
     * Overrides the protected Object.clone as a public method that returns PassProduct. Every
     * field is a primitive, a boxed number, a BigDecimal or a String, and all of these are
     * immutable, so the shallow copy that Object.clone makes shares no state that can change, and
     * setting a field on the copy never alters the original.
     */
    public PassProduct clone() {
        try {
            return (PassProduct) super.clone();
        } catch (CloneNotSupportedException e) {
            // This cannot happen because the class implements Cloneable, and wrapping it in an
            // unchecked exception lets clone declare no throws clause.
            throw new IllegalStateException(e);
        }
    }
    
    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public int getTimes() {
        return times;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public Long getPromotionRuleUid() {
        return promotionRuleUid;
    }

    public void setPromotionRuleUid(Long promotionRuleUid) {
        this.promotionRuleUid = promotionRuleUid;
    }

    public Integer getTimeLimitable() {
        return timeLimitable;
    }

    public void setTimeLimitable(Integer timeLimitable) {
        this.timeLimitable = timeLimitable;
    }

    public Integer getUsageLimitType() {
        return usageLimitType;
    }

    public void setUsageLimitType(Integer usageLimitType) {
        this.usageLimitType = usageLimitType;
    }

    public BigDecimal getUsageLimitTimes() {
        return usageLimitTimes;
    }

    public void setUsageLimitTimes(BigDecimal usageLimitTimes) {
        this.usageLimitTimes = usageLimitTimes;
    }

    public BigDecimal getPointExchangeAmount() {
        return pointExchangeAmount;
    }

    public void setPointExchangeAmount(BigDecimal pointExchangeAmount) {
        this.pointExchangeAmount = pointExchangeAmount;
    }

    public long getCustomerPassProductUid() {
        return customerPassProductUid;
    }

    public void setCustomerPassProductUid(long customerPassProductUid) {
        this.customerPassProductUid = customerPassProductUid;
    }

    public int getAvailableTimes() {
        return availableTimes;
    }

    public void setAvailableTimes(int availableTimes) {
        this.availableTimes = availableTimes;
    }

    public int getBuyAvailableTimes() {
        return buyAvailableTimes;
    }

    public void setBuyAvailableTimes(int buyAvailableTimes) {
        this.buyAvailableTimes = buyAvailableTimes;
    }

    public BigDecimal getBuyPrice() {
        return buyPrice;
    }

    public void setBuyPrice(BigDecimal buyPrice) {
        this.buyPrice = buyPrice;
    }

    public BigDecimal getActualPrice() {
        return actualPrice;
    }

    public void setActualPrice(BigDecimal actualPrice) {
        this.actualPrice = actualPrice;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public String getValidStartTime() {
        return validStartTime;
    }

    public void setValidStartTime(String validStartTime) {
        this.validStartTime = validStartTime;
    }

    public String getPayMethod() {
        return payMethod;
    }

    public void setPayMethod(String payMethod) {
        this.payMethod = payMethod;
    }

    public int getActualTotalTimes() {
        return actualTotalTimes;
    }

    public void setActualTotalTimes(int actualTotalTimes) {
        this.actualTotalTimes = actualTotalTimes;
    }

    public BigDecimal getActualTotalPrice() {
        return actualTotalPrice;
    }

    public void setActualTotalPrice(BigDecimal actualTotalPrice) {
        this.actualTotalPrice = actualTotalPrice;
    }
}
