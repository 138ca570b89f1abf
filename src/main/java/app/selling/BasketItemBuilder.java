/*
 * Each calculate overload funnels into the full form. That form builds a context from the customer
 * and the builder's type, lays the sale's whole-order settings over it when isCal is set, then
 * applies an explicit expected rule and an entire-discount override, and passes the products
 * through toBasketItems to the engine. Item conversion and the context helpers are static and keep
 * no state. An instance holds only its type. Shared state is read from RamStatic: the logged-in
 * user, the configured rounding type, and the current selling state.
 */
package app.selling;

import app.common.RamStatic;
import app.promotion.PromotionScopeChecker;
import app.promotion.PromotionScopeResult;
import cn.garravan.valririo.checkout.discount.DiscountResult;
import cn.garravan.valririo.checkout.discount.DiscountService;
import cn.garravan.valririo.checkout.vo.AdditionalPriceItem;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.Coupon;
import cn.garravan.valririo.checkout.vo.DiscountContext;
import cn.garravan.valririo.checkout.vo.ExpectedMatchingRule;
import cn.garravan.valririo.checkout.vo.NormalBasketItem;
import cn.garravan.valririo.checkout.vo.Paymethod;
import cn.garravan.valririo.checkout.vo.PropertyBag;
import cn.garravan.valririo.checkout.vo.RoundingType;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.CustomerPromotionCoupon;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerCategory;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkPromotionCoupon;
import cn.valririo.www.vo.SdkTicketPayment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * The app side of the discount engine: turns the sale's Products into the engine's basket items
 * (one NormalBasketItem per product line, with everything SellingManager.basketItemToProduct reads
 * back from its property bag), builds the DiscountContext from the customer and the sale, and
 * runs DiscountService.calculate.
 * <p>
 * The type says where the basket comes from: 1 a sale or held receipt at the counter, 2 the
 * receipt being sold (or an online held receipt), 3 a take-out / web order, 4 a self-service
 * order. Web and self-service orders are placed online, so they take the e-shop promotion rules.
 */
public class BasketItemBuilder {
    public static final int TYPE_COUNTER = 1;
    public static final int TYPE_SELLING_RECEIPT = 2;
    public static final int TYPE_WEB_ORDER = 3;
    public static final int TYPE_SELF_ORDER = 4;

    /**
     * The type's only effect on the calculation is the e-shop flag set in buildContext; types 3
     * and 4 turn it on, and any other value, including unknown ones, leaves it off.
     */
    private final int type;

    public BasketItemBuilder(int type) {
        this.type = type;
    }

    /**
     * This and the three factories below are identical: each call returns a new builder for the
     * given type, with no shared or cached instance.
     */
    public static BasketItemBuilder create(int type) {
        return new BasketItemBuilder(type);
    }

    public static BasketItemBuilder createForType(int type) {
        return new BasketItemBuilder(type);
    }

    public static BasketItemBuilder forMode(int type) {
        return new BasketItemBuilder(type);
    }

    public static BasketItemBuilder getInstance(int type) {
        return new BasketItemBuilder(type);
    }

    /** A builder for the counter sale. */
    public static BasketItemBuilder builder() {
        return new BasketItemBuilder(TYPE_COUNTER);
    }

    public int getType() {
        return type;
    }

    // ---- basket items ----------------------------------------------------------------------

    public static BasketItem build(Product product, SdkCustomer customer) {
        // Same as toBasketItem, but typed as the engine's BasketItem; it still returns null for a
        // product that cannot be turned into a line.
        return toBasketItem(product, customer);
    }

    public static BasketItem buildBasketItem(Product product, SdkCustomer customer) {
        return toBasketItem(product, customer);
    }

