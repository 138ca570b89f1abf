/*
 * Runs DiscountService over baskets, with an in-memory provider in place of the database. setUp
 * installs an anonymous AndroidDataProvider whose four group getters return copies of the lists
 * held in fields. Each test first fills those lists, by hand or through productDiscount, and then
 * calls calculate. Line totals come from getTotalMoney and the order total from the
 * DiscountResult, and each expected figure is traced from prices, quantities and rule settings.
 */
package cn.garravan.valririo.checkout.discount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.garravan.valririo.checkout.data.DataProviderManager;
import cn.garravan.valririo.checkout.data.android.AndroidDataProvider;
import cn.garravan.valririo.checkout.domain.CustomerPointRule;
import cn.garravan.valririo.checkout.domain.PassProduct;
import cn.garravan.valririo.checkout.domain.PromotionComboGroup;
import cn.garravan.valririo.checkout.domain.PromotionProductDiscount;
import cn.garravan.valririo.checkout.domain.PromotionProductDiscountGroup;
import cn.garravan.valririo.checkout.domain.PromotionRule;
import cn.garravan.valririo.checkout.domain.PromotionSecondProductHalfPrice;
import cn.garravan.valririo.checkout.domain.PromotionSecondProductHalfPriceGroup;
import cn.garravan.valririo.checkout.domain.PromotionStackableRule;
import cn.garravan.valririo.checkout.vo.ActivityType;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.DiscountAnalysis;
import cn.garravan.valririo.checkout.vo.DiscountContext;
import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.garravan.valririo.checkout.vo.NormalBasketItem;
import cn.garravan.valririo.checkout.vo.RoundingType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The calculation over an in-memory data provider: promotions, stacking, manual and whole-order discounts, rounding. */
public class DiscountCalculatorTest {
    /**
     * JUnit makes a new instance for each test method, so these lists start empty in every test;
     * the provider reads them on each call.
     */
    private final List<PromotionProductDiscountGroup> productDiscounts = new ArrayList<PromotionProductDiscountGroup>();
    private final List<PromotionSecondProductHalfPriceGroup> halfPrices = new ArrayList<PromotionSecondProductHalfPriceGroup>();
    private final List<PromotionComboGroup> combos = new ArrayList<PromotionComboGroup>();
    private final List<PromotionStackableRule> stackables = new ArrayList<PromotionStackableRule>();

    @Before
    public void setUp() {
        // Only the four promotion-group getters are overridden here; every other provider method
        // keeps the AndroidDataProvider behaviour.
        DataProviderManager.setDataProvider(new AndroidDataProvider() {
            @Override
            public List<PromotionProductDiscountGroup> getPromotionProductDiscountGroups(Integer userId) {
                // Returning a copy means any change the calculation makes to the returned list
                // leaves the field untouched.
                return new ArrayList<PromotionProductDiscountGroup>(productDiscounts);
            }

            @Override
            public List<PromotionSecondProductHalfPriceGroup> getPromotionSecondProductHalfPriceGroups(Integer userId) {
                return new ArrayList<PromotionSecondProductHalfPriceGroup>(halfPrices);
            }

            @Override
            public List<PromotionComboGroup> getPromotionComboGroups(Integer userId) {
                return new ArrayList<PromotionComboGroup>(combos);
            }

            @Override
            public List<PromotionStackableRule> getPromotionStackableRules(Integer userId) {
                return new ArrayList<PromotionStackableRule>(stackables);
            }
        });
    }

    @After
    public void tearDown() {
        // Clears the static provider so that no later test sees this one's lists.
        DataProviderManager.setDataProvider(null);
    }

    /**
     * Every rule belongs to user 1, the same user that context sets.
     */
    private static PromotionRule rule(long uid, String name) {
        PromotionRule rule = new PromotionRule();
        rule.setUid(uid);
        rule.setUserId(1);
        rule.setName(name);
        return rule;
    }

    /**
     * The batch uid is set equal to the line uid, and the int quantity becomes a BigDecimal.
     */
    private static NormalBasketItem item(long uid, long productUid, String price, int qty) {
        NormalBasketItem item = new NormalBasketItem();
        item.setUid(uid);
        item.setBatchUid(uid);
        item.setProductUid(productUid);
        item.setSellPrice(new BigDecimal(price));
        item.setQuantity(new BigDecimal(qty));
        return item;
    }

