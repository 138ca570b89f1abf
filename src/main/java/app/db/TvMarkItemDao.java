package app.db;

import java.util.List;

import cn.valririo.www.mo.kdsV2Valririo.TvMarkItemVo;

/**
 * The lines of the orders on the call screen (table tvMarkItem), by the order's scope and uid
 * (orderScope, orderUid).
 */
public class TvMarkItemDao extends BaseDao {
    public static final TvMarkItemDao INSTANCE = new TvMarkItemDao();

    private TvMarkItemDao() {
        super();
        tableName = "tvMarkItem";
    }

    @Override
    public boolean createTable() {
        db.execSQL("CREATE TABLE IF NOT EXISTS tvMarkItem (id INTEGER PRIMARY KEY AUTOINCREMENT, orderScope TEXT, orderUid INTEGER,"
                + " orderItemUid INTEGER, productUid INTEGER, unitIndex INTEGER, callEligible INTEGER, culturalProduct INTEGER)");
        return true;
    }

    /** The number of lines stored for the order. */
    public int countItems(String orderScope, long orderUid) {
        return DbHelper.count(tableName, "orderScope=? AND orderUid=?", new String[]{orderScope, String.valueOf(orderUid)});
    }

    /** Replaces the order's lines with these, in one transaction. */
    public synchronized void replaceItems(String orderScope, long orderUid, List<TvMarkItemVo> lines) {
        db.beginTransaction();
        try {
            deleteItems(orderScope, orderUid);
            if (lines != null) {
                for (TvMarkItemVo line : lines) {
                    line.setOrderScope(orderScope);
                    line.setOrderUid(orderUid);
                    RowMapper.save(db, tableName, line, new String[]{"orderScope", "orderUid", "orderItemUid", "unitIndex"});
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Removes the order's lines. */
    public synchronized int deleteItems(String orderScope, long orderUid) {
        return db.delete(tableName, "orderScope=? AND orderUid=?", new String[]{orderScope, String.valueOf(orderUid)});
    }
}
