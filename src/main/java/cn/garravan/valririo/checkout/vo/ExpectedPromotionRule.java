/*
 * Tallies, per promotion rule uid, how many matches are still expected. addExpectMatch adds a
 * signed amount and deletes the entry once its total is zero or less, so after those calls only
 * positive counts remain and isExpected is just a key check. The other readers return 0 or an
 * empty list for unknown uids.
 */
package cn.garravan.valririo.checkout.vo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExpectedPromotionRule {
    private Map<Long, Integer> matches = new HashMap<Long, Integer>();

    public void addExpectMatch(long promotionRuleUid, int alreadyMatchTimes) {
        if(!this.matches.containsKey(promotionRuleUid)) {
            this.matches.put(promotionRuleUid, 0);
        }

        // Example: a count of 2 plus -3 gives -1 and is removed below, so a later +1 starts again
        // from 0.
        this.matches.put(promotionRuleUid, this.matches.get(promotionRuleUid) + alreadyMatchTimes);

        if(this.matches.get(promotionRuleUid) <= 0) {
            this.matches.remove(promotionRuleUid);
        }
    }

    public boolean isExpected(long promotionRuleUid) {
        return this.matches.containsKey(promotionRuleUid);
    }

    public int getMatchCount(long promotionRuleUid) {
        if(!this.matches.containsKey(promotionRuleUid)) {
            return 0;
        } else {
            return this.matches.get(promotionRuleUid);
        }
    }

    public List<Long> getExpectedPromotionRuleUids() {
        return new ArrayList<Long>(this.matches.keySet());
    }

    public void clear() {
        this.matches.clear();
    }

    public Map<Long, Integer> getMatches() {
        return matches;
    }

    public void setMatches(Map<Long, Integer> matches) {
        this.matches = matches;
    }
}
