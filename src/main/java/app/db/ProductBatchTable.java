/*
 * Stores product batches (batch number, stock, production and expiry dates) in the productBatch
 * table and reads them back. They come back either as sync entities or wrapped for the SDK with a
 * zero quantity. saveBatches upserts a list by uid, and queryBatches and querySdkBatches share
 * readBatch and the configured sort. updateStockByQty writes new current-stock values computed
 * from in-memory batches. readBatch reads by column position, so it depends on the column order
 * declared in createTable, and each write call runs in a single transaction.
 */
package app.db;

import android.content.ContentValues;
import android.database.Cursor;

import cn.garravan.valririo.sync.entity.SyncProductBatch;
import cn.valririo.www.util.DateUtils2;
import cn.valririo.www.util.ListUtils;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.SdkProductBatch;

import app.common.AppSettings;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 产品批次号表
 */
public class ProductBatchTable extends BaseDao {
    /**
     * Created once under the class lock in getInstance; the constructor sets the table name and
     * database handle.
     */
    private static ProductBatchTable instance;

    private ProductBatchTable() {
        tableName = "productBatch";
        database = DbHelper.getDatabase();
    }

    public static synchronized ProductBatchTable getInstance() {
        if (instance == null) {
            instance = new ProductBatchTable();
        }
        return instance;
    }

    /**
     * Maps the current cursor row without moving it: column 0 is the id and is skipped, and
     * columns 1 to 15 follow the createTable order. Decimal columns go through
     * MoneyUtil.parseStock, and a blank date string gives a null date instead of being parsed.
     */
    private static SyncProductBatch readBatch(Cursor cursor) {
        long uid = cursor.getLong(1);
        int userId = cursor.getInt(2);
        long productUid = cursor.getLong(3);
        int stockFlowItemId = cursor.getInt(4);
        long supplierUid = cursor.getLong(5);
        String stockStr = cursor.getString(6);
        String batchNo = cursor.getString(7);
        String productionDateStr = cursor.getString(8);
        String expiryDateStr = cursor.getString(9);
        String remarks = cursor.getString(10);
        String datetimeStr = cursor.getString(11);
        String currentStockStr = cursor.getString(12);
        int addType = cursor.getInt(13);
        int enabled = cursor.getInt(14);
        String defectiveQuantityStr = cursor.getString(15);

        SyncProductBatch batch = new SyncProductBatch();
        batch.setUid(uid);
        batch.setUserId(userId);
        batch.setProductUid(productUid);
        batch.setStockFlowItemId(stockFlowItemId);
        batch.setSupplierUid(supplierUid);
        batch.setStock(MoneyUtil.parseStock(stockStr));
        batch.setBatchNo(batchNo);
        batch.setProductionDate(StringUtil.isBlank(productionDateStr) ? null : DateUtils2.parseDateTime(productionDateStr));
        batch.setExpiryDate(StringUtil.isBlank(expiryDateStr) ? null : DateUtils2.parseDateTime(expiryDateStr));
        batch.setRemarks(remarks);
        batch.setDatetime(!StringUtil.isBlank(datetimeStr)
                ? DateUtils2.parseDateTime(datetimeStr) : null);
        batch.setCurrentStock(MoneyUtil.parseStock(currentStockStr));
        batch.setAddType(addType);
        batch.setEnabled(enabled);
        batch.setDefectiveQuantity(MoneyUtil.parseStock(defectiveQuantityStr));
        return batch;
    }

    @Override
    public boolean createTable() {
        database = DbHelper.getDatabase();
        // uid is unique, which is what lets saveBatches replace an existing row. Dates are kept as
        // 19-character text and stock amounts as decimals with three places.
        database.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (`id` INTEGER PRIMARY KEY AUTOINCREMENT," +
                "`uid` BIGINT(19) NOT NULL," +
                "`userId` INT(10)," +
                "`productUid` BIGINT(19) NOT NULL," +
                "`stockFlowItemId` INT(10) NULL DEFAULT '0'," +
                "`supplierUid` BIGINT(19) NULL DEFAULT NULL," +
                "`stock` DECIMAL(10,3)," +
                "`batchNo` VARCHAR(32) NOT NULL," +
                "`productionDate` CHAR(19) NULL DEFAULT NULL," +
                "`expiryDate` CHAR(19) NULL DEFAULT NULL," +
                "`remarks` TEXT NULL DEFAULT NULL," +
                "`datetime` CHAR(19) NOT NULL," +
                "`currentStock` DECIMAL(10,3) NULL DEFAULT NULL," +
                "`addType` INT(2) NOT NULL DEFAULT '1'," +
                "`enabled` INT(2) NOT NULL DEFAULT '1'," +
                "`defectiveQuantity` DECIMAL(10,3) NULL DEFAULT NULL," +
                "UNIQUE(uid));");
        // Both indexes lead with productUid and enabled, so filters on those columns, optionally
        // with batchNo, can use an index.
        database.execSQL("CREATE INDEX IF NOT EXISTS `productBatchIdx` ON `productBatch` (`productUid`, `enabled`);");
        database.execSQL("CREATE INDEX IF NOT EXISTS `productBatch2Idx` ON `productBatch` (`productUid`, `enabled`, `batchNo`);");
        return true;
    }

