package cn.valririo.www.util;

import android.database.Cursor;

/**
 * Reads a cursor column by name; a missing column or NULL gives 0.
 */
public final class CursorUtils {

    private CursorUtils() {
    }

    public static int getIntColumn(Cursor cursor, String column) {
        int i = cursor.getColumnIndex(column);
        return i >= 0 && !cursor.isNull(i) ? cursor.getInt(i) : 0;
    }

    public static long getLongColumn(Cursor cursor, String column) {
        int i = cursor.getColumnIndex(column);
        return i >= 0 && !cursor.isNull(i) ? cursor.getLong(i) : 0L;
    }
}
