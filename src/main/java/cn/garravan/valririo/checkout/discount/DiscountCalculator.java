/*
 * Prices a basket by running a fixed sequence of steps, each adding DiscountComposites to lines
 * and registering every group it creates on the shared DiscountResult. calculate runs pass
 * products first, then, outside return mode, combos, product discounts and second-item discounts.
 * After those come customer price, customer discount, manual line discounts, the whole-order
 * discount, rounding, tax and service fee, and finally shopping cards. Steps read each line's
 * getTotalMoney and unit money after earlier composites, so changing the order changes later
 * amounts. With a DataProvider installed, a stackable-rule filter decides which promotions a line
 * may take and the analysis is logged. Without one, combos are skipped and lines fall back to
 * their own enjoy-promotion flag.
 */
package cn.garravan.valririo.checkout.discount;

import cn.garravan.valririo.checkout.data.DataProvider;
import cn.garravan.valririo.checkout.data.DataProviderManager;
import cn.garravan.valririo.checkout.discount.rule.promotion.PromotionProductDiscountSelector;
import cn.garravan.valririo.checkout.discount.rule.promotion.PromotionRuleTime;
import cn.garravan.valririo.checkout.discount.rule.promotion.PromotionSecondHalfPriceSelector;
import cn.garravan.valririo.checkout.discount.rule.promotion.PromotionStackableRuleFilter;
import cn.garravan.valririo.checkout.domain.PassProduct;
import cn.garravan.valririo.checkout.domain.PromotionComboGroup;
import cn.garravan.valririo.checkout.domain.PromotionProductDiscount;
import cn.garravan.valririo.checkout.domain.PromotionProductDiscountGroup;
import cn.garravan.valririo.checkout.domain.PromotionProductSelectionRule;
import cn.garravan.valririo.checkout.domain.PromotionRule;
import cn.garravan.valririo.checkout.domain.PromotionRuleConfiguration;
import cn.garravan.valririo.checkout.domain.PromotionSecondProductHalfPrice;
import cn.garravan.valririo.checkout.domain.PromotionSecondProductHalfPriceGroup;
import cn.garravan.valririo.checkout.domain.PromotionStackableRule;
import cn.garravan.valririo.checkout.util.NumberUtil;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.CalculateType;
import cn.garravan.valririo.checkout.vo.Coupon;
import cn.garravan.valririo.checkout.vo.DiscountComposite;
import cn.garravan.valririo.checkout.vo.DiscountCompositeGroup;
import cn.garravan.valririo.checkout.vo.DiscountContext;
import cn.garravan.valririo.checkout.vo.DiscountMode;
import cn.garravan.valririo.checkout.vo.DiscountModel;
import cn.garravan.valririo.checkout.vo.DiscountModelType;
import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.garravan.valririo.checkout.vo.NormalBasketItem;
import cn.garravan.valririo.checkout.vo.RoundingType;
import cn.garravan.valririo.checkout.vo.ShoppingCard;
import cn.garravan.valririo.checkout.vo.ShoppingCardProductSelectionRule;
import cn.garravan.valririo.checkout.vo.ShoppingCardProductSelectionRuleItem;
import cn.garravan.valririo.sync.entity.SyncCustomerPassProduct;
import cn.garravan.valririo.checkout.vo.SubjectType;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Calculates a basket: customer prices, then the promotions in force (combos first, then product
 * discounts and second-item discounts on the lines no combo prices) with stacking through PromotionStackableRuleFilter, then the
 * customer discount, manual line discounts, the whole-order discount, rounding, tax and the
 * service fee. Each step adds composites to the lines; later steps work on the money left
 * after the earlier ones.
 */
public class DiscountCalculator {
    /**
     * Rates throughout are percentages of the price paid: a rate of 85 keeps 85% and takes 15%
     * off.
     */
    private static final BigDecimal HUNDRED = NumberUtil.OneHundred;

    private final DiscountContext context;
    private final List<BasketItem> items;
    private final DiscountResult result;
    /**
     * Set by calculate only when a DataProvider exists; while null, allowed uses the line's own
     * enjoy-promotion flag.
     */
    private PromotionStackableRuleFilter filter;

    public DiscountCalculator(DiscountContext context, List<BasketItem> basketItems) {
        // Null arguments become an empty context or basket. The result is given the same list
        // object, so composites added to these lines are what the result reports.
        this.context = context == null ? new DiscountContext() : context;
        this.items = basketItems == null ? new ArrayList<BasketItem>() : basketItems;
        this.result = new DiscountResult(this.context);
        this.result.setDiscountBasketItems(this.items);
    }

    public DiscountResult calculate() {
        if (DataProviderManager.getDataProvider() != null) {
            filter = new PromotionStackableRuleFilter(context, items);
        }
        // Runs first and regardless of return mode, so later steps see pass-paid units already
        // taken off the lines.
        applyPassProducts();
        // Return mode skips all three product promotion steps; customer pricing, manual,
        // whole-order, rounding and later steps still run.
        if (!context.isReturnMode()) {
            applyCombos();
            applyProductDiscounts();
            applySecondHalfPrice();
        }
        applyCustomerPrice();
        applyCustomerDiscount();
        applyManualDiscounts();
        applyEntireDiscount();
        applyRounding();
        applyTaxAndServiceFee();
        applyShoppingCards();
        // Logging uses a DiscountAnalysor over the finished result, after shopping cards have been
        // applied.
        DataProvider provider = DataProviderManager.getDataProvider();
        if (provider != null) {
            provider.logData(context.getUserId(), context.getCustomerUid(), new DiscountAnalysor(context, result).analyze());
        }
        return result;
    }

