package app.db;

import java.util.ArrayList;
import java.util.List;

import cn.garravan.valririo.sync.entity.SyncSelfServiceOrder;

/**
 * Self-service (scan to order) orders received by the till (table selfServiceOrder).
 */
public class SyncSelfServiceOrderDao extends BaseDao {
    private static SyncSelfServiceOrderDao instance;

    public static synchronized SyncSelfServiceOrderDao getInstance() {
        if (instance == null) {
            instance = new SyncSelfServiceOrderDao();
        }
        return instance;
    }

    private SyncSelfServiceOrderDao() {
        super();
        tableName = "selfServiceOrder";
    }

    @Override
    public boolean createTable() {
        // the columns of SyncSelfServiceOrder, as the sync brings them
        db.execSQL("CREATE TABLE IF NOT EXISTS selfServiceOrder (id INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER, uid INTEGER,"
                + " orderNo TEXT, payStatus INTEGER, payAmount DECIMAL, payMethodCode TEXT, seatingFee DECIMAL, peopleNum INTEGER,"
                + " serviceFee DECIMAL, extData TEXT, restaurantAreaName TEXT, restaurantTableName TEXT, customerNumber TEXT,"
                + " createTime TEXT, comment TEXT, UNIQUE(uid))");
        return true;
    }

    /** Orders matching where, oldest first. */
    public ArrayList<SyncSelfServiceOrder> query(String where, String[] args) {
        return queryRows(SyncSelfServiceOrder.class, where, args, null);
    }

    /** Removes the order (by its number). */
    public synchronized int delete(SyncSelfServiceOrder order) {
        return db.delete(tableName, "orderNo=?", new String[]{order.getOrderNo()});
    }

    /** Orders matching where, oldest first, at most limit of them (all when limit is not above 0). */
    public List<SyncSelfServiceOrder> queryOrders(String where, String[] args, int limit) {
        return RowMapper.readAll(db.query(tableName, null, where, args, null, null, "id", limit > 0 ? String.valueOf(limit) : null),
                SyncSelfServiceOrder.class);
    }
}
