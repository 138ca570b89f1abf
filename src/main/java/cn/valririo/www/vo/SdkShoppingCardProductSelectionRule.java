/*
 * A product selection rule identified by uid, with an includeAll flag and a list of
 * SelectionRuleItem entries. Each entry names an entity by entityType and entityKey, carries an
 * includeType and refers back to its rule through productSelectionRuleUid. getItems returns the
 * stored list itself, which is null if never filled.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.List;

public class SdkShoppingCardProductSelectionRule implements Serializable {
    private long uid;
    private boolean includeAll;
    private List<SelectionRuleItem> items;

    public long getUid() {
        return uid;
    }

    public boolean isIncludeAll() {
        return includeAll;
    }

    public List<SelectionRuleItem> getItems() {
        return items;
    }

    /**
     * Static and serializable, so the entries are written along with the rule's list.
     */
    public static class SelectionRuleItem implements Serializable {
        private long uid;
        private String includeType;
        private String entityType;
        private long entityKey;
        private long productSelectionRuleUid;

        public long getUid() {
            return uid;
        }

        public String getIncludeType() {
            return includeType;
        }

        public String getEntityType() {
            return entityType;
        }

        public long getEntityKey() {
            return entityKey;
        }

        public long getProductSelectionRuleUid() {
            return productSelectionRuleUid;
        }
    }
}
