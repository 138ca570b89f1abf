/*
 * Reads the synced rules for exchanging points for money into SyncCustomerPointExchangeAmount
 * objects. Callers take the lazily built singleton and filter with query once the table exists.
 */
package db;

import java.util.ArrayList;

import app.db.BaseDao;
import cn.garravan.valririo.sync.entity.SyncCustomerPointExchangeAmount;

/**
 * Point-to-money exchange rules (table customerpointexchangeamount, filled by the sync).
 */
public class PointExchangeAmountDao extends BaseDao {
    private static PointExchangeAmountDao instance;

    /**
     * Synchronized so concurrent first calls cannot create two instances.
     */
    public static synchronized PointExchangeAmountDao getInstance() {
        if (instance == null) {
            instance = new PointExchangeAmountDao();
        }
        return instance;
    }

    private PointExchangeAmountDao() {
        super();
        tableName = "customerpointexchangeamount";
    }

    @Override
    public boolean createTable() {
        // Only id, userId and uid are declared here; IF NOT EXISTS leaves a table that already
        // exists as it is.
        db.execSQL("CREATE TABLE IF NOT EXISTS customerpointexchangeamount (id INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER, uid INTEGER)");
        return true;
    }

    /**
     * No ordering is given, so callers must not rely on row order.
     */
    public ArrayList<SyncCustomerPointExchangeAmount> query(String where, String[] args) {
        return queryRows(SyncCustomerPointExchangeAmount.class, where, args, null);
    }
}