    // ---- helpers -------------------------------------------------------------------------

    private DiscountCompositeGroup newGroup(DiscountModelType type, PromotionRuleConfiguration configuration) {
        // Every group made here is added to the result at once. Probe groups built directly in the
        // steps never reach the result, so a rejected rule leaves no trace.
        DiscountModel model = new DiscountModel(type, configuration);
        DiscountCompositeGroup group = new DiscountCompositeGroup(model);
        group.getCombinedDiscountModels().addAll(stackableModels(configuration));
        result.addDiscountCompositeGroup(group);
        return group;
    }

    /**
     * The promotion models a rule may stack with: every promotion type of each other rule that
     * shares a stackable rule with it.
     */
    private List<DiscountModel> stackableModels(PromotionRuleConfiguration configuration) {
        // Example: one stackable rule lists uids 7, 9 and 12. For rule 7 this returns 8 models,
        // four promotion types each for rules 9 and 12. With no provider, no rule, or rule uid 0,
        // it returns an empty list.
        List<DiscountModel> models = new ArrayList<DiscountModel>();
        DataProvider provider = DataProviderManager.getDataProvider();
        if (provider == null || configuration == null || configuration.getPromotionRule() == null
                || configuration.getPromotionRule().getUid() == 0) {
            return models;
        }
        long ruleUid = configuration.getPromotionRule().getUid();
        for (PromotionStackableRule stackable : provider.getPromotionStackableRules(context.getUserId())) {
            if (!stackable.getPromotionRuleUids().contains(ruleUid)) {
                continue;
            }
            for (Long other : stackable.getPromotionRuleUids()) {
                if (other == null || other == ruleUid) {
                    continue;
                }
                // Only the rule uid is set on this configuration, so matching against these models
                // can rely on the uid alone.
                PromotionRuleConfiguration otherConfiguration = new PromotionRuleConfiguration();
                otherConfiguration.getPromotionRule().setUid(other);
                for (DiscountModelType type : new DiscountModelType[]{DiscountModelType.PROMOTION_PRODUCT_DISCOUNT,
                        DiscountModelType.PROMOTION_PRODUCT_HALF_PRICE, DiscountModelType.PROMOTION_COMBO,
                        DiscountModelType.PROMOTION_GROUP}) {
                    models.add(new DiscountModel(type, otherConfiguration));
                }
            }
        }
        return models;
    }

    /** Adds a composite taking money off quantity units of the line. */
    private DiscountComposite addComposite(DiscountCompositeGroup group, BasketItem item, DiscountType type,
                                           CalculateType calculateType, BigDecimal quantity, BigDecimal money, BigDecimal rate) {
        // Records money rounded by getMoneyAfterRound and a unit price of that money divided by
        // quantity. Example: 10 off 3 units gives a unit price of about 3.33 after price rounding.
        // With zero quantity the whole money doubles as the price.
        DiscountComposite composite = new DiscountComposite(group, item);
        composite.setDiscountType(type);
        composite.setCalculateType(calculateType);
        composite.setSubjectType(SubjectType.Sell);
        composite.setDiscountMode(DiscountMode.Enjoy_Promotion);
        composite.setQuantity(quantity);
        composite.setDiscount(rate);
        BigDecimal rounded = NumberUtil.getMoneyAfterRound(money);
        composite.setDiscountMoney(rounded);
        composite.setDiscountPrice(quantity.signum() == 0 ? rounded
                : NumberUtil.getPriceAfterRound(rounded.divide(quantity, NumberUtil.DefaultDigit, RoundingMode.HALF_UP)));
        PromotionRuleConfiguration configuration = group.getDiscountModel().getPromotionRuleConfiguration();
        // A rule bound to a sale coupon stamps the coupon uid on the composite. It also adds the
        // coupon code to the result's used codes once, however many composites use it.
        Coupon coupon = configuration == null ? null : couponOf(configuration.getPromotionRule());
        if (coupon != null) {
            composite.setPromotionCouponUid(coupon.getPromotionCouponUid());
            if (!result.getUsedCouponCodes().contains(coupon.getCode())) {
                result.getUsedCouponCodes().add(coupon.getCode());
            }
        }
        item.addDiscountComposite(composite);
        return composite;
    }

    /**
     * Returns true only if the filter, given this one line, keeps it for the group's model and its
     * combinable models.
     */
    private boolean allowed(BasketItem item, DiscountCompositeGroup group) {
        if (filter == null) {
            return item.isEnjoyPromotion();
        }
        // Re-initialised with the whole basket on every call, so the filter judges against the
        // composites the earlier steps have already added.
        filter.initBasketItems(items);
        List<BasketItem> one = new ArrayList<BasketItem>();
        one.add(item);
        return !filter.basketItemsEnjoyDiscountModel(one, group).isEmpty();
    }

    /** A rule bound to a coupon (promotionCouponUid != 0) applies only with the sale's coupon of that uid. */
    private boolean customerMayUse(PromotionRule rule) {
        // Both checks must pass. A rule with forCustomer 1 needs a customer uid above 0, and a
        // rule with a non-zero coupon uid needs a matching coupon in the context.
        Long couponUid = rule.getPromotionCouponUid();
        return (rule.getForCustomer() != 1 || context.getCustomerUid() > 0)
                && (couponUid == null || couponUid == 0 || couponOf(rule) != null);
    }

    /** The sale's coupon the rule is bound to; null for a rule bound to none. */
    private Coupon couponOf(PromotionRule rule) {
        // Returns the first context coupon whose uid equals the rule's coupon uid. It also returns
        // null when the context has no coupon list.
        Long couponUid = rule == null ? null : rule.getPromotionCouponUid();
        if (couponUid != null && couponUid != 0 && context.getCoupons() != null) {
            for (Coupon coupon : context.getCoupons()) {
                if (coupon.getPromotionCouponUid() == couponUid) {
                    return coupon;
                }
            }
        }
        return null;
    }

