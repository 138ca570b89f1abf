/*
 * Serves the cate table through one shared instance: createTable makes it when absent, and query
 * (or its alias queryCates) reads matching rows as SyncCate objects.
 */
package app.db;

import java.util.ArrayList;

import cn.garravan.valririo.sync.entity.SyncCate;

/**
 * Per-product kitchen and sale settings (table cate, filled by the sync): printers of the
 * product's kitchen category, weighing, sale state.
 */
public class SqlQueryHelper extends BaseDao {
    private static SqlQueryHelper instance;

    public static synchronized SqlQueryHelper getInstance() {
        if (instance == null) {
            instance = new SqlQueryHelper();
        }
        return instance;
    }

    private SqlQueryHelper() {
        super();
        tableName = "cate";
    }

    @Override
    public boolean createTable() {
        // isWeighing and sellState default to 0, so a row written without them reads as 0;
        // UNIQUE(uid) lets a synced row replace the row with its uid.
        db.execSQL("CREATE TABLE IF NOT EXISTS cate (id INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER, uid INTEGER,"
                + " productUid INTEGER, printerUids TEXT, isWeighing INTEGER DEFAULT 0, sellState INTEGER DEFAULT 0, UNIQUE(uid))");
        return true;
    }

    public ArrayList<SyncCate> query(String where, String[] args) {
        return queryRows(SyncCate.class, where, args, null);
    }

    public ArrayList<SyncCate> queryCates(String where, String[] args) {
        return query(where, args);
    }
}
