/*
 * Defines the table of promotion redemption groups, one row per uid, along with its
 * promotionRuleUid index; the db handle and tableName are BaseDao fields.
 */
package app.db;

/**
 * 促销商品换购分组表
 */
public class PromotionProductRedemptionGroupTable extends BaseDao {
    private static PromotionProductRedemptionGroupTable instance;

    public static synchronized PromotionProductRedemptionGroupTable getInstance() {
        if (instance == null) {
            instance = new PromotionProductRedemptionGroupTable();
        }
        return instance;
    }

    /**
     * tableName is fixed here, and both createTable and createIndexes build their SQL from it.
     */
    private PromotionProductRedemptionGroupTable() {
        super();
        tableName = "promotionproductredemptiongroup";
    }

    @Override
    public boolean createTable() {
        db = DbHelper.getDatabase();

        // UNIQUE(uid) rejects a second row with the same uid. The flag and type columns hold 0
        // when an insert leaves them out.
        String sql = "CREATE TABLE IF NOT EXISTS " + tableName +
                " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userId INT(10) NOT NULL,uid BIGINT(19) NOT NULL,promotionRuleUid BIGINT(19),requireTotalAmount DECIMAL(10,2) NOT NULL,redemptionPrice DECIMAL(10,2) NOT NULL"
                + ",promotionCouponUid BIGINT(19),enjoyCustomerDiscount TINYINT(2) DEFAULT 0"
                + ",promotionProductSelectionRuleUid BIGINT(19),limitTimes INT(10),isWholeMulti TINYINT(2) DEFAULT 0"
                + ",limitSameProduct TINYINT(2) DEFAULT 0,requireType INT(4) DEFAULT 0"
                + ",UNIQUE(uid)"
                + ");";

        db.execSQL(sql);
        createIndexes();
        return true;
    }

    /**
     * Relies on db being set, as createTable does before calling it; IF NOT EXISTS makes repeat
     * calls harmless.
     */
    public void createIndexes() {
        String sql = "CREATE INDEX IF NOT EXISTS " + tableName + "_promotionRuleUid ON " + tableName + " (promotionRuleUid);";
        db.execSQL(sql);
    }
}
