/*
 * Holds the basket lines and composite groups that a calculation produced, together with the
 * sale-level amounts, and derives the totals from them on demand. The line totals are re-summed
 * from the items on every call, so later changes to the items show up in the next total. Customer
 * reward points are recomputed from the context's point rule when that rule can be applied, and
 * otherwise fall back to the stored value. The copy constructor gives the copy its own lists but
 * shares the line, group, context and optimization objects with the source.
 */
package cn.garravan.valririo.checkout.discount;

import cn.garravan.valririo.checkout.domain.CustomerPointRule;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.Coupon;
import cn.garravan.valririo.checkout.vo.DiscountComposite;
import cn.garravan.valririo.checkout.vo.DiscountCompositeGroup;
import cn.garravan.valririo.checkout.vo.DiscountContext;
import cn.garravan.valririo.checkout.vo.DiscountModel;
import cn.garravan.valririo.checkout.vo.DiscountModelType;
import cn.garravan.valririo.checkout.vo.DiscountOptimization;
import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.garravan.valririo.checkout.vo.Paymethod;
import cn.garravan.valririo.checkout.vo.ShoppingCard;
import cn.garravan.valririo.checkout.vo.SubjectType;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * The outcome of a calculation: the basket lines with their discount composites, the composite
 * groups, and the sale totals (rounding, tax, service fee, points, coupons, shopping cards).
 */
public class DiscountResult implements Serializable {
    /**
     * Only getCustomerRewardPoint reads the context: it takes the customer uid, point rule, pay
     * methods and no-point pay method codes from it.
     */
    private DiscountContext discountContext;
    /**
     * Starts empty, so every total is zero until lines are set; reset and the setter store the
     * caller's list itself, and a null list makes the summing loops throw NullPointerException.
     */
    private List<BasketItem> discountBasketItems = new ArrayList<BasketItem>();
    private List<DiscountCompositeGroup> discountCompositeGroups = new ArrayList<DiscountCompositeGroup>();
    /**
     * Subtracted, not added, in getTotalAmount, so a positive rounding lowers what the customer
     * pays.
     */
    private BigDecimal rounding = BigDecimal.ZERO;
    private BigDecimal taxFee = BigDecimal.ZERO;
    private BigDecimal serviceFee = BigDecimal.ZERO;
    private BigDecimal serviceTaxFee = BigDecimal.ZERO;
    /**
     * Only stored here; getTotalAmount does not include it.
     */
    private BigDecimal totalAdditionalFee = BigDecimal.ZERO;
    /**
     * Returned as is whenever getCustomerRewardPoint cannot apply a point rule.
     */
    private BigDecimal customerRewardPoint = BigDecimal.ZERO;
    private BigDecimal appliedCustomerPoint = BigDecimal.ZERO;
    private BigDecimal appliedMoneyFromCustomerPoint = BigDecimal.ZERO;
    private Coupon punchCoupon;
    private List<String> usedCouponCodes = new ArrayList<String>();
    private List<ShoppingCard> shoppingCardUseMoney = new ArrayList<ShoppingCard>();
    private DiscountOptimization discountOptimization = new DiscountOptimization();

    public DiscountResult() {
    }

    public DiscountResult(DiscountContext discountContext) {
        this.discountContext = discountContext;
    }

    /** A copy holding the same lines and groups in new lists. */
    public DiscountResult(DiscountResult other) {
        this.discountContext = other.discountContext;
        // New list, same BasketItem objects: adding or removing lines in the copy leaves the
        // source alone, but changing an item's composites changes both.
        this.discountBasketItems = new ArrayList<BasketItem>(other.discountBasketItems);
        this.discountCompositeGroups = new ArrayList<DiscountCompositeGroup>(other.discountCompositeGroups);
        this.rounding = other.rounding;
        this.taxFee = other.taxFee;
        this.serviceFee = other.serviceFee;
        this.serviceTaxFee = other.serviceTaxFee;
        this.totalAdditionalFee = other.totalAdditionalFee;
        this.customerRewardPoint = other.customerRewardPoint;
        this.appliedCustomerPoint = other.appliedCustomerPoint;
        this.appliedMoneyFromCustomerPoint = other.appliedMoneyFromCustomerPoint;
        this.punchCoupon = other.punchCoupon;
        this.usedCouponCodes = new ArrayList<String>(other.usedCouponCodes);
        this.shoppingCardUseMoney = new ArrayList<ShoppingCard>(other.shoppingCardUseMoney);
        // Not copied, so the copy and the source share one optimization object.
        this.discountOptimization = other.discountOptimization;
    }

