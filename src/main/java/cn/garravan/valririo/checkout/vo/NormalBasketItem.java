/*
 * Extends BasketItem with merged batch uids, keyed additional prices and discount fields. It
 * overrides batch lookup, additional-price summing and the match key so that these extras count.
 * clone gives the copy its own lists and property bag, so edits to one line's lists do not leak
 * into the other.
 */
package cn.garravan.valririo.checkout.vo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * A basket line of a product sold by itself (not a combo set): besides the batch uid it has the
 * batch uids merged into it, a manual discount and its additional prices.
 */
public class NormalBasketItem extends BasketItem implements Cloneable {
    private List<Long> mergeBatchUids = new ArrayList<Long>();
    private BigDecimal manualDiscount;
    private BigDecimal customerDiscount;
    private List<AdditionalPriceItem> additionalPriceItems = new ArrayList<AdditionalPriceItem>();

    @Override
    public boolean containBatchUid(long batchUid) {
        // True for the line's own batch or any merged one: batch 10 with merged [11, 12] contains
        // 12 but not 13. Autoboxing makes contains compare by Long value.
        return getBatchUid() == batchUid || mergeBatchUids.contains(batchUid);
    }

    public boolean isBatchEquals(NormalBasketItem other) {
        // Compares only the main batch uid and ignores merged ones.
        return other != null && other.getBatchUid() == getBatchUid();
    }

    @Override
    public BigDecimal getAdditionalPrice(String key) {
        BigDecimal total = BigDecimal.ZERO;
        for (AdditionalPriceItem item : additionalPriceItems) {
            // A null key sums every additional price: items a=1.00 and b=2.50 give 3.50 for null
            // and 1.00 for "a".
            if (key == null || key.equals(item.getKey())) {
                total = total.add(item.getMoney());
            }
        }
        return total;
    }

    @Override
    public String getMatchKey() {
        StringBuilder key = new StringBuilder(super.getMatchKey());
        for (AdditionalPriceItem item : additionalPriceItems) {
            // Appends each additional price's key and value in list order, so lines whose
            // additional prices differ, or are listed in another order, get different match keys.
            key.append('|').append(item.getKey()).append('=').append(item.getValue());
        }
        return key.toString();
    }

    /** A copy with its own property bag and lists; composites are shared until replaced. */
    @Override
    public NormalBasketItem clone() {
        try {
            NormalBasketItem copy = (NormalBasketItem) super.clone();
            // Without a new bag and new lists, the shallow super.clone copy would share them with
            // the original.
            copy.setPropertyBag(new PropertyBag(getPropertyBag()));
            copy.mergeBatchUids = new ArrayList<Long>(mergeBatchUids);
            copy.additionalPriceItems = new ArrayList<AdditionalPriceItem>(additionalPriceItems);
            copy.setTagUids(new ArrayList<Long>(getTagUids()));
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public List<Long> getMergeBatchUids() {
        return mergeBatchUids;
    }

    public void setMergeBatchUids(List<Long> mergeBatchUids) {
        this.mergeBatchUids = mergeBatchUids;
    }

    public BigDecimal getManualDiscount() {
        return manualDiscount;
    }

    public void setManualDiscount(BigDecimal manualDiscount) {
        this.manualDiscount = manualDiscount;
    }

    public BigDecimal getCustomerDiscount() {
        return customerDiscount;
    }

    public void setCustomerDiscount(BigDecimal customerDiscount) {
        this.customerDiscount = customerDiscount;
    }

    public List<AdditionalPriceItem> getAdditionalPriceItems() {
        return additionalPriceItems;
    }

    public void setAdditionalPriceItems(List<AdditionalPriceItem> additionalPriceItems) {
        this.additionalPriceItems = additionalPriceItems;
    }
}
