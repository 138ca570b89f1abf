package cn.garravan.valririo.checkout.vo;

import cn.garravan.valririo.checkout.util.DiscountModelTypeUtil;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * A line of the basket the calculation works on: a product, its quantity and price, and the
 * discounts (composites) applied to it, in the order they were applied.
 */
public abstract class BasketItem implements Serializable {
    private long uid;
    private long batchUid;
    private Long productUid;
    private Long categoryUid;
    private Long brandUid;
    private List<Long> tagUids = new ArrayList<Long>();
    private BigDecimal quantity = BigDecimal.ONE;
    private BigDecimal sellPrice = BigDecimal.ZERO;
    private BigDecimal customerPrice;
    private BigDecimal taxRate;
    private boolean enjoyCustomerDiscount = true;
    private boolean enjoyPromotion = true;
    private int disableMergeAndSplit;
    private boolean scaleWeighing;
    private PropertyBag propertyBag = new PropertyBag();
    private List<DiscountComposite> discountComposites = new ArrayList<DiscountComposite>();

    public void addDiscountComposite(DiscountComposite composite) {
        composite.setBasketItem(this);
        discountComposites.add(composite);
    }

    /** The composites, one per group (composites of one group on this line are summed). */
    public List<DiscountComposite> groupDiscountComposites() {
        List<DiscountComposite> grouped = new ArrayList<DiscountComposite>();
        List<DiscountCompositeGroup> groups = new ArrayList<DiscountCompositeGroup>();
        for (DiscountComposite composite : discountComposites) {
            int idx = composite.getDiscountCompositeGroup() == null ? -1 : groups.indexOf(composite.getDiscountCompositeGroup());
            if (idx < 0) {
                groups.add(composite.getDiscountCompositeGroup());
                grouped.add(composite.copyFor(this));
            } else {
                DiscountComposite sum = grouped.get(idx);
                sum.setQuantity(add(sum.getQuantity(), composite.getQuantity()));
                sum.setDiscountMoney(add(sum.getDiscountMoney(), composite.getDiscountMoney()));
                if (composite.getCredentialMoney() != null) {
                    sum.setCredentialMoney(add(sum.getCredentialMoney(), composite.getCredentialMoney()));
                }
                if (sum.getQuantity() != null && sum.getQuantity().signum() != 0) {
                    sum.setDiscountPrice(sum.getDiscountMoney().divide(sum.getQuantity(), 6, RoundingMode.HALF_UP));
                }
            }
        }
        return grouped;
    }

    private static BigDecimal add(BigDecimal a, BigDecimal b) {
        return (a == null ? BigDecimal.ZERO : a).add(b == null ? BigDecimal.ZERO : b);
    }

    /** The group of the first promotion composite (combo, group, product discount ...), or null. */
    public DiscountCompositeGroup getMasterDiscountCompositeGroup() {
        for (DiscountComposite composite : discountComposites) {
            DiscountCompositeGroup group = composite.getDiscountCompositeGroup();
            if (group != null && group.getDiscountModel() != null
                    && DiscountModelTypeUtil.isPromotion(group.getDiscountModel().getDiscountModelType())) {
                return group;
            }
        }
        return null;
    }

    /** The group of the pass-card composite, or null when no pass card was used on this line. */
    public DiscountCompositeGroup getAppliedCustomerPassProductGroup() {
        for (DiscountComposite composite : discountComposites) {
            if (composite.getDiscountType() == DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT) {
                return composite.getDiscountCompositeGroup();
            }
        }
        return null;
    }

    public boolean containBatchUid(long batchUid) {
        return this.batchUid == batchUid;
    }

    /** Extra money of one unit: the line's additional prices (none on a plain item). */
    public BigDecimal getAdditionalPrice(String key) {
        return BigDecimal.ZERO;
    }

    /** Unit price before discounts: goods only, or goods plus additional prices. */
    public BigDecimal getTotalOriginalPrice(DiscountModel beforeModel, DiscountCompositeGroup excludeGroup, SubjectType subjectType) {
        BigDecimal price = sellPrice == null ? BigDecimal.ZERO : sellPrice;
        if (subjectType != SubjectType.Goods) {
            price = price.add(getAdditionalPrice(null));
        }
        return price;
    }

    /** Line money before discounts. */
    public BigDecimal getTotalOriginalMoney(DiscountModel beforeModel, DiscountCompositeGroup excludeGroup, SubjectType subjectType) {
        return getTotalOriginalPrice(beforeModel, excludeGroup, subjectType).multiply(quantity);
    }

    /** Additional money of the line: of one key, or all when key is null. */
    public BigDecimal getTotalAdditionalMoney(DiscountModel beforeModel, DiscountCompositeGroup excludeGroup, String key) {
        return getAdditionalPrice(key).multiply(quantity);
    }

    /**
     * Line money after discounts. With a model, only composites applied before the first one of
     * that model count; a group passed as excludeGroup is left out.
     */
    public BigDecimal getTotalMoney(DiscountModel beforeModel, DiscountCompositeGroup excludeGroup, SubjectType subjectType) {
        BigDecimal total = getTotalOriginalMoney(beforeModel, excludeGroup, subjectType);
        for (DiscountComposite composite : discountComposites) {
            DiscountCompositeGroup group = composite.getDiscountCompositeGroup();
            if (beforeModel != null && group != null && group.getDiscountModel() != null
                    && group.getDiscountModel().isMatch(beforeModel)) {
                break;
            }
            if (excludeGroup != null && group == excludeGroup) {
                continue;
            }
            if (composite.getDiscountMoney() != null) {
                total = total.subtract(composite.getDiscountMoney());
            }
        }
        return total;
    }

