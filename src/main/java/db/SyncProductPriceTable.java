/*
 * Reads last buy prices from the productlastbuyprice table. The lazily built single instance opens
 * the shared database and creates the table in its constructor, and listByWhere turns each
 * matching row into an immutable ProductPrice.
 */
package db;

import android.database.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import app.db.DbHelper;

/**
 * Last buy prices of products (table productlastbuyprice), read by outbound and the retail search when a
 * list is priced at the last buy price.
 */
public class SyncProductPriceTable {
    private static SyncProductPriceTable instance;

    public static class ProductPrice {
        private final long productUid;
        private final BigDecimal lastBuyPrice;

        ProductPrice(long productUid, BigDecimal lastBuyPrice) {
            this.productUid = productUid;
            this.lastBuyPrice = lastBuyPrice;
        }

        public long getProductUid() {
            return productUid;
        }

        public BigDecimal getLastBuyPrice() {
            return lastBuyPrice;
        }
    }

    private final SQLiteDatabase db;

    private SyncProductPriceTable() {
        db = DbHelper.getDatabase();
        // productUid is the primary key, so a product has at most one row. lastBuyPrice is stored
        // as TEXT and parsed with new BigDecimal; for example, "12.50" becomes 12.50 with a scale
        // of 2.
        db.execSQL("CREATE TABLE IF NOT EXISTS productlastbuyprice (productUid INTEGER PRIMARY KEY, lastBuyPrice TEXT)");
    }

    public static synchronized SyncProductPriceTable getInstance() {
        if (instance == null) {
            instance = new SyncProductPriceTable();
        }
        return instance;
    }

    public List<ProductPrice> listByWhere(String where, String[] args) {
        List<ProductPrice> list = new ArrayList<>();
        // where is placed into the SQL as given, and args fill its ? placeholders.
        // Try-with-resources closes the cursor even if parsing a row throws.
        try (Cursor c = db.rawQuery("SELECT productUid, lastBuyPrice FROM productlastbuyprice WHERE " + where, args)) {
            while (c.moveToNext()) {
                list.add(new ProductPrice(c.getLong(0), new BigDecimal(c.getString(1))));
            }
        }
        return list;
    }
}
