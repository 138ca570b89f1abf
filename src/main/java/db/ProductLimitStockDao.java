package db;

import java.util.List;

import app.db.BaseDao;
import cn.garravan.valririo.sync.entity.SyncProductLimitStockSetting;

/**
 * The store's "no sale below zero stock" scope (table productlimitstocksetting, one row, filled by
 * the sync): all products, or the categories and products listed in StockLimitDao's table.
 */
public class ProductLimitStockDao extends BaseDao {
    public static final ProductLimitStockDao instance = new ProductLimitStockDao();

    private ProductLimitStockDao() {
        super();
        tableName = "productlimitstocksetting";
    }

    @Override
    public boolean createTable() {
        db.execSQL("CREATE TABLE IF NOT EXISTS productlimitstocksetting (id INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER,"
                + " isIncludeAll INTEGER, categoryNum INTEGER)");
        return true;
    }

    /** The stored scope; null when none is synced (no limit configured). */
    public SyncProductLimitStockSetting getSetting() {
        List<SyncProductLimitStockSetting> rows = queryRows(SyncProductLimitStockSetting.class, null, null, null);
        return rows.isEmpty() ? null : rows.get(0);
    }
}
