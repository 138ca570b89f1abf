/*
 * Turns rows of the synced promotion tables into the calculation's domain objects.
 * queryPromotionRules runs first and yields the store's enabled rules by uid. Each group query
 * then scans its table across all stores and keeps only rows whose promotionRuleUid is in that
 * map; this is what limits groups to one store and to enabled rules. Selection rules are built
 * with their include and except lists and shared within one group query through a per-call map.
 * Values arrive from queryMaps as text and are parsed by small helpers that fall back to 0, a
 * default or null instead of throwing.
 */
package cn.garravan.valririo.checkout.data.android.dao;

import cn.garravan.valririo.checkout.domain.PromotionComboGroup;
import cn.garravan.valririo.checkout.domain.PromotionProductDiscount;
import cn.garravan.valririo.checkout.domain.PromotionProductDiscountGroup;
import cn.garravan.valririo.checkout.domain.PromotionProductSelectionRule;
import cn.garravan.valririo.checkout.domain.PromotionRule;
import cn.garravan.valririo.checkout.domain.PromotionSecondProductHalfPrice;
import cn.garravan.valririo.checkout.domain.PromotionSecondProductHalfPriceGroup;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the synced promotion tables into the calculation's domain objects: rules, product
 * discounts, second-item discounts, product selection rules and combo groups.
 */
public class PromotionRuleDataDao extends PromotionDao {

    /** The store's enabled promotion rules by uid, in table order. */
    public Map<Long, PromotionRule> queryPromotionRules(Integer userId) {
        Map<Long, PromotionRule> rules = new LinkedHashMap<Long, PromotionRule>();
        // A null store id drops the filter and loads the enabled rules of every store. The id is
        // bound as a string argument.
        String sql = "select * from promotionrule where enable=1" + (userId == null ? "" : " and userId=?");
        for (Map<String, Object> row : queryMaps(sql, userId == null ? null : new String[]{String.valueOf(userId)})) {
            PromotionRule rule = new PromotionRule();
            // uid falls back to 0 when it is missing or unparseable, so such rows all share key 0
            // in the map and the last one wins.
            rule.setUid(toLong(row.get("uid")));
            rule.setUserId(toLong(row.get("userId")));
            rule.setName(str(row.get("name")));
            // Unlike uid, a NULL column stays null here, so "no coupon" stays distinct from coupon
            // 0.
            rule.setPromotionCouponUid(row.get("promotionCouponUid") == null ? null : toLong(row.get("promotionCouponUid")));
            // Only enable=1 rows pass the query, so the flag is set rather than read.
            rule.setEnable(1);
            rule.setForCustomer(toInt(row.get("forCustomer"), 0));
            // forShop defaults to 1 while the other flags default to 0, which matches the column
            // defaults PromotionTables adds.
            rule.setForShop(toInt(row.get("forShop"), 1));
            rule.setForEShop(toInt(row.get("forEShop"), 0));
            rule.setEnjoyCustomerDiscount(toInt(row.get("enjoyCustomerDiscount"), 0));
            rule.setStartDatetime(str(row.get("startDatetime")));
            rule.setEndDatetime(str(row.get("endDatetime")));
            rule.setStartTime(str(row.get("startTime")));
            rule.setEndTime(str(row.get("endTime")));
            rule.setExcludeDateTime(str(row.get("excludeDateTime")));
            rule.setCustomerCategoryUids(str(row.get("customerCategoryUids")));
            rules.put(rule.getUid(), rule);
        }
        return rules;
    }

    /**
     * userId is not used. The lookup is by rule uid alone and runs a fresh query for each rule. A
     * rule with no row, or with a NULL column, counts as not open.
     */
    private boolean isOpenPromotionCoupon(Integer userId, long ruleUid) {
        List<Map<String, Object>> rows = queryMaps("select openPromotionCoupon from promotionrule where uid=?",
                new String[]{String.valueOf(ruleUid)});
        return !rows.isEmpty() && toInt(rows.get(0).get("openPromotionCoupon"), 0) == 1;
    }