    /**
     * One basket line for the product, or null when it has no catalogue product or no quantity.
     * Prices are the catalogue product's (SellingManager writes the line's price there); the
     * customer price counts only when a customer is on the sale.
     */
    public static NormalBasketItem toBasketItem(Product product, SdkCustomer customer) {
        // A line without its catalogue product or quantity cannot be priced, so it is dropped
        // instead of sent with gaps; toBasketItems then leaves it out of the basket.
        if (product == null || product.getSdkProduct() == null || product.getQty() == null) {
            return null;
        }
        SdkProduct sdkProduct = product.getSdkProduct();
        NormalBasketItem item = new NormalBasketItem();
        item.setUid(product.getUid());
        // A product added on its own has no batch uid, so 0 stands for none, since the engine item
        // needs a value.
        item.setBatchUid(product.getBatchAddUid() == null ? 0L : product.getBatchAddUid());
        if (product.getMergeBatchUids() != null) {
            // The item gets its own copy of the merge list, so later changes to the Product's list
            // do not reach a basket already built.
            item.setMergeBatchUids(new ArrayList<Long>(product.getMergeBatchUids()));
        }
        item.setProductUid(sdkProduct.getUid());
        item.setCategoryUid(sdkProduct.getCategoryUid());
        item.setBrandUid(sdkProduct.getBrandUid());
        item.setTagUids(sdkProduct.getProductTagUids() == null ? new ArrayList<Long>()
                : new ArrayList<Long>(sdkProduct.getProductTagUids()));
        item.setQuantity(product.getQty());
        // A missing sell price is sent as zero, so the line is priced at nothing rather than
        // failing.
        item.setSellPrice(sdkProduct.getSellPrice() == null ? BigDecimal.ZERO : sdkProduct.getSellPrice());
        // With no customer on the sale, the customer price and rate stay unset, so member pricing
        // cannot apply even if the catalogue product has a customer price.
        if (customer != null) {
            item.setCustomerPrice(sdkProduct.getCustomerPrice());
            item.setCustomerDiscount(customerDiscount(customer));
        }
        boolean discountable = !sdkProduct.isDisableDiscountProduct();
        item.setEnjoyPromotion(discountable);
        // Customer discount needs both conditions: the product must allow discounts at all and
        // carry the customer-discount flag equal to 1. A product with discounts disabled gets
        // neither promotions nor the customer discount.
        item.setEnjoyCustomerDiscount(discountable && sdkProduct.getIsCustomerDiscount() == 1);
        // A manually gifted line has its manual discount forced to zero, whatever discount the
        // Product itself holds.
        if (Boolean.TRUE.equals(product.getManualGift())) {
            item.setManualDiscount(BigDecimal.ZERO);
        } else {
            item.setManualDiscount(product.getManualDiscount());
        }
        item.setDisableMergeAndSplit(product.getDisableMergeAndSplit());
        item.setScaleWeighing(product.isScaleWeighing());
        // Priced tags become extra per-unit charges on the line; non-numeric tags are only carried
        // in the property bag.
        item.setAdditionalPriceItems(additionalPrices(product.getTags()));
        // The bag is filled last, from the Product rather than the catalogue product, so the
        // values the app reads back are the sale line's own.
        fillPropertyBag(item.getPropertyBag(), product);
        return item;
    }

    public static List<BasketItem> toBasketItems(List<Product> products, SdkCustomer customer) {
        // An empty list, never null, comes back for a null product list. Lines that toBasketItem
        // rejects are skipped, so the result can be shorter than the input.
        List<BasketItem> items = new ArrayList<BasketItem>(products == null ? 0 : products.size());
        if (products == null) {
            return items;
        }
        for (Product product : products) {
            BasketItem item = toBasketItem(product, customer);
            if (item != null) {
                items.add(item);
            }
        }
        return items;
    }

    /** Each priced tag (its value a number) is an additional price of one unit, keyed by tag uid. */
    private static List<AdditionalPriceItem> additionalPrices(List<SdkProductAttribute> tags) {
        List<AdditionalPriceItem> items = new ArrayList<AdditionalPriceItem>();
        if (tags == null) {
            return items;
        }
        for (SdkProductAttribute tag : tags) {
            if (tag == null) {
                continue;
            }
            BigDecimal price;
            try {
                // A tag whose value is not a number, or is null, throws here and is skipped. For
                // example, "2.5" gives an extra price of 2.5 for one unit, while "large" adds
                // nothing.
                price = new BigDecimal(tag.getAttributeValue());
            } catch (RuntimeException e) {
                continue;
            }
            // The tag uid, as text, keys the extra price; the tag name is its label and the
            // quantity is fixed at one.
            items.add(new AdditionalPriceItem(String.valueOf(tag.getUid()), tag.getAttributeName(), price, BigDecimal.ONE));
        }
        return items;
    }

