/*
 * Plain mutable holder that ExpectedMatchingRule filters and removes by getPromotionRuleUid.
 */
package cn.garravan.valririo.checkout.vo;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * One expected match of a promotion rule: the lines bound to it and the quantity each gives.
 */
public class ExpectedMatchedRuleItem implements java.io.Serializable {
    private long promotionRuleUid;
    private int matchCount;
    /**
     * LinkedHashMap keeps bind items in insertion order; keys compare by product and batch uid
     * only, so putting an item with the same pair but another expectPrice replaces the value and
     * keeps the first key.
     */
    private Map<ExpectedMatchingBindItem, java.math.BigDecimal> bindItemDict = new java.util.LinkedHashMap<ExpectedMatchingBindItem, java.math.BigDecimal>();

    public long getPromotionRuleUid() {
        return promotionRuleUid;
    }

    public void setPromotionRuleUid(long promotionRuleUid) {
        this.promotionRuleUid = promotionRuleUid;
    }

    public int getMatchCount() {
        return matchCount;
    }

    public void setMatchCount(int matchCount) {
        this.matchCount = matchCount;
    }

    public Map<ExpectedMatchingBindItem, java.math.BigDecimal> getBindItemDict() {
        return bindItemDict;
    }

    public void setBindItemDict(Map<ExpectedMatchingBindItem, java.math.BigDecimal> bindItemDict) {
        this.bindItemDict = bindItemDict;
    }
}
