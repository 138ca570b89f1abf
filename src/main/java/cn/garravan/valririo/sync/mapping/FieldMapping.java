package cn.garravan.valririo.sync.mapping;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Column-to-field names of one synced table. Column names are matched without regard to case.
 */
public class FieldMapping implements Serializable {
    private final Map<String, String> fieldByColumn = new LinkedHashMap<String, String>();

    public void put(String column, String fieldName) {
        fieldByColumn.put(column.toLowerCase(), fieldName);
    }

    /** The entity field stored in the column, or null when the column is not mapped. */
    public String getFiledNameOfTable(String column) {
        return column == null ? null : fieldByColumn.get(column.toLowerCase());
    }

    /** The column holding the field, or null. */
    public String getTableFieldName(String fieldName) {
        for (Map.Entry<String, String> e : fieldByColumn.entrySet()) {
            if (e.getValue().equals(fieldName)) {
                return e.getKey();
            }
        }
        return null;
    }

    public Map<String, String> getFieldByColumn() {
        return fieldByColumn;
    }
}
