/*
 * Gives one shared access point to the supplier table. getInstance builds the instance once under
 * the class lock, createTable makes the table when it is absent, and queryByUid looks up a
 * supplier by its uid.
 */
package db;

import java.util.List;

import app.db.BaseDao;
import cn.valririo.www.vo.SdkSupplier;

/**
 * Suppliers of the store (table supplier).
 */
public class SupplierDao extends BaseDao {
    private static SupplierDao instance;

    public static synchronized SupplierDao getInstance() {
        if (instance == null) {
            instance = new SupplierDao();
        }
        return instance;
    }

    private SupplierDao() {
        super();
        tableName = "supplier";
    }

    @Override
    public boolean createTable() {
        // UNIQUE(uid) keeps at most one supplier per uid, so the first row queryByUid finds is the
        // only one.
        db.execSQL("CREATE TABLE IF NOT EXISTS supplier (id INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER, uid INTEGER, name TEXT, UNIQUE(uid))");
        return true;
    }

    /** The supplier of this uid, or null. */
    public SdkSupplier queryByUid(long uid) {
        List<SdkSupplier> list = queryRows(SdkSupplier.class, "uid=?", new String[]{String.valueOf(uid)}, null);
        return list.isEmpty() ? null : list.get(0);
    }
}
