// Stand-in for com.tencent.wcdb.CursorWrapper: wraps an android.database.Cursor as a
// com.tencent.wcdb.Cursor. Used by the stand-in SQLiteDatabase for what query and rawQuery return.
package com.tencent.wcdb;

public class CursorWrapper extends android.database.CursorWrapper implements Cursor {
    public CursorWrapper(android.database.Cursor cursor) {
        super(cursor);
    }
}
