package cn.garravan.valririo.checkout.discount.rule.promotion;

import cn.garravan.valririo.checkout.data.DataProvider;
import cn.garravan.valririo.checkout.data.DataProviderManager;
import cn.garravan.valririo.checkout.domain.PromotionProductDiscountGroup;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Picks the product-discount promotions in force.
 */
public class PromotionProductDiscountSelector {
    private static final PromotionProductDiscountSelector INSTANCE = new PromotionProductDiscountSelector();

    public static PromotionProductDiscountSelector getInstance() {
        return INSTANCE;
    }

    /**
     * The groups whose rule is in force at the date for the shop (or the e-shop when forEShop),
     * in table order. ignoreTime skips the date and time checks (the channel still counts).
     */
    public List<PromotionProductDiscountGroup> getEffectDiscountRules(Integer userId, Date date, boolean forEShop, boolean ignoreTime) {
        List<PromotionProductDiscountGroup> result = new ArrayList<PromotionProductDiscountGroup>();
        DataProvider provider = DataProviderManager.getDataProvider();
        if (provider == null) {
            return result;
        }
        for (PromotionProductDiscountGroup group : provider.getPromotionProductDiscountGroups(userId)) {
            if (PromotionRuleTime.isEffective(group.getPromotionRule(), date, forEShop, ignoreTime)) {
                result.add(group);
            }
        }
        return result;
    }
}
