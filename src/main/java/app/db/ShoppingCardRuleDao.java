package app.db;

import java.util.ArrayList;

import cn.garravan.valririo.sync.entity.SyncShoppingCardRule;

/**
 * Shopping card rules (table shoppingcardrule, filled by the sync).
 */
public class ShoppingCardRuleDao extends BaseDao {
    private static ShoppingCardRuleDao instance;

    public static synchronized ShoppingCardRuleDao getInstance() {
        if (instance == null) {
            instance = new ShoppingCardRuleDao();
        }
        return instance;
    }

    private ShoppingCardRuleDao() {
        super();
        tableName = "shoppingcardrule";
    }

    @Override
    public boolean createTable() {
        // shoppingcardrule is one of DbSchema's plain tables
        return DbHelper.tableExists(tableName);
    }

    /** Rules matching where, in stored order. */
    public ArrayList<SyncShoppingCardRule> query(String where, String[] args) {
        return queryRows(SyncShoppingCardRule.class, where, args, null);
    }

    /** Same as query. */
    public ArrayList<SyncShoppingCardRule> searchData(String where, String[] args) {
        return query(where, args);
    }
}
