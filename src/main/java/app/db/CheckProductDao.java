package app.db;

import java.util.ArrayList;

import cn.valririo.www.mo.SdkProductCK;

/**
 * Counted products of a stock-taking (table product_check): one row per product (uid) and
 * category (syncUid), plan and participant; plan and participant are unset for a plain count.
 */
public class CheckProductDao extends BaseDao {
    private static final String[] KEY = {"uid", "planUid", "participantUid"};
    private static CheckProductDao instance;

    public static synchronized CheckProductDao getInstance() {
        if (instance == null) {
            instance = new CheckProductDao();
        }
        return instance;
    }

    private CheckProductDao() {
        super();
        tableName = "product_check";
    }

    @Override
    public boolean createTable() {
        // the table is one of DbSchema's plain tables; it is dropped when the count starts anew
        db.execSQL("CREATE TABLE IF NOT EXISTS product_check (id INTEGER PRIMARY KEY AUTOINCREMENT, uid INTEGER,"
                + " syncUid INTEGER, planUid INTEGER, participantUid INTEGER, name TEXT, productUnitUid INTEGER,"
                + " productUnitName TEXT, updateStock DECIMAL, updatedDatetime TEXT)");
        return true;
    }

    public ArrayList<SdkProductCK> query(String where, String[] args) {
        createTable();
        ArrayList<SdkProductCK> rows = queryRows(SdkProductCK.class, where, args, null);
        // each row carries its product (uid is the product's uid)
        for (SdkProductCK row : rows) {
            row.setSdkProduct(ProductTable.getInstance().findByUid(row.getUid()));
        }
        return rows;
    }

    public ArrayList<SdkProductCK> queryProductCKs(String where, String[] args) {
        return query(where, args);
    }

    public ArrayList<SdkProductCK> queryByWhere(String where, String[] args) {
        return query(where, args);
    }

    public synchronized int delete(String where, String[] args) {
        createTable();
        return db.delete(tableName, where, args);
    }

    /** Stores the counted product, replacing the row of the same product, plan and participant. */
    public synchronized long save(SdkProductCK productCK) {
        createTable();
        if (productCK.getSdkProduct() != null) {
            productCK.setUid(productCK.getSdkProduct().getUid());
            if (productCK.getSdkProduct().getSdkCategory() != null) {
                productCK.setSyncUid(productCK.getSdkProduct().getSdkCategory().getUid()); // the rows are looked up by category
            }
        }
        return RowMapper.save(db, tableName, productCK, KEY);
    }

    public synchronized long saveOrUpdate(SdkProductCK productCK) {
        return save(productCK);
    }

    public synchronized void clearAll() {
        createTable();
        db.delete(tableName, null, null);
    }

    /**
     * The WHERE clause (with its args added to args) for counted rows: of the category categoryUid
     * (syncUid; -999 means every category), of the plan and participant (null: rows of a plain
     * count, whose plan and participant are unset or 0), with status 1 only rows without a counted
     * quantity, 2 only rows with one, any other value both; keyword, when given, filters on the name.
     */
    private String countFilter(long categoryUid, Long planUid, Long participantUid, int status, String keyword,
                               java.util.List<String> args) {
        StringBuilder where = new StringBuilder("1=1");
        if (categoryUid != -999L) {
            where.append(" AND syncUid=?");
            args.add(String.valueOf(categoryUid));
        }
        if (planUid == null) {
            where.append(" AND (planUid ISNULL OR planUid=0)");
        } else {
            where.append(" AND planUid=?");
            args.add(String.valueOf(planUid));
        }
        if (participantUid == null) {
            where.append(" AND (participantUid ISNULL OR participantUid=0)");
        } else {
            where.append(" AND participantUid=?");
            args.add(String.valueOf(participantUid));
        }
        if (status == 1) {
            where.append(" AND updateStock ISNULL");
        } else if (status == 2) {
            where.append(" AND updateStock NOTNULL");
        }
        if (keyword != null && !keyword.isEmpty()) {
            where.append(" AND name LIKE ?");
            args.add("%" + keyword + "%");
        }
        return where.toString();
    }

    /** The number of counted rows matching the filter (see countFilter). */
    public int count(long categoryUid, Long planUid, Long participantUid, int status) {
        return countByStatus(categoryUid, planUid, participantUid, status, null)[0].intValue();
    }

    /** {number of rows, total counted quantity} of the rows matching the filter (see countFilter). */
    public java.math.BigDecimal[] countByStatus(long categoryUid, Long planUid, Long participantUid, int status, String keyword) {
        createTable();
        java.util.List<String> args = new java.util.ArrayList<>();
        String where = countFilter(categoryUid, planUid, participantUid, status, keyword, args);
        android.database.Cursor cursor = db.rawQuery("SELECT COUNT(*), TOTAL(updateStock) FROM " + tableName + " WHERE " + where,
                args.toArray(new String[0]));
        try {
            if (cursor.moveToFirst()) {
                return new java.math.BigDecimal[]{java.math.BigDecimal.valueOf(cursor.getLong(0)),
                        new java.math.BigDecimal(cursor.getString(1))};
            }
            return new java.math.BigDecimal[]{java.math.BigDecimal.ZERO, java.math.BigDecimal.ZERO};
        } finally {
            cursor.close();
        }
    }
}
