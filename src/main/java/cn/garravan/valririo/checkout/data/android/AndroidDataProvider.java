/*
 * Answers the calculation's data requests straight from the database, with no caching. Each
 * rule-based getter first loads the store's enabled rules through PromotionRuleDataDao and passes
 * that map to the group query, which drops any row whose rule is not in the map. Stackable rules
 * come from their own DAO, and pass cards go through an optional validator that the app sets.
 * clearCacheIfNeed and logData do nothing here; CacheDataProvider overrides the getters to keep
 * results between calls.
 */
package cn.garravan.valririo.checkout.data.android;

import cn.garravan.valririo.checkout.data.DataProvider;
import cn.garravan.valririo.checkout.data.android.dao.PassProductValidator;
import cn.garravan.valririo.checkout.data.android.dao.PromotionRuleDataDao;
import cn.garravan.valririo.checkout.data.android.dao.PromotionStackableRuleDao;
import cn.garravan.valririo.checkout.domain.PassProduct;
import cn.garravan.valririo.checkout.domain.PromotionComboGroup;
import cn.garravan.valririo.checkout.domain.PromotionProductDiscountGroup;
import cn.garravan.valririo.checkout.domain.PromotionRule;
import cn.garravan.valririo.checkout.domain.PromotionSecondProductHalfPriceGroup;
import cn.garravan.valririo.checkout.domain.PromotionStackableRule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reads the promotion data from the app's database (DBHelper) on every call.
 */
public class AndroidDataProvider implements DataProvider {
    protected final PromotionRuleDataDao promotionRuleDataDao = new PromotionRuleDataDao();
    protected final PromotionStackableRuleDao promotionStackableRuleDao = new PromotionStackableRuleDao();
    private PassProductValidator passProductValidator;

    public void setPassProductValidator(PassProductValidator passProductValidator) {
        this.passProductValidator = passProductValidator;
    }

    public PassProductValidator getPassProductValidator() {
        return passProductValidator;
    }

    /**
     * Every group getter calls this again. One calculation that asks for rules and all three
     * rule-based group kinds therefore runs the rule query four times. It is protected so that a
     * subclass can supply the map another way.
     */
    protected Map<Long, PromotionRule> loadRules(Integer userId) {
        return promotionRuleDataDao.queryPromotionRules(userId);
    }

    @Override
    public List<PromotionRule> getPromotionRules(Integer userId) {
        // The map's values are copied into a new list, so a caller can change the list without
        // touching the map. The order is the LinkedHashMap's table order.
        return new ArrayList<PromotionRule>(loadRules(userId).values());
    }

    @Override
    public List<PromotionProductDiscountGroup> getPromotionProductDiscountGroups(Integer userId) {
        return promotionRuleDataDao.queryProductDiscountGroups(userId, loadRules(userId));
    }

    @Override
    public List<PromotionSecondProductHalfPriceGroup> getPromotionSecondProductHalfPriceGroups(Integer userId) {
        return promotionRuleDataDao.querySecondHalfPriceGroups(userId, loadRules(userId));
    }

    @Override
    public List<PromotionComboGroup> getPromotionComboGroups(Integer userId) {
        return promotionRuleDataDao.queryComboGroups(userId, loadRules(userId));
    }

    @Override
    public List<PromotionStackableRule> getPromotionStackableRules(Integer userId) {
        // Without a database the stackable DAO is not called at all and an empty list comes back.
        // The other getters instead rely on queryMaps returning no rows.
        if (cn.garravan.valririo.checkout.data.DBHelper.getDatabase() == null) {
            return new ArrayList<PromotionStackableRule>();
        }
        return promotionStackableRuleDao.queryPromotionStackableRules(userId);
    }

    @Override
    public List<PassProduct> validatePassProducts(List<PassProduct> passProducts) {
        // A null input gives an empty, modifiable list, so callers never get null. With no
        // validator set, the same list instance is returned unchanged.
        if (passProducts == null) {
            return new ArrayList<PassProduct>();
        }
        if (passProductValidator == null) {
            return passProducts;
        }
        return passProductValidator.validate(passProducts);
    }

    @Override
    public void clearCacheIfNeed(boolean force) {
    }

    @Override
    public void logData(Integer userId, long customerUid, Object result) {
    }

    @Override
    public String serializeToJson(Object result) {
        // Returns the object's toString() text, or null for a null result.
        return result == null ? null : String.valueOf(result);
    }
}
