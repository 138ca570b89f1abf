package db;

import android.database.Cursor;

import app.db.BaseDao;
import app.db.DbHelper;

/**
 * The items of the "no sale below zero stock" scope (table productlimitstockitem, filled by the
 * sync): each row names a product or a category (targetType) and whether it is in the scope or
 * excluded from it (excluded 1).
 */
public class StockLimitDao extends BaseDao {
    public static final StockLimitDao instance = new StockLimitDao();

    static final int TARGET_PRODUCT = 1;
    static final int TARGET_CATEGORY = 2;

    private StockLimitDao() {
        super();
        tableName = "productlimitstockitem";
    }

    @Override
    public boolean createTable() {
        db.execSQL("CREATE TABLE IF NOT EXISTS productlimitstockitem (id INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER,"
                + " targetType INTEGER, targetUid INTEGER, excluded INTEGER)");
        return true;
    }

    /** The product uid when the product is excluded from the scope, else null. */
    public Long findExcluded(String productUid) {
        return find(TARGET_PRODUCT, productUid, 1);
    }

    /** The product uid when the product is listed in the scope, else null. */
    public Long findIncluded(String productUid) {
        return find(TARGET_PRODUCT, productUid, 0);
    }

    /** The category uid when the category is listed in the scope, else null. */
    public Long findCategoryIncluded(String categoryUid) {
        return find(TARGET_CATEGORY, categoryUid, 0);
    }

    private Long find(int targetType, String targetUid, int excluded) {
        Cursor cursor = db.rawQuery("SELECT targetUid FROM productlimitstockitem WHERE targetType=? AND targetUid=? AND excluded=? LIMIT 1",
                new String[]{String.valueOf(targetType), targetUid, String.valueOf(excluded)});
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : null;
        } finally {
            DbHelper.closeCursor(cursor);
        }
    }
}
