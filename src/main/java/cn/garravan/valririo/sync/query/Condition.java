package cn.garravan.valririo.sync.query;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The comparisons of a sync change, all of which a row must meet.
 */
public class Condition implements Serializable {
    private List<ConditionExpression> conditionExpressions = new ArrayList<ConditionExpression>();

    public List<ConditionExpression> getConditionExpressions() {
        return conditionExpressions;
    }

    public void setConditionExpressions(List<ConditionExpression> conditionExpressions) {
        this.conditionExpressions = conditionExpressions;
    }

    /** The WHERE text (comparisons joined by AND) and, in order, its arguments. */
    public String toWhere(List<String> args) {
        StringBuilder where = new StringBuilder();
        for (ConditionExpression expression : conditionExpressions) {
            if (where.length() > 0) {
                where.append(" AND ");
            }
            where.append(expression.toSql());
            args.add(expression.getSerializedParameter());
        }
        return where.toString();
    }
}
