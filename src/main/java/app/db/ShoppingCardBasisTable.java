package app.db;

import java.util.ArrayList;

import cn.garravan.valririo.sync.entity.SyncShoppingCardBasis;

/**
 * What a shopping card rule is based on (table shoppingcardbasis, one of DbSchema's tables, filled by the sync), by
 * shoppingCardRuleUid.
 */
public class ShoppingCardBasisTable extends BaseDao {
    private static ShoppingCardBasisTable instance;

    public static synchronized ShoppingCardBasisTable getInstance() {
        if (instance == null) {
            instance = new ShoppingCardBasisTable();
        }
        return instance;
    }

    private ShoppingCardBasisTable() {
        super();
        tableName = "shoppingcardbasis";
    }

    @Override
    public boolean createTable() {
        // shoppingcardbasis is one of DbSchema's plain tables
        return DbHelper.tableExists(tableName);
    }

    /** Rows matching where, in stored order. */
    public ArrayList<SyncShoppingCardBasis> searchData(String where, String[] args) {
        return queryRows(SyncShoppingCardBasis.class, where, args, null);
    }
}
