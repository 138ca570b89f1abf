/*
 * Creates the promotionproductredemptionnew table and two lookup indexes; each row links a
 * promotion rule, a redemption group, a product and an option package by uid. The instance is
 * built once under the class lock.
 */
package app.db;

import com.tencent.wcdb.database.SQLiteDatabase;

public class PromotionRedemptionTable {
    private static PromotionRedemptionTable instance;
    private SQLiteDatabase database;

    private PromotionRedemptionTable() {
        database = DbHelper.getDatabase();
    }

    public synchronized static PromotionRedemptionTable getInstance() {
        if (instance == null) {
            instance = new PromotionRedemptionTable();

        }
        return instance;
    }

    /**
     * Indexes the redemption group uid and the rule uid separately; IF NOT EXISTS lets this run
     * again on an existing table.
     */
    public void createIndexes() {
        database.execSQL("CREATE INDEX IF NOT EXISTS promotionproductredemptionnew_promotionProductRedemptionGroupUid ON promotionproductredemptionnew (promotionProductRedemptionGroupUid);");
        database.execSQL("CREATE INDEX IF NOT EXISTS promotionproductredemptionnew_promotionRuleUid ON promotionproductredemptionnew (promotionRuleUid);");
    }

    public boolean createTable() {
        database = DbHelper.getDatabase();
        database.execSQL("" +
                "CREATE TABLE IF NOT EXISTS promotionproductredemptionnew (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "userId INT(10)," +
                "uid BIGINT(19)," +
                "promotionRuleUid BIGINT(19)," +
                "promotionProductRedemptionGroupUid BIGINT(19)," +
                "productUid BIGINT(19)," +
                "promotionOptionPackageUid BIGINT(19)," +
                "UNIQUE(uid));");
        // Runs after the CREATE so the indexes always have their table.
        createIndexes();
        return true;
    }
}
