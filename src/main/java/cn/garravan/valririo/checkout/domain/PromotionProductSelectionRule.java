/*
 * A serializable bean that lists the uids a promotion includes or excludes by product, category,
 * tag and brand, plus two switches. It only stores these sets; the code that reads it decides
 * whether a given product matches and how includes and excludes weigh against each other.
 */
package cn.garravan.valririo.checkout.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * Which products a promotion applies to: all, or listed products, categories, tags and brands, minus the excepted ones.
 */
public class PromotionProductSelectionRule implements java.io.Serializable {
    private long uid;
    /**
     * Both booleans default to false, so a new rule includes nothing through these switches until
     * includeAll or includeTagGroup is set.
     */
    private boolean includeAll;
    private boolean includeTagGroup;
    /**
     * Every list starts as an empty ArrayList, so a rule built without setters has no null lists.
     * A setter can still store null, and each getter returns the live list, so a caller's changes
     * alter the rule.
     */
    private List<Long> includeProductUids = new ArrayList<Long>();
    /**
     * Include and except lists are independent: the same uid may sit in both, and any list may
     * hold duplicates.
     */
    private List<Long> exceptProductUids = new ArrayList<Long>();
    private List<Long> includeCategoryUids = new ArrayList<Long>();
    private List<Long> exceptCategoryUids = new ArrayList<Long>();
    /**
     * The tag uid lists are separate from includeTagGroup, and nothing here links the flag to
     * them.
     */
    private List<Long> includeTagUids = new ArrayList<Long>();
    private List<Long> exceptTagUids = new ArrayList<Long>();
    private List<Long> includeBrandUids = new ArrayList<Long>();
    private List<Long> exceptBrandUids = new ArrayList<Long>();

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public boolean isIncludeAll() {
        return includeAll;
    }

    public void setIncludeAll(boolean includeAll) {
        this.includeAll = includeAll;
    }

    public boolean isIncludeTagGroup() {
        return includeTagGroup;
    }

    public void setIncludeTagGroup(boolean includeTagGroup) {
        this.includeTagGroup = includeTagGroup;
    }

    public List<Long> getIncludeProductUids() {
        return includeProductUids;
    }

    public void setIncludeProductUids(List<Long> includeProductUids) {
        this.includeProductUids = includeProductUids;
    }

    public List<Long> getExceptProductUids() {
        return exceptProductUids;
    }

    public void setExceptProductUids(List<Long> exceptProductUids) {
        this.exceptProductUids = exceptProductUids;
    }

    public List<Long> getIncludeCategoryUids() {
        return includeCategoryUids;
    }

    public void setIncludeCategoryUids(List<Long> includeCategoryUids) {
        this.includeCategoryUids = includeCategoryUids;
    }

    public List<Long> getExceptCategoryUids() {
        return exceptCategoryUids;
    }

    public void setExceptCategoryUids(List<Long> exceptCategoryUids) {
        this.exceptCategoryUids = exceptCategoryUids;
    }

    public List<Long> getIncludeTagUids() {
        return includeTagUids;
    }

    public void setIncludeTagUids(List<Long> includeTagUids) {
        this.includeTagUids = includeTagUids;
    }

    public List<Long> getExceptTagUids() {
        return exceptTagUids;
    }

    public void setExceptTagUids(List<Long> exceptTagUids) {
        this.exceptTagUids = exceptTagUids;
    }

    public List<Long> getIncludeBrandUids() {
        return includeBrandUids;
    }

    public void setIncludeBrandUids(List<Long> includeBrandUids) {
        this.includeBrandUids = includeBrandUids;
    }

    public List<Long> getExceptBrandUids() {
        return exceptBrandUids;
    }

    public void setExceptBrandUids(List<Long> exceptBrandUids) {
        this.exceptBrandUids = exceptBrandUids;
    }
}
