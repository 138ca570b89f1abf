/*
 * Holds product selection criteria as a serializable bean: a flag for all products plus lists of
 * product, category and tag uids, with includeAll false until set.
 */
package app.promotion;

import java.util.ArrayList;
import java.util.List;

/**
 * Selection criteria collected from promotion discount lines: all products, or the listed products, categories and tags.
 */
public class ConfigManager implements java.io.Serializable {
    private boolean includeAll;
    /**
     * The lists start empty rather than null and getters return the live list, so callers can add
     * uids directly; a setter replaces the list, null included.
     */
    private List<Long> productUids = new ArrayList<Long>();
    private List<Long> categoryUids = new ArrayList<Long>();
    private List<Long> tagUids = new ArrayList<Long>();

    public boolean isIncludeAll() {
        return includeAll;
    }

    public void setIncludeAll(boolean includeAll) {
        this.includeAll = includeAll;
    }

    public List<Long> getProductUids() {
        return productUids;
    }

    public void setProductUids(List<Long> productUids) {
        this.productUids = productUids;
    }

    public List<Long> getCategoryUids() {
        return categoryUids;
    }

    public void setCategoryUids(List<Long> categoryUids) {
        this.categoryUids = categoryUids;
    }

    public List<Long> getTagUids() {
        return tagUids;
    }

    public void setTagUids(List<Long> tagUids) {
        this.tagUids = tagUids;
    }
}