    /**
     * User 1 only, with no customer, rounding or whole-order discount set.
     */
    private static DiscountContext context() {
        DiscountContext context = new DiscountContext();
        context.setUserId(1);
        return context;
    }

    /**
     * Adds a group holding one product discount of type 1, where percent is the share the line
     * keeps; for example, 80 takes 2 × 10.00 = 20.00 down to 16.00.
     */
    private void productDiscount(PromotionRule rule, long productUid, String percent) {
        PromotionProductDiscountGroup group = new PromotionProductDiscountGroup();
        group.setPromotionRule(rule);
        PromotionProductDiscount discount = new PromotionProductDiscount();
        discount.setProductUid(productUid);
        discount.setDiscountType(1);
        discount.setDiscount(new BigDecimal(percent));
        group.getPromotionProductDiscounts().add(discount);
        productDiscounts.add(group);
    }

    @Test
    public void productDiscountHalfPriceComboAndManualDiscount() {
        productDiscount(rule(11, "pd"), 1, "80");
        PromotionSecondProductHalfPriceGroup half = new PromotionSecondProductHalfPriceGroup();
        half.setPromotionRule(rule(12, "half"));
        // With three units of product 2 at 8.00, the expected 20.00 means exactly one unit is
        // charged at the 50% second-item price.
        half.setLimitSameProduct(1);
        half.setSecondProductDiscount(new BigDecimal(50));
        PromotionSecondProductHalfPrice halfProduct = new PromotionSecondProductHalfPrice();
        halfProduct.setProductUid(2);
        half.getPromotionSecondProductHalfPrices().add(halfProduct);
        halfPrices.add(half);
        PromotionComboGroup combo = new PromotionComboGroup();
        combo.setPromotionRule(rule(13, "combo"));
        combo.setUid(99);
        combo.setComboPrice(new BigDecimal("15"));
        combo.getProductUids().addAll(Arrays.asList(3L, 4L));
        combos.add(combo);

        List<BasketItem> items = new ArrayList<BasketItem>();
        items.add(item(1, 1, "10.00", 2));
        items.add(item(2, 2, "8.00", 3));
        items.add(item(3, 3, "9.00", 1));
        items.add(item(4, 4, "11.00", 1));
        NormalBasketItem manual = item(5, 5, "5.00", 1);
        // A manual discount of 90 leaves 90% of the price, 5.00 to 4.50.
        manual.setManualDiscount(new BigDecimal(90));
        items.add(manual);

        DiscountResult result = DiscountService.getInstance().calculate(context(), items);

        assertEquals(0, new BigDecimal("16.00").compareTo(items.get(0).getTotalMoney(null, null, null)));
        assertEquals(0, new BigDecimal("20.00").compareTo(items.get(1).getTotalMoney(null, null, null)));
        assertEquals(0, new BigDecimal("15.00").compareTo(items.get(2).getTotalMoney(null, null, null)
                .add(items.get(3).getTotalMoney(null, null, null))));
        assertEquals(0, new BigDecimal("4.50").compareTo(manual.getTotalMoney(null, null, null)));
        assertEquals(0, new BigDecimal("55.50").compareTo(result.getTotalMoney()));
        // The line for product 3 is priced only by the combo, with no other discount type
        // recorded.
        assertEquals(Arrays.asList(DiscountType.PROMOTION_COMBO), items.get(2).getDiscountTypes());

        // Four analysis entries are expected, and the first is the product discount worth 20.00 −
        // 16.00 = 4.00.
        List<DiscountAnalysis> analyses = new DiscountAnalysor(result.getDiscountContext(), result).analyze();
        assertEquals(4, analyses.size());
        assertEquals(ActivityType.PROMOTION_PRODUCT_DISCOUNT, analyses.get(0).getActivityType());
        assertEquals(0, new BigDecimal("4.00").compareTo(analyses.get(0).getDiscountAmount()));
    }

