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
        return queryRows(SdkProductCK.class, where, args, null);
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
        return RowMapper.save(db, tableName, productCK, KEY);
    }

    public synchronized long saveOrUpdate(SdkProductCK productCK) {
        return save(productCK);
    }

    public synchronized void clearAll() {
        createTable();
        db.delete(tableName, null, null);
    }
}
