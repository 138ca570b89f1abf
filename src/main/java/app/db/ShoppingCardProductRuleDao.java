/*
 * Reads the product selection rules of shopping card rules through one shared table object;
 * getInstance builds it on first use, and query and searchData both return
 * SdkShoppingCardProductSelectionRule objects.
 */
package app.db;

import java.util.ArrayList;

import cn.valririo.www.vo.SdkShoppingCardProductSelectionRule;

/**
 * Which products a shopping card rule covers (table shoppingcardproductselectionrule, by shoppingCardRuleUid).
 */
public class ShoppingCardProductRuleDao extends BaseDao {
    private static ShoppingCardProductRuleDao instance;

    /**
     * The first caller builds the instance and every later caller gets the same one; the lock
     * stops two callers from each building one.
     */
    public static synchronized ShoppingCardProductRuleDao getInstance() {
        if (instance == null) {
            instance = new ShoppingCardProductRuleDao();
        }
        return instance;
    }

    private ShoppingCardProductRuleDao() {
        super();
        tableName = "shoppingcardproductselectionrule";
    }

    @Override
    public boolean createTable() {
        // UNIQUE(uid) keeps one row per uid; IF NOT EXISTS means a changed column list here leaves
        // a table that already exists unaltered.
        db.execSQL("CREATE TABLE IF NOT EXISTS shoppingcardproductselectionrule (id INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER,"
                + " uid INTEGER, shoppingCardRuleUid INTEGER, UNIQUE(uid))");
        return true;
    }

    /** Selection rules matching where, in stored order. */
    public ArrayList<SdkShoppingCardProductSelectionRule> query(String where, String[] args) {
        return queryRows(SdkShoppingCardProductSelectionRule.class, where, args, null);
    }

    /** Same as query. */
    public ArrayList<SdkShoppingCardProductSelectionRule> searchData(String where, String[] args) {
        return query(where, args);
    }
}
