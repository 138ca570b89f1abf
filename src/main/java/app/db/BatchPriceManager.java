package app.db;

import java.util.List;

import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductBatchPrice;
import cn.garravan.valririo.sync.entity.SyncProductBatch;

/**
 * Prices set per product batch (table productbatchprice, filled by the sync): a batch sold at its
 * own price instead of the product's sell price.
 */
public class BatchPriceManager extends BaseDao {
    private static BatchPriceManager instance;

    public static synchronized BatchPriceManager getInstance() {
        if (instance == null) {
            instance = new BatchPriceManager();
        }
        return instance;
    }

    private BatchPriceManager() {
        super();
        tableName = "productbatchprice";
    }

    @Override
    public boolean createTable() {
        db.execSQL("CREATE TABLE IF NOT EXISTS productbatchprice (id INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER, uid INTEGER,"
                + " productUid INTEGER, batchNo TEXT, batchPrice DECIMAL(10,5), UNIQUE(uid))");
        return true;
    }

    /** The price of this product's batch; null when the batch has no price of its own. */
    public SdkProductBatchPrice findBatchPrice(SdkProduct product, SyncProductBatch batch) {
        if (product == null || batch == null || batch.getBatchNo() == null) {
            return null;
        }
        List<SdkProductBatchPrice> rows = queryRows(SdkProductBatchPrice.class, "productUid=? AND batchNo=?",
                new String[]{String.valueOf(product.getUid()), batch.getBatchNo()}, null);
        return rows.isEmpty() ? null : rows.get(0);
    }
}
