package app.db;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * The stock flows (flow-in/out records) kept on this device until they are confirmed by the
 * cloud; the flow-sync menu cell counts the unconfirmed ones.
 */
public class FlowDao extends BaseDao {
    private static FlowDao instance;

    private FlowDao() {
        tableName = "flow";
    }

    public static synchronized FlowDao getInstance() {
        if (instance == null) {
            instance = new FlowDao();
        }
        return instance;
    }

    @Override
    public boolean createTable() {
        db.execSQL("CREATE TABLE IF NOT EXISTS `flow` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `confirmed` INTEGER DEFAULT 0)");
        return true;
    }

    /** The number of rows matching where (null: all rows). */
    public int countRecords(String where, String[] args) {
        Cursor cursor = null;
        try {
            cursor = db.query(tableName, new String[]{"count(*)"}, where, args, null, null, null);
            return cursor != null && cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            DbHelper.closeCursor(cursor);
        }
    }

    /** The flows just synced replace the kept ones: one row a flow, with its confirmed flag (0 or 1). */
    public void replaceAll(int[] confirmed) {
        db.delete(tableName, null, null);
        for (int flag : confirmed) {
            ContentValues values = new ContentValues();
            values.put("confirmed", flag);
            db.insert(tableName, null, values);
        }
    }
}