    /** Product-discount promotions of the enabled rules, each with its lines. */
    public List<PromotionProductDiscountGroup> queryProductDiscountGroups(Integer userId, Map<Long, PromotionRule> rules) {
        Map<Long, PromotionProductDiscountGroup> groups = new LinkedHashMap<Long, PromotionProductDiscountGroup>();
        Map<Long, PromotionProductSelectionRule> selectionRules = new HashMap<Long, PromotionProductSelectionRule>();
        // The whole table is read in id order. Rows for other stores or disabled rules are skipped
        // by the map lookup below.
        for (Map<String, Object> row : queryMaps("select * from promotionproductdiscount order by id", null)) {
            long ruleUid = toLong(row.get("promotionRuleUid"));
            PromotionRule rule = rules.get(ruleUid);
            if (rule == null) {
                continue;
            }
            // There is one group per rule. Lines of the same rule join the group made for its
            // first line, and the LinkedHashMap keeps the groups in order of first appearance.
            PromotionProductDiscountGroup group = groups.get(ruleUid);
            if (group == null) {
                group = new PromotionProductDiscountGroup();
                group.setPromotionRule(rule);
                group.setOpenPromotionCoupon(isOpenPromotionCoupon(userId, ruleUid));
                groups.put(ruleUid, group);
            }
            PromotionProductDiscount discount = new PromotionProductDiscount();
            discount.setUid(toLong(row.get("uid")));
            discount.setProductUid(toLong(row.get("productUid")));
            // A NULL type stays null; text that does not parse becomes 1.
            discount.setDiscountType(row.get("discountType") == null ? null : toInt(row.get("discountType"), 1));
            discount.setDiscount(toDecimal(row.get("discount")));
            discount.setDiscountPrice(toDecimal(row.get("discountPrice")));
            Long selectionUid = row.get("promotionProductSelectionRuleUid") == null ? null : toLong(row.get("promotionProductSelectionRuleUid"));
            discount.setPromotionProductSelectionRuleUid(selectionUid);
            // Zero is treated like NULL: no selection rule is attached, though the uid 0 is still
            // recorded on the line.
            if (selectionUid != null && selectionUid != 0) {
                discount.setPromotionProductSelectionRule(selectionRule(selectionUid, selectionRules));
            }
            group.getPromotionProductDiscounts().add(discount);
        }
        return new ArrayList<PromotionProductDiscountGroup>(groups.values());
    }

    /** Second-item-discount promotions of the enabled rules. */
    public List<PromotionSecondProductHalfPriceGroup> querySecondHalfPriceGroups(Integer userId, Map<Long, PromotionRule> rules) {
        List<PromotionSecondProductHalfPriceGroup> groups = new ArrayList<PromotionSecondProductHalfPriceGroup>();
        Map<Long, PromotionProductSelectionRule> selectionRules = new HashMap<Long, PromotionProductSelectionRule>();
        for (Map<String, Object> row : queryMaps("select * from promotionsecondproducthalfpricerule order by id", null)) {
            long ruleUid = toLong(row.get("promotionRuleUid"));
            PromotionRule rule = rules.get(ruleUid);
            if (rule == null) {
                continue;
            }
            // Unlike product discounts, each rule row becomes its own group, so two rows with the
            // same promotionRuleUid give two groups.
            PromotionSecondProductHalfPriceGroup group = new PromotionSecondProductHalfPriceGroup();
            group.setUid(toLong(row.get("uid")));
            group.setPromotionRule(rule);
            group.setOpenPromotionCoupon(isOpenPromotionCoupon(userId, ruleUid));
            group.setLimitSameProduct(row.get("limitSameProduct") == null ? null : toInt(row.get("limitSameProduct"), 0));
            group.setSecondProductDiscount(toDecimal(row.get("secondProductDiscount")));
            // NULL and 0 both mean that there is no selection rule, since toLong maps null to 0.
            long selectionUid = toLong(row.get("promotionProductSelectionRuleUid"));
            if (selectionUid != 0) {
                group.setPromotionProductSelectionRule(selectionRule(selectionUid, selectionRules));
            }
            // Item products are found by rule uid, not by this row's uid, so two groups of one
            // rule get the same product list.
            for (Map<String, Object> item : queryMaps("select * from promotionsecondproducthalfprice where promotionRuleUid=? order by id",
                    new String[]{String.valueOf(ruleUid)})) {
                PromotionSecondProductHalfPrice halfPrice = new PromotionSecondProductHalfPrice();
                halfPrice.setUid(toLong(item.get("uid")));
                halfPrice.setProductUid(toLong(item.get("productUid")));
                group.getPromotionSecondProductHalfPrices().add(halfPrice);
            }
            groups.add(group);
        }
        return groups;
    }

