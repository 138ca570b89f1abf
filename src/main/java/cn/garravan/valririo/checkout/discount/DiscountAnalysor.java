/*
 * Folds the composites that a DiscountResult's basket lines carry into summary lines, one per
 * combination of activity type, promotion rule uid and rule user id. Lines come out in the order
 * each combination is first met, walking basket lines and then each line's composites. Each
 * summary line sums its composites' discount and credential money. It adds a composite group's use
 * count only the first time that group is seen under its key. Composites with null or zero
 * discount money contribute nothing. A non-zero rounding left on the result becomes one extra line
 * at the end.
 */
package cn.garravan.valririo.checkout.discount;

import cn.garravan.valririo.checkout.vo.ActivityType;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.DiscountAnalysis;
import cn.garravan.valririo.checkout.vo.DiscountComposite;
import cn.garravan.valririo.checkout.vo.DiscountCompositeGroup;
import cn.garravan.valririo.checkout.vo.DiscountContext;
import cn.garravan.valririo.checkout.vo.DiscountModelType;
import cn.garravan.valririo.checkout.vo.DiscountType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Sums a result's composites into one analysis line per activity and rule (for ticket and
 * receipt discount details), plus a rounding line when the result rounds.
 */
public class DiscountAnalysor {
    private final DiscountContext context;
    /**
     * May be null, in which case analyze returns an empty list instead of reading the basket.
     */
    private final DiscountResult result;

    public DiscountAnalysor(DiscountContext context, DiscountResult result) {
        this.context = context;
        this.result = result;
    }

    public List<DiscountAnalysis> analyze() {
        // Insertion-ordered so the returned list follows the order in which keys first appear in
        // the basket.
        Map<String, DiscountAnalysis> lines = new LinkedHashMap<String, DiscountAnalysis>();
        // Per key, the groups whose use count is already counted. A group that spans several
        // lines, such as one combo set split over three lines, is counted once rather than three
        // times.
        Map<String, List<DiscountCompositeGroup>> groupsByKey = new LinkedHashMap<String, List<DiscountCompositeGroup>>();
        if (result == null) {
            return new ArrayList<DiscountAnalysis>();
        }
        for (BasketItem item : result.getDiscountBasketItems()) {
            for (DiscountComposite composite : item.getDiscountComposites()) {
                if (composite.getDiscountMoney() == null || composite.getDiscountMoney().signum() == 0) {
                    continue;
                }
                ActivityType activityType = toActivityType(composite);
                // Missing rule ids become 0, so every composite without a rule under one activity
                // type merges into a single key such as "CUSTOMER_DISCOUNT:0:0".
                long ruleUid = composite.getPromotionRuleUid() == null ? 0L : composite.getPromotionRuleUid();
                long ruleUserId = composite.getPromotionRuleUserId() == null ? 0L : composite.getPromotionRuleUserId();
                String key = activityType + ":" + ruleUid + ":" + ruleUserId;
                DiscountAnalysis analysis = lines.get(key);
                if (analysis == null) {
                    analysis = new DiscountAnalysis();
                    analysis.setActivityType(activityType);
                    analysis.setRuleUid(ruleUid);
                    analysis.setRuleUserId((int) ruleUserId);
                    // Name and coupon uid come from the first composite that creates the key;
                    // later composites under the same key do not change them.
                    analysis.setActivityName(activityName(composite, activityType));
                    analysis.setPromotionCouponUid(composite.getPromotionCouponUid());
                    lines.put(key, analysis);
                    groupsByKey.put(key, new ArrayList<DiscountCompositeGroup>());
                }
                // A fresh DiscountAnalysis must return non-null amounts, because they are added to
                // directly here and for credential money below.
                analysis.setDiscountAmount(analysis.getDiscountAmount().add(composite.getDiscountMoney()));
                if (composite.getCredentialMoney() != null) {
                    analysis.setCredentialAmount(analysis.getCredentialAmount().add(composite.getCredentialMoney()));
                }
                List<DiscountCompositeGroup> groups = groupsByKey.get(key);
                // Uses the group's equals. Example: a second-item group with use count 3 that
                // touches two lines adds 3 once, not 6.
                if (composite.getDiscountCompositeGroup() != null && !groups.contains(composite.getDiscountCompositeGroup())) {
                    groups.add(composite.getDiscountCompositeGroup());
                    analysis.setUsedTimes(analysis.getUsedTimes() + composite.getDiscountCompositeGroup().getUseCount());
                }
            }
        }
        List<DiscountAnalysis> analyses = new ArrayList<DiscountAnalysis>(lines.values());
        // The rounding line has no rule uid or user id set here and always reports one use.
        if (result.getRounding() != null && result.getRounding().signum() != 0) {
            DiscountAnalysis rounding = new DiscountAnalysis();
            rounding.setActivityType(ActivityType.ROUND_DISCOUNT);
            rounding.setActivityName(DiscountType.ROUNDING.name());
            rounding.setUsedTimes(1);
            rounding.setDiscountAmount(result.getRounding());
            analyses.add(rounding);
        }
        return analyses;
    }

    /**
     * Takes the rule name through group, model, configuration and rule. It falls back to the
     * activity type's enum name when any link is null or the name is empty.
     */
    private static String activityName(DiscountComposite composite, ActivityType activityType) {
        DiscountCompositeGroup group = composite.getDiscountCompositeGroup();
        if (group != null && group.getDiscountModel() != null && group.getDiscountModel().getPromotionRuleConfiguration() != null
                && group.getDiscountModel().getPromotionRuleConfiguration().getPromotionRule() != null) {
            String name = group.getDiscountModel().getPromotionRuleConfiguration().getPromotionRule().getName();
            if (name != null && name.length() > 0) {
                return name;
            }
        }
        return activityType.name();
    }

    /**
     * Maps the composite group's model type to an activity type. A missing group, model or type,
     * and any type not listed, such as CUSTOMER_PRICE or CUSTOMER_DISCOUNT, all report as
     * CUSTOMER_DISCOUNT.
     */
    static ActivityType toActivityType(DiscountComposite composite) {
        DiscountModelType modelType = composite.getDiscountCompositeGroup() == null
                || composite.getDiscountCompositeGroup().getDiscountModel() == null
                ? null : composite.getDiscountCompositeGroup().getDiscountModel().getDiscountModelType();
        if (modelType != null) {
            switch (modelType) {
                case PROMOTION_PRODUCT_DISCOUNT:
                    return ActivityType.PROMOTION_PRODUCT_DISCOUNT;
                case PROMOTION_PRODUCT_HALF_PRICE:
                    return ActivityType.PROMOTION_SECOND_PRODUCT_HALF_PRICE;
                case PROMOTION_COMBO:
                    return ActivityType.PROMOTION_COMBO;
                case PROMOTION_GROUP:
                    return ActivityType.PROMOTION_GROUP;
                case CUSTOMER_PASS_PRODUCT:
                    return ActivityType.CUSTOMER_PASS_PRODUCT;
                case PAYMENT_DISCOUNT:
                    return ActivityType.PAYMENT_DISCOUNT;
                case THIRD_DISCOUNT:
                    return ActivityType.THIRD_DISCOUNT;
                case ROUNDING:
                    return ActivityType.ROUND_DISCOUNT;
                case ITEM_MANUAL_DISCOUNT:
                    return ActivityType.MANUAL_DISCOUNT;
                case ENTIRE_DISCOUNT:
                    return ActivityType.ENTIRE_DISCOUNT;
                default:
                    break;
            }
        }
        return ActivityType.CUSTOMER_DISCOUNT;
    }
}
