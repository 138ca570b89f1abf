/*
 * Base of the DAOs. Its helpers read one cursor row's columns by name and return zero, null or a
 * given default when a column is absent from the result or holds SQL NULL. Callers build the name
 * map once per cursor with getNameIdx, then pass it with the cursor to each getter. queryMaps runs
 * a query on DBHelper's database and copies each row into a map from column name to text. It
 * treats a missing database, a failing query and a null cursor alike, as no rows.
 */
package cn.garravan.valririo.checkout.data.android.dao;

import android.database.Cursor;

import cn.garravan.valririo.checkout.data.DBHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the checkout library's DAOs: cursor column lookups by name that tolerate missing
 * columns (the synced tables may carry fewer columns than the library reads).
 */
public class PromotionDao {

    /** Column name to index for the cursor (the table name is for logs only). */
    protected Map<String, Integer> getNameIdx(String tableName, Cursor cursor) {
        // When a column name appears twice in the result, the last index wins.
        Map<String, Integer> idx = new HashMap<String, Integer>();
        String[] names = cursor.getColumnNames();
        for (int i = 0; i < names.length; i++) {
            idx.put(names[i], i);
        }
        return idx;
    }

    protected boolean has(Map<String, Integer> nameIdx, Cursor cursor, String name) {
        Integer i = nameIdx.get(name);
        // A missing column and a NULL value both count as absent, so the getters cannot tell them
        // apart.
        return i != null && !cursor.isNull(i);
    }

    protected long getLong(Map<String, Integer> nameIdx, Cursor cursor, String name) {
        // An absent value gives 0L; use getLongOrNull where zero is a real value.
        return has(nameIdx, cursor, name) ? cursor.getLong(nameIdx.get(name)) : 0L;
    }

    protected Long getLongOrNull(Map<String, Integer> nameIdx, Cursor cursor, String name) {
        return has(nameIdx, cursor, name) ? Long.valueOf(cursor.getLong(nameIdx.get(name))) : null;
    }

    protected int getInt(Map<String, Integer> nameIdx, Cursor cursor, String name) {
        return has(nameIdx, cursor, name) ? cursor.getInt(nameIdx.get(name)) : 0;
    }

    protected int getInt(Map<String, Integer> nameIdx, Cursor cursor, String name, int defaultValue) {
        return has(nameIdx, cursor, name) ? cursor.getInt(nameIdx.get(name)) : defaultValue;
    }

    protected Integer getIntOrNull(Map<String, Integer> nameIdx, Cursor cursor, String name) {
        return has(nameIdx, cursor, name) ? Integer.valueOf(cursor.getInt(nameIdx.get(name))) : null;
    }

    protected String getString(Map<String, Integer> nameIdx, Cursor cursor, String name) {
        return has(nameIdx, cursor, name) ? cursor.getString(nameIdx.get(name)) : null;
    }

    protected BigDecimal getBigDecimal(Map<String, Integer> nameIdx, Cursor cursor, String name) {
        String text = getString(nameIdx, cursor, name);
        // Blank and unparseable text both give null. For example " 12.50 " becomes 12.50, while
        // "abc" gives null.
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        try {
            return new BigDecimal(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Rows of a query as name/value maps; empty when the database is not set or the table is missing. */
    protected List<Map<String, Object>> queryMaps(String sql, String[] args) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        if (DBHelper.getDatabase() == null) {
            return rows;
        }
        Cursor cursor;
        try {
            cursor = DBHelper.getDatabase().rawQuery(sql, args);
        } catch (RuntimeException e) {
            return rows;
        }
        if (cursor == null) {
            return rows;
        }
        try {
            String[] names = cursor.getColumnNames();
            while (cursor.moveToNext()) {
                Map<String, Object> row = new HashMap<String, Object>();
                for (int i = 0; i < names.length; i++) {
                    // Every value is read as a string, whatever its column type, so a number comes
                    // back as its text form. Callers parse it back.
                    row.put(names[i], cursor.isNull(i) ? null : cursor.getString(i));
                }
                rows.add(row);
            }
        } finally {
            // Closed in finally so that the cursor is released even when reading a row throws.
            cursor.close();
        }
        return rows;
    }
}
