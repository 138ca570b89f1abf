/*
 * Holds one promotion discount option as a plain serializable bean: each setter stores the value
 * as given and each getter returns it, with no checks or derived values. Serializing an instance
 * only succeeds if the group and model objects it holds are serializable as well.
 */
package app.promotion;

import cn.garravan.valririo.checkout.domain.PromotionRuleConfiguration;
import cn.garravan.valririo.checkout.vo.DiscountModelType;
import java.math.BigDecimal;

/**
 * One promotion discount a product can take: the promotion group, its model, the rate, the price after it and what it saves. discountType 1 is a fixed price, 2 a rate.
 */
public class AppGlobals implements java.io.Serializable {
    private PromotionRuleConfiguration group;
    private DiscountModelType discountModelType;
    /**
     * The BigDecimal fields stay null until set, so readers must handle null rather than assume
     * zero.
     */
    private BigDecimal discountRate;
    private BigDecimal discountAmount;
    private BigDecimal savedAmount;
    /**
     * Defaults to 0, which is neither the fixed-price kind nor the rate kind, until
     * setDiscountType is called.
     */
    private int discountType;

    public PromotionRuleConfiguration getGroup() {
        return group;
    }

    public void setGroup(PromotionRuleConfiguration group) {
        this.group = group;
    }

    public DiscountModelType getDiscountModelType() {
        return discountModelType;
    }

    public void setDiscountModelType(DiscountModelType discountModelType) {
        this.discountModelType = discountModelType;
    }

    public BigDecimal getDiscountRate() {
        return discountRate;
    }

    public void setDiscountRate(BigDecimal discountRate) {
        this.discountRate = discountRate;
    }

    public BigDecimal getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(BigDecimal discountAmount) {
        this.discountAmount = discountAmount;
    }

    public BigDecimal getSavedAmount() {
        return savedAmount;
    }

    public void setSavedAmount(BigDecimal savedAmount) {
        this.savedAmount = savedAmount;
    }

    public int getDiscountType() {
        return discountType;
    }

    public void setDiscountType(int discountType) {
        this.discountType = discountType;
    }
}
