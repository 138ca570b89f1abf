package cn.valririo.www.mo;

import java.io.Serializable;
import java.util.Objects;

/**
 * A scene-marketing rule a cart line matched. Equal when rule uid and rule owner are equal, so a line lists each rule once.
 */
public class MatchSceneMarketingRule implements Serializable {
    private long ruleUid;
    private long ruleUserId;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MatchSceneMarketingRule)) {
            return false;
        }
        MatchSceneMarketingRule that = (MatchSceneMarketingRule) o;
        return ruleUid == that.ruleUid && ruleUserId == that.ruleUserId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(ruleUid, ruleUserId);
    }

    public long getRuleUid() {
        return ruleUid;
    }

    public void setRuleUid(long ruleUid) {
        this.ruleUid = ruleUid;
    }

    public long getRuleUserId() {
        return ruleUserId;
    }

    public void setRuleUserId(long ruleUserId) {
        this.ruleUserId = ruleUserId;
    }
}
