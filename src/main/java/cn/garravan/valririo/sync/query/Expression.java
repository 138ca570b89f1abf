package cn.garravan.valririo.sync.query;

import java.io.Serializable;

/**
 * An assignment or comparison on one field of a synced entity, as a sync notification carries
 * it: the field, the parameter as given, the parameter after conversion to the field's type, and
 * the parameter's serialized text.
 */
public class Expression implements Serializable {
    private Field field;
    private String operator;
    private Object parameter;
    private Object finalParameter;
    private String serializedParameter;

    public Expression() {
    }

    public Expression(Field field, String operator, Object parameter) {
        this.field = field;
        this.operator = operator;
        this.parameter = parameter;
        this.finalParameter = parameter;
        this.serializedParameter = parameter == null ? null : String.valueOf(parameter);
    }

    /** A field of a synced entity: its name and its table column. */
    public static class Field implements Serializable {
        private String name;
        private String column;

        public Field() {
        }

        public Field(String name, String column) {
            this.name = name;
            this.column = column;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getColumn() {
            return column;
        }

        public void setColumn(String column) {
            this.column = column;
        }
    }

    public Field getField() {
        return field;
    }

    public void setField(Field field) {
        this.field = field;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public Object getParameter() {
        return parameter;
    }

    public void setParameter(Object parameter) {
        this.parameter = parameter;
    }

    public Object getFinalParameter() {
        return finalParameter;
    }

    public void setFinalParameter(Object finalParameter) {
        this.finalParameter = finalParameter;
    }

    public String getSerializedParameter() {
        return serializedParameter;
    }

    public void setSerializedParameter(String serializedParameter) {
        this.serializedParameter = serializedParameter;
    }
}