    /** The keys SellingManager.basketItemToProduct and the combo grouping read back. */
    private static void fillPropertyBag(PropertyBag bag, Product product) {
        bag.put("uid", product.getUid());
        bag.put("sellingUid", product.getSellingUid());
        bag.put("businessUid", product.getBusinessUid());
        bag.put("hang_item_uid", product.getHangItemUid());
        bag.put("hang_ticket_uid", product.getHangReceiptUid());
        // A missing hang flag is stored as 0, so whatever reads it back gets an Integer.
        bag.put("hang_item_flag", product.getFlag() == null ? Integer.valueOf(0) : product.getFlag());
        bag.put("chinese_food_order_batch_id", product.getOrderBatchUid());
        bag.put("guider", product.getSdkGuiders());
        // The tag and batch lists are copied into the bag, so the bag keeps the lists as they were
        // when the item was built. The other values are stored as returned by the Product's
        // getters.
        bag.put("tags", product.getTags() == null ? null : new ArrayList<SdkProductAttribute>(product.getTags()));
        bag.put("productBatches", product.getProductBatches() == null ? null : new ArrayList<Object>(product.getProductBatches()));
        bag.put("traceCodes", product.getTraceCodeList());
        bag.put("isPacked", product.isPacked());
        bag.put("remarks", product.getRemarks());
        bag.put("greetings", product.getGreetings());
        bag.put("consume_reminder", product.getNextConsumptionReminder());
        bag.put("consume_reminders", product.getNextConsumptionReminders());
        bag.put("new_wholesale_show_price", product.getShowSellPrice());
        bag.put("new_wholesale_batch_id", product.getBatchId());
        bag.put("new_wholesale_mode", product.getMode());
        bag.put("giftUid", product.getGiftProductUid());
        bag.put("giftParentUid", product.getGiftParentProductUid());
        bag.put("giftReason", product.getGiftReason());
        bag.put("ai_fresh_response", product.getFreshAiResponse());
        bag.put("ai_match_keys", product.getAiMatchKeys());
        bag.put("bakeKds", product.getBakeKds());
        bag.put("productWeight", product.getProductWeight());
        bag.put("bakePhotos", product.getPhotos());
        bag.put("bakePhotoIds", product.getPhotoIds());
        bag.put("scanCode", product.getScaleBarCode());
        bag.put("pendingOrderItemCombinedTableInfo", product.getPendingOrderItemCombinedTableInfo());
        bag.put("pendingOrderItemAdditionalInfo", product.getPendingOrderItemAdditionalInfo());
        bag.put("thirdPartyCoupon", product.getThirdPartyCoupon());
        bag.put("usePrepareCouponV2", product.getUsePrepareCouponV2());
        bag.put("product_sn", product.getProductSn());
        bag.put("auxiliaryQuantity", product.getAuxiliaryQuantity());
        bag.put("auxiliaryProductUnitUid", product.getAuxiliaryProductUnitUid());
        // The group batch uid is always kept under its own key. Only the two combo keys below mark
        // the line for combo grouping.
        bag.put("combo_group_batch_uid_keep", product.getGroupBatchUId());
        // Combo grouping needs both a positive group batch uid and a package. With a uid of 0, or
        // with no package, the combo keys are left out and the line is treated on its own.
        if (product.getGroupBatchUId() > 0 && product.getTicketItemPackage() != null) {
            bag.put("combo_group_batch_uid", product.getGroupBatchUId());
            bag.put("combo_group_package", product.getTicketItemPackage());
        }
    }

    // ---- context ---------------------------------------------------------------------------

    /** The customer's discount rate: the customer's own, else the customer category's. */
    static BigDecimal customerDiscount(SdkCustomer customer) {
        if (customer == null) {
            return null;
        }
        // The customer's own rate wins even when the category also has one. Null means neither has
        // a rate or there is no customer.
        if (customer.getDiscount() != null) {
            return customer.getDiscount();
        }
        SdkCustomerCategory category = customer.getSdkCustomerCategory();
        return category == null ? null : category.getDiscount();
    }

