// Stand-in for com.tencent.wcdb.database.SQLiteDatabase (WCDB's database handle).
// The real one needs WCDB's Android-built native library; this one delegates every call to
// android.database.sqlite.SQLiteDatabase, returns com.tencent.wcdb.Cursor from query/rawQuery and
// rethrows android's android.database.SQLException as com.tencent.wcdb.SQLException.
package com.tencent.wcdb.database;

import android.content.ContentValues;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.CursorWrapper;
import com.tencent.wcdb.SQLException;

import java.io.File;

public final class SQLiteDatabase {
    public static final int CONFLICT_NONE = android.database.sqlite.SQLiteDatabase.CONFLICT_NONE;
    public static final int CONFLICT_ROLLBACK = android.database.sqlite.SQLiteDatabase.CONFLICT_ROLLBACK;
    public static final int CONFLICT_ABORT = android.database.sqlite.SQLiteDatabase.CONFLICT_ABORT;
    public static final int CONFLICT_FAIL = android.database.sqlite.SQLiteDatabase.CONFLICT_FAIL;
    public static final int CONFLICT_IGNORE = android.database.sqlite.SQLiteDatabase.CONFLICT_IGNORE;
    public static final int CONFLICT_REPLACE = android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE;

    private final android.database.sqlite.SQLiteDatabase db;

    private SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    /** Opens (creating when absent) the database file at path. */
    public static SQLiteDatabase openOrCreateDatabase(String path, Object factory) {
        try {
            // The factory is ignored and android gets null, so cursors are always android's own,
            // wrapped by wrapCursor. WCDB uses a given factory to create its cursors.
            return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(path, null));
        } catch (android.database.SQLException e) {
            throw wrap(e);
        }
    }

    public static SQLiteDatabase openOrCreateDatabase(File file, Object factory) {
        return openOrCreateDatabase(file.getPath(), factory);
    }

    /** The android database this one delegates to. */
    public android.database.sqlite.SQLiteDatabase getDelegate() {
        return db;
    }

    private static SQLException wrap(android.database.SQLException e) {
        // Every failure becomes a plain com.tencent.wcdb.SQLException with android's exception as
        // its cause. WCDB throws its own subclasses, such as SQLiteConstraintException, so a catch
        // of such a subclass sees nothing here.
        return new SQLException(e.getMessage(), e);
    }

    private static String[] toStrings(Object[] args) {
        if (args == null) {
            return null;
        }
        String[] out = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            // Each argument is bound as its String.valueOf text, and null stays null. WCDB binds
            // Object arguments by their type, so numbers there are bound as numbers.
            out[i] = args[i] == null ? null : String.valueOf(args[i]);
        }
        return out;
    }

    private static Cursor wrapCursor(android.database.Cursor c) {
        return c == null ? null : new CursorWrapper(c);
    }

    public void execSQL(String sql) {
        try {
            db.execSQL(sql);
        } catch (android.database.SQLException e) {
            throw wrap(e);
        }
    }

    public void execSQL(String sql, Object[] bindArgs) {
        try {
            // Null becomes an empty array because android's execSQL throws
            // IllegalArgumentException for null bindArgs. Here the statement just runs without
            // arguments.
            db.execSQL(sql, bindArgs == null ? new Object[0] : bindArgs);
        } catch (android.database.SQLException e) {
            throw wrap(e);
        }
    }

    public Cursor rawQuery(String sql, Object[] selectionArgs) {
        try {
            return wrapCursor(db.rawQuery(sql, toStrings(selectionArgs)));
        } catch (android.database.SQLException e) {
            throw wrap(e);
        }
    }

    public Cursor query(String table, String[] columns, String selection, Object[] selectionArgs,
                        String groupBy, String having, String orderBy) {
        try {
            return wrapCursor(db.query(table, columns, selection, toStrings(selectionArgs), groupBy, having, orderBy));
        } catch (android.database.SQLException e) {
            throw wrap(e);
        }
    }

    public Cursor query(String table, String[] columns, String selection, Object[] selectionArgs,
                        String groupBy, String having, String orderBy, String limit) {
        try {
            return wrapCursor(db.query(table, columns, selection, toStrings(selectionArgs), groupBy, having, orderBy, limit));
        } catch (android.database.SQLException e) {
            throw wrap(e);
        }
    }

    public Cursor query(boolean distinct, String table, String[] columns, String selection, Object[] selectionArgs,
                        String groupBy, String having, String orderBy, String limit) {
        try {
            return wrapCursor(db.query(distinct, table, columns, selection, toStrings(selectionArgs), groupBy, having, orderBy, limit));
        } catch (android.database.SQLException e) {
            throw wrap(e);
        }
    }

    /** Returns the new row id, or -1 on error (the error is not thrown, as in SQLite's insert). */
    public long insert(String table, String nullColumnHack, ContentValues values) {
        return db.insert(table, nullColumnHack, values);
    }

    public long insertOrThrow(String table, String nullColumnHack, ContentValues values) {
        try {
            return db.insertOrThrow(table, nullColumnHack, values);
        } catch (android.database.SQLException e) {
            throw wrap(e);
        }
    }

    public long insertWithOnConflict(String table, String nullColumnHack, ContentValues values, int conflictAlgorithm) {
        try {
            return db.insertWithOnConflict(table, nullColumnHack, values, conflictAlgorithm);
        } catch (android.database.SQLException e) {
            throw wrap(e);
        }
    }

    public long replace(String table, String nullColumnHack, ContentValues values) {
        return db.replace(table, nullColumnHack, values);
    }

    public long replaceOrThrow(String table, String nullColumnHack, ContentValues values) {
        try {
            return db.replaceOrThrow(table, nullColumnHack, values);
        } catch (android.database.SQLException e) {
            throw wrap(e);
        }
    }

    public int update(String table, ContentValues values, String whereClause, Object[] whereArgs) {
        try {
            return db.update(table, values, whereClause, toStrings(whereArgs));
        } catch (android.database.SQLException e) {
            throw wrap(e);
        }
    }

    public int updateWithOnConflict(String table, ContentValues values, String whereClause, Object[] whereArgs,
                                    int conflictAlgorithm) {
        try {
            return db.updateWithOnConflict(table, values, whereClause, toStrings(whereArgs), conflictAlgorithm);
        } catch (android.database.SQLException e) {
            throw wrap(e);
        }
    }

    public int delete(String table, String whereClause, Object[] whereArgs) {
        try {
            return db.delete(table, whereClause, toStrings(whereArgs));
        } catch (android.database.SQLException e) {
            throw wrap(e);
        }
    }

    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        try {
            db.endTransaction();
        } catch (android.database.SQLException e) {
            throw wrap(e);
        }
    }

    public boolean inTransaction() {
        return db.inTransaction();
    }

    public boolean isOpen() {
        return db.isOpen();
    }

    public String getPath() {
        return db.getPath();
    }

    public int getVersion() {
        return db.getVersion();
    }

    public void setVersion(int version) {
        db.setVersion(version);
    }

    public void close() {
        db.close();
    }
}
