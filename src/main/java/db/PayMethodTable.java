/*
 * Reads the synced online pay methods into SdkCustomerPayMethod objects through a lazily created
 * singleton and a filtered query.
 */
package db;

import java.util.ArrayList;

import app.db.BaseDao;
import cn.valririo.www.vo.SdkCustomerPayMethod;

/**
 * Online pay methods (table paymethod, filled by the sync).
 */
public class PayMethodTable extends BaseDao {
    private static PayMethodTable instance;

    /**
     * Synchronized lazy creation, so two threads never get different instances.
     */
    public static synchronized PayMethodTable getInstance() {
        if (instance == null) {
            instance = new PayMethodTable();
        }
        return instance;
    }

    private PayMethodTable() {
        super();
        tableName = "paymethod";
    }

    @Override
    public boolean createTable() {
        // The table is created only when it is missing, and rows inserted without enable read as
        // 1.
        db.execSQL("CREATE TABLE IF NOT EXISTS paymethod (id INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER, uid INTEGER, code INTEGER, enable INTEGER DEFAULT 1)");
        return true;
    }

    /**
     * Rows come in database order, since no ordering is given.
     */
    public ArrayList<SdkCustomerPayMethod> query(String where, String[] args) {
        return queryRows(SdkCustomerPayMethod.class, where, args, null);
    }
}
