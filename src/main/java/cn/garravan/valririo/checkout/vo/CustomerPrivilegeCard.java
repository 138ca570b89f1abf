/*
 * Carries a privilege card's validity window, prices, usage limits and discount items as plain
 * fields; no method here checks or derives anything, so nothing in this class enforces the limits.
 */
package cn.garravan.valririo.checkout.vo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * A customer's privilege card as the engine reads it: validity, usage limits and the discount items.
 */
public class CustomerPrivilegeCard implements java.io.Serializable {
    private long uid;
    private long cardRuleUid;
    /**
     * Start and end times are kept as Strings and never parsed here; their format is whatever the
     * caller stored.
     */
    private String avaliableStartTime;
    private String avaliableEndTime;
    /**
     * Both prices are nullable BigDecimals with no default, unlike BasketItem's sellPrice, which
     * starts at zero.
     */
    private BigDecimal originalPrice;
    private BigDecimal buyPrice;
    /**
     * Integer, so null is possible and distinct from 0; the limit type, times and tickets below
     * are plain ints that read 0 when never set.
     */
    private Integer avaliableTimes;
    private int usageLimitType;
    private int usageLimitTimes;
    private int usageLimitTickets;
    /**
     * Integer, unlike the int of the same name on CustomerPrivilegeCardItem, so unboxing a null
     * here throws NullPointerException.
     */
    private Integer alreadyUseTicketNum;
    /**
     * Null when not set; a reader comparing a discount with it must treat null separately.
     */
    private BigDecimal maxDiscountAmount;
    /**
     * No default list: getItems returns null until setItems is called, and otherwise returns the
     * stored list itself, so adding to it changes the card.
     */
    private List<CustomerPrivilegeCardItem> items;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getCardRuleUid() {
        return cardRuleUid;
    }

    public void setCardRuleUid(long cardRuleUid) {
        this.cardRuleUid = cardRuleUid;
    }

    public String getAvaliableStartTime() {
        return avaliableStartTime;
    }

    public void setAvaliableStartTime(String avaliableStartTime) {
        this.avaliableStartTime = avaliableStartTime;
    }

    public String getAvaliableEndTime() {
        return avaliableEndTime;
    }

    public void setAvaliableEndTime(String avaliableEndTime) {
        this.avaliableEndTime = avaliableEndTime;
    }

    public BigDecimal getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(BigDecimal originalPrice) {
        this.originalPrice = originalPrice;
    }

    public BigDecimal getBuyPrice() {
        return buyPrice;
    }

    public void setBuyPrice(BigDecimal buyPrice) {
        this.buyPrice = buyPrice;
    }

    public Integer getAvaliableTimes() {
        return avaliableTimes;
    }

    public void setAvaliableTimes(Integer avaliableTimes) {
        this.avaliableTimes = avaliableTimes;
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

    public int getUsageLimitTickets() {
        return usageLimitTickets;
    }

    public void setUsageLimitTickets(int usageLimitTickets) {
        this.usageLimitTickets = usageLimitTickets;
    }

    public Integer getAlreadyUseTicketNum() {
        return alreadyUseTicketNum;
    }

    public void setAlreadyUseTicketNum(Integer alreadyUseTicketNum) {
        this.alreadyUseTicketNum = alreadyUseTicketNum;
    }

    public BigDecimal getMaxDiscountAmount() {
        return maxDiscountAmount;
    }

    public void setMaxDiscountAmount(BigDecimal maxDiscountAmount) {
        this.maxDiscountAmount = maxDiscountAmount;
    }

    public List<CustomerPrivilegeCardItem> getItems() {
        return items;
    }

    public void setItems(List<CustomerPrivilegeCardItem> items) {
        this.items = items;
    }
}
