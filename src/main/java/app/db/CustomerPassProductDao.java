package app.db;

import java.util.ArrayList;
import java.util.List;

import cn.garravan.valririo.sync.entity.SyncCustomerPassProduct;

/**
 * The pass (count) products customers hold (table customerpassproduct): uses left (availableTimes)
 * per customer pass product uid.
 */
public class CustomerPassProductDao extends BaseDao {
    private static CustomerPassProductDao instance;

    public static synchronized CustomerPassProductDao getInstance() {
        if (instance == null) {
            instance = new CustomerPassProductDao();
        }
        return instance;
    }

    /** The same as getInstance(), for callers that write instance(). */
    public static CustomerPassProductDao instance() {
        return getInstance();
    }

    private CustomerPassProductDao() {
        super();
        tableName = "customerpassproduct";
    }

    @Override
    public boolean createTable() {
        db.execSQL("CREATE TABLE IF NOT EXISTS customerpassproduct (id INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER,"
                + " uid INTEGER, customerUid INTEGER, passProductUid INTEGER, availableTimes INTEGER, UNIQUE(uid))");
        return true;
    }

    public ArrayList<SyncCustomerPassProduct> queryCustomerPass(String where, String[] args) {
        return queryRows(SyncCustomerPassProduct.class, where, args, null);
    }

    public SyncCustomerPassProduct findByUid(long uid) {
        List<SyncCustomerPassProduct> list = queryCustomerPass("uid=?", new String[]{String.valueOf(uid)});
        return list.isEmpty() ? null : list.get(0);
    }

    /** Stores the pass product, in place of the row of its uid. */
    public synchronized long insert(SyncCustomerPassProduct passProduct) {
        return saveRow(passProduct);
    }

    public synchronized long updateCustomerPass(SyncCustomerPassProduct passProduct) {
        return saveRow(passProduct);
    }

    public synchronized void clear() {
        db.delete(tableName, null, null);
    }

    /** Forgets the customer pass product with this uid (refunded or deleted). */
    public synchronized void deleteByUid(long uid) {
        db.delete(tableName, "uid=?", new String[]{String.valueOf(uid)});
    }

    /** Stores the uses left of a customer pass product. */
    public synchronized void update(core.data.api.entity.customer.CustomerPassProduct passProduct) {
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("availableTimes", passProduct.getAvailableTimes());
        db.update(tableName, values, "uid=?", new String[]{String.valueOf(passProduct.getUid())});
    }
}
