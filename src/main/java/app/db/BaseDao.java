package app.db;

import android.database.Cursor;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;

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

    /** Rows of this table matching where (null: all), in orderBy order (null: by id), read as type by column name. */
    protected <T> ArrayList<T> queryRows(Class<T> type, String where, String[] args, String orderBy) {
        return new ArrayList<>(RowMapper.readAll(db.query(tableName, null, where, args, null, null,
                orderBy == null ? "id" : orderBy), type));
    }

    /** Every row of cursor, read as type by column name; closes the cursor. */
    protected <T> ArrayList<T> readRows(Cursor cursor, Class<T> type) {
        return new ArrayList<>(RowMapper.readAll(cursor, type));
    }

    /** Writes model (its fields named as the columns) into this table: replaces the row with its uid, or adds one. */
    protected long saveRow(Object model) {
        return RowMapper.save(db, tableName, model);
    }

    /** As saveRow, replacing the row with the same values in keyColumns. */
    protected long saveRow(Object model, String[] keyColumns) {
        return RowMapper.save(db, tableName, model, keyColumns);
    }

    /** Same as {@link #hasRows(String, String[])}. */
    public boolean exists(String where, String[] args) {
        return hasRows(where, args);
    }
}
