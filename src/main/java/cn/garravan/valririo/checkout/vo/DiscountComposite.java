/*
 * Records one discount on one basket line and links it to the DiscountCompositeGroup that produced
 * it; the rule uid and user id are read through that group's model, rule configuration and rule. A
 * composite joins its group through the two-argument constructor and its line through
 * BasketItem.addDiscountComposite. BasketItem subtracts discountMoney to compute line totals and
 * merges composites of one group through copyFor.
 */
package cn.garravan.valririo.checkout.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * One discount applied to one basket line: which group (model and rule) gave it and how much it
 * took off. discountPrice is per unit, discountMoney for the whole quantity; credential* is the
 * part a third party pays back (it counts as income, not as a loss).
 */
public class DiscountComposite implements Serializable {
    /**
     * transient: Java serialization skips both links, so after deserialization they are null and
     * getPromotionRuleUid returns null.
     */
    private transient DiscountCompositeGroup discountCompositeGroup;
    private transient BasketItem basketItem;
    private DiscountType discountType;
    private SubjectType subjectType;
    private CalculateType calculateType;
    /**
     * Defaults: Enjoy_Promotion mode, zero quantity, price and money; discount and both credential
     * values are null, and BasketItem treats a null discountMoney or credentialMoney as nothing
     * when summing.
     */
    private DiscountMode discountMode = DiscountMode.Enjoy_Promotion;
    private BigDecimal quantity = BigDecimal.ZERO;
    private BigDecimal discount;
    private BigDecimal discountPrice = BigDecimal.ZERO;
    private BigDecimal discountMoney = BigDecimal.ZERO;
    private BigDecimal credentialPrice;
    private BigDecimal credentialMoney;
    private Long promotionCouponUid;
    private Long customerPrivilegeCardItemId;

    public DiscountComposite() {
    }

    /**
     * Registers this composite in the group's own list but does not add it to basketItem's list;
     * BasketItem.addDiscountComposite does that and resets the back-link, so both calls are needed
     * for the discount to count in line totals.
     */
    public DiscountComposite(DiscountCompositeGroup discountCompositeGroup, BasketItem basketItem) {
        this.discountCompositeGroup = discountCompositeGroup;
        this.basketItem = basketItem;
        if (discountCompositeGroup != null) {
            discountCompositeGroup.addDiscountComposite(this);
        }
    }

    /** A copy bound to another basket item, in the same group. */
    public DiscountComposite copyFor(BasketItem item) {
        // All fields are copied by reference; BigDecimal and enums are immutable, so the copy can
        // be changed through setters without touching the source. The copy is not registered with
        // the group, so the group's list still holds only the source.
        // BasketItem.groupDiscountComposites sums into such copies, e.g. quantities 1 and 2 with
        // money 3.00 and 6.00 give quantity 3, money 9.00 and discountPrice 3.000000.
        DiscountComposite copy = new DiscountComposite();
        copy.discountCompositeGroup = discountCompositeGroup;
        copy.basketItem = item;
        copy.discountType = discountType;
        copy.subjectType = subjectType;
        copy.calculateType = calculateType;
        copy.discountMode = discountMode;
        copy.quantity = quantity;
        copy.discount = discount;
        copy.discountPrice = discountPrice;
        copy.discountMoney = discountMoney;
        copy.credentialPrice = credentialPrice;
        copy.credentialMoney = credentialMoney;
        copy.promotionCouponUid = promotionCouponUid;
        copy.customerPrivilegeCardItemId = customerPrivilegeCardItemId;
        return copy;
    }

    /**
     * Walks group, model, rule configuration and rule, returning null as soon as any link is
     * missing; a rule uid of 0 is also reported as null, so callers cannot tell the two cases
     * apart.
     */
    public Long getPromotionRuleUid() {
        if (discountCompositeGroup == null || discountCompositeGroup.getDiscountModel() == null
                || discountCompositeGroup.getDiscountModel().getPromotionRuleConfiguration() == null
                || discountCompositeGroup.getDiscountModel().getPromotionRuleConfiguration().getPromotionRule() == null) {
            return null;
        }
        long uid = discountCompositeGroup.getDiscountModel().getPromotionRuleConfiguration().getPromotionRule().getUid();
        return uid == 0 ? null : uid;
    }

    public Long getPromotionRuleUserId() {
        if (getPromotionRuleUid() == null) {
            return null;
        }
        // Reached only when getPromotionRuleUid found every link and a non-zero uid, so the chain
        // is dereferenced without further checks.
        return discountCompositeGroup.getDiscountModel().getPromotionRuleConfiguration().getPromotionRule().getUserId();
    }

    public DiscountCompositeGroup getDiscountCompositeGroup() {
        return discountCompositeGroup;
    }

    public void setDiscountCompositeGroup(DiscountCompositeGroup discountCompositeGroup) {
        this.discountCompositeGroup = discountCompositeGroup;
    }

    public BasketItem getBasketItem() {
        return basketItem;
    }

    public void setBasketItem(BasketItem basketItem) {
        this.basketItem = basketItem;
    }

    public DiscountType getDiscountType() {
        return discountType;
    }

    public void setDiscountType(DiscountType discountType) {
        this.discountType = discountType;
    }

    public SubjectType getSubjectType() {
        return subjectType;
    }

    public void setSubjectType(SubjectType subjectType) {
        this.subjectType = subjectType;
    }

    public CalculateType getCalculateType() {
        return calculateType;
    }

    public void setCalculateType(CalculateType calculateType) {
        this.calculateType = calculateType;
    }

    public DiscountMode getDiscountMode() {
        return discountMode;
    }

    public void setDiscountMode(DiscountMode discountMode) {
        this.discountMode = discountMode;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public BigDecimal getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(BigDecimal discountPrice) {
        this.discountPrice = discountPrice;
    }

    public BigDecimal getDiscountMoney() {
        return discountMoney;
    }

    public void setDiscountMoney(BigDecimal discountMoney) {
        this.discountMoney = discountMoney;
    }

    public BigDecimal getCredentialPrice() {
        return credentialPrice;
    }

    public void setCredentialPrice(BigDecimal credentialPrice) {
        this.credentialPrice = credentialPrice;
    }

    public BigDecimal getCredentialMoney() {
        return credentialMoney;
    }

    public void setCredentialMoney(BigDecimal credentialMoney) {
        this.credentialMoney = credentialMoney;
    }

    public Long getPromotionCouponUid() {
        return promotionCouponUid;
    }

    public void setPromotionCouponUid(Long promotionCouponUid) {
        this.promotionCouponUid = promotionCouponUid;
    }

    public Long getCustomerPrivilegeCardItemId() {
        return customerPrivilegeCardItemId;
    }

    public void setCustomerPrivilegeCardItemId(Long customerPrivilegeCardItemId) {
        this.customerPrivilegeCardItemId = customerPrivilegeCardItemId;
    }
}
