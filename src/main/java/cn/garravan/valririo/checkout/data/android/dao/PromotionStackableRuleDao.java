/*
 * Loads stackable promotion rules from the local database by joining each rule with its item rows,
 * then folds the joined rows into one PromotionStackableRule per rule uid that lists every
 * promotion rule uid it covers. A null userId drops the where clause, so rows of every user are
 * read. Column positions are looked up once from the cursor through the parent PromotionDao before
 * the rows are walked.
 */
package cn.garravan.valririo.checkout.data.android.dao;

import android.database.Cursor;

import cn.garravan.valririo.checkout.data.DBHelper;
import cn.garravan.valririo.checkout.domain.PromotionStackableRule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 优惠计算叠加规则的读取类
 *
 */
public class PromotionStackableRuleDao extends PromotionDao {

    public List<PromotionStackableRule> queryPromotionStackableRules(Integer userId) {
        String sql = "select r.uid,r.name,ri.promotionRuleUid from promotionstackablerule r join promotionstackableruleitem " +
                "ri on r.userId = ri.userId and r.uid = ri.stackableRuleUid " +
                (userId == null ? "" : "where r.userId = ? ");
        // With no userId the SQL has no placeholder, so an empty argument array is passed to match
        // it.
        Cursor cursor = DBHelper.getDatabase().rawQuery(sql, userId == null ? new String[]{} : new String[]{String.valueOf(userId)});
        List<PromotionStackableRule> promotionStackableRules = new ArrayList<PromotionStackableRule>();
        // A null cursor yields an empty list, not null, so callers can iterate the result
        // directly.
        if (null == cursor) {
            return promotionStackableRules;
        }

        // The join returns one row per rule item, so rows are grouped by rule uid; the list keeps
        // first-seen order. Rows (7,A,100), (7,A,101), (9,B,100) give rule 7 with uids 100 and 101
        // and rule 9 with uid 100.
        Map<Long, PromotionStackableRule> promotionStackableRuleMap = new HashMap<Long, PromotionStackableRule>();
        PromotionStackableRule promotionStackableRule = null;
        Map<String, Integer> nameIdx = getNameIdx("promotionStackableRule", cursor);

        while (cursor.moveToNext()) {
            // 叠加规则
            long stackableRuleUid = getLong(nameIdx, cursor, "uid");
            promotionStackableRule = promotionStackableRuleMap.get(stackableRuleUid);
            if (null == promotionStackableRule) {
                promotionStackableRule = new PromotionStackableRule();
                promotionStackableRule.setUid(stackableRuleUid);
                promotionStackableRule.setName(getString(nameIdx, cursor, "name"));
                promotionStackableRuleMap.put(stackableRuleUid, promotionStackableRule);
                promotionStackableRules.add(promotionStackableRule);
            }

            // 添加优惠计算规则
            long promotionRuleUid = getLong(nameIdx, cursor, "promotionRuleUid");
            promotionStackableRule.getPromotionRuleUids().add(promotionRuleUid);
        }

        cursor.close();

        return promotionStackableRules;
    }
}
