// Stand-in for com.tencent.wcdb.Cursor (WCDB's cursor interface, which extends android's).
// Returned by the stand-in com.tencent.wcdb.database.SQLiteDatabase's query and rawQuery.
package com.tencent.wcdb;

public interface Cursor extends android.database.Cursor {
}
