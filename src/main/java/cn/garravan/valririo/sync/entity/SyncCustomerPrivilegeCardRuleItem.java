/*
 * Holds one privilege-card rule item as plain fields: the card rule it belongs to (a user id and a
 * uid), a target rule with its name, an entity type and key, a discount, an availability window
 * with a price and a day count, and usage limits. Each setter stores its argument as given and
 * each getter returns the field. Nothing here checks that the discount fields agree with each
 * other. Boxed fields stay null until set, while primitive ones read as 0.
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Cloud-synced data holder with the fields the app reads and writes.
 */
public class SyncCustomerPrivilegeCardRuleItem extends Entity {
    /**
     * Boxed like promotionProductSelectionRuleUid, avaliableDays and usageLimitTimes, so it can
     * hold null; assigning its getter's result to an int while it is null throws
     * NullPointerException.
     */
    private Integer discountType;
    private BigDecimal discountPrice;
    private Long promotionProductSelectionRuleUid;
    private long id;
    /**
     * The card rule is named by this user id together with cardRuleUid; the target rule below uses
     * the same two-part form.
     */
    private int cardRuleUserId;
    private long cardRuleUid;
    private int targetRuleUserId;
    private long targetRuleUid;
    private String targetRuleName;
    private String entityType;
    private long entityKey;
    /**
     * type, enable and usageLimitType are plain ints that read as 0 until set; this class gives
     * their values no meaning.
     */
    private int type;
    private int enable;
    /**
     * The setters store the caller's Date reference, so changing that Date afterwards also moves
     * this window; nothing checks that the begin time is before the end time.
     */
    private Date avaliableBeginTime;
    private Date avaliableEndTime;
    /**
     * Kept apart from discountPrice; this class does not derive one from the other.
     */
    private BigDecimal avaliablePrice;
    private int usageLimitType;
    private Integer avaliableDays;
    private Integer usageLimitTimes;

    public SyncCustomerPrivilegeCardRuleItem() {
    }

    public Integer getDiscountType() {
        return discountType;
    }

    public void setDiscountType(Integer discountType) {
        this.discountType = discountType;
    }

    public BigDecimal getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(BigDecimal discountPrice) {
        this.discountPrice = discountPrice;
    }

    public Long getPromotionProductSelectionRuleUid() {
        return promotionProductSelectionRuleUid;
    }

    public void setPromotionProductSelectionRuleUid(Long promotionProductSelectionRuleUid) {
        this.promotionProductSelectionRuleUid = promotionProductSelectionRuleUid;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getCardRuleUserId() {
        return cardRuleUserId;
    }

    public void setCardRuleUserId(int cardRuleUserId) {
        this.cardRuleUserId = cardRuleUserId;
    }

    public long getCardRuleUid() {
        return cardRuleUid;
    }

    public void setCardRuleUid(long cardRuleUid) {
        this.cardRuleUid = cardRuleUid;
    }

    public int getTargetRuleUserId() {
        return targetRuleUserId;
    }

    public void setTargetRuleUserId(int targetRuleUserId) {
        this.targetRuleUserId = targetRuleUserId;
    }

    public long getTargetRuleUid() {
        return targetRuleUid;
    }

    public void setTargetRuleUid(long targetRuleUid) {
        this.targetRuleUid = targetRuleUid;
    }

    public String getTargetRuleName() {
        return targetRuleName;
    }

    public void setTargetRuleName(String targetRuleName) {
        this.targetRuleName = targetRuleName;
    }

    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    public long getEntityKey() {
        return entityKey;
    }

    public void setEntityKey(long entityKey) {
        this.entityKey = entityKey;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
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

    public BigDecimal getAvaliablePrice() {
        return avaliablePrice;
    }

    public void setAvaliablePrice(BigDecimal avaliablePrice) {
        this.avaliablePrice = avaliablePrice;
    }

    public int getUsageLimitType() {
        return usageLimitType;
    }

    public void setUsageLimitType(int usageLimitType) {
        this.usageLimitType = usageLimitType;
    }

    public Integer getAvaliableDays() {
        return avaliableDays;
    }

    public void setAvaliableDays(Integer avaliableDays) {
        this.avaliableDays = avaliableDays;
    }

    public Integer getUsageLimitTimes() {
        return usageLimitTimes;
    }

    public void setUsageLimitTimes(Integer usageLimitTimes) {
        this.usageLimitTimes = usageLimitTimes;
    }
}
