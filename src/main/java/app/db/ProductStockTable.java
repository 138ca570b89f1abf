/*
 * Keeps a productStocks table of one stock value per product uid, used as a staging area.
 * saveStocks bulk-inserts stocks, applyStockToProducts copies them onto the product table, and
 * queryNotExistProductUids finds uids with no matching product. The constructor sets no database,
 * so createTable or recreateTable must run first.
 */
package app.db;

import android.content.ContentValues;
import android.database.Cursor;

import cn.valririo.www.mo.ProductStock;
import cn.valririo.www.util.MoneyUtil;

/**
 * 产品库存表
 */
public class ProductStockTable extends BaseDao {
    private static ProductStockTable instance;

    private ProductStockTable() {
        this.tableName = "productStocks";
    }

    public static synchronized ProductStockTable getInstance() {
        if (instance == null) {
            instance = new ProductStockTable();
        }
        return instance;
    }

    @Override
    public boolean createTable() {
        database = DbHelper.getDatabase();
        database.execSQL("" +
                "CREATE TABLE IF NOT EXISTS " + tableName + " (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "productUid INTEGER," +
                "stock DECIMAL(10,5)," +
                "UNIQUE(productUid));");
        return true;
    }

    /**
     * Drops an existing table before creating it, which empties all staged stocks.
     */
    public boolean recreateTable() {
        if (DbHelper.tableExists(tableName)) {
            DbHelper.dropTable(tableName);
        }
        createTable();
        return true;
    }

    /**
     * Rebuilds the scratch table notExistProductUids from staged uids that have no product row,
     * then returns a cursor over at most 500 of them; the caller must close it.
     */
    public Cursor queryNotExistProductUids() {
        DbHelper.dropTable("notExistProductUids");
        database.execSQL("CREATE TABLE IF NOT EXISTS notExistProductUids AS SELECT productUid FROM productStocks ps WHERE ps.productUid NOT IN (SELECT uid FROM product)");
        return database.query("notExistProductUids", null, null, null, null, null, null, String.valueOf(500));
    }

    /**
     * Uses insert rather than replace, so a productUid already staged conflicts with
     * UNIQUE(productUid) and its new value is not stored.
     */
    public synchronized void saveStocks(ProductStock[] productStocks) {
        database.beginTransaction();
        try {
            for (ProductStock stock : productStocks) {
                ContentValues cv = new ContentValues();
                cv.put("productUid", stock.getProductUid());
                cv.put("stock", MoneyUtil.normalizeStockString(stock.getStock().toString()));
                database.insert(tableName, null, cv);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public void applyStockToProducts() {
        if (DbHelper.tableExists(tableName)) {
            // The EXISTS condition limits the update to products that have a staged row; without
            // it, the subquery would set stock to NULL on every other product.
            database.execSQL("UPDATE product SET stock=(SELECT stock FROM " + tableName + " WHERE product.uid=productStocks.productUid) WHERE EXISTS (SELECT stock FROM " + tableName + " WHERE product.uid=productStocks.productUid)");
        }
    }
}