    /** Sum of all discounts taken off this line. */
    public BigDecimal getTotalDiscountMoney() {
        BigDecimal total = BigDecimal.ZERO;
        for (DiscountComposite composite : discountComposites) {
            if (composite.getDiscountMoney() != null) {
                total = total.add(composite.getDiscountMoney());
            }
        }
        return total;
    }

    public BigDecimal getSellMoneyAfterDiscount() {
        return getTotalMoney(null, null, null);
    }

    public BigDecimal getSellMoneyAfterDiscountWithTax() {
        return getSellMoneyAfterDiscount().add(getTotalTaxMoney(null, null, null));
    }

    public BigDecimal getSellPriceAfterDiscount() {
        if (quantity == null || quantity.signum() == 0) {
            return getTotalOriginalPrice(null, null, null);
        }
        return getSellMoneyAfterDiscount().divide(quantity, 6, RoundingMode.HALF_UP);
    }

    /** Tax on the discounted money at taxRate percent (zero when no rate is set). */
    public BigDecimal getTotalTaxMoney(DiscountModel beforeModel, DiscountCompositeGroup excludeGroup, SubjectType subjectType) {
        if (taxRate == null || taxRate.signum() == 0) {
            return BigDecimal.ZERO;
        }
        return getTotalMoney(beforeModel, excludeGroup, subjectType).multiply(taxRate)
                .divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
    }

    /** The kinds of the discounts on this line, each once, in the order they were applied. */
    public List<DiscountType> getDiscountTypes() {
        List<DiscountType> types = new ArrayList<DiscountType>();
        for (DiscountComposite composite : discountComposites) {
            if (composite.getDiscountType() != null && !types.contains(composite.getDiscountType())) {
                types.add(composite.getDiscountType());
            }
        }
        return types;
    }

    /** The line's overall discount rate in percent: money after discounts over money before (100 = none). */
    public BigDecimal getDiscount() {
        BigDecimal original = getTotalOriginalMoney(null, null, null);
        if (original.signum() == 0) {
            return new BigDecimal(100);
        }
        return getTotalMoney(null, null, null).multiply(new BigDecimal(100)).divide(original, 2, RoundingMode.HALF_UP);
    }

    /**
     * A key that is equal for lines that may be merged: same product, same unit price, same
     * additional prices.
     */
    public String getMatchKey() {
        StringBuilder key = new StringBuilder();
        key.append(productUid).append('|');
        key.append(sellPrice == null ? "0" : sellPrice.stripTrailingZeros().toPlainString()).append('|');
        key.append(getAdditionalPrice(null).stripTrailingZeros().toPlainString());
        return key.toString();
    }

    public boolean isSameProduct(BasketItem other) {
        return other != null && productUid != null && productUid.equals(other.productUid);
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    /** The batch uid of the line (the product's batchAddUid in the sale). */
    public long getBatchUid() {
        return batchUid;
    }

    public void setBatchUid(long batchUid) {
        this.batchUid = batchUid;
    }

    public Long getProductUid() {
        return productUid;
    }

    public void setProductUid(Long productUid) {
        this.productUid = productUid;
    }

    public Long getCategoryUid() {
        return categoryUid;
    }

    public void setCategoryUid(Long categoryUid) {
        this.categoryUid = categoryUid;
    }

    public Long getBrandUid() {
        return brandUid;
    }

    public void setBrandUid(Long brandUid) {
        this.brandUid = brandUid;
    }

    public List<Long> getTagUids() {
        return tagUids;
    }

    public void setTagUids(List<Long> tagUids) {
        this.tagUids = tagUids;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public BigDecimal getSellPrice() {
        return sellPrice;
    }

    public void setSellPrice(BigDecimal sellPrice) {
        this.sellPrice = sellPrice;
    }

    public BigDecimal getCustomerPrice() {
        return customerPrice;
    }

    public void setCustomerPrice(BigDecimal customerPrice) {
        this.customerPrice = customerPrice;
    }

    public BigDecimal getTaxRate() {
        return taxRate;
    }

    public void setTaxRate(BigDecimal taxRate) {
        this.taxRate = taxRate;
    }

    public boolean isEnjoyCustomerDiscount() {
        return enjoyCustomerDiscount;
    }

    public void setEnjoyCustomerDiscount(boolean enjoyCustomerDiscount) {
        this.enjoyCustomerDiscount = enjoyCustomerDiscount;
    }

    public boolean isEnjoyPromotion() {
        return enjoyPromotion;
    }

    public void setEnjoyPromotion(boolean enjoyPromotion) {
        this.enjoyPromotion = enjoyPromotion;
    }

    /** 1 when the line must stay a line of its own (not merged with or split from others). */
    public int getDisableMergeAndSplit() {
        return disableMergeAndSplit;
    }

    public void setDisableMergeAndSplit(int disableMergeAndSplit) {
        this.disableMergeAndSplit = disableMergeAndSplit;
    }

    /** The quantity was weighed on a scale. */
    public boolean isScaleWeighing() {
        return scaleWeighing;
    }

    public void setScaleWeighing(boolean scaleWeighing) {
        this.scaleWeighing = scaleWeighing;
    }

    public PropertyBag getPropertyBag() {
        return propertyBag;
    }

    public void setPropertyBag(PropertyBag propertyBag) {
        this.propertyBag = propertyBag;
    }

    public List<DiscountComposite> getDiscountComposites() {
        return discountComposites;
    }

    public void setDiscountComposites(List<DiscountComposite> discountComposites) {
        this.discountComposites = discountComposites;
    }
}