    /**
     * Money left on the line per unit, kept at DefaultDigit scale. Example: 30 left over 3 units
     * gives 10. A null or zero quantity gives 0, so discounts built on it come out as 0.
     */
    private BigDecimal unitMoney(BasketItem item) {
        if (item.getQuantity() == null || item.getQuantity().signum() == 0) {
            return BigDecimal.ZERO;
        }
        return item.getTotalMoney(null, null, null).divide(item.getQuantity(), NumberUtil.DefaultDigit, RoundingMode.HALF_UP);
    }

    /**
     * Exclusions win over inclusions. Example: a product inside an included category but carrying
     * an excluded tag does not match. A line without a product uid never matches, and a null
     * category or brand simply skips that test.
     */
    static boolean matches(PromotionProductSelectionRule rule, BasketItem item) {
        Long productUid = item.getProductUid();
        if (rule == null || productUid == null) {
            return false;
        }
        if (rule.getExceptProductUids().contains(productUid)
                || (item.getCategoryUid() != null && rule.getExceptCategoryUids().contains(item.getCategoryUid()))
                || (item.getBrandUid() != null && rule.getExceptBrandUids().contains(item.getBrandUid()))
                || !Collections.disjoint(rule.getExceptTagUids(), item.getTagUids())) {
            return false;
        }
        return rule.isIncludeAll()
                || rule.getIncludeProductUids().contains(productUid)
                || (item.getCategoryUid() != null && rule.getIncludeCategoryUids().contains(item.getCategoryUid()))
                || (item.getBrandUid() != null && rule.getIncludeBrandUids().contains(item.getBrandUid()))
                || !Collections.disjoint(rule.getIncludeTagUids(), item.getTagUids());
    }

    /**
     * Spreads money over the lines in proportion to their money left; the last line takes the
     * remainder so the parts add up exactly.
     */
    private List<BigDecimal> spread(List<BasketItem> lines, BigDecimal money) {
        // Example: 10 over lines holding 30, 20 and 50 gives 3, 2 and then 5. The same 10 over
        // three lines of 1 gives 3.33, 3.33 and 3.34. When the lines hold no money, every part but
        // the last is 0 and the last takes all of it.
        List<BigDecimal> parts = new ArrayList<BigDecimal>();
        BigDecimal base = BigDecimal.ZERO;
        for (BasketItem line : lines) {
            base = base.add(line.getTotalMoney(null, null, null));
        }
        BigDecimal left = money;
        for (int i = 0; i < lines.size(); i++) {
            BigDecimal part;
            if (i == lines.size() - 1) {
                part = left;
            } else if (base.signum() == 0) {
                part = BigDecimal.ZERO;
            } else {
                part = NumberUtil.getMoneyAfterRound(money.multiply(lines.get(i).getTotalMoney(null, null, null))
                        .divide(base, NumberUtil.DefaultDigit, RoundingMode.HALF_UP));
            }
            parts.add(part);
            left = left.subtract(part);
        }
        return parts;
    }

    // ---- steps ---------------------------------------------------------------------------

    private void applyCustomerPrice() {
        // Only applies with a customer, and only to flagged lines whose customer price is below
        // the Goods original price and whose promotions allow customer discounts. Example: 50 left
        // on 5 units at a customer price of 8 takes 10 off.
        if (context.getCustomerUid() <= 0) {
            return;
        }
        DiscountCompositeGroup group = null;
        for (BasketItem item : items) {
            BigDecimal customerPrice = item.getCustomerPrice();
            BigDecimal sellPrice = item.getTotalOriginalPrice(null, null, SubjectType.Goods);
            if (customerPrice == null || !item.isEnjoyCustomerDiscount() || customerPrice.compareTo(sellPrice) >= 0
                    || !promotionsAllowCustomerDiscount(item)) {
                continue;
            }
            BigDecimal off = item.getTotalMoney(null, null, null).subtract(customerPrice.multiply(item.getQuantity()));
            // Skips a line whose reduction has the opposite sign to its quantity. For a sale, that
            // is a customer total above the money left; return lines carry negative quantity and
            // money, so they pass.
            if (off.signum() * item.getQuantity().signum() < 0) {
                continue;
            }
            // One group is shared by every line of this step and is created only when a first line
            // qualifies.
            if (group == null) {
                group = newGroup(DiscountModelType.CUSTOMER_PRICE, new PromotionRuleConfiguration());
            }
            addComposite(group, item, DiscountType.CUSTOMER_PRICE, CalculateType.Price, item.getQuantity(), off, null);
        }
    }

