package app.db;

import java.util.List;

import cn.garravan.valririo.sync.entity.SyncUhfRfidProductBinding;

/**
 * UHF RFID tags bound to products (table uhfRfidProductBinding): one row a tag (rfidCardEpc) and
 * user, with the product it is bound to and the tag's status (rfidCardStatus).
 */
public class SyncRfidBindingRepo extends BaseDao {
    private static final String[] KEY = {"rfidCardEpc", "userId"};
    public static final SyncRfidBindingRepo instance = new SyncRfidBindingRepo();

    private SyncRfidBindingRepo() {
        super();
        tableName = "uhfRfidProductBinding";
    }

    @Override
    public boolean createTable() {
        db.execSQL("CREATE TABLE IF NOT EXISTS uhfRfidProductBinding (id INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER,"
                + " productUid INTEGER, rfidCardEpc TEXT, rfidCardStatus INTEGER DEFAULT 0)");
        db.execSQL("CREATE INDEX IF NOT EXISTS uhfRfidProductBindingProductIdx ON uhfRfidProductBinding (productUid)");
        return true;
    }

    /** Bindings matching where (its ? taken from args; it may end in a LIMIT), in stored order. */
    public List<SyncUhfRfidProductBinding> query(String where, String[] args) {
        String sql = "SELECT * FROM " + tableName + (where == null || where.isEmpty() ? "" : " WHERE " + where);
        return RowMapper.readAll(db.rawQuery(sql, args), SyncUhfRfidProductBinding.class);
    }

    /** Same as query. */
    public List<SyncUhfRfidProductBinding> queryBindings(String where, String[] args) {
        return query(where, args);
    }

    /** Same as query, on the one repository. */
    public static List<SyncUhfRfidProductBinding> queryUhfBindings(String where, String[] args) {
        return instance.query(where, args);
    }

    /** Stores the binding in place of the row of the same tag and user. */
    public synchronized long save(SyncUhfRfidProductBinding binding) {
        return RowMapper.save(db, tableName, binding, KEY);
    }
}