    /**
     * Stores both lists by reference, so later calls to addDiscountCompositeGroup also add to the
     * caller's group list.
     */
    public void reset(List<BasketItem> basketItems, List<DiscountCompositeGroup> groups) {
        this.discountBasketItems = basketItems;
        this.discountCompositeGroups = groups;
    }

    public void addDiscountCompositeGroup(DiscountCompositeGroup group) {
        // Duplicates are found with contains, which relies on DiscountCompositeGroup.equals and
        // scans the whole list; null is ignored.
        if (group != null && !discountCompositeGroups.contains(group)) {
            discountCompositeGroups.add(group);
        }
    }

    /** Money of all lines before discounts. */
    public BigDecimal getTotalOriginalMoney(DiscountModel beforeModel, DiscountCompositeGroup excludeGroup, SubjectType subjectType) {
        BigDecimal total = BigDecimal.ZERO;
        for (BasketItem item : discountBasketItems) {
            // The three filters go unchanged to each item, and the result is the sum of what the
            // items return.
            total = total.add(item.getTotalOriginalMoney(beforeModel, excludeGroup, subjectType));
        }
        return total;
    }

    /** Money of all lines after their discounts. */
    public BigDecimal getTotalMoney() {
        BigDecimal total = BigDecimal.ZERO;
        for (BasketItem item : discountBasketItems) {
            // Null for every filter asks each item for its plain after-discount money.
            total = total.add(item.getTotalMoney(null, null, null));
        }
        return total;
    }

    /** What the customer pays: lines after discounts, plus tax and service fees, less rounding. */
    public BigDecimal getTotalAmount() {
        return getTotalMoney().add(taxFee).add(serviceFee).add(serviceTaxFee).subtract(rounding);
    }

    /**
     * What the customer pays (getTotalAmount: after discounts, fees and rounding), with what pass
     * cards took off added back (the amount points and the pay total are counted on).
     */
    public BigDecimal getTotalAmountWithoutPassDiscount() {
        BigDecimal total = getTotalAmount();
        for (BasketItem item : discountBasketItems) {
            for (DiscountComposite composite : item.getDiscountComposites()) {
                // Only pass-product composites with a money value are added back; the other
                // discount types stay deducted.
                if (composite.getDiscountType() == DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT
                        && composite.getDiscountMoney() != null) {
                    total = total.add(composite.getDiscountMoney());
                }
            }
        }
        return total;
    }

    /**
     * The groups of whole-order offsets (entire discount, payment discount, third-party
     * discount, rounding): the ones applied to the sale rather than chosen per line.
     */
    public List<DiscountCompositeGroup> getTotalFinalOffset() {
        List<DiscountCompositeGroup> groups = new ArrayList<DiscountCompositeGroup>();
        for (DiscountCompositeGroup group : discountCompositeGroups) {
            // A group with no model gets a null type and is never counted as a whole-order offset.
            DiscountModelType type = group.getDiscountModel() == null ? null : group.getDiscountModel().getDiscountModelType();
            if (type == DiscountModelType.ENTIRE_DISCOUNT || type == DiscountModelType.PAYMENT_DISCOUNT
                    || type == DiscountModelType.THIRD_DISCOUNT || type == DiscountModelType.ROUNDING) {
                groups.add(group);
            }
        }
        return groups;
    }

    public DiscountContext getDiscountContext() {
        return discountContext;
    }

    public void setDiscountContext(DiscountContext discountContext) {
        this.discountContext = discountContext;
    }

    public List<BasketItem> getDiscountBasketItems() {
        return discountBasketItems;
    }

    public void setDiscountBasketItems(List<BasketItem> discountBasketItems) {
        this.discountBasketItems = discountBasketItems;
    }

    public List<DiscountCompositeGroup> getDiscountCompositeGroups() {
        return discountCompositeGroups;
    }

    public void setDiscountCompositeGroups(List<DiscountCompositeGroup> discountCompositeGroups) {
        this.discountCompositeGroups = discountCompositeGroups;
    }

    public BigDecimal getRounding() {
        return rounding;
    }

    public void setRounding(BigDecimal rounding) {
        this.rounding = rounding;
    }

    public BigDecimal getTaxFee() {
        return taxFee;
    }

    public void setTaxFee(BigDecimal taxFee) {
        this.taxFee = taxFee;
    }

