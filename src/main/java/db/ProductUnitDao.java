/*
 * Gives one shared access point to the productUnit table. getInstance builds the single instance
 * lazily under the class lock, createTable makes the table when it is absent, and query and
 * findByUid read rows as SyncProductUnit objects.
 */
package db;

import java.util.ArrayList;

import app.db.BaseDao;
import cn.garravan.valririo.sync.entity.SyncProductUnit;

/**
 * Product units (table productUnit, filled by the sync).
 */
public class ProductUnitDao extends BaseDao {
    private static ProductUnitDao instance;

    public static synchronized ProductUnitDao getInstance() {
        if (instance == null) {
            instance = new ProductUnitDao();
        }
        return instance;
    }

    private ProductUnitDao() {
        super();
        tableName = "productUnit";
    }

    @Override
    public boolean createTable() {
        db.execSQL("CREATE TABLE IF NOT EXISTS productUnit (id INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER, uid INTEGER, name TEXT, enable INTEGER DEFAULT 1, UNIQUE(uid))");
        return true;
    }

    public ArrayList<SyncProductUnit> query(String where, String[] args) {
        return queryRows(SyncProductUnit.class, where, args, null);
    }

    public SyncProductUnit findByUid(long uid) {
        ArrayList<SyncProductUnit> list = query("uid=?", new String[]{String.valueOf(uid)});
        // UNIQUE(uid) allows at most one row per uid, so the first match is the only one; the
        // method returns null when there is none.
        return list.isEmpty() ? null : list.get(0);
    }
}
