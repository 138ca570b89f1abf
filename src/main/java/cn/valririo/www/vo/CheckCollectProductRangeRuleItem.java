package cn.valririo.www.vo;

import java.io.Serializable;

/** One product range rule of a shelf-stocktaking scheme: which kind of entity (entityType) and which one (entityKey). */
public class CheckCollectProductRangeRuleItem implements Serializable {
    private String entityType;
    private long entityKey;

    public String getEntityType() {
        return entityType;
    }

    public long getEntityKey() {
        return entityKey;
    }
}