    /** The store, the time, the customer and the order's channel. */
    public DiscountContext buildContext(SdkCustomer customer, boolean enableCustomerDiscount) {
        DiscountContext context = new DiscountContext();
        if (RamStatic.sdkUser != null) {
            // With no logged-in user, the user id stays unset on the context.
            context.setUserId((int) RamStatic.sdkUser.getId());
        }
        // Only web and self-service orders are marked for the e-shop rules. Counter and
        // selling-receipt baskets use the in-store rules.
        context.setForEShop(type == TYPE_WEB_ORDER || type == TYPE_SELF_ORDER);
        if (customer != null) {
            context.setCustomerUid(customer.getUid());
            SdkCustomerCategory category = customer.getSdkCustomerCategory();
            if (category != null) {
                context.setCustomerCategoryUid(category.getUid());
            }
            // The customer uid, category and points are set for any customer. The discount rate is
            // passed only when the caller enables it, so a sale can keep member identity without
            // the member rate.
            if (enableCustomerDiscount) {
                context.setCustomerDiscount(customerDiscount(customer));
            }
            context.setCustomerPoint(customer.getPoint());
        }
        return context;
    }

    /**
     * The sale's whole-order settings: its discount rate, rounding, pay methods, coupons and the
     * promotions the cashier expects.
     */
    @SuppressWarnings("unchecked")
    public static void applySale(DiscountContext context, SellingData data) {
        if (data == null) {
            return;
        }
        // A whole-order rate counts only when it is strictly between 0 and 100. For example, 85 is
        // set, while 0, 100 or a negative value leave the context's rate unset.
        BigDecimal entire = data.entireDiscount;
        if (entire != null && entire.signum() > 0 && entire.compareTo(BigDecimal.valueOf(100)) < 0) {
            context.setEntireDiscount(entire);
        }
        // The configured rounding type falls back to NONE when none is set.
        context.setRoundingType(RamStatic.roundingType == null ? RoundingType.NONE : RamStatic.roundingType);
        // An explicit rounding, with its flag on and an amount present, takes priority. Otherwise
        // any nonzero order discount is sent as the rounding money, and with neither the rounding
        // money stays unset.
        if (data.roundingFlag && data.roundingAmount != null) {
            context.setRoundingMoney(data.roundingAmount);
        } else if (data.orderDiscount != null && data.orderDiscount.signum() != 0) {
            // a rounding the cashier typed (the discount pop-up keeps it as the order discount)
            context.setRoundingMoney(data.orderDiscount);
        }
        if (data.payments != null) {
            // Payments go to the context so that pay-method dependent rules see how the sale is
            // paid; null payments are skipped inside toPaymethods.
            context.setPaymethods(toPaymethods(data.payments));
        }
        if (data.promotionCoupons != null) {
            List<Coupon> coupons = new ArrayList<Coupon>();
            for (CustomerPromotionCoupon c : data.promotionCoupons) {
                // Coupons without a promotion coupon convert to null and are left out. A non-null
                // list always replaces the context's coupons, even when nothing survives.
                Coupon coupon = toCoupon(c);
                if (coupon != null) {
                    coupons.add(coupon);
                }
            }
            context.setCoupons(coupons);
        }
        context.setUsePoint(data.pointUsed);
        // the customer's pass cards (her detail's merged cards); the validator keeps those ticked for the sale
        if (data.customerPassProducts instanceof List) {
            context.setPassProducts(new ArrayList<cn.garravan.valririo.checkout.domain.PassProduct>(
                    (List<cn.garravan.valririo.checkout.domain.PassProduct>) data.customerPassProducts));
        }
        // A rule stored on the sale is set here, but the full calculate overwrites it when the
        // caller passes its own expected rule.
        if (data.expectedMatchingRule != null) {
            context.setExpectedMatchingRule(data.expectedMatchingRule);
        }
    }

    /**
     * The payment list must not be null, since its size sizes the result. Null entries are
     * skipped, and each remaining payment gives only its code and amount.
     */
    static List<Paymethod> toPaymethods(List<SdkTicketPayment> payments) {
        List<Paymethod> paymethods = new ArrayList<Paymethod>(payments.size());
        for (SdkTicketPayment payment : payments) {
            if (payment == null) {
                continue;
            }
            Paymethod paymethod = new Paymethod();
            paymethod.setCode(payment.getPayMethodCode());
            paymethod.setAmount(payment.getAmount());
            paymethods.add(paymethod);
        }
        return paymethods;
    }

