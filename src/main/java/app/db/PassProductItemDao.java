package app.db;

import java.util.ArrayList;

import cn.garravan.valririo.sync.entity.SyncPassProductItem;

/**
 * The items a pass product covers (table passproductitem, filled by the sync), by passProductUid.
 */
public class PassProductItemDao extends BaseDao {
    public static final PassProductItemDao instance = new PassProductItemDao();

    private PassProductItemDao() {
        super();
        tableName = "passproductitem";
    }

    @Override
    public boolean createTable() {
        db.execSQL("CREATE TABLE IF NOT EXISTS passproductitem (id INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER, uid INTEGER,"
                + " passProductUid INTEGER, UNIQUE(uid))");
        return true;
    }

    /** Items matching where, in stored order. */
    public ArrayList<SyncPassProductItem> query(String where, String[] args) {
        return queryRows(SyncPassProductItem.class, where, args, null);
    }
}
