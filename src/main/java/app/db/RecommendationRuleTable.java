package app.db;

import java.util.ArrayList;

import cn.valririo.www.vo.SdkRecommenDationRule;

/**
 * Product recommendation rules (table recommendationrule, filled by the sync); their criteria and products are in
 * RecommendationCriteriaTable and RecommendationProductTable.
 */
public class RecommendationRuleTable extends BaseDao {
    private static RecommendationRuleTable instance;

    public static synchronized RecommendationRuleTable getInstance() {
        if (instance == null) {
            instance = new RecommendationRuleTable();
        }
        return instance;
    }

    private RecommendationRuleTable() {
        super();
        tableName = "recommendationrule";
    }

    @Override
    public boolean createTable() {
        db.execSQL("CREATE TABLE IF NOT EXISTS recommendationrule (id INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER, uid INTEGER,"
                + " enable INTEGER DEFAULT 1, UNIQUE(uid))");
        return true;
    }

    /** Rules matching where, in stored order. */
    public ArrayList<SdkRecommenDationRule> queryRules(String where, String[] args) {
        return queryRows(SdkRecommenDationRule.class, where, args, null);
    }
}
