/*
 * Keeps the products counted in stock-takings in stockTakingItem through one instance that
 * getInstance builds lazily; createTable makes the table when absent, and query reads rows as
 * SyncStockTakingItem objects.
 */
package app.db;

import java.util.ArrayList;

import cn.garravan.valririo.sync.entity.SyncStockTakingItem;

/**
 * Products counted in stock-takings (table stockTakingItem), by product.
 */
public class StockTakingItemDao extends BaseDao {
    private static StockTakingItemDao instance;

    public static synchronized StockTakingItemDao getInstance() {
        if (instance == null) {
            instance = new StockTakingItemDao();
        }
        return instance;
    }

    private StockTakingItemDao() {
        super();
        tableName = "stockTakingItem";
    }

    @Override
    public boolean createTable() {
        // UNIQUE(uid) allows one row per uid; because of IF NOT EXISTS, an existing table keeps
        // its old columns.
        db.execSQL("CREATE TABLE IF NOT EXISTS stockTakingItem (id INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER, uid INTEGER,"
                + " productUid INTEGER, UNIQUE(uid))");
        return true;
    }

    /** Counted products matching where, in stored order. */
    public ArrayList<SyncStockTakingItem> query(String where, String[] args) {
        return queryRows(SyncStockTakingItem.class, where, args, null);
    }
}
