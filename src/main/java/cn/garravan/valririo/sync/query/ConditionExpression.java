package cn.garravan.valririo.sync.query;

/**
 * A comparison that selects the rows a sync change applies to (field operator parameter).
 */
public class ConditionExpression extends Expression {
    public ConditionExpression() {
    }

    public ConditionExpression(Field field, String operator, Object parameter) {
        super(field, operator, parameter);
    }

    /** The SQL text of the comparison with a ? for the parameter. */
    public String toSql() {
        return getField().getColumn() + " " + (getOperator() == null ? "=" : getOperator()) + " ?";
    }
}
