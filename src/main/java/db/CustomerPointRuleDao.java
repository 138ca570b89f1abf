/*
 * Reads synced customer point rules into CustomerPointRule objects. A lazily created singleton
 * gives access, and createTable must run before the first query on a fresh database.
 */
package db;

import java.util.ArrayList;

import app.db.BaseDao;
import cn.garravan.valririo.checkout.domain.CustomerPointRule;

/**
 * Customer point rules (table customerpointrule, filled by the sync).
 */
public class CustomerPointRuleDao extends BaseDao {
    private static CustomerPointRuleDao instance;

    /**
     * Synchronized so concurrent first calls cannot build two instances.
     */
    public static synchronized CustomerPointRuleDao getInstance() {
        if (instance == null) {
            instance = new CustomerPointRuleDao();
        }
        return instance;
    }

    private CustomerPointRuleDao() {
        super();
        tableName = "customerpointrule";
    }

    @Override
    public boolean createTable() {
        // The table made here has only id, userId and uid columns, and IF NOT EXISTS keeps an
        // existing table as it is.
        db.execSQL("CREATE TABLE IF NOT EXISTS customerpointrule (id INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER, uid INTEGER)");
        return true;
    }

    /**
     * Rows come back unordered, since no order is passed.
     */
    public ArrayList<CustomerPointRule> query(String where, String[] args) {
        return queryRows(CustomerPointRule.class, where, args, null);
    }
}
