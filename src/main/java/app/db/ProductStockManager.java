package app.db;

import java.util.ArrayList;

import cn.garravan.valririo.sync.entity.SyncProductCommonAttribute;

/**
 * Stock-related attributes of products (table productcommonattribute, filled by the sync): batch
 * and serial-number switches, brand, stock position.
 */
public class ProductStockManager extends BaseDao {
    private static ProductStockManager instance;

    public static synchronized ProductStockManager getInstance() {
        if (instance == null) {
            instance = new ProductStockManager();
        }
        return instance;
    }

    private ProductStockManager() {
        super();
        tableName = "productcommonattribute";
    }

    @Override
    public boolean createTable() {
        // productcommonattribute is one of DbSchema's plain tables
        return DbHelper.tableExists(tableName);
    }

    public ArrayList<SyncProductCommonAttribute> query(String where, String[] args) {
        return queryRows(SyncProductCommonAttribute.class, where, args, null);
    }

    /** Whether the product is managed in batches (its batch switch is on). */
    public boolean hasBatch(long productUid) {
        return hasRows("productUid=? AND enableBatch=1", new String[]{String.valueOf(productUid)});
    }
}
