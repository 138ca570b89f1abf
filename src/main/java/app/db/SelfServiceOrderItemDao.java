/*
 * Keeps the lines of self-service orders behind one shared instance: getInstance builds it on
 * first use, createTable makes the table with the synced entity's columns, queryItems reads rows
 * as SyncSelfServiceOrderItem objects, and delete removes one line by its row id.
 */
package app.db;

import java.util.ArrayList;

import cn.garravan.valririo.sync.entity.SyncSelfServiceOrderItem;

/**
 * Lines of self-service orders (table selfServiceOrderItem), by the order's number (orderNo).
 */
public class SelfServiceOrderItemDao extends BaseDao {
    private static SelfServiceOrderItemDao instance;

    public static synchronized SelfServiceOrderItemDao getInstance() {
        if (instance == null) {
            instance = new SelfServiceOrderItemDao();
        }
        return instance;
    }

    private SelfServiceOrderItemDao() {
        super();
        tableName = "selfServiceOrderItem";
    }

    /**
     * The DECIMAL columns take SQLite's NUMERIC affinity, so amounts bound as text compare by
     * value. UNIQUE(uid) lets a synced row with a known uid replace the old one.
     */
    @Override
    public boolean createTable() {
        // the columns of SyncSelfServiceOrderItem, as the sync brings them
        db.execSQL("CREATE TABLE IF NOT EXISTS selfServiceOrderItem (id INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER, uid INTEGER, orderNo TEXT,"
                + " productUid INTEGER, productName TEXT, productQuantity DECIMAL, sellPrice DECIMAL, totalAmount DECIMAL, discountPrice DECIMAL,"
                + " appliedCustomerPassProductUid INTEGER, productTotalAmount DECIMAL, productTotalProfit DECIMAL, state INTEGER,"
                + " refundQuantity DECIMAL, barcode TEXT, comment TEXT, discountTypes TEXT, packageNo INTEGER, packageUid INTEGER,"
                + " packageGroupUid INTEGER, packageCount DECIMAL, extData TEXT, UNIQUE(uid))");
        return true;
    }

    /** Lines matching where, in stored order. */
    public ArrayList<SyncSelfServiceOrderItem> queryItems(String where, String[] args) {
        return queryRows(SyncSelfServiceOrderItem.class, where, args, null);
    }

    /** Removes the line (by its row id). */
    public synchronized int delete(SyncSelfServiceOrderItem item) {
        // Removes only this one line; the order's other lines and their rows in
        // selfServiceOrderItemAttribute stay.
        return db.delete(tableName, "id=?", new String[]{String.valueOf(item.getId())});
    }
}
