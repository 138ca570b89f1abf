package cn.valririo.www.util;

import android.database.Cursor;

import java.math.BigDecimal;

/**
 * Reads a cursor column by name. A column the cursor lacks, or a NULL value, gives null.
 */
public final class CursorUtil {

    private CursorUtil() {
    }

    private static int index(Cursor cursor, String column) {
        int i = cursor.getColumnIndex(column);
        return i >= 0 && !cursor.isNull(i) ? i : -1;
    }

    public static String getString(Cursor cursor, String column) {
        int i = index(cursor, column);
        return i < 0 ? null : cursor.getString(i);
    }

    public static Integer getInteger(Cursor cursor, String column) {
        int i = index(cursor, column);
        return i < 0 ? null : cursor.getInt(i);
    }

    public static Long getLong(Cursor cursor, String column) {
        int i = index(cursor, column);
        return i < 0 ? null : cursor.getLong(i);
    }

    /** The column's text as a decimal; null for NULL, a missing column or non-numeric text. */
    public static BigDecimal getDecimal(Cursor cursor, String column) {
        String s = getString(cursor, column);
        if (s == null || s.trim().isEmpty()) {
            return null;
        }
        try {
            return new BigDecimal(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
