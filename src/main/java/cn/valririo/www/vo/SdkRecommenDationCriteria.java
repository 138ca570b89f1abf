/*
 * One criterion of a recommendation rule, linked to the rule by ruleUid. It names an entity by
 * entityType and entityKey and carries an includeType; uid and userId are set only through the
 * full constructor and have no getters.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkRecommenDationCriteria implements Serializable {
    private int includeType;
    private long entityKey;
    private long ruleUid;
    private String entityType;
    private long uid;
    private int userId;

    public SdkRecommenDationCriteria() {
    }

    /**
     * The parameters run in a different order from the field declarations, so callers must follow
     * this parameter list.
     */
    public SdkRecommenDationCriteria(long uid, int userId, long ruleUid, String entityType, long entityKey, int includeType) {
        this.uid = uid;
        this.userId = userId;
        this.ruleUid = ruleUid;
        this.entityType = entityType;
        this.entityKey = entityKey;
        this.includeType = includeType;
    }

    public int getIncludeType() {
        return includeType;
    }

    public long getEntityKey() {
        return entityKey;
    }

    public long getRuleUid() {
        return ruleUid;
    }

    public String getEntityType() {
        return entityType;
    }
}
