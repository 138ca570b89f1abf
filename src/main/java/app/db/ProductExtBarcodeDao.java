package app.db;

import java.util.ArrayList;

import cn.garravan.valririo.sync.entity.SyncProductExtBarcodes;

/**
 * Extra barcodes of products (table productExtBarcodes, filled by the sync): one row a barcode (extBarcode) of a
 * product (productUid); the main barcode is in the product table.
 */
public class ProductExtBarcodeDao extends BaseDao {
    private static ProductExtBarcodeDao instance;

    public static synchronized ProductExtBarcodeDao getInstance() {
        if (instance == null) {
            instance = new ProductExtBarcodeDao();
        }
        return instance;
    }

    private ProductExtBarcodeDao() {
        super();
        tableName = "productExtBarcodes";
    }

    @Override
    public boolean createTable() {
        db.execSQL("CREATE TABLE IF NOT EXISTS productExtBarcodes (id INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER, uid INTEGER,"
                + " productUid INTEGER, extBarcode TEXT, UNIQUE(uid))");
        return true;
    }

    /** Extra barcodes matching where, in stored order. */
    public ArrayList<SyncProductExtBarcodes> query(String where, String[] args) {
        return queryRows(SyncProductExtBarcodes.class, where, args, null);
    }

    /** The extra barcodes of the product. */
    public ArrayList<SyncProductExtBarcodes> queryByProductUid(long productUid) {
        return query("productUid=?", new String[]{String.valueOf(productUid)});
    }
}
