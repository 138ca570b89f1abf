/*
 * Finds the products a promotion coupon applies to and judges that scope for the coupon-order
 * screens. resolve checks the first coupon's own dates and collects the combo sets and
 * product-discount groups whose rule names the coupon. It then turns the first one that is in
 * force, and whose customer condition is met, into a PromotionProductScope through scopeOf.
 * isComboGroup and isOutOfBound then test that scope. Everything is static, and no state is kept
 * between calls.
 */
package app.promotion;

import app.common.RamStatic;
import cn.garravan.valririo.checkout.data.DataProvider;
import cn.garravan.valririo.checkout.data.DataProviderManager;
import cn.garravan.valririo.checkout.discount.rule.promotion.PromotionRuleTime;
import cn.garravan.valririo.checkout.domain.PromotionComboGroup;
import cn.garravan.valririo.checkout.domain.PromotionProductDiscount;
import cn.garravan.valririo.checkout.domain.PromotionProductDiscountGroup;
import cn.garravan.valririo.checkout.domain.PromotionProductSelectionRule;
import cn.garravan.valririo.checkout.domain.PromotionRule;
import cn.garravan.valririo.checkout.domain.PromotionRuleConfiguration;
import cn.valririo.www.vo.CustomerPromotionCoupon;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkPromotionCoupon;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Which products a promotion coupon applies to. A coupon is bound to promotions through their
 * rule's promotionCouponUid; the coupon-order screens accept a coupon that binds exactly one
 * product or one combo set.
 */
public final class PromotionScopeChecker {
    private PromotionScopeChecker() {
    }

    /**
     * The scope of the first coupon: the combo set or product discount whose rule is bound to it
     * (a combo set first), or why there is none.
     */
    public static PromotionScopeResult resolve(SdkCustomer customer, List<CustomerPromotionCoupon> coupons) {
        // Only the first coupon counts; a missing list, first entry or coupon is treated as an
        // invalid coupon.
        if (coupons == null || coupons.isEmpty() || coupons.get(0) == null || coupons.get(0).getPromotionCoupon() == null) {
            return new PromotionScopeResult(PromotionScopeResult.COUPON_INVALID, null);
        }
        SdkPromotionCoupon coupon = coupons.get(0).getPromotionCoupon();
        Date now = new Date();
        if (!isCouponInDate(coupon, now)) {
            return new PromotionScopeResult(PromotionScopeResult.COUPON_INVALID, null);
        }
        DataProvider provider = DataProviderManager.getDataProvider();
        // Without a data provider the answer is no promotion, not an invalid coupon.
        if (provider == null) {
            return new PromotionScopeResult(PromotionScopeResult.NO_PROMOTION, null);
        }
        // Promotions are fetched for the logged-in user, or with a null id when nobody is logged
        // in.
        Integer userId = RamStatic.sdkUser == null ? null : Integer.valueOf((int) RamStatic.sdkUser.getId());
        List<PromotionRuleConfiguration> bound = new ArrayList<PromotionRuleConfiguration>();
        // Combo sets are gathered before product-discount groups, so a bound combo set that is in
        // force wins over a product discount.
        for (PromotionComboGroup combo : provider.getPromotionComboGroups(userId)) {
            if (isBound(combo, coupon)) {
                bound.add(combo);
            }
        }
        for (PromotionProductDiscountGroup group : provider.getPromotionProductDiscountGroups(userId)) {
            if (isBound(group, coupon)) {
                bound.add(group);
            }
        }
        if (bound.isEmpty()) {
            return new PromotionScopeResult(PromotionScopeResult.NO_PROMOTION, null);
        }
        // The code starts as not in force and turns to customer required once an effective rule is
        // skipped for lack of a customer. It never goes back, so one rule not in force plus one
        // rule needing a customer gives 3.
        int code = PromotionScopeResult.NOT_IN_FORCE;
        for (PromotionRuleConfiguration configuration : bound) {
            PromotionRule rule = configuration.getPromotionRule();
            if (!PromotionRuleTime.isEffective(rule, now, false)) {
                continue;
            }
            // A rule with forCustomer 1 is usable only when the sale has a customer.
            if (rule.getForCustomer() == 1 && customer == null) {
                code = PromotionScopeResult.CUSTOMER_REQUIRED;
                continue;
            }
            return new PromotionScopeResult(PromotionScopeResult.OK, scopeOf(configuration));
        }
        return new PromotionScopeResult(code, null);
    }

