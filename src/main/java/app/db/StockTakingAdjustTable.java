/*
 * Creates the table that holds stock-taking adjustments per product batch: the base-unit stock,
 * the counted stock with its unit, and the submission time. Only the table schema is defined here.
 */
package app.db;

public class StockTakingAdjustTable extends BaseDao {
    private static StockTakingAdjustTable instance;

    /**
     * The table name and database handle are set before any call, and createTable fetches the
     * database again.
     */
    private StockTakingAdjustTable() {
        tableName = "StockTakingPlanProductBatchAdjustStockItem";
        database = DbHelper.getDatabase();
    }

    public static synchronized StockTakingAdjustTable getInstance() {
        if (instance == null) {
            instance = new StockTakingAdjustTable();
        }
        return instance;
    }

    @Override
    public boolean createTable() {
        database = DbHelper.getDatabase();
        // UNIQUE(productUid, productBatchNo) allows one row per product batch, whichever plan or
        // participant it belongs to.
        database.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" +
                "`id` INTEGER PRIMARY KEY AUTOINCREMENT," +
                "`userId` INTEGER," +
                "`stockTakingPlanUid` BIGINT(19) NOT NULL," +
                "`participantUid` BIGINT(19) NOT NULL," +
                "`productUid` BIGINT(19) NOT NULL," +
                "`productBatchNo` varchar(32) NOT NULL," +
                "`baseUnitStock` decimal(11,3) NOT NULL," +
                "`takingStock` decimal(11,3) DEFAULT NULL," +
                "`takingStockUnitUid` BIGINT(19) DEFAULT NULL," +
                "`submitTime` DATETIME DEFAULT NULL," +
                "UNIQUE(productUid, productBatchNo));");
        return true;
    }
}