    @Test
    public void combosComeFirstOnTheirUnitsOwnPricesAndTheirLinesTakeNoOtherPromotion() {
        PromotionComboGroup combo = new PromotionComboGroup();
        combo.setPromotionRule(rule(31, "combo"));
        // A combo of products 1 and 2 costs 6.50, against 4.50 + 2.80 = 7.30 at list price.
        combo.setComboPrice(new BigDecimal("6.50"));
        combo.getProductUids().addAll(Arrays.asList(1L, 2L));
        combos.add(combo);
        PromotionSecondProductHalfPriceGroup half = new PromotionSecondProductHalfPriceGroup();
        half.setPromotionRule(rule(32, "half"));
        half.setLimitSameProduct(1);
        half.setSecondProductDiscount(new BigDecimal(50));
        PromotionSecondProductHalfPrice halfProduct = new PromotionSecondProductHalfPrice();
        halfProduct.setProductUid(2);
        half.getPromotionSecondProductHalfPrices().add(halfProduct);
        halfPrices.add(half);
        // even where a stackable rule joins the two, a combo-priced line takes no second-item price
        PromotionStackableRule stackable = new PromotionStackableRule();
        // The stackable rule names both rule uids, 31 and 32, as allowed together.
        stackable.setPromotionRuleUids(new ArrayList<Long>(Arrays.asList(31L, 32L)));
        stackables.add(stackable);

        List<BasketItem> items = new ArrayList<BasketItem>();
        items.add(item(1, 1, "4.50", 2));
        items.add(item(2, 2, "2.80", 2));
        DiscountResult result = DiscountService.getInstance().calculate(context(), items);

        // Two units of each product form two combos, 2 × 6.50 = 13.00, so product 2's line gets no
        // half price on top.
        assertEquals(0, new BigDecimal("13.00").compareTo(result.getTotalMoney()));
        assertEquals(Arrays.asList(DiscountType.PROMOTION_COMBO), items.get(1).getDiscountTypes());
    }

    @Test
    public void promotionsStackOnlyWithinAStackableRule() {
        // Two rules on the same product with no stackable rule: 90% would give 9.00 and 50% gives
        // 5.00.
        productDiscount(rule(21, "first"), 1, "90");
        productDiscount(rule(22, "second"), 1, "50");
        // The better offer wins and the other cannot stack with it.
        List<BasketItem> items = new ArrayList<BasketItem>();
        items.add(item(1, 1, "10.00", 1));
        DiscountService.getInstance().calculate(context(), items);
        // Only one discount composite is on the line, and the 5.00 total shows it is the 50% rule.
        assertEquals(1, items.get(0).getDiscountComposites().size());
        assertEquals(0, new BigDecimal("5.00").compareTo(items.get(0).getTotalMoney(null, null, null)));
    }

    @Test
    public void roundingAndWholeOrderDiscount() {
        List<BasketItem> items = new ArrayList<BasketItem>();
        // With rounding set to WIPE_ZERO_FEN, 12.37 drops its 0.07 and is paid as 12.30.
        items.add(item(1, 1, "12.37", 1));
        DiscountContext context = context();
        context.setRoundingType(RoundingType.WIPE_ZERO_FEN);
        DiscountResult result = DiscountService.getInstance().calculate(context, items);
        assertEquals(0, new BigDecimal("0.07").compareTo(result.getRounding()));
        assertEquals(0, new BigDecimal("12.30").compareTo(result.getTotalAmount()));

        items = new ArrayList<BasketItem>();
        items.add(item(1, 1, "10.00", 1));
        items.add(item(2, 2, "30.00", 1));
        context = context();
        context.setEntireDiscountMoney(new BigDecimal("4.00"));
        result = DiscountService.getInstance().calculate(context, items);
        assertEquals(0, new BigDecimal("36.00").compareTo(result.getTotalMoney()));
        assertEquals(0, new BigDecimal("9.00").compareTo(items.get(0).getTotalMoney(null, null, null)));
    }