    private static boolean isBound(PromotionRuleConfiguration configuration, SdkPromotionCoupon coupon) {
        PromotionRule rule = configuration.getPromotionRule();
        // A rule without a coupon uid binds no coupon.
        return rule != null && rule.getPromotionCouponUid() != null && rule.getPromotionCouponUid() == coupon.getUid();
    }

    /** The coupon's own dates (either may be empty: no limit on that side). */
    private static boolean isCouponInDate(SdkPromotionCoupon coupon, Date now) {
        // The fixed-width pattern makes text order follow time order, so the coupon's date strings
        // are compared as text.
        String nowText = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now);
        String start = coupon.getStartDate();
        String end = coupon.getEndDate();
        if (start != null && !start.isEmpty() && nowText.compareTo(start) < 0) {
            return false;
        }
        if (end != null && !end.isEmpty()) {
            // A date without a time covers the whole day.
            String endText = end.length() <= 10 ? end + " 23:59:59" : end;
            return nowText.compareTo(endText) <= 0;
        }
        return true;
    }

    /**
     * A combo set gives its product uids. A product-discount group gives each discount's product
     * uid when it is positive, plus every selection rule's product, category, tag and brand uids,
     * with includeAll true if any rule sets it. Uids are merged without repeats, so two discounts
     * both on product 5 leave one product uid. Any other configuration gets an empty scope that
     * still carries the promotion.
     */
    static PromotionProductScope scopeOf(PromotionRuleConfiguration configuration) {
        PromotionProductScope scope = new PromotionProductScope();
        scope.setPromotion(configuration);
        if (configuration instanceof PromotionComboGroup) {
            PromotionProductScope.addAll(scope.getIncludeProductUids(), ((PromotionComboGroup) configuration).getProductUids());
        } else if (configuration instanceof PromotionProductDiscountGroup) {
            for (PromotionProductDiscount discount : ((PromotionProductDiscountGroup) configuration).getPromotionProductDiscounts()) {
                if (discount.getProductUid() > 0) {
                    PromotionProductScope.addAll(scope.getIncludeProductUids(), java.util.Collections.singletonList(discount.getProductUid()));
                }
                PromotionProductSelectionRule rule = discount.getPromotionProductSelectionRule();
                if (rule != null) {
                    scope.setIncludeAll(scope.isIncludeAll() || rule.isIncludeAll());
                    PromotionProductScope.addAll(scope.getIncludeProductUids(), rule.getIncludeProductUids());
                    PromotionProductScope.addAll(scope.getIncludeCategoryUids(), rule.getIncludeCategoryUids());
                    PromotionProductScope.addAll(scope.getIncludeTagUids(), rule.getIncludeTagUids());
                    PromotionProductScope.addAll(scope.getIncludeBrandUids(), rule.getIncludeBrandUids());
                }
            }
        }
        return scope;
    }

    /** The promotion is a combo set. */
    public static boolean isComboGroup(PromotionProductScope scope) {
        return scope != null && scope.getPromotion() instanceof PromotionComboGroup;
    }

    /**
     * A product scope binds more than one item: all products, whole categories, tags or brands,
     * or several products.
     */
    public static boolean isOutOfBound(PromotionProductScope scope) {
        // A missing scope and a combo set are never out of bound.
        if (scope == null || isComboGroup(scope)) {
            return false;
        }
        // For example, products 5 and 7 together are out of bound; product 5 alone, with no
        // category, tag or brand, is not.
        return scope.isIncludeAll() || !scope.getIncludeCategoryUids().isEmpty() || !scope.getIncludeTagUids().isEmpty()
                || !scope.getIncludeBrandUids().isEmpty() || scope.getIncludeProductUids().size() > 1;
    }
}
