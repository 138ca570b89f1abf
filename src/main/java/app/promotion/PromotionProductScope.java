package app.promotion;

import java.util.ArrayList;
import java.util.List;

/**
 * The products a coupon's promotion applies to: the promotion itself (a PromotionComboGroup, a
 * PromotionProductDiscountGroup, ...) and the products, categories, tags and brands it includes.
 */
public class PromotionProductScope {
    private Object promotion;
    private boolean includeAll;
    private List<Long> includeProductUids = new ArrayList<Long>();
    private List<Long> includeCategoryUids = new ArrayList<Long>();
    private List<Long> includeTagUids = new ArrayList<Long>();
    private List<Long> includeBrandUids = new ArrayList<Long>();

    public Object getPromotion() {
        return promotion;
    }

    public void setPromotion(Object promotion) {
        this.promotion = promotion;
    }

    public boolean isIncludeAll() {
        return includeAll;
    }

    public void setIncludeAll(boolean includeAll) {
        this.includeAll = includeAll;
    }

    public List<Long> getIncludeProductUids() {
        return includeProductUids;
    }

    public List<Long> getIncludeCategoryUids() {
        return includeCategoryUids;
    }

    public List<Long> getIncludeTagUids() {
        return includeTagUids;
    }

    public List<Long> getIncludeBrandUids() {
        return includeBrandUids;
    }

    /** Adds each uid once, keeping the order they come in. */
    static void addAll(List<Long> target, List<Long> uids) {
        if (uids == null) {
            return;
        }
        for (Long uid : uids) {
            if (uid != null && !target.contains(uid)) {
                target.add(uid);
            }
        }
    }
}
