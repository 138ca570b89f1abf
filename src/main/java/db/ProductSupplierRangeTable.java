package db;

import java.util.List;

import app.db.BaseDao;

/**
 * The suppliers a product may come from (table productSupplierRange): sourceType 1 are the
 * product's own suppliers, isDefault 1 marks the default one.
 */
public class ProductSupplierRangeTable extends BaseDao {
    private static ProductSupplierRangeTable instance;

    public static synchronized ProductSupplierRangeTable getInstance() {
        if (instance == null) {
            instance = new ProductSupplierRangeTable();
        }
        return instance;
    }

    private ProductSupplierRangeTable() {
        super();
        tableName = "productSupplierRange";
    }

    @Override
    public boolean createTable() {
        db.execSQL("CREATE TABLE IF NOT EXISTS productSupplierRange (id INTEGER PRIMARY KEY AUTOINCREMENT, uid INTEGER, productUid INTEGER, supplierUid INTEGER, sourceType INTEGER, isDefault INTEGER)");
        return true;
    }

    /** The rows matching where, by id. */
    public List<Range> listByWhere(String where, String[] args) {
        return queryRows(Range.class, where, args, null);
    }

    /** One row: a product's supplier. */
    public static class Range {
        private long productUid;
        private long supplierUid;
        private int sourceType;
        private int isDefault;

        public long getSupplierUid() {
            return supplierUid;
        }

        public int getIsDefault() {
            return isDefault;
        }
    }
}
