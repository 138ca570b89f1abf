package app.db;

import java.util.ArrayList;

import cn.garravan.valririo.sync.entity.SyncTravelToCustomerRule;

/**
 * Rules for inviting walk-in buyers to become customers (table traveltocustomerrule, filled by the sync): the invite
 * printed on the ticket and how points pass to the new customer.
 */
public class TravelToCustomerRuleDao extends BaseDao {
    public static final TravelToCustomerRuleDao instance = new TravelToCustomerRuleDao();

    private TravelToCustomerRuleDao() {
        super();
        tableName = "traveltocustomerrule";
    }

    @Override
    public boolean createTable() {
        db.execSQL("CREATE TABLE IF NOT EXISTS traveltocustomerrule (id INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER, uid INTEGER,"
                + " enabled INTEGER DEFAULT 1, UNIQUE(uid))");
        return true;
    }

    /** Rules matching where, in stored order. */
    public ArrayList<SyncTravelToCustomerRule> query(String where, String[] args) {
        return queryRows(SyncTravelToCustomerRule.class, where, args, null);
    }
}
