/*
 * A named, serializable group of promotion rule uids, stored as a list and nothing more.
 */
package cn.garravan.valririo.checkout.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * A stackable rule: the promotion rules that may be combined with each other.
 */
public class PromotionStackableRule implements java.io.Serializable {
    private long uid;
    private String name;
    /**
     * Starts empty, and the getter returns this live list; neither it nor the setter removes
     * duplicate or null uids.
     */
    private List<Long> promotionRuleUids = new ArrayList<Long>();

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Long> getPromotionRuleUids() {
        return promotionRuleUids;
    }

    public void setPromotionRuleUids(List<Long> promotionRuleUids) {
        this.promotionRuleUids = promotionRuleUids;
    }
}