    /** Combo groups of the enabled rules, each with the product uids of one set (a uid twice = two units). */
    public List<PromotionComboGroup> queryComboGroups(Integer userId, Map<Long, PromotionRule> rules) {
        List<PromotionComboGroup> groups = new ArrayList<PromotionComboGroup>();
        // Combo groups carry their own enable flag, filtered in SQL, as well as the enabled-rule
        // check below.
        for (Map<String, Object> row : queryMaps("select * from promotionComboGroup where enable=1 order by id", null)) {
            long ruleUid = toLong(row.get("promotionRuleUid"));
            PromotionRule rule = rules.get(ruleUid);
            if (rule == null) {
                continue;
            }
            PromotionComboGroup group = new PromotionComboGroup();
            group.setUid(toLong(row.get("uid")));
            group.setPromotionRule(rule);
            group.setComboName(str(row.get("comboName")));
            group.setComboPrice(toDecimal(row.get("comboPrice")));
            group.setThirdPartySkuCode(str(row.get("thirdPartySkuCode")));
            for (Map<String, Object> item : queryMaps("select productUid from promotioncombo where promotionComboGroupUid=? order by id",
                    new String[]{String.valueOf(group.getUid())})) {
                // A NULL or unparseable productUid adds 0 to the list.
                group.getProductUids().add(toLong(item.get("productUid")));
            }
            // Groups with no products or no price are dropped. For example, a comboPrice of "" or
            // "abc" gives null from toDecimal, and the group is skipped.
            if (!group.getProductUids().isEmpty() && group.getComboPrice() != null) {
                groups.add(group);
            }
        }
        return groups;
    }

    /**
     * Builds a selection rule once per uid within one group query. The map is passed in and is new
     * for each query, so nothing is kept between calls. If the rule row is missing, the rule is
     * still built from its items, with includeAll and includeTagGroup left at the object's
     * defaults.
     */
    private PromotionProductSelectionRule selectionRule(long uid, Map<Long, PromotionProductSelectionRule> cache) {
        PromotionProductSelectionRule cached = cache.get(uid);
        if (cached != null) {
            return cached;
        }
        PromotionProductSelectionRule rule = new PromotionProductSelectionRule();
        rule.setUid(uid);
        List<Map<String, Object>> rows = queryMaps("select * from promotionproductselectionrule where uid=?",
                new String[]{String.valueOf(uid)});
        if (!rows.isEmpty()) {
            rule.setIncludeAll(toInt(rows.get(0).get("includeAll"), 0) == 1);
            rule.setIncludeTagGroup(toInt(rows.get(0).get("includeTagGroup"), 0) == 1);
        }
        for (Map<String, Object> item : queryMaps("select * from promotionproductselectionruleitem where productSelectionRuleUid=?",
                new String[]{String.valueOf(uid)})) {
            String entityType = str(item.get("entityType"));
            long key = toLong(item.get("entityKey"));
            // A NULL or unparseable includeType counts as include; any other number, such as 0 or
            // 2, goes to the except lists.
            boolean include = toInt(item.get("includeType"), 1) == 1;
            // Rows with no entity type are skipped.
            if (entityType == null) {
                continue;
            }
            // Types are matched by substring in a fixed order. A type such as "productcategory"
            // lands in the category lists because category is tested first. Types that match none
            // of the four are dropped.
            String type = entityType.toLowerCase();
            if (type.contains("category")) {
                (include ? rule.getIncludeCategoryUids() : rule.getExceptCategoryUids()).add(key);
            } else if (type.contains("tag")) {
                (include ? rule.getIncludeTagUids() : rule.getExceptTagUids()).add(key);
            } else if (type.contains("brand")) {
                (include ? rule.getIncludeBrandUids() : rule.getExceptBrandUids()).add(key);
            } else if (type.contains("product")) {
                (include ? rule.getIncludeProductUids() : rule.getExceptProductUids()).add(key);
            }
        }
        // Stored even when no rows were found, so later lines with the same uid get this same
        // object.
        cache.put(uid, rule);
        return rule;
    }

    private static String str(Object value) {
        return value == null ? null : String.valueOf(value);
    }

    private static long toLong(Object value) {
        if (value == null) {
            return 0L;
        }
        try {
            // Parsed through BigDecimal so that text like "12.0" or "1e3" is accepted. longValue
            // drops any fraction, so "12.9" becomes 12.
            return new BigDecimal(String.valueOf(value).trim()).longValue();
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    private static int toInt(Object value, int defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            // Same parsing as toLong, but unparseable text gives the caller's default instead of
            // 0; "3.7" becomes 3.
            return new BigDecimal(String.valueOf(value).trim()).intValue();
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    private static BigDecimal toDecimal(Object value) {
        // Blank text gives null here instead of a parse failure.
        if (value == null || String.valueOf(value).trim().isEmpty()) {
            return null;
        }
        try {
            return new BigDecimal(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
