/*
 * Creates the promotion rule table and reads the rules matching a caller's where clause;
 * searchRules only forwards to query.
 */
package app.db;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.vo.SdkPromotionRule;

/**
 * Promotion rules (table promotionrule, filled by the sync).
 */
public class PromotionRuleDao extends BaseDao {
    /**
     * Set on the first getInstance call; the synchronized accessor makes every caller share this
     * one DAO.
     */
    private static PromotionRuleDao instance;

    public static synchronized PromotionRuleDao getInstance() {
        if (instance == null) {
            instance = new PromotionRuleDao();
        }
        return instance;
    }

    private PromotionRuleDao() {
        super();
        tableName = "promotionrule";
    }

    @Override
    public boolean createTable() {
        // UNIQUE(uid) keeps one row per rule uid; rows stored without enable or forRShop get 1 and
        // 0.
        db.execSQL("CREATE TABLE IF NOT EXISTS promotionrule (id INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER, uid INTEGER, promotionCouponUid INTEGER, name TEXT, enable INTEGER DEFAULT 1, forRShop INTEGER DEFAULT 0, UNIQUE(uid))");
        return true;
    }

    public ArrayList<SdkPromotionRule> query(String where, String[] args) {
        return queryRows(SdkPromotionRule.class, where, args, null);
    }

    public ArrayList<SdkPromotionRule> searchRules(String where, String[] args) {
        return query(where, args);
    }
}