    /**
     * Does nothing unless ListUtils.isNotEmpty accepts the list. All rows go in one transaction:
     * if any replace throws, setTransactionSuccessful is never reached and endTransaction in the
     * finally block rolls back the whole batch.
     */
    public void saveBatches(List<SyncProductBatch> batches) {
        if (ListUtils.isNotEmpty(batches)) {
            try {
                database.beginTransaction();
                for (SyncProductBatch batch : batches) {
                    ContentValues values = new ContentValues();
                    BigDecimal currentStock = batch.getCurrentStock();
                    values.put("uid", batch.getUid());
                    values.put("userId", batch.getUserId());
                    values.put("productUid", batch.getProductUid());
                    values.put("stockFlowItemId", batch.getStockFlowItemId());
                    values.put("supplierUid", batch.getSupplierUid());
                    values.put("stock", MoneyUtil.formatStock(batch.getStock()));
                    values.put("batchNo", batch.getBatchNo());
                    values.put("productionDate", DateUtils2.formatDateTime(batch.getProductionDate()));
                    values.put("expiryDate", DateUtils2.formatDateTime(batch.getExpiryDate()));
                    values.put("remarks", batch.getRemarks());
                    values.put("datetime", DateUtils2.formatDateTime(batch.getDatetime()));
                    values.put("currentStock", MoneyUtil.formatStock(currentStock));
                    values.put("addType", batch.getAddType());
                    values.put("enabled", batch.getEnabled());
                    values.put("defectiveQuantity", MoneyUtil.formatNullableStock(batch.getDefectiveQuantity()));
                    // replace deletes the row with the same uid and inserts a new one. That row
                    // gets a new id, which moves it under the id sort. stockFlowItemId and
                    // supplierUid are put as well, so they are kept.
                    database.replace(tableName, null, values);
                }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        }
    }

    /**
     * searchKeywords is a WHERE clause without the keyword, and values fill its ? placeholders. A
     * null cursor yields an empty list, and the cursor is closed after reading.
     */
    public List<SyncProductBatch> queryBatches(String searchKeywords, String[] values) {
        List<SyncProductBatch> batches = new ArrayList<>();
        // ORDER BY
        String order = sortOrder();
        Cursor c = database.query(tableName, null, searchKeywords, values, null, null, order);
        if (c != null) {
            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    batches.add(readBatch(c));
                    c.moveToNext();
                }
            }
            c.close();
        }
        return batches;
    }

    /**
     * Runs the same query as queryBatches, but wraps each batch in an SdkProductBatch whose
     * quantity starts at BigDecimal.ZERO.
     */
    public List<SdkProductBatch> querySdkBatches(String searchKeywords, String[] values) {
        List<SdkProductBatch> batches = new ArrayList<>();
        // ORDER BY
        String order = sortOrder();
        Cursor c = database.query(tableName, null, searchKeywords, values, null, null, order);
        if (c != null) {
            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    SyncProductBatch batch = readBatch(c);
                    batches.add(new SdkProductBatch(batch, BigDecimal.ZERO));
                    c.moveToNext();
                }
            }
            c.close();
        }
        return batches;
    }

    /**
     * Sets currentStock of each listed batch, matched by uid, from the value held in the
     * SdkProductBatch rather than the stored row. isReturn subtracts the quantity; otherwise it is
     * added. For example, current stock 10 and quantity 2.5 store 7.5 on a return and 12.5
     * otherwise. All updates share one transaction.
     */
    public void updateStockByQty(List<SdkProductBatch> sdkProductBatches, boolean isReturn) {
        if (ListUtils.isNotEmpty(sdkProductBatches)) {
            try {
                database.beginTransaction();
                for (SdkProductBatch batch : sdkProductBatches) {
                    ContentValues values = new ContentValues();
                    BigDecimal currentStock = batch.getProductBatch().getCurrentStock();
                    BigDecimal stock;
                    if (isReturn) {
                        stock = currentStock.subtract(batch.getQty());
                    } else {
                        stock = currentStock.add(batch.getQty());
                    }
                    values.put("currentStock", MoneyUtil.formatStock(stock));
                    // The uid is turned into a string for the ? argument; a uid with no row
                    // updates nothing.
                    database.update(tableName, values,
                            "uid=?", new String[]{"" + batch.getProductBatch().getUid()});
                }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        }
    }

    /**
     * 排序规则
     */
    private String sortOrder() {
        // Maps AppSettings.productBatchSortType to an ORDER BY clause: 0 orders by id (insert
        // order), 1 puts the earliest expiry first, 2 the earliest production first, and 3 the
        // oldest record datetime first. For example, type 1 yields "expiryDate ASC". Any other
        // value returns null, so the query has no ORDER BY and row order is left to SQLite.
        switch (AppSettings.productBatchSortType) {
            case 0:
                return "id ASC";
            case 1:
                return "expiryDate ASC";
            case 2:
                return "productionDate ASC";
            case 3:
                return "datetime ASC";
        }
        return null;
    }
}
