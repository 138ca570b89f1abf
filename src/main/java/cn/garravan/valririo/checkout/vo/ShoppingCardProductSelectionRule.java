/*
 * Holds a selection rule as a flag plus a list of entries, with no matching logic of its own.
 */
package cn.garravan.valririo.checkout.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * Which products a shopping card may be spent on.
 */
public class ShoppingCardProductSelectionRule implements java.io.Serializable {
    private long uid;
    private boolean includeAll;
    /**
     * Starts as an empty ArrayList so callers can add entries without calling the setter; getItems
     * returns this same list, not a copy, and setItems(null) leaves it null.
     */
    private List<ShoppingCardProductSelectionRuleItem> items = new ArrayList<ShoppingCardProductSelectionRuleItem>();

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

    public List<ShoppingCardProductSelectionRuleItem> getItems() {
        return items;
    }

    public void setItems(List<ShoppingCardProductSelectionRuleItem> items) {
        this.items = items;
    }
}
