/*
 * Reads mobile pay methods with their sub-numbers into SdkCustomerPayMethod objects; the only
 * instance is built eagerly at class load.
 */
package db;

import java.util.ArrayList;

import app.db.BaseDao;
import cn.valririo.www.vo.SdkCustomerPayMethod;

/**
 * Mobile pay methods by sub-number (table paysubnumber, filled by the sync).
 */
public class PaySubNumberDao extends BaseDao {
    /**
     * Built when the class loads, so it needs no lock; queries need createTable to have run first.
     */
    public static final PaySubNumberDao INSTANCE = new PaySubNumberDao();

    private PaySubNumberDao() {
        super();
        tableName = "paysubnumber";
    }

    @Override
    public boolean createTable() {
        // paySubNumber defaults to 0 and enable to 1 when an insert omits them.
        db.execSQL("CREATE TABLE IF NOT EXISTS paysubnumber (id INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER, uid INTEGER, code INTEGER, paySubNumber INTEGER DEFAULT 0, enable INTEGER DEFAULT 1)");
        return true;
    }

    public ArrayList<SdkCustomerPayMethod> query(String where, String[] args) {
        return queryRows(SdkCustomerPayMethod.class, where, args, null);
    }
}
