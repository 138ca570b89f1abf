package app.db;


import cn.garravan.valririo.sync.entity.SyncStockTakingPlanProductBatchStockItem;

/**
 * Batch stock counted in a stock-taking (table StockTakingPlanProductBatchStockItem, one of DbSchema's tables): one row a
 * product batch (productUid, productBatchNo).
 */
public class StockTakingBatchDao extends BaseDao {
    private static StockTakingBatchDao instance;

    public static synchronized StockTakingBatchDao getInstance() {
        if (instance == null) {
            instance = new StockTakingBatchDao();
        }
        return instance;
    }

    private StockTakingBatchDao() {
        super();
        tableName = "StockTakingPlanProductBatchStockItem";
    }

    @Override
    public boolean createTable() {
        // StockTakingPlanProductBatchStockItem is one of DbSchema's plain tables
        return DbHelper.tableExists(tableName);
    }

    private static final String[] KEY = {"productUid", "productBatchNo"};

    /** Stores the counted batch in place of the row of the same product batch. */
    public synchronized long save(SyncStockTakingPlanProductBatchStockItem item) {
        return RowMapper.save(db, tableName, item, KEY);
    }
}
