package app.db;

import android.database.Cursor;

import com.tencent.wcdb.database.SQLiteDatabase;

/**
 * Base of the table classes: a table name and the app database handle (under both names the
 * subclasses use, {@code db} and {@code database}), taken from {@link DbHelper} when the DAO is made.
 */
public abstract class BaseDao {
    protected String tableName;
    protected SQLiteDatabase db;
    protected SQLiteDatabase database;

    protected BaseDao() {
        db = DbHelper.getDatabase();
        database = db;
    }

    /**
     * Creates the table (and its indexes) when absent. DbHelper calls it for every table when the
     * database opens.
     */
    public abstract boolean createTable();

    /** Whether any row of this table matches where (null: any row at all). */
    public boolean hasRows(String where, String[] args) {
        Cursor cursor = null;
        try {
            cursor = db.query(tableName, new String[]{"1"}, where, args, null, null, null, "1");
            return cursor != null && cursor.moveToFirst();
        } finally {
            DbHelper.closeCursor(cursor);
        }
    }

    /** Same as {@link #hasRows(String, String[])}. */
    public boolean exists(String where, String[] args) {
        return hasRows(where, args);
    }
}
