/*
 * Reads the store's synced pay-method configuration into SdkCustomerPayMethod objects, the type
 * each pay-method table here maps to. Callers take the lazily built singleton, call createTable
 * before the first read, then filter rows with query.
 */
package db;

import java.util.ArrayList;

import app.db.BaseDao;
import cn.valririo.www.vo.SdkCustomerPayMethod;

/**
 * Pay methods as the server configures them for the store (table customerpaymethodconfig, filled by the sync).
 */
public class CustomerPayMethodConfigDao extends BaseDao {
    private static CustomerPayMethodConfigDao instance;

    /**
     * Synchronized so that two threads asking at once still end up sharing a single instance.
     */
    public static synchronized CustomerPayMethodConfigDao getInstance() {
        if (instance == null) {
            instance = new CustomerPayMethodConfigDao();
        }
        return instance;
    }

    private CustomerPayMethodConfigDao() {
        super();
        tableName = "customerpaymethodconfig";
    }

    @Override
    public boolean createTable() {
        // IF NOT EXISTS lets this run repeatedly without error; enable reads as 1 for any row
        // inserted without it.
        db.execSQL("CREATE TABLE IF NOT EXISTS customerpaymethodconfig (id INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER, uid INTEGER, code INTEGER, name TEXT, enable INTEGER DEFAULT 1,"
                + " showInClient INTEGER, useForRecharge INTEGER, surcharge DECIMAL, orderNum INTEGER, useBuyGiftpackage INTEGER,"
                + " useBuyNewPassproduct INTEGER, useBuyShoppingcard INTEGER, useBuyPrepaidcard INTEGER, useBuyPrivilegecard INTEGER)");
        return true;
    }

    /**
     * Passes no ordering, so rows arrive in whatever order the database returns them.
     */
    public ArrayList<SdkCustomerPayMethod> query(String where, String[] args) {
        return queryRows(SdkCustomerPayMethod.class, where, args, null);
    }
}
