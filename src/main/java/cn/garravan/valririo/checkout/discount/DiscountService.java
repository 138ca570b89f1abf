/*
 * Serves as a single shared entry point for the checkout library. It reads promotion rules through
 * the globally registered data provider, keeps those that PromotionRuleTime finds in force for the
 * physical shop channel, and hands each calculation to a new DiscountCalculator. The service
 * itself keeps no state between calls.
 */
package cn.garravan.valririo.checkout.discount;

import cn.garravan.valririo.checkout.data.DataProvider;
import cn.garravan.valririo.checkout.data.DataProviderManager;
import cn.garravan.valririo.checkout.discount.rule.promotion.PromotionRuleTime;
import cn.garravan.valririo.checkout.domain.PromotionRule;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.DiscountContext;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Entry point of the checkout library: the promotion rules in force and the calculation.
 */
public class DiscountService {
    /**
     * Created eagerly when the class loads, so getInstance always returns this one object.
     */
    private static final DiscountService INSTANCE = new DiscountService();

    public static DiscountService getInstance() {
        return INSTANCE;
    }

    /** The store's shop rules in force at the date. */
    public List<PromotionRule> getAvailablePromotionRules(Integer userId, Date date) {
        List<PromotionRule> rules = new ArrayList<PromotionRule>();
        DataProvider provider = DataProviderManager.getDataProvider();
        // With no provider registered, the caller gets an empty list and no exception.
        if (provider == null) {
            return rules;
        }
        for (PromotionRule rule : provider.getPromotionRules(userId)) {
            // Passing false checks the shop channel rather than the e-shop channel;
            // PromotionRuleTime uses the current time when the date is null.
            if (PromotionRuleTime.isEffective(rule, date, false)) {
                rules.add(rule);
            }
        }
        return rules;
    }

    public DiscountResult calculate(DiscountContext context, List<BasketItem> basketItems) {
        // A new calculator for each call means one calculation's state never leaks into the next.
        return new DiscountCalculator(context, basketItems).calculate();
    }
}
