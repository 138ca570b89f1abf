/*
 * Ties an entity class, named as a string, to a table name and a FieldMapping of columns to
 * fields, with an optional Condition and a list of assignment Expressions. Nothing is validated
 * when these are set. FieldMapping, Condition and Expression are all Serializable, so a Mapping
 * can be serialized with them.
 */
package cn.garravan.valririo.sync.mapping;

import cn.garravan.valririo.sync.query.Condition;
import cn.garravan.valririo.sync.query.Expression;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * How a sync entity class is stored: its table, its column/field mapping, and optionally a
 * condition and fixed assignments that apply to every row.
 */
public class Mapping implements Serializable {
    /**
     * Kept as a String, so nothing here checks that the named class exists.
     */
    private String entityClassName;
    private String tableName;
    private FieldMapping fieldMapping;
    /**
     * Null unless set; when present, Condition.toWhere joins its comparisons with AND.
     */
    private Condition tableCondition;
    /**
     * Starts as an empty list, and the getter returns this same list, so callers can add to it
     * directly.
     */
    private List<Expression> assignExpressions = new ArrayList<Expression>();

    public Mapping() {
    }

    /**
     * Leaves tableCondition null and assignExpressions empty.
     */
    public Mapping(String entityClassName, String tableName, FieldMapping fieldMapping) {
        this.entityClassName = entityClassName;
        this.tableName = tableName;
        this.fieldMapping = fieldMapping;
    }

    public String getEntityClassName() {
        return entityClassName;
    }

    public void setEntityClassName(String entityClassName) {
        this.entityClassName = entityClassName;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public FieldMapping getFieldMapping() {
        return fieldMapping;
    }

    public void setFieldMapping(FieldMapping fieldMapping) {
        this.fieldMapping = fieldMapping;
    }

    public Condition getTableCondition() {
        return tableCondition;
    }

    public void setTableCondition(Condition tableCondition) {
        this.tableCondition = tableCondition;
    }

    public List<Expression> getAssignExpressions() {
        return assignExpressions;
    }

    /**
     * Replaces the list itself; the getter then returns whatever was passed, including null.
     */
    public void setAssignExpressions(List<Expression> assignExpressions) {
        this.assignExpressions = assignExpressions;
    }
}
