package cn.garravan.valririo.checkout.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * The composites one discount model produced in one application (e.g. one combo set, one
 * pass-card use), with the models it was combined with (stacking).
 */
public class DiscountCompositeGroup implements Serializable {
    private DiscountModel discountModel;
    private List<DiscountModel> combinedDiscountModels = new ArrayList<DiscountModel>();
    private List<DiscountComposite> discountComposites = new ArrayList<DiscountComposite>();
    private List<Object> expectedRuleItems = new ArrayList<Object>();
    private int useCount = 1;
    private int expectedQuantity;

    public DiscountCompositeGroup() {
    }

    public DiscountCompositeGroup(DiscountModel discountModel) {
        this.discountModel = discountModel;
    }

    public void addDiscountComposite(DiscountComposite composite) {
        if (!discountComposites.contains(composite)) {
            discountComposites.add(composite);
        }
    }

    /**
     * Money of the group's lines after their discounts. With a model, only the discounts applied
     * before that model count; SubjectType.Goods gives the goods money before any discount.
     */
    public BigDecimal getTotalMoney(DiscountModel beforeModel, SubjectType subjectType) {
        BigDecimal total = BigDecimal.ZERO;
        List<BasketItem> seen = new ArrayList<BasketItem>();
        for (DiscountComposite composite : discountComposites) {
            BasketItem item = composite.getBasketItem();
            if (item == null || seen.contains(item)) {
                continue;
            }
            seen.add(item);
            if (subjectType == SubjectType.Goods) {
                total = total.add(item.getTotalOriginalMoney(null, null, SubjectType.Goods));
            } else {
                total = total.add(item.getTotalMoney(beforeModel, null, subjectType));
            }
        }
        return total;
    }

    /**
     * What this group took off beyond its lines: the money of its composites on no line. A
     * composite on a line is already in that line's total (BasketItem.getTotalMoney), so in what
     * the customer pays.
     */
    public BigDecimal getTotalFinaOffsetMoney() {
        BigDecimal total = BigDecimal.ZERO;
        for (DiscountComposite composite : discountComposites) {
            if (composite.getDiscountMoney() != null && composite.getBasketItem() == null) {
                total = total.add(composite.getDiscountMoney());
            }
        }
        return total;
    }

    public DiscountModel getDiscountModel() {
        return discountModel;
    }

    public void setDiscountModel(DiscountModel discountModel) {
        this.discountModel = discountModel;
    }

    public List<DiscountModel> getCombinedDiscountModels() {
        return combinedDiscountModels;
    }

    public void setCombinedDiscountModels(List<DiscountModel> combinedDiscountModels) {
        this.combinedDiscountModels = combinedDiscountModels;
    }

    public List<DiscountComposite> getDiscountComposites() {
        return discountComposites;
    }

    public void setDiscountComposites(List<DiscountComposite> discountComposites) {
        this.discountComposites = discountComposites;
    }

    public List<Object> getExpectedRuleItems() {
        return expectedRuleItems;
    }

    public void setExpectedRuleItems(List<Object> expectedRuleItems) {
        this.expectedRuleItems = expectedRuleItems;
    }

    public int getUseCount() {
        return useCount;
    }

    public void setUseCount(int useCount) {
        this.useCount = useCount;
    }

    public int getExpectedQuantity() {
        return expectedQuantity;
    }

    public void setExpectedQuantity(int expectedQuantity) {
        this.expectedQuantity = expectedQuantity;
    }
}
