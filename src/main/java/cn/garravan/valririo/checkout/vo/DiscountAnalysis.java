/*
 * Collects one summary line per activity and rule: callers set or accumulate the fields, and the
 * amounts and coupon list start non-null so accumulation can begin without null checks.
 */
package cn.garravan.valririo.checkout.vo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * One line of the discount summary of a sale (ticket and receipt details): an activity, its rule and what it took off.
 */
public class DiscountAnalysis implements java.io.Serializable {
    /**
     * Null until set; ActivityType.fromType also yields null for an unknown code, so a stored null
     * can come from either.
     */
    private ActivityType activityType;
    private String activityName;
    /**
     * Both 0 until set, as primitives cannot be null.
     */
    private long ruleUid;
    private int ruleUserId;
    private int usedTimes;
    /**
     * Start at BigDecimal.ZERO, so add can be called at once; a setter given null brings back the
     * need for a null check.
     */
    private BigDecimal discountAmount = BigDecimal.ZERO;
    private BigDecimal credentialAmount = BigDecimal.ZERO;
    /**
     * Long, so null differs from 0 here, unlike the long ruleUid above.
     */
    private Long promotionCouponUid;
    /**
     * Starts as an empty list and the getter returns that same list, so callers can add codes
     * directly; setCouponCodes replaces it.
     */
    private List<String> couponCodes = new ArrayList<String>();

    public ActivityType getActivityType() {
        return activityType;
    }

    public void setActivityType(ActivityType activityType) {
        this.activityType = activityType;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public long getRuleUid() {
        return ruleUid;
    }

    public void setRuleUid(long ruleUid) {
        this.ruleUid = ruleUid;
    }

    public int getRuleUserId() {
        return ruleUserId;
    }

    public void setRuleUserId(int ruleUserId) {
        this.ruleUserId = ruleUserId;
    }

    public int getUsedTimes() {
        return usedTimes;
    }

    public void setUsedTimes(int usedTimes) {
        this.usedTimes = usedTimes;
    }

    public BigDecimal getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(BigDecimal discountAmount) {
        this.discountAmount = discountAmount;
    }

    public BigDecimal getCredentialAmount() {
        return credentialAmount;
    }

    public void setCredentialAmount(BigDecimal credentialAmount) {
        this.credentialAmount = credentialAmount;
    }

    public Long getPromotionCouponUid() {
        return promotionCouponUid;
    }

    public void setPromotionCouponUid(Long promotionCouponUid) {
        this.promotionCouponUid = promotionCouponUid;
    }

    public List<String> getCouponCodes() {
        return couponCodes;
    }

    public void setCouponCodes(List<String> couponCodes) {
        this.couponCodes = couponCodes;
    }
}
