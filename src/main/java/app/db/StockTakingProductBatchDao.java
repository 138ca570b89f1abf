package app.db;

import java.util.ArrayList;

import cn.garravan.valririo.sync.entity.SyncStockTakingProductBatchItem;

/**
 * Batches checked in earlier stock-takings (table StockTakingProductBatchItem, one of DbSchema's tables), by product and
 * batch number (productBatchNo).
 */
public class StockTakingProductBatchDao extends BaseDao {
    private static StockTakingProductBatchDao instance;

    public static synchronized StockTakingProductBatchDao getInstance() {
        if (instance == null) {
            instance = new StockTakingProductBatchDao();
        }
        return instance;
    }

    private StockTakingProductBatchDao() {
        super();
        tableName = "StockTakingProductBatchItem";
    }

    @Override
    public boolean createTable() {
        // StockTakingProductBatchItem is one of DbSchema's plain tables; the batch is looked up as productBatchNo
        DbHelper.addColumnIfAbsent(tableName, "productBatchNo", "TEXT", "NULL");
        return true;
    }

    /** Checked batches matching where, in stored order. */
    public ArrayList<SyncStockTakingProductBatchItem> query(String where, String[] args) {
        return queryRows(SyncStockTakingProductBatchItem.class, where, args, null);
    }
}
