package db;

import java.util.List;

import app.db.BaseDao;

/**
 * The items of customers' pass products (table customerpassproductitem): what each pass product
 * covers, stored as the server sends them.
 */
public class CustomerPassProductItemDao extends BaseDao {
    private static final CustomerPassProductItemDao INSTANCE = new CustomerPassProductItemDao();

    public static CustomerPassProductItemDao instance() {
        return INSTANCE;
    }

    private CustomerPassProductItemDao() {
        super();
        tableName = "customerpassproductitem";
    }

    @Override
    public boolean createTable() {
        db.execSQL("CREATE TABLE IF NOT EXISTS customerpassproductitem (id INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER,"
                + " uid INTEGER, customerPassProductUid INTEGER, UNIQUE(uid))");
        return true;
    }

    /** Removes every item. */
    public synchronized void clear() {
        db.delete(tableName, null, null);
    }

    /** Stores the items (their fields as columns), each in place of the row of its uid, in one transaction. */
    public synchronized void insertAll(List<?> items) {
        if (items == null) {
            return;
        }
        db.beginTransaction();
        try {
            for (Object item : items) {
                if (item != null) {
                    saveRow(item);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
