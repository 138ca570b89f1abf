/*
 * Carries one sync change as an entity name, a table name, a list of assignment expressions and a
 * row condition.
 */
package cn.garravan.valririo.sync;

import cn.garravan.valririo.sync.query.Condition;
import cn.garravan.valririo.sync.query.Expression;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One change of a sync notification: the entity and table it touches, the fields it assigns and
 * the condition choosing the rows.
 */
public class SyncDefinitionItem implements Serializable {
    private String entityName;
    private String tableName;
    /**
     * Starts as an empty ArrayList, so a change with no assignments gives an empty list rather
     * than null; the getter returns this same list for callers to fill.
     */
    private List<Expression> assignExpressions = new ArrayList<Expression>();
    /**
     * Null until setCondition is called, so readers must allow for an item with no condition.
     */
    private Condition condition;

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public List<Expression> getAssignExpressions() {
        return assignExpressions;
    }

    public void setAssignExpressions(List<Expression> assignExpressions) {
        this.assignExpressions = assignExpressions;
    }

    public Condition getCondition() {
        return condition;
    }

    public void setCondition(Condition condition) {
        this.condition = condition;
    }
}
