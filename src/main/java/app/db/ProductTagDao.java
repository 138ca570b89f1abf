/*
 * Reads the product-to-tag mapping rows: the rows for a set of products, the distinct products
 * carrying any of a set of tags, and the tag names of one product through a join with producttag.
 * One lazily created DAO serves every caller. Each method that takes uids returns an empty list
 * without querying when given null or none, and each raw query closes its cursor before returning.
 */
package app.db;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import cn.valririo.www.vo.SdkProductTagMapping;

/**
 * Product tags: which tag (table producttag) each product carries (table producttagmapping), both filled by the sync.
 */
public class ProductTagDao extends BaseDao {
    /**
     * Set on the first getInstance call; getInstance is synchronized so two threads calling it
     * first still share one DAO.
     */
    private static ProductTagDao instance;

    public static synchronized ProductTagDao getInstance() {
        if (instance == null) {
            instance = new ProductTagDao();
        }
        return instance;
    }

    private ProductTagDao() {
        super();
        tableName = "producttagmapping";
    }

    @Override
    public boolean createTable() {
        // IF NOT EXISTS makes repeated calls harmless; UNIQUE(uid) allows one row per mapping uid.
        db.execSQL("CREATE TABLE IF NOT EXISTS producttagmapping (id INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER, uid INTEGER, productUid INTEGER, productTagUid INTEGER, UNIQUE(uid))");
        return true;
    }

    public ArrayList<SdkProductTagMapping> query(String where, String[] args) {
        return queryRows(SdkProductTagMapping.class, where, args, null);
    }

    public ArrayList<SdkProductTagMapping> queryMappings(String where, String[] args) {
        return query(where, args);
    }

    public List<SdkProductTagMapping> listMappingsByProductUids(Collection<Long> productUids) {
        // Null or empty input gives a new empty list and no database call.
        if (productUids == null || productUids.isEmpty()) {
            return new ArrayList<>();
        }
        return query("productUid IN (" + DbHelper.joinIds(productUids) + ")", null);
    }

    public List<Long> listProductUidsByTagUids(Collection<Long> tagUids) {
        List<Long> uids = new ArrayList<>();
        if (tagUids == null || tagUids.isEmpty()) {
            return uids;
        }
        // DISTINCT lists a product once even when it carries several of the tags, e.g. a product
        // tagged with both 5 and 7 appears once for tags 5 and 7.
        android.database.Cursor cursor = db.rawQuery("SELECT DISTINCT productUid FROM producttagmapping WHERE productTagUid IN ("
                + DbHelper.joinIds(tagUids) + ")", null);
        try {
            while (cursor.moveToNext()) {
                uids.add(cursor.getLong(0));
            }
        } finally {
            // Closed in finally so the cursor is released even when reading a row throws.
            cursor.close();
        }
        return uids;
    }

    /** Names of the tags the product carries (empty for none). */
    public List<String> getTagNames(long productUid) {
        List<String> names = new ArrayList<>();
        // An inner join, so a mapping whose productTagUid has no producttag row yields no name; a
        // product with two tags yields two names.
        android.database.Cursor cursor = db.rawQuery("SELECT t.name FROM producttagmapping m JOIN producttag t ON t.uid=m.productTagUid"
                + " WHERE m.productUid=?", new String[]{String.valueOf(productUid)});
        try {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return names;
    }
}