    @Test
    public void roundingTypesFollowTheirRules() {
        BigDecimal amount = new BigDecimal("12.37");
        // Each type is traced from 12.37. ROUNDING_JIAO gives 12.4 and WIPE_ZERO_JIAO 12, while
        // WIPE_ZERO_YUAN drops to 10. MEDIAN_DOWN gives 12.35 and MEDIAN_UP 12.40. THREE_HALF_DOWN
        // gives 12.35 from 12.37 but 12.30 from 12.32.
        assertEquals(0, new BigDecimal("12.4").compareTo(RoundingType.ROUNDING_JIAO.round(amount)));
        assertEquals(0, new BigDecimal("12").compareTo(RoundingType.WIPE_ZERO_JIAO.round(amount)));
        assertEquals(0, new BigDecimal("10").compareTo(RoundingType.WIPE_ZERO_YUAN.round(amount)));
        assertEquals(0, new BigDecimal("12.35").compareTo(RoundingType.MEDIAN_DOWN.round(amount)));
        assertEquals(0, new BigDecimal("12.40").compareTo(RoundingType.MEDIAN_UP.round(amount)));
        assertEquals(0, new BigDecimal("12.35").compareTo(RoundingType.THREE_HALF_DOWN.round(amount)));
        assertEquals(0, new BigDecimal("12.30").compareTo(RoundingType.THREE_HALF_DOWN.round(new BigDecimal("12.32"))));
    }

    @Test
    public void passCardsPayWholeUnits() {
        // A pass card for product 1 with two uses left, which the context attaches to customer 5.
        PassProduct pass = new PassProduct();
        pass.setUid(7);
        pass.setProductUid(1);
        pass.setCustomerPassProductUid(70);
        pass.setAvailableTimes(2);
        DiscountContext context = context();
        context.setCustomerUid(5);
        context.getPassProducts().add(pass);
        List<BasketItem> items = new ArrayList<BasketItem>();
        // Three units at 20.00 each: the pass covers two of them and 20.00 remains to pay, while
        // the total without the pass discount stays 3 × 20.00 = 60.00.
        items.add(item(1, 1, "20.00", 3));
        DiscountResult result = DiscountService.getInstance().calculate(context, items);
        assertEquals(0, new BigDecimal("20.00").compareTo(items.get(0).getTotalMoney(null, null, null)));
        // The line records which customer pass product it used, here uid 70.
        assertEquals(70L, items.get(0).getAppliedCustomerPassProductGroup().getDiscountModel()
                .getPromotionRuleConfiguration().getCustomerPassProduct().getUid());
        assertTrue(result.getTotalAmountWithoutPassDiscount().compareTo(new BigDecimal("60.00")) == 0);
    }

    @Test
    public void aCustomerPriceTakesOffOnlyWhatIsLeftAfterPromotions() {
        PromotionRule rule = rule(41, "pd");
        rule.setEnjoyCustomerDiscount(1);
        productDiscount(rule, 1, "80");
        DiscountContext context = context();
        context.setCustomerUid(5);
        List<BasketItem> items = new ArrayList<BasketItem>();
        NormalBasketItem item = item(1, 1, "10.00", 1);
        item.setCustomerPrice(new BigDecimal("7.00"));
        items.add(item);
        // 10.00 at 80% is 8.00; the customer price 7.00 takes 1.00 more, not 3.00
        DiscountService.getInstance().calculate(context, items);
        assertEquals(0, new BigDecimal("7.00").compareTo(item.getTotalMoney(null, null, null)));
    }

    @Test
    public void pointsAreCountedOnTheRoundedTotalOnce() {
        CustomerPointRule pointRule = new CustomerPointRule();
        // One point is earned for each 1 of amount spent.
        pointRule.setConsumeAmount(BigDecimal.ONE);
        pointRule.setGetPoint(BigDecimal.ONE);
        DiscountContext context = context();
        context.setCustomerUid(5);
        context.setCustomerPointRule(pointRule);
        context.setRoundingType(RoundingType.WIPE_ZERO_JIAO);
        List<BasketItem> items = new ArrayList<BasketItem>();
        items.add(item(1, 1, "12.05", 1));
        // 12.05 wiped to 12.00 earns 12 points
        DiscountResult result = DiscountService.getInstance().calculate(context, items);
        // A result of 12 rather than 12.05 shows the points were counted on the rounded total.
        assertEquals(0, new BigDecimal("12").compareTo(result.getCustomerRewardPoint()));
    }
}
