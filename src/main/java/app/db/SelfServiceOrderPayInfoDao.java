package app.db;

import java.util.ArrayList;

import cn.garravan.valririo.sync.entity.SyncSelfServiceOrderPayInfo;

/**
 * Payments of self-service orders (table selfServiceOrderPayInfo), by the order's number (orderNo).
 */
public class SelfServiceOrderPayInfoDao extends BaseDao {
    public static final SelfServiceOrderPayInfoDao instance = new SelfServiceOrderPayInfoDao();

    private SelfServiceOrderPayInfoDao() {
        super();
        tableName = "selfServiceOrderPayInfo";
    }

    @Override
    public boolean createTable() {
        db.execSQL("CREATE TABLE IF NOT EXISTS selfServiceOrderPayInfo (id INTEGER PRIMARY KEY AUTOINCREMENT, orderNo TEXT,"
                + " payAmount DECIMAL, payMethodCode TEXT, extendOrderNo TEXT)");
        return true;
    }

    /** Payments matching where, in stored order. */
    public ArrayList<SyncSelfServiceOrderPayInfo> query(String where, String[] args) {
        return queryRows(SyncSelfServiceOrderPayInfo.class, where, args, null);
    }

    /** Removes the payments of the order. */
    public synchronized int deleteByOrderNo(String orderNo) {
        return db.delete(tableName, "orderNo=?", new String[]{orderNo});
    }
}
