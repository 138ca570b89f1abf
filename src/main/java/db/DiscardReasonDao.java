/*
 * Reads the synced discard reasons into SyncDiscardReason objects through a lazily created
 * singleton; createTable makes the table if it is absent.
 */
package db;

import java.util.ArrayList;

import app.db.BaseDao;
import cn.garravan.valririo.sync.entity.SyncDiscardReason;

/**
 * Reasons for discarding goods (table discardreason, filled by the sync).
 */
public class DiscardReasonDao extends BaseDao {
    private static DiscardReasonDao instance;

    /**
     * Synchronized so concurrent first calls share one instance.
     */
    public static synchronized DiscardReasonDao getInstance() {
        if (instance == null) {
            instance = new DiscardReasonDao();
        }
        return instance;
    }

    private DiscardReasonDao() {
        super();
        tableName = "discardreason";
    }

    @Override
    public boolean createTable() {
        // enable defaults to 1, so a reason inserted without it still matches an enable=1 filter.
        db.execSQL("CREATE TABLE IF NOT EXISTS discardreason (id INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER, uid INTEGER, enable INTEGER DEFAULT 1)");
        return true;
    }

    /**
     * No order is passed, so rows are unsorted.
     */
    public ArrayList<SyncDiscardReason> query(String where, String[] args) {
        return queryRows(SyncDiscardReason.class, where, args, null);
    }
}
