package app.db;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * The products offered in the quick-cash category (table quickcashproduct, filled by the sync),
 * in their display order.
 */
public class QuickCashService extends BaseDao {
    private static QuickCashService instance;

    public static synchronized QuickCashService getInstance() {
        if (instance == null) {
            instance = new QuickCashService();
        }
        return instance;
    }

    private QuickCashService() {
        super();
        tableName = "quickcashproduct";
    }

    @Override
    public boolean createTable() {
        db.execSQL("CREATE TABLE IF NOT EXISTS quickcashproduct (id INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER, productUid INTEGER, sortNo INTEGER)");
        return true;
    }

    /** Uids of the quick-cash products matching where (null: all). */
    public List<Long> listQuickCashProducts(String where, String[] args) {
        List<Long> uids = new ArrayList<>();
        Cursor cursor = db.query(tableName, new String[]{"productUid"}, where, args, null, null, "sortNo");
        try {
            while (cursor.moveToNext()) {
                uids.add(cursor.getLong(0));
            }
        } finally {
            DbHelper.closeCursor(cursor);
        }
        return uids;
    }
}