    /**
     * For each line not priced by a combo, picks the single best product discount among the rules
     * the customer may use. Ties keep the earlier group, and only a reduction above 0 counts. The
     * winner gets its own group per line.
     */
    private void applyProductDiscounts() {
        List<PromotionProductDiscountGroup> groups = PromotionProductDiscountSelector.getInstance()
                .getEffectDiscountRules(context.getUserId(), context.getCalculateDate(), context.isForEShop(), false);
        for (BasketItem item : items) {
            if (comboPriced(item)) {
                continue;
            }
            PromotionProductDiscountGroup bestGroup = null;
            BigDecimal bestOff = BigDecimal.ZERO;
            BigDecimal bestRate = null;
            for (PromotionProductDiscountGroup group : groups) {
                if (!customerMayUse(group.getPromotionRule())) {
                    continue;
                }
                for (PromotionProductDiscount discount : group.getPromotionProductDiscounts()) {
                    // With a selection rule, the entry matches by product, category, brand or tag.
                    // Without one, it matches the line's product uid directly.
                    boolean hit = discount.getPromotionProductSelectionRule() != null
                            ? matches(discount.getPromotionProductSelectionRule(), item)
                            : item.getProductUid() != null && discount.getProductUid() == item.getProductUid();
                    if (!hit) {
                        continue;
                    }
                    BigDecimal price = unitMoney(item);
                    BigDecimal newPrice;
                    // Type null or 1 is a percentage of the unit money left; any other type is a
                    // fixed unit price. Example: unit 20 and quantity 2 at 80% gives 16, i.e. 8
                    // off. A fixed price of 15 gives 10 off and would win.
                    if (discount.getDiscountType() == null || discount.getDiscountType() == 1) {
                        if (discount.getDiscount() == null) {
                            continue;
                        }
                        newPrice = price.multiply(discount.getDiscount()).divide(HUNDRED, NumberUtil.DefaultDigit, RoundingMode.HALF_UP);
                    } else {
                        if (discount.getDiscountPrice() == null) {
                            continue;
                        }
                        newPrice = discount.getDiscountPrice();
                    }
                    BigDecimal off = price.subtract(newPrice).multiply(item.getQuantity());
                    if (off.compareTo(bestOff) > 0) {
                        bestOff = off;
                        bestGroup = group;
                        bestRate = discount.getDiscount();
                    }
                    // Only the first matching entry of each group is priced; later entries in the
                    // same group are never tried.
                    break;
                }
            }
            if (bestGroup == null) {
                continue;
            }
            // The stackable filter is consulted with an unregistered probe group before the real
            // group is created.
            DiscountModel probe = new DiscountModel(DiscountModelType.PROMOTION_PRODUCT_DISCOUNT, bestGroup);
            DiscountCompositeGroup probeGroup = new DiscountCompositeGroup(probe);
            probeGroup.getCombinedDiscountModels().addAll(stackableModels(bestGroup));
            if (!allowed(item, probeGroup)) {
                continue;
            }
            DiscountCompositeGroup group = newGroup(DiscountModelType.PROMOTION_PRODUCT_DISCOUNT, bestGroup);
            addComposite(group, item, DiscountType.PROMOTION_PRODUCT_DISCOUNT, CalculateType.Discount,
                    item.getQuantity(), bestOff, bestRate);
        }
    }

    /** Every second unit (within one product when limitSameProduct is 1) sells at secondProductDiscount percent. */
    private void applySecondHalfPrice() {
        // Each rule the customer may use forms its own pools of eligible, allowed, non-combo
        // lines. When limitSameProduct is 1 it keeps one pool per product uid, otherwise one pool
        // for all lines. Each pool is then paired separately.
        List<PromotionSecondProductHalfPriceGroup> groups = PromotionSecondHalfPriceSelector.getInstance()
                .getEffectDiscountRules(context.getUserId(), context.getCalculateDate(), context.isForEShop(), false);
        for (PromotionSecondProductHalfPriceGroup halfGroup : groups) {
            if (!customerMayUse(halfGroup.getPromotionRule())) {
                continue;
            }
            // A rule without a second-item rate defaults to 50, half price.
            BigDecimal rate = halfGroup.getSecondProductDiscount() == null ? new BigDecimal(50) : halfGroup.getSecondProductDiscount();
            DiscountCompositeGroup probeGroup = new DiscountCompositeGroup(
                    new DiscountModel(DiscountModelType.PROMOTION_PRODUCT_HALF_PRICE, halfGroup));
            probeGroup.getCombinedDiscountModels().addAll(stackableModels(halfGroup));
            Map<Object, List<BasketItem>> pools = new LinkedHashMap<Object, List<BasketItem>>();
            boolean sameProduct = halfGroup.getLimitSameProduct() != null && halfGroup.getLimitSameProduct() == 1;
            for (BasketItem item : items) {
                if (comboPriced(item) || !isHalfPriceItem(halfGroup, item) || !allowed(item, probeGroup)) {
                    continue;
                }
                // The literal key puts every line into one pool when products need not be the
                // same.
                Object key = sameProduct ? item.getProductUid() : "all";
                List<BasketItem> pool = pools.get(key);
                if (pool == null) {
                    pool = new ArrayList<BasketItem>();
                    pools.put(key, pool);
                }
                pool.add(item);
            }
            for (List<BasketItem> pool : pools.values()) {
                applyHalfPricePool(halfGroup, pool, rate);
            }
        }
    }

    /** A line that a combo prices takes no other product promotion. */
    private static boolean comboPriced(BasketItem item) {
        for (DiscountComposite composite : item.getDiscountComposites()) {
            if (composite.getDiscountType() == DiscountType.PROMOTION_COMBO) {
                return true;
            }
        }
        return false;
    }

    /**
     * A selection rule, when present, decides alone. Otherwise the line must be one of the rule's
     * listed products.
     */
    private boolean isHalfPriceItem(PromotionSecondProductHalfPriceGroup group, BasketItem item) {
        if (group.getPromotionProductSelectionRule() != null) {
            return matches(group.getPromotionProductSelectionRule(), item);
        }
        for (PromotionSecondProductHalfPrice halfPrice : group.getPromotionSecondProductHalfPrices()) {
            if (item.getProductUid() != null && halfPrice.getProductUid() == item.getProductUid()) {
                return true;
            }
        }
        return false;
    }

