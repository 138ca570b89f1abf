package app.db;

import java.util.ArrayList;
import java.util.List;

import cn.garravan.valririo.sync.entity.SyncProductSN;

/**
 * Serial numbers of products (table productSN): one row a serial number (sn) of a product (productUid), with its
 * state (1: in stock).
 */
public class CustomerSearchCache extends BaseDao {
    private static CustomerSearchCache instance;

    public static synchronized CustomerSearchCache getInstance() {
        if (instance == null) {
            instance = new CustomerSearchCache();
        }
        return instance;
    }

    private CustomerSearchCache() {
        super();
        tableName = "productSN";
    }

    @Override
    public boolean createTable() {
        db.execSQL("CREATE TABLE IF NOT EXISTS productSN (id INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER, uid INTEGER, productUid INTEGER,"
                + " sn TEXT, state INTEGER DEFAULT 1, UNIQUE(uid))");
        return true;
    }

    /** Serial numbers matching where, in stored order. */
    public ArrayList<SyncProductSN> searchData(String where, String[] args) {
        return queryRows(SyncProductSN.class, where, args, null);
    }

    /** Same as searchData. */
    public ArrayList<SyncProductSN> queryByWhere(String where, String[] args) {
        return searchData(where, args);
    }

    /** The in-stock serial number sn (state 1), or null when there is none. */
    public SyncProductSN findBySn(String sn) {
        List<SyncProductSN> list = queryRows(SyncProductSN.class, "sn=? AND state=1", new String[]{sn}, "id DESC");
        return list.isEmpty() ? null : list.get(0);
    }
}