    public BigDecimal getServiceFee() {
        return serviceFee;
    }

    public void setServiceFee(BigDecimal serviceFee) {
        this.serviceFee = serviceFee;
    }

    public BigDecimal getServiceTaxFee() {
        return serviceTaxFee;
    }

    public void setServiceTaxFee(BigDecimal serviceTaxFee) {
        this.serviceTaxFee = serviceTaxFee;
    }

    public BigDecimal getTotalAdditionalFee() {
        return totalAdditionalFee;
    }

    public void setTotalAdditionalFee(BigDecimal totalAdditionalFee) {
        this.totalAdditionalFee = totalAdditionalFee;
    }

    /**
     * The points the customer earns. With a point rule in the context (consumeAmount money earns
     * getPoint points) they are counted on the money paid: the total without pass-card discounts
     * (already less rounding), less what was paid with pay methods that earn no points; otherwise the
     * stored value is returned.
     */
    public BigDecimal getCustomerRewardPoint() {
        // A missing context, a customer uid of zero or below, or no point rule means no rule can
        // be applied, so the stored value is returned.
        if (discountContext == null || discountContext.getCustomerUid() <= 0 || discountContext.getCustomerPointRule() == null) {
            return customerRewardPoint;
        }
        CustomerPointRule rule = discountContext.getCustomerPointRule();
        // A consume amount or point value that is missing, zero or negative falls back to the
        // stored value; this also keeps the division below from dividing by zero.
        if (rule.getConsumeAmount() == null || rule.getConsumeAmount().signum() <= 0
                || rule.getGetPoint() == null || rule.getGetPoint().signum() <= 0) {
            return customerRewardPoint;
        }
        BigDecimal base = getTotalAmountWithoutPassDiscount();
        // Pay methods are deducted only when both the pay method list and the no-point code list
        // are present; a pay method needs a code and an amount to count.
        if (discountContext.getPaymethods() != null && discountContext.getNoPointPaymethodCodes() != null) {
            for (Paymethod paymethod : discountContext.getPaymethods()) {
                if (paymethod.getCode() != null && paymethod.getAmount() != null
                        && discountContext.getNoPointPaymethodCodes().contains(paymethod.getCode())) {
                    base = base.subtract(paymethod.getAmount());
                }
            }
        }
        // When no-point payments cover the whole base or more, the result is zero rather than
        // negative.
        if (base.signum() <= 0) {
            return BigDecimal.ZERO;
        }
        // Each full consume amount earns getPoint points, and a partial step earns nothing; e.g.
        // base 95.50, consumeAmount 10, getPoint 2: 95.50 / 10 = 9.55, floored at scale 0 to 9,
        // times 2 gives 18.
        return base.divide(rule.getConsumeAmount(), 0, RoundingMode.FLOOR).multiply(rule.getGetPoint());
    }

    public void setCustomerRewardPoint(BigDecimal customerRewardPoint) {
        this.customerRewardPoint = customerRewardPoint;
    }

    public BigDecimal getAppliedCustomerPoint() {
        return appliedCustomerPoint;
    }

    public void setAppliedCustomerPoint(BigDecimal appliedCustomerPoint) {
        this.appliedCustomerPoint = appliedCustomerPoint;
    }

    public BigDecimal getAppliedMoneyFromCustomerPoint() {
        return appliedMoneyFromCustomerPoint;
    }

    public void setAppliedMoneyFromCustomerPoint(BigDecimal appliedMoneyFromCustomerPoint) {
        this.appliedMoneyFromCustomerPoint = appliedMoneyFromCustomerPoint;
    }

    public Coupon getPunchCoupon() {
        return punchCoupon;
    }

    public void setPunchCoupon(Coupon punchCoupon) {
        this.punchCoupon = punchCoupon;
    }

    public List<String> getUsedCouponCodes() {
        return usedCouponCodes;
    }

    public void setUsedCouponCodes(List<String> usedCouponCodes) {
        this.usedCouponCodes = usedCouponCodes;
    }

    public List<ShoppingCard> getShoppingCardUseMoney() {
        return shoppingCardUseMoney;
    }

    public void setShoppingCardUseMoney(List<ShoppingCard> shoppingCardUseMoney) {
        this.shoppingCardUseMoney = shoppingCardUseMoney;
    }

    public DiscountOptimization getDiscountOptimization() {
        return discountOptimization;
    }

    public void setDiscountOptimization(DiscountOptimization discountOptimization) {
        this.discountOptimization = discountOptimization;
    }
}