    /** Pairs whole units from the dearest down; the cheaper unit of each pair is discounted. */
    private void applyHalfPricePool(PromotionSecondProductHalfPriceGroup halfGroup, List<BasketItem> pool, BigDecimal rate) {
        // Units count the integer part of each quantity, so fractional quantities add only their
        // whole units. Lines are sorted by unit money from dearest down; the sort is stable for
        // equal prices.
        List<BasketItem> sorted = new ArrayList<BasketItem>(pool);
        final Map<BasketItem, BigDecimal> prices = new LinkedHashMap<BasketItem, BigDecimal>();
        int units = 0;
        for (BasketItem item : sorted) {
            prices.put(item, unitMoney(item));
            units += item.getQuantity().intValue();
        }
        Collections.sort(sorted, new Comparator<BasketItem>() {
            public int compare(BasketItem a, BasketItem b) {
                return prices.get(b).compareTo(prices.get(a));
            }
        });
        // Example: 3 units at 10 and 2 at 6 give 5 units and 2 discounted. Walking from the cheap
        // end, the 6 line takes 2 at 50%, i.e. 6 off. With an odd count one unit stays at full
        // price, and a pool of one unit returns here with no group.
        int discounted = units / 2;
        if (discounted <= 0) {
            return;
        }
        // The cheapest units take the discount: walk from the cheap end.
        DiscountCompositeGroup group = newGroup(DiscountModelType.PROMOTION_PRODUCT_HALF_PRICE, halfGroup);
        // The group's use count is the number of discounted units, which the analysis later adds
        // up as times used.
        group.setUseCount(discounted);
        for (int i = sorted.size() - 1; i >= 0 && discounted > 0; i--) {
            BasketItem item = sorted.get(i);
            int take = Math.min(discounted, item.getQuantity().intValue());
            if (take <= 0) {
                continue;
            }
            BigDecimal price = prices.get(item);
            BigDecimal off = price.subtract(price.multiply(rate).divide(HUNDRED, NumberUtil.DefaultDigit, RoundingMode.HALF_UP))
                    .multiply(new BigDecimal(take));
            addComposite(group, item, DiscountType.PROMOTION_SECOND_PRODUCT_HALF_PRICE, CalculateType.Discount,
                    new BigDecimal(take), off, rate);
            discounted -= take;
        }
    }

    /** Forms as many combo sets as the free units allow; each set sells at the combo price. */
    private void applyCombos() {
        // Needs a DataProvider; without one no combo is formed. Combos run before the other
        // product promotions, and their composites are later recognised by comboPriced.
        DataProvider provider = DataProviderManager.getDataProvider();
        if (provider == null) {
            return;
        }
        for (PromotionComboGroup combo : provider.getPromotionComboGroups(context.getUserId())) {
            if (!PromotionRuleTime.isEffective(combo.getPromotionRule(), context.getCalculateDate(), context.isForEShop())
                    || !customerMayUse(combo.getPromotionRule())) {
                continue;
            }
            DiscountCompositeGroup probeGroup = new DiscountCompositeGroup(new DiscountModel(DiscountModelType.PROMOTION_COMBO, combo));
            probeGroup.getCombinedDiscountModels().addAll(stackableModels(combo));
            Map<Long, Integer> need = new LinkedHashMap<Long, Integer>();
            // The combo's product list may repeat a uid. Example: A, A, B needs 2 of A and 1 of B
            // per set.
            for (Long uid : combo.getProductUids()) {
                need.put(uid, need.containsKey(uid) ? need.get(uid) + 1 : 1);
            }
            Map<Long, List<BasketItem>> byProduct = new LinkedHashMap<Long, List<BasketItem>>();
            Map<BasketItem, Integer> free = new LinkedHashMap<BasketItem, Integer>();
            // each unit's price before this combo's sets: a set formed takes money off its lines
            Map<BasketItem, BigDecimal> prices = new LinkedHashMap<BasketItem, BigDecimal>();
            // Only lines whose product is in the combo and which the filter allows enter the pool.
            // Each starts with all its integer units free.
            for (BasketItem item : items) {
                if (item.getProductUid() == null || !need.containsKey(item.getProductUid())
                        || !allowed(item, probeGroup)) {
                    continue;
                }
                List<BasketItem> list = byProduct.get(item.getProductUid());
                if (list == null) {
                    list = new ArrayList<BasketItem>();
                    byProduct.put(item.getProductUid(), list);
                }
                list.add(item);
                free.put(item, item.getQuantity().intValue());
                prices.put(item, unitMoney(item));
            }
            while (true) {
                Map<BasketItem, Integer> set = takeSet(need, byProduct, free);
                if (set == null) {
                    break;
                }
                BigDecimal original = BigDecimal.ZERO;
                for (Map.Entry<BasketItem, Integer> e : set.entrySet()) {
                    original = original.add(prices.get(e.getKey()).multiply(new BigDecimal(e.getValue())));
                }
                // The loop ends at the first set not cheaper than the combo price, as well as when
                // takeSet runs short.
                BigDecimal off = original.subtract(combo.getComboPrice());
                if (off.signum() <= 0) {
                    break;
                }
                DiscountCompositeGroup group = newGroup(DiscountModelType.PROMOTION_COMBO, combo);
                List<BasketItem> lines = new ArrayList<BasketItem>(set.keySet());
                // The set's reduction is split over its lines in proportion to their value, with
                // the last line taking the remainder. Example: A 2 at 10 plus B 1 at 15 is 35; a
                // combo price of 30 takes 5, about 2.86 on A and the rest on B.
                BigDecimal left = NumberUtil.getMoneyAfterRound(off);
                for (int i = 0; i < lines.size(); i++) {
                    BasketItem line = lines.get(i);
                    BigDecimal qty = new BigDecimal(set.get(line));
                    BigDecimal part = i == lines.size() - 1 ? left
                            : NumberUtil.getMoneyAfterRound(off.multiply(prices.get(line).multiply(qty))
                            .divide(original, NumberUtil.DefaultDigit, RoundingMode.HALF_UP));
                    left = left.subtract(part);
                    addComposite(group, line, DiscountType.PROMOTION_COMBO, CalculateType.Price, qty, part, null);
                }
            }
        }
    }

