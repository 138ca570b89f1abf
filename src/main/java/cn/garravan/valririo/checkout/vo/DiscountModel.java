/*
 * Identifies a discount model by its DiscountModelType together with the uid of the promotion rule
 * in its configuration, and both isMatch and getModelKey derive that uid through the private
 * getRuleUid. The constructors always leave a non-null configuration, putting an empty
 * PromotionRuleConfiguration in place of a null one, while the setter can still store null.
 */
package cn.garravan.valririo.checkout.vo;

import cn.garravan.valririo.checkout.domain.PromotionRuleConfiguration;

import java.io.Serializable;

/**
 * One discount model: its type and the promotion rule configuration it was calculated from.
 */
public class DiscountModel implements Serializable {
    private DiscountModelType discountModelType;
    private PromotionRuleConfiguration promotionRuleConfiguration;

    public DiscountModel() {
        this.promotionRuleConfiguration = new PromotionRuleConfiguration();
    }

    public DiscountModel(DiscountModelType discountModelType) {
        this(discountModelType, new PromotionRuleConfiguration());
    }

    public DiscountModel(DiscountModelType discountModelType, PromotionRuleConfiguration promotionRuleConfiguration) {
        this.discountModelType = discountModelType;
        this.promotionRuleConfiguration = promotionRuleConfiguration == null
                ? new PromotionRuleConfiguration() : promotionRuleConfiguration;
    }

    /** Same type and same promotion rule uid. */
    public boolean isMatch(DiscountModel other) {
        // Types are compared by identity, which is exact for enum constants; a null other never
        // matches.
        if (other == null || other.discountModelType != discountModelType) {
            return false;
        }
        // A missing configuration or rule counts as uid 0, so two models of one type that both
        // lack a rule match each other.
        return getRuleUid() == other.getRuleUid();
    }

    private long getRuleUid() {
        if (promotionRuleConfiguration == null || promotionRuleConfiguration.getPromotionRule() == null) {
            return 0L;
        }
        return promotionRuleConfiguration.getPromotionRule().getUid();
    }

    /** A key naming the model: its type and rule uid. */
    public String getModelKey() {
        // Example: a PROMOTION_COMBO model with rule uid 57 gives "PROMOTION_COMBO:57"; a null
        // type gives "null:" followed by the uid.
        return discountModelType + ":" + getRuleUid();
    }

    public DiscountModelType getDiscountModelType() {
        return discountModelType;
    }

    public void setDiscountModelType(DiscountModelType discountModelType) {
        this.discountModelType = discountModelType;
    }

    public PromotionRuleConfiguration getPromotionRuleConfiguration() {
        return promotionRuleConfiguration;
    }

    public void setPromotionRuleConfiguration(PromotionRuleConfiguration promotionRuleConfiguration) {
        this.promotionRuleConfiguration = promotionRuleConfiguration;
    }
}
