/*
 * Mutable totals for one promotion, merged by PromotionSummary.addDetail. The quantity and amount
 * fields start at zero and receiptUids starts as an empty list, so a fresh instance can be merged
 * without null checks.
 */
package cn.valririo.www.mo;

import java.util.ArrayList;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * The shift totals of one promotion within a kind (one combo, for example).
 */
public class PromotionSummaryDetail implements Serializable {
    /**
     * The key addDetail matches on within one summary; null is accepted as a key.
     */
    private String promotionName;
    private BigDecimal itemQty = BigDecimal.ZERO;
    private BigDecimal saleAmount = BigDecimal.ZERO;
    private BigDecimal discountAmount = BigDecimal.ZERO;
    /**
     * addDetail raises this only for uids new to receiptUids; a value set directly is not checked
     * against the list size.
     */
    private int receiptCnt;
    /**
     * The getter returns this live list, and addDetail appends to it in place.
     */
    private List<Long> receiptUids = new ArrayList<>();

    public String getPromotionName() {
        return promotionName;
    }

    public void setPromotionName(String promotionName) {
        this.promotionName = promotionName;
    }

    public BigDecimal getItemQty() {
        return itemQty;
    }

    public void setItemQty(BigDecimal itemQty) {
        this.itemQty = itemQty;
    }

    public BigDecimal getSaleAmount() {
        return saleAmount;
    }

    public void setSaleAmount(BigDecimal saleAmount) {
        this.saleAmount = saleAmount;
    }

    public BigDecimal getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(BigDecimal discountAmount) {
        this.discountAmount = discountAmount;
    }

    public int getReceiptCnt() {
        return receiptCnt;
    }

    public void setReceiptCnt(int receiptCnt) {
        this.receiptCnt = receiptCnt;
    }

    public List<Long> getReceiptUids() {
        return receiptUids;
    }

    public void setReceiptUids(List<Long> receiptUids) {
        this.receiptUids = receiptUids;
    }
}
