/*
 * Reads product images, each linked to a product by productUid or by barcode, with isCover marking
 * the cover. query and queryWhere return the rows mapped to SdkProductImage. getImagePath picks
 * one cover path with raw SQL that also looks up the product's barcode in table product.
 */
package app.db;

import android.database.Cursor;

import java.util.ArrayList;

import cn.valririo.www.vo.SdkProductImage;

/**
 * Product images (table productimage, filled by the sync): by barcode, with the cover marked isCover=1.
 */
public class ProductImageDao extends BaseDao {
    private static ProductImageDao instance;

    public static synchronized ProductImageDao getInstance() {
        if (instance == null) {
            instance = new ProductImageDao();
        }
        return instance;
    }

    private ProductImageDao() {
        super();
        tableName = "productimage";
    }

    @Override
    public boolean createTable() {
        db.execSQL("CREATE TABLE IF NOT EXISTS productimage (id INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER,"
                + " uid INTEGER, productUid INTEGER, barcode TEXT, path TEXT, isCover INTEGER DEFAULT 0, UNIQUE(uid))");
        return true;
    }

    public ArrayList<SdkProductImage> query(String where, String[] args) {
        return queryRows(SdkProductImage.class, where, args, null);
    }

    public ArrayList<SdkProductImage> queryWhere(String where, String[] args) {
        return query(where, args);
    }

    /** Path of the product's cover image (by its uid, or its barcode), null when it has none. */
    public String getImagePath(long productUid) {
        // An image counts when isCover is 1, its path is neither NULL nor empty, and either its
        // productUid matches or its barcode equals the barcode of that product in table product.
        // With several matches the highest id wins: covers with ids 3 and 7 give the path of 7. If
        // the product has no row in table product, the subquery yields NULL and only productUid
        // can match.
        Cursor cursor = db.rawQuery("SELECT i.path FROM productimage i WHERE i.isCover=1 AND i.path IS NOT NULL AND i.path<>''"
                        + " AND (i.productUid=? OR i.barcode=(SELECT barcode FROM product WHERE uid=?)) ORDER BY i.id DESC LIMIT 1",
                new String[]{String.valueOf(productUid), String.valueOf(productUid)});
        try {
            // moveToFirst is false when no row matched, which gives null. The finally block closes
            // the cursor even if reading the column throws.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
