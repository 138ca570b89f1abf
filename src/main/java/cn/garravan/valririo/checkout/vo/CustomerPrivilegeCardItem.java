/*
 * Holds one card item's rule link, discount and usage counters as plain fields with no logic;
 * several fields share names with CustomerPrivilegeCard but use other types, which matters when
 * values are copied between the two.
 */
package cn.garravan.valririo.checkout.vo;

import java.math.BigDecimal;

/**
 * One discount item of a privilege card: the target rule, its discount and its limits.
 */
public class CustomerPrivilegeCardItem implements java.io.Serializable {
    /**
     * Two separate long identifiers, both 0 until set; nothing here ties either one to the other.
     */
    private long id;
    private long uid;
    private long cardUid;
    private long targetRuleUid;
    /**
     * type is an int that reads 0 when unset, whereas discountType below is an Integer that can be
     * null.
     */
    private int type;
    /**
     * Times are unparsed Strings, as on the card.
     */
    private String avaliableStartTime;
    private String avaliableEndTime;
    /**
     * An int here, so it has no null state, while the card's avaliableTimes is an Integer; passing
     * a null card value to this setter throws on unboxing.
     */
    private int avaliableTimes;
    private Integer discountType;
    private BigDecimal discountPrice;
    /**
     * Long, so it may be null, which differs from 0.
     */
    private Long promotionProductSelectionRuleUid;
    /**
     * A BigDecimal here, while the card's usageLimitTimes is an int; comparing it with
     * alreadyUseTimes needs a conversion such as new BigDecimal(int).
     */
    private BigDecimal usageLimitTimes;
    /**
     * Integer and nullable here, but a plain int on the card.
     */
    private Integer usageLimitType;
    /**
     * Counters default to 0 and are not raised by any method of this class; callers update them
     * through the setters.
     */
    private int alreadyUseTimes;
    private int alreadyUseTicketNum;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getCardUid() {
        return cardUid;
    }

    public void setCardUid(long cardUid) {
        this.cardUid = cardUid;
    }

    public long getTargetRuleUid() {
        return targetRuleUid;
    }

    public void setTargetRuleUid(long targetRuleUid) {
        this.targetRuleUid = targetRuleUid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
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

    public int getAvaliableTimes() {
        return avaliableTimes;
    }

    public void setAvaliableTimes(int avaliableTimes) {
        this.avaliableTimes = avaliableTimes;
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

    public BigDecimal getUsageLimitTimes() {
        return usageLimitTimes;
    }

    public void setUsageLimitTimes(BigDecimal usageLimitTimes) {
        this.usageLimitTimes = usageLimitTimes;
    }

    public Integer getUsageLimitType() {
        return usageLimitType;
    }

    public void setUsageLimitType(Integer usageLimitType) {
        this.usageLimitType = usageLimitType;
    }

    public int getAlreadyUseTimes() {
        return alreadyUseTimes;
    }

    public void setAlreadyUseTimes(int alreadyUseTimes) {
        this.alreadyUseTimes = alreadyUseTimes;
    }

    public int getAlreadyUseTicketNum() {
        return alreadyUseTicketNum;
    }

    public void setAlreadyUseTicketNum(int alreadyUseTicketNum) {
        this.alreadyUseTicketNum = alreadyUseTicketNum;
    }
}
