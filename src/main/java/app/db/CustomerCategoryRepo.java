package app.db;

import java.util.ArrayList;

import cn.garravan.valririo.sync.entity.SyncCustomercategory;
import cn.valririo.www.vo.SdkCustomerCategory;

/**
 * Customer (member) categories (table customercategory), kept from the server's answers so the
 * till has them offline; one row a category uid.
 */
public class CustomerCategoryRepo extends BaseDao {
    private static CustomerCategoryRepo instance;

    public static synchronized CustomerCategoryRepo getInstance() {
        if (instance == null) {
            instance = new CustomerCategoryRepo();
        }
        return instance;
    }

    private CustomerCategoryRepo() {
        super();
        tableName = "customercategory";
    }

    @Override
    public boolean createTable() {
        db.execSQL("CREATE TABLE IF NOT EXISTS customercategory (id INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER, uid INTEGER,"
                + " name TEXT, discount DECIMAL, enable INTEGER DEFAULT 1, UNIQUE(uid))");
        return true;
    }

    /** Categories matching where, in stored order. */
    public ArrayList<SyncCustomercategory> query(String where, String[] args) {
        return queryRows(SyncCustomercategory.class, where, args, null);
    }

    /** Same as query. */
    public ArrayList<SyncCustomercategory> queryByWhere(String where, String[] args) {
        return query(where, args);
    }

    /** Same as query. */
    public ArrayList<SyncCustomercategory> queryWhere(String where, String[] args) {
        return query(where, args);
    }

    /** Stores the categories, each in place of the row of its uid, in one transaction. */
    public synchronized void saveAll(SdkCustomerCategory[] categories) {
        if (categories == null) {
            return;
        }
        db.beginTransaction();
        try {
            for (SdkCustomerCategory category : categories) {
                if (category != null) {
                    saveRow(category);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