    /**
     * Returns null when any product lacks enough free units across its lines, and in that case
     * leaves free untouched. Otherwise it takes units greedily from each product's lines in basket
     * order and decrements free, so repeated calls use up the pool.
     */
    private static Map<BasketItem, Integer> takeSet(Map<Long, Integer> need, Map<Long, List<BasketItem>> byProduct,
                                                    Map<BasketItem, Integer> free) {
        for (Map.Entry<Long, Integer> e : need.entrySet()) {
            int have = 0;
            List<BasketItem> list = byProduct.get(e.getKey());
            if (list != null) {
                for (BasketItem item : list) {
                    have += free.get(item);
                }
            }
            if (have < e.getValue()) {
                return null;
            }
        }
        Map<BasketItem, Integer> set = new LinkedHashMap<BasketItem, Integer>();
        for (Map.Entry<Long, Integer> e : need.entrySet()) {
            int want = e.getValue();
            for (BasketItem item : byProduct.get(e.getKey())) {
                int take = Math.min(want, free.get(item));
                if (take > 0) {
                    free.put(item, free.get(item) - take);
                    set.put(item, (set.containsKey(item) ? set.get(item) : 0) + take);
                    want -= take;
                }
                if (want == 0) {
                    break;
                }
            }
        }
        return set;
    }

    /** The customer's discount rate on lines whose promotions (if any) allow it. */
    private void applyCustomerDiscount() {
        // Applies only with a customer and a rate from 0 up to but not including 100. Example: 40
        // left at rate 90 takes 4 off. A rate of 100 or more, a negative rate, or a null rate does
        // nothing.
        BigDecimal rate = context.getCustomerDiscount();
        if (context.getCustomerUid() <= 0 || rate == null || rate.compareTo(HUNDRED) >= 0 || rate.signum() < 0) {
            return;
        }
        DiscountCompositeGroup group = null;
        for (BasketItem item : items) {
            // Lines already holding a CUSTOMER_PRICE composite are skipped, so the customer price
            // and the customer rate never both apply to one line.
            if (!item.isEnjoyCustomerDiscount() || hasCustomerPrice(item) || !promotionsAllowCustomerDiscount(item)) {
                continue;
            }
            BigDecimal money = item.getTotalMoney(null, null, null);
            BigDecimal off = money.subtract(money.multiply(rate).divide(HUNDRED, NumberUtil.DefaultDigit, RoundingMode.HALF_UP));
            // A line with nothing left, or a return line with negative money, gets no composite.
            if (off.signum() <= 0) {
                continue;
            }
            if (group == null) {
                group = newGroup(DiscountModelType.CUSTOMER_DISCOUNT, new PromotionRuleConfiguration());
            }
            addComposite(group, item, DiscountType.CUSTOMER_DISCOUNT, CalculateType.Discount, item.getQuantity(), off, rate);
        }
    }

