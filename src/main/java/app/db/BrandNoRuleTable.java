package app.db;

import java.util.List;

import cn.garravan.valririo.sync.entity.SyncUserBrandNoRule;

/**
 * The pick-up number rules synced from the cloud: the store's own rule (table userBrandNoRule) and
 * the rule its brand sets for all its stores (table brandNoRule). Each table holds at most one
 * rule in use, its first row.
 */
public class BrandNoRuleTable extends BaseDao {
    private static BrandNoRuleTable userRules;
    private static BrandNoRuleTable brandRules;

    /** The store's own rule table. */
    public static synchronized BrandNoRuleTable getInstance() {
        if (userRules == null) {
            userRules = new BrandNoRuleTable("userBrandNoRule");
        }
        return userRules;
    }

    /** The brand's rule table. */
    static synchronized BrandNoRuleTable getBrandInstance() {
        if (brandRules == null) {
            brandRules = new BrandNoRuleTable("brandNoRule");
        }
        return brandRules;
    }

    private BrandNoRuleTable(String table) {
        super();
        tableName = table;
    }

    @Override
    public boolean createTable() {
        for (String table : new String[]{"userBrandNoRule", "brandNoRule"}) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (id INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER, uid INTEGER,"
                    + " prefixType INTEGER, prefix TEXT, douyinPrefix TEXT, meituanPrefix TEXT, jddjPrefix TEXT, elemePrefix TEXT,"
                    + " douyinHourPrefix TEXT, UNIQUE(uid))");
        }
        return true;
    }

    /** The rule in use, or null when none was synced. */
    public SyncUserBrandNoRule getRule() {
        List<SyncUserBrandNoRule> rules = queryRows(SyncUserBrandNoRule.class, null, null, "id");
        return rules.isEmpty() ? null : rules.get(0);
    }
}
