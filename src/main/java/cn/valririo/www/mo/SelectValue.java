/*
 * A code-and-value pair with value equality, so two instances built from the same two strings
 * count as one entry in lists, sets and maps.
 */
package cn.valririo.www.mo;

import java.io.Serializable;
import java.util.Objects;

/**
 * A value offered in a pick list. Equal when code and value are equal.
 */
public class SelectValue implements Serializable {
    private String code;
    private String value;

    public SelectValue() {
    }

    public SelectValue(String code, String value) {
        this.code = code;
        this.value = value;
    }

    /**
     * Null fields compare equal through Objects.equals, so two instances made with the no-argument
     * constructor are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SelectValue)) {
            return false;
        }
        SelectValue that = (SelectValue) o;
        return Objects.equals(code, that.code) && Objects.equals(value, that.value);
    }

    /**
     * Hashes the same two fields equals compares; changing code or value while the object is a set
     * member or map key leaves it under its old hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(code, value);
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
