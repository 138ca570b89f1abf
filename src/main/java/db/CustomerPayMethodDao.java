/*
 * Holds the till's own pay methods as SdkCustomerPayMethod rows. Callers read them with query and
 * write them with save, which replaces by code.
 */
package db;

import java.util.ArrayList;

import app.db.BaseDao;
import cn.valririo.www.vo.SdkCustomerPayMethod;

/**
 * The pay methods of the till (table customerpaymethod), by code.
 */
public class CustomerPayMethodDao extends BaseDao {
    private static CustomerPayMethodDao instance;

    /**
     * Synchronized lazy creation keeps one shared instance across threads.
     */
    public static synchronized CustomerPayMethodDao getInstance() {
        if (instance == null) {
            instance = new CustomerPayMethodDao();
        }
        return instance;
    }

    private CustomerPayMethodDao() {
        super();
        tableName = "customerpaymethod";
    }

    @Override
    public boolean createTable() {
        // Inserts that leave out enable get 1, and those that leave out isOem get 0.
        db.execSQL("CREATE TABLE IF NOT EXISTS customerpaymethod (id INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER, uid INTEGER, code INTEGER, name TEXT, enable INTEGER DEFAULT 1, isOem INTEGER DEFAULT 0)");
        return true;
    }

    public ArrayList<SdkCustomerPayMethod> query(String where, String[] args) {
        return queryRows(SdkCustomerPayMethod.class, where, args, null);
    }

    /** Stores the pay method, in place of the row of the same code. */
    public synchronized long save(SdkCustomerPayMethod payMethod) {
        db.delete(tableName, "code=?", new String[]{String.valueOf(payMethod.getCode())});
        return saveRow(payMethod);
    }
}