    private static boolean hasCustomerPrice(BasketItem item) {
        for (DiscountComposite composite : item.getDiscountComposites()) {
            if (composite.getDiscountType() == DiscountType.CUSTOMER_PRICE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Any composite from a rule with a non-zero uid whose enjoyCustomerDiscount is not 1 blocks
     * the customer price and rate. Composites whose rule uid is 0 never block.
     */
    private static boolean promotionsAllowCustomerDiscount(BasketItem item) {
        for (DiscountComposite composite : item.getDiscountComposites()) {
            DiscountCompositeGroup group = composite.getDiscountCompositeGroup();
            if (group == null || group.getDiscountModel() == null) {
                continue;
            }
            PromotionRuleConfiguration configuration = group.getDiscountModel().getPromotionRuleConfiguration();
            if (configuration != null && configuration.getPromotionRule() != null
                    && configuration.getPromotionRule().getUid() != 0
                    && configuration.getPromotionRule().getEnjoyCustomerDiscount() != 1) {
                return false;
            }
        }
        return true;
    }

    /** A line's manual discount rate (percent) on what is left of it. */
    private void applyManualDiscounts() {
        // Only NormalBasketItem lines carry a manual rate, applied to money left. Unlike the
        // customer discount there is no check on the reduction, so a line with nothing left still
        // gets a zero composite.
        DiscountCompositeGroup group = null;
        for (BasketItem item : items) {
            if (!(item instanceof NormalBasketItem)) {
                continue;
            }
            BigDecimal rate = ((NormalBasketItem) item).getManualDiscount();
            if (rate == null || rate.compareTo(HUNDRED) >= 0 || rate.signum() < 0) {
                continue;
            }
            BigDecimal money = item.getTotalMoney(null, null, null);
            BigDecimal off = money.subtract(money.multiply(rate).divide(HUNDRED, NumberUtil.DefaultDigit, RoundingMode.HALF_UP));
            if (group == null) {
                group = newGroup(DiscountModelType.ITEM_MANUAL_DISCOUNT, new PromotionRuleConfiguration());
            }
            // Rate 0 removes the whole money left and is recorded as a gift. Example: 12 left at
            // rate 0 takes 12 off.
            DiscountType type = rate.signum() == 0 ? DiscountType.ITEM_MANUAL_GIFT : DiscountType.ITEM_MANUAL_DISCOUNT;
            addComposite(group, item, type, CalculateType.Discount, item.getQuantity(), off, rate);
        }
    }

    /** The whole-order discount: a rate, or a money amount spread over the lines. */
    private void applyEntireDiscount() {
        // Only lines with positive money take part, so return lines and fully paid lines get none
        // of the whole-order discount.
        BigDecimal total = BigDecimal.ZERO;
        List<BasketItem> lines = new ArrayList<BasketItem>();
        for (BasketItem item : items) {
            if (item.getTotalMoney(null, null, null).signum() > 0) {
                lines.add(item);
                total = total.add(item.getTotalMoney(null, null, null));
            }
        }
        if (lines.isEmpty()) {
            return;
        }
        BigDecimal off = null;
        BigDecimal rate = context.getEntireDiscount();
        // A valid rate, 0 up to but not including 100, wins over a money amount. Example: total
        // 200 at rate 90 takes 20. Money 250 on a total of 200 is capped at 200.
        if (rate != null && rate.compareTo(HUNDRED) < 0 && rate.signum() >= 0) {
            off = total.subtract(total.multiply(rate).divide(HUNDRED, NumberUtil.DefaultDigit, RoundingMode.HALF_UP));
        } else if (context.getEntireDiscountMoney() != null && context.getEntireDiscountMoney().signum() > 0) {
            off = context.getEntireDiscountMoney().min(total);
        }
        if (off == null || off.signum() <= 0) {
            return;
        }
        DiscountCompositeGroup group = newGroup(DiscountModelType.ENTIRE_DISCOUNT, new PromotionRuleConfiguration());
        List<BigDecimal> parts = spread(lines, NumberUtil.getMoneyAfterRound(off));
        for (int i = 0; i < lines.size(); i++) {
            // The context rate is recorded on each composite as given, including when the money
            // amount was used.
            addComposite(group, lines.get(i), DiscountType.ENTIRE_DISCOUNT, CalculateType.Money,
                    lines.get(i).getQuantity(), parts.get(i), rate);
        }
    }

    /**
     * Rounding of the sale total: the cashier's own amount when set, else the rounding type's.
     * Shared rounding is spread over the lines as composites; otherwise it stays on the result.
     */
    private void applyRounding() {
        // Read after all discounts, so rounding applies to the discounted total. A cashier amount
        // replaces the rounding type entirely. A null type counts as NONE.
        BigDecimal total = result.getTotalMoney();
        BigDecimal rounding;
        if (context.getRoundingMoney() != null) {
            rounding = context.getRoundingMoney();
        } else {
            RoundingType type = context.getRoundingType() == null ? RoundingType.NONE : context.getRoundingType();
            // A negative total is rounded on its absolute value and negated, so a return of -12.34
            // rounds as the mirror of 12.34.
            rounding = total.signum() < 0 ? type.getRoundingMoney(total.abs()).negate() : type.getRoundingMoney(total);
        }
        rounding = NumberUtil.getMoneyAfterRound(rounding);
        result.setRounding(rounding);
        // Without sharing, or with zero rounding, the amount stays on the result.
        if (!context.isShareRounding() || rounding.signum() == 0) {
            return;
        }
        List<BasketItem> lines = new ArrayList<BasketItem>();
        for (BasketItem item : items) {
            // Unlike the whole-order discount, negative lines share rounding too; only zero-money
            // lines are left out. When every line is zero, the rounding stays on the result.
            if (item.getTotalMoney(null, null, null).signum() != 0) {
                lines.add(item);
            }
        }
        if (lines.isEmpty()) {
            return;
        }
        DiscountCompositeGroup group = newGroup(DiscountModelType.ROUNDING, new PromotionRuleConfiguration());
        List<BigDecimal> parts = spread(lines, rounding);
        for (int i = 0; i < lines.size(); i++) {
            addComposite(group, lines.get(i), DiscountType.ROUNDING, CalculateType.Money,
                    lines.get(i).getQuantity(), parts.get(i), null);
        }
        // Spread into the lines: the line totals already carry it.
        result.setRounding(BigDecimal.ZERO);
    }

    /**
     * The customer's pass cards pay whole units of their product: each card covers up to its
     * times left, in the order the cards come (after the app's validation).
     */
    private void applyPassProducts() {
        // The provider's validated list is used when a provider exists; otherwise the context list
        // is used as given. Only enabled cards with times left are used.
        DataProvider provider = DataProviderManager.getDataProvider();
        List<PassProduct> passProducts = provider == null ? context.getPassProducts()
                : provider.validatePassProducts(context.getPassProducts());
        if (passProducts == null || passProducts.isEmpty()) {
            return;
        }
        // Remaining times are shared across the whole basket. A card used up on one line cannot
        // pay for a later line of the same product.
        Map<PassProduct, Integer> left = new LinkedHashMap<PassProduct, Integer>();
        for (PassProduct passProduct : passProducts) {
            if (passProduct.getEnable() == 1 && passProduct.getAvailableTimes() > 0) {
                left.put(passProduct, passProduct.getAvailableTimes());
            }
        }
        for (BasketItem item : items) {
            if (item.getProductUid() == null || item.getQuantity().signum() <= 0) {
                continue;
            }
            int units = item.getQuantity().intValue();
            for (Map.Entry<PassProduct, Integer> e : left.entrySet()) {
                if (units <= 0) {
                    break;
                }
                PassProduct passProduct = e.getKey();
                if (passProduct.getProductUid() != item.getProductUid() || e.getValue() <= 0) {
                    continue;
                }
                // Example: 3 units against cards with 2 and 5 times. The first card pays 2 and has
                // 0 left; the second pays 1 and has 4 left. Each card gets its own group and
                // composite.
                int take = Math.min(units, e.getValue());
                e.setValue(e.getValue() - take);
                units -= take;
                PromotionRuleConfiguration configuration = new PromotionRuleConfiguration();
                configuration.getPromotionRule().setUid(passProduct.getPromotionRuleUid() == null ? 0L : passProduct.getPromotionRuleUid());
                configuration.getPromotionRule().setName(passProduct.getProductName());
                SyncCustomerPassProduct customerPassProduct = new SyncCustomerPassProduct();
                customerPassProduct.setUid(passProduct.getCustomerPassProductUid());
                customerPassProduct.setPassProductUid(passProduct.getUid());
                // The times left after this take are stored on the group's configuration.
                customerPassProduct.setAvailableTimes(e.getValue());
                configuration.setCustomerPassProduct(customerPassProduct);
                DiscountCompositeGroup group = newGroup(DiscountModelType.CUSTOMER_PASS_PRODUCT, configuration);
                group.setUseCount(take);
                BigDecimal off = unitMoney(item).multiply(new BigDecimal(take));
                addComposite(group, item, DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT, CalculateType.Price,
                        new BigDecimal(take), off, null);
            }
        }
    }

    /**
     * Shopping cards pay for the lines they may be spent on: each card uses at most its use amount
     * and its balance, and no more than the money of its lines not yet paid by earlier cards.
     */
    private void applyShoppingCards() {
        // Runs last and adds no composites. It only sets each card's real use amount and hands the
        // cards to the result, so earlier totals, rounding and service fee are unaffected.
        if (context.getShoppingCards() == null || context.getShoppingCards().isEmpty()) {
            return;
        }
        Map<BasketItem, BigDecimal> unpaid = new LinkedHashMap<BasketItem, BigDecimal>();
        for (BasketItem item : items) {
            // Negative line money counts as 0, so return lines absorb no card money.
            unpaid.put(item, item.getTotalMoney(null, null, null).max(BigDecimal.ZERO));
        }
        List<ShoppingCard> used = new ArrayList<ShoppingCard>();
        for (ShoppingCard card : context.getShoppingCards()) {
            // A card without a use amount pays nothing; with a balance, the lower of the two caps
            // it.
            BigDecimal limit = card.getUseAmount() == null ? BigDecimal.ZERO : card.getUseAmount();
            if (card.getBalance() != null) {
                limit = limit.min(card.getBalance());
            }
            BigDecimal usedAmount = BigDecimal.ZERO;
            for (Map.Entry<BasketItem, BigDecimal> e : unpaid.entrySet()) {
                if (limit.compareTo(usedAmount) <= 0) {
                    break;
                }
                if (!cardCovers(card, e.getKey())) {
                    continue;
                }
                // Cards go in their given order and lines in basket order. Example: lines of 30
                // and 50 with two covering cards of limit 40 and 100. The first takes 30 and 10;
                // the second takes the remaining 40.
                BigDecimal take = e.getValue().min(limit.subtract(usedAmount));
                e.setValue(e.getValue().subtract(take));
                usedAmount = usedAmount.add(take);
            }
            card.setRealUseAmount(NumberUtil.getMoneyAfterRound(usedAmount));
            used.add(card);
        }
        result.setShoppingCardUseMoney(used);
    }

    /**
     * With no rule or include-all, the card covers every line. Otherwise entity types containing
     * "category" or "product" match by uid. Any matching item whose include type is not 1 excludes
     * the line at once. Otherwise the line needs at least one matching item.
     */
    private static boolean cardCovers(ShoppingCard card, BasketItem item) {
        ShoppingCardProductSelectionRule rule = card.getSelectionRule();
        if (rule == null || rule.isIncludeAll()) {
            return true;
        }
        boolean included = false;
        for (ShoppingCardProductSelectionRuleItem ruleItem : rule.getItems()) {
            String type = ruleItem.getEntityType() == null ? "" : ruleItem.getEntityType().toLowerCase();
            boolean hit = (type.contains("category") && item.getCategoryUid() != null && item.getCategoryUid() == ruleItem.getEntityKey())
                    || (type.contains("product") && item.getProductUid() != null && item.getProductUid() == ruleItem.getEntityKey());
            if (hit && ruleItem.getIncludeType() != 1) {
                return false;
            }
            included |= hit;
        }
        return included;
    }

    /**
     * Tax is the sum of line taxes, rounded once. The service fee is a percentage of the result
     * total after rounding. Example: total 100 at rate 10 gives a fee of 10, and a service tax
     * rate of 6 on that gives 0.60.
     */
    private void applyTaxAndServiceFee() {
        BigDecimal tax = BigDecimal.ZERO;
        for (BasketItem item : items) {
            tax = tax.add(item.getTotalTaxMoney(null, null, null));
        }
        result.setTaxFee(NumberUtil.getMoneyAfterRound(tax));
        if (context.getServiceFeeRate() != null && context.getServiceFeeRate().signum() > 0) {
            BigDecimal fee = NumberUtil.getMoneyAfterRound(result.getTotalMoney().multiply(context.getServiceFeeRate())
                    .divide(HUNDRED, NumberUtil.DefaultDigit, RoundingMode.HALF_UP));
            result.setServiceFee(fee);
            if (context.getServiceTaxRate() != null) {
                result.setServiceTaxFee(NumberUtil.getMoneyAfterRound(fee.multiply(context.getServiceTaxRate())
                        .divide(HUNDRED, NumberUtil.DefaultDigit, RoundingMode.HALF_UP)));
            }
        }
    }
}
