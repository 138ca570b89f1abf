/*
 * Reads built-in pay methods into SdkCustomerPayMethod objects; the single instance is built when
 * the class loads.
 */
package db;

import java.util.ArrayList;

import app.db.BaseDao;
import cn.valririo.www.vo.SdkCustomerPayMethod;

/**
 * Built-in pay methods (table paymethodsub, filled by the sync).
 */
public class PayMethodSubDao extends BaseDao {
    /**
     * Eager creation needs no lock, but the table exists only once createTable has run.
     */
    public static final PayMethodSubDao INSTANCE = new PayMethodSubDao();

    private PayMethodSubDao() {
        super();
        tableName = "paymethodsub";
    }

    @Override
    public boolean createTable() {
        // IF NOT EXISTS keeps reruns harmless; enable is 1 unless an insert sets it.
        db.execSQL("CREATE TABLE IF NOT EXISTS paymethodsub (id INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER, uid INTEGER, code INTEGER, enable INTEGER DEFAULT 1)");
        return true;
    }

    public ArrayList<SdkCustomerPayMethod> query(String where, String[] args) {
        return queryRows(SdkCustomerPayMethod.class, where, args, null);
    }
}
