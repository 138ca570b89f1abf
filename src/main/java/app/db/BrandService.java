/*
 * Looks up product brands by uid and resolves a product's brand in two steps: the brandUid on the
 * product (read from the product table by getBrandByProductUid, or taken from the object by
 * getBrand), and when that gives nothing, the first positive brandUid in productcommonattribute.
 * Every lookup ends in byUid, so a brandUid with no productbrand row counts as no brand.
 */
package app.db;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.mo.SdkProductBrand;
import cn.valririo.www.vo.SdkProduct;

/**
 * Product brands (table productbrand, filled by the sync). A product's brand is its brandUid, or
 * the brandUid of its common attributes (table productcommonattribute).
 */
public class BrandService extends BaseDao {
    private static BrandService instance;

    public static synchronized BrandService getInstance() {
        if (instance == null) {
            instance = new BrandService();
        }
        return instance;
    }

    private BrandService() {
        super();
        tableName = "productbrand";
    }

    @Override
    public boolean createTable() {
        db.execSQL("CREATE TABLE IF NOT EXISTS productbrand (id INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER,"
                + " uid INTEGER, name TEXT, enable INTEGER DEFAULT 1, UNIQUE(uid))");
        return true;
    }

    public ArrayList<SdkProductBrand> query(String where, String[] args) {
        return queryRows(SdkProductBrand.class, where, args, null);
    }

    /**
     * UNIQUE(uid) keeps at most one row per brand; null when none.
     */
    private SdkProductBrand byUid(long brandUid) {
        List<SdkProductBrand> list = query("uid=?", new String[]{String.valueOf(brandUid)});
        return list.isEmpty() ? null : list.get(0);
    }

    /** The brand set in the product's common attributes, or null. */
    public SdkProductBrand findByProductUid(long productUid) {
        // Without ORDER BY, which attribute row is used is up to SQLite when several have a
        // brandUid.
        Cursor cursor = db.rawQuery("SELECT brandUid FROM productcommonattribute WHERE productUid=? AND brandUid>0 LIMIT 1",
                new String[]{String.valueOf(productUid)});
        try {
            return cursor.moveToFirst() ? byUid(cursor.getLong(0)) : null;
        } finally {
            cursor.close();
        }
    }

    /** The product's brand: its own brandUid first, then its common attributes'. */
    public SdkProductBrand getBrandByProductUid(long productUid) {
        // Falls through to the attributes when the product row is absent, its brandUid is 0 or
        // null, or no brand row matches.
        Cursor cursor = db.rawQuery("SELECT brandUid FROM product WHERE uid=? AND brandUid>0 LIMIT 1",
                new String[]{String.valueOf(productUid)});
        try {
            if (cursor.moveToFirst()) {
                SdkProductBrand brand = byUid(cursor.getLong(0));
                if (brand != null) {
                    return brand;
                }
            }
        } finally {
            cursor.close();
        }
        return findByProductUid(productUid);
    }

    public SdkProductBrand getBrand(SdkProduct product) {
        if (product == null) {
            return null;
        }
        Long brandUid = product.getBrandUid();
        // The null check avoids unboxing a null Long; a brandUid of 0, for example, skips straight
        // to the attribute lookup by product uid.
        if (brandUid != null && brandUid > 0L) {
            SdkProductBrand brand = byUid(brandUid);
            if (brand != null) {
                return brand;
            }
        }
        return findByProductUid(product.getUid());
    }
}
