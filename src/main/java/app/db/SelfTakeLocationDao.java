package app.db;

import java.util.ArrayList;

import cn.garravan.valririo.sync.entity.SyncSelfTakeLocation;

/**
 * Self-pickup locations of web orders (table selftakelocation, filled by the sync).
 */
public class SelfTakeLocationDao extends BaseDao {
    public static final SelfTakeLocationDao INSTANCE = new SelfTakeLocationDao();
    /** The same object, for callers that write instance. */
    public static final SelfTakeLocationDao instance = INSTANCE;

    private SelfTakeLocationDao() {
        super();
        tableName = "selftakelocation";
    }

    @Override
    public boolean createTable() {
        db.execSQL("CREATE TABLE IF NOT EXISTS selftakelocation (id INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER, uid INTEGER)");
        return true;
    }

    public ArrayList<SyncSelfTakeLocation> query(String where, String[] args) {
        return queryRows(SyncSelfTakeLocation.class, where, args, null);
    }
}
