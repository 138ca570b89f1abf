/*
 * Holds one promotion rule's uid and name with its used and remaining counts. It only stores
 * values and never derives one count from the other.
 */
package cn.valririo.www.mo;

import java.io.Serializable;

/**
 * How often a member has used a promotion rule and may still use it.
 */
public class UsePromotionRuleDiscountTime implements Serializable {
    /**
     * A primitive long, so it is 0 when unset.
     */
    private long promotionRuleUid;
    private String promotionRuleName;
    /**
     * Boxed, so either count may be null when unset; callers that read them into an int must
     * handle null first.
     */
    private Integer usedTimes;
    private Integer remainingTimes;

    public long getPromotionRuleUid() {
        return promotionRuleUid;
    }

    public void setPromotionRuleUid(long promotionRuleUid) {
        this.promotionRuleUid = promotionRuleUid;
    }

    public String getPromotionRuleName() {
        return promotionRuleName;
    }

    public void setPromotionRuleName(String promotionRuleName) {
        this.promotionRuleName = promotionRuleName;
    }

    public Integer getUsedTimes() {
        return usedTimes;
    }

    public void setUsedTimes(Integer usedTimes) {
        this.usedTimes = usedTimes;
    }

    public Integer getRemainingTimes() {
        return remainingTimes;
    }

    public void setRemainingTimes(Integer remainingTimes) {
        this.remainingTimes = remainingTimes;
    }
}