    static Coupon toCoupon(CustomerPromotionCoupon customerCoupon) {
        if (customerCoupon == null || customerCoupon.getPromotionCoupon() == null) {
            return null;
        }
        SdkPromotionCoupon promotionCoupon = customerCoupon.getPromotionCoupon();
        Coupon coupon = new Coupon();
        coupon.setCode(customerCoupon.getCode());
        coupon.setName(promotionCoupon.getName());
        coupon.setType(customerCoupon.getType());
        // The count is at least one. For example, 0 or a negative number of selected copies is
        // sent as a single use.
        coupon.setCount(Math.max(1, customerCoupon.getSelectedCounts()));
        coupon.setPromotionCouponUid(promotionCoupon.getUid());
        coupon.setOriginalCouponCode(customerCoupon.getOriginalCouponCode());
        return coupon;
    }

    // ---- calculation -----------------------------------------------------------------------

    /** Products priced with the customer only (no whole-order settings). */
    public DiscountResult calculate(List<Product> products, SdkCustomer customer, boolean isCal) {
        // The sale data passed is null, so applySale returns at once and no whole-order settings
        // apply even when isCal is true; the customer discount is always enabled.
        return calculate(null, products, customer, true, null, null, isCal);
    }

    /**
     * Products priced for the sale: with isCal the sale's whole-order settings (RamStatic's
     * selling state) count too. An ExpectedMatchingRule given as options is kept by the engine.
     */
    public DiscountResult calculate(List<Product> products, SdkCustomer customer, Object options, boolean isCal) {
        // Sale data is read from the shared selling state only with isCal and when that state
        // holder exists; otherwise the calculation uses the customer alone.
        SellingData data = isCal && RamStatic.sdkUserState != null ? RamStatic.sdkUserState.state : null;
        // Any options value that is not an ExpectedMatchingRule, including null, is ignored.
        ExpectedMatchingRule expected = options instanceof ExpectedMatchingRule ? (ExpectedMatchingRule) options : null;
        return calculate(data, products, customer, true, expected, null, isCal);
    }

    /**
     * The full form: the sale data (its whole-order settings count when isCal), whether the
     * customer's discount applies, the promotions expected, and a whole-order discount rate
     * (100 or null = none) that overrides the sale's.
     */
    public DiscountResult calculate(SellingData data, List<Product> products, SdkCustomer customer,
                                    boolean enableCustomerDiscount, ExpectedMatchingRule expected,
                                    BigDecimal entireDiscount, boolean isCal) {
        // The order matters: sale settings come first, then the caller's expected rule and entire
        // discount, so explicit arguments override what applySale put on the context.
        DiscountContext context = buildContext(customer, enableCustomerDiscount);
        if (isCal) {
            applySale(context, data);
        }
        if (expected != null) {
            context.setExpectedMatchingRule(expected);
        }
        if (entireDiscount != null) {
            // The override accepts 0 up to but not including 100. For example, 90 is set, while
            // 100 or -5 clear the rate to null, which also removes any rate applySale had set. A
            // null override leaves the sale's rate in place.
            boolean off = entireDiscount.signum() >= 0 && entireDiscount.compareTo(BigDecimal.valueOf(100)) < 0;
            context.setEntireDiscount(off ? entireDiscount : null);
        }
        // The basket is built from the same customer, so customer prices on the lines follow the
        // customer given here, whether or not enableCustomerDiscount is set.
        return DiscountService.getInstance().calculate(context, toBasketItems(products, customer));
    }

    // ---- coupon scope ----------------------------------------------------------------------

    public static PromotionScopeResult buildPromotionScope(SdkCustomer customer, List<CustomerPromotionCoupon> coupons) {
        // This and resolveScope are identical; both only delegate to PromotionScopeChecker.
        return PromotionScopeChecker.resolve(customer, coupons);
    }

    public static PromotionScopeResult resolveScope(SdkCustomer customer, List<CustomerPromotionCoupon> coupons) {
        return PromotionScopeChecker.resolve(customer, coupons);
    }
}
