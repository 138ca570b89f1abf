package db;

import java.util.List;

import app.db.BaseDao;
import cn.garravan.valririo.sync.entity.SyncPaymethodMergeSetting;

/**
 * How the store merges pay methods on the till (table paymethodmergesetting, one row, filled by the sync).
 */
public class PaymethodMergeDao extends BaseDao {
    private static PaymethodMergeDao instance;

    public static synchronized PaymethodMergeDao getInstance() {
        if (instance == null) {
            instance = new PaymethodMergeDao();
        }
        return instance;
    }

    private PaymethodMergeDao() {
        super();
        tableName = "paymethodmergesetting";
    }

    @Override
    public boolean createTable() {
        db.execSQL("CREATE TABLE IF NOT EXISTS paymethodmergesetting (id INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER, uid INTEGER)");
        return true;
    }

    /** The store's setting (the last row stored), or null when none is stored. */
    public SyncPaymethodMergeSetting getSetting() {
        List<SyncPaymethodMergeSetting> list = queryRows(SyncPaymethodMergeSetting.class, null, null, "id DESC");
        return list.isEmpty() ? null : list.get(0);
    }
}
