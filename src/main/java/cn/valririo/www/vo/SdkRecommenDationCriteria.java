package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkRecommenDationCriteria implements Serializable {
    private int includeType;
    private long entityKey;
    private long ruleUid;
    private String entityType;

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
