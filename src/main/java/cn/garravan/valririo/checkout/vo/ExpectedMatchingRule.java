package cn.garravan.valririo.checkout.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The promotion matches a sale expects to keep (e.g. a hung order's combos), as matched-rule
 * items. The calculation prefers these rules while their items are still in the basket.
 */
public class ExpectedMatchingRule implements Serializable {
    private List<ExpectedMatchedRuleItem> items = new ArrayList<ExpectedMatchedRuleItem>();

    public ExpectedMatchingRule() {
    }

    public void addExpectMatch(ExpectedMatchedRuleItem item) {
        items.add(item);
    }

    /** Drops every expected match of the rule. */
    public void removeExpectMatch(long promotionRuleUid) {
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).getPromotionRuleUid() == promotionRuleUid) {
                items.remove(i);
            }
        }
    }

    public boolean isExpected(long promotionRuleUid) {
        for (ExpectedMatchedRuleItem item : items) {
            if (item.getPromotionRuleUid() == promotionRuleUid) {
                return true;
            }
        }
        return false;
    }

    public void clear() {
        items.clear();
    }

    public List<ExpectedMatchedRuleItem> getItems() {
        return items;
    }

    public void setItems(List<ExpectedMatchedRuleItem> items) {
        this.items = items;
    }
}
