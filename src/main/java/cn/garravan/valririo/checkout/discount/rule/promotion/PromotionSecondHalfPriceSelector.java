package cn.garravan.valririo.checkout.discount.rule.promotion;

import cn.garravan.valririo.checkout.data.DataProvider;
import cn.garravan.valririo.checkout.data.DataProviderManager;
import cn.garravan.valririo.checkout.domain.PromotionSecondProductHalfPriceGroup;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Picks the second-item-discount promotions in force.
 */
public class PromotionSecondHalfPriceSelector {
    private static final PromotionSecondHalfPriceSelector INSTANCE = new PromotionSecondHalfPriceSelector();

    public static PromotionSecondHalfPriceSelector getInstance() {
        return INSTANCE;
    }

    /**
     * The groups whose rule is in force at the date for the shop (or the e-shop when forEShop),
     * in table order. ignoreTime skips the date and time checks (the channel still counts).
     */
    public List<PromotionSecondProductHalfPriceGroup> getEffectDiscountRules(Integer userId, Date date, boolean forEShop, boolean ignoreTime) {
        List<PromotionSecondProductHalfPriceGroup> result = new ArrayList<PromotionSecondProductHalfPriceGroup>();
        DataProvider provider = DataProviderManager.getDataProvider();
        if (provider == null) {
            return result;
        }
        for (PromotionSecondProductHalfPriceGroup group : provider.getPromotionSecondProductHalfPriceGroups(userId)) {
            if (PromotionRuleTime.isEffective(group.getPromotionRule(), date, forEShop, ignoreTime)) {
                result.add(group);
            }
        }
        return result;
    }
}
