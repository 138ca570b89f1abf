/*
 * Accumulates the totals of one promotion kind. Its BigDecimal totals start at zero, and addDetail
 * folds each incoming PromotionSummaryDetail into the details list, matching by promotion name.
 * Only the details are merged here; the summary's own amount, itemQty, saleAmount, receiptCnt and
 * receiptUids are set by callers through setters.
 */
package cn.valririo.www.mo;

import java.util.ArrayList;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;
import java.util.Objects;

/**
 * The shift totals of one kind of promotion (discount type): amount, quantity, sales and the receipts it was used on. Two summaries are equal when their promotion names are, so a list holds one summary per kind.
 */
public class PromotionSummary implements Serializable {
    private String promotionName;
    /**
     * The totals start at ZERO rather than null, so callers can add to them at once; the setters
     * can still replace them with null.
     */
    private BigDecimal amount = BigDecimal.ZERO;
    private BigDecimal itemQty = BigDecimal.ZERO;
    private BigDecimal saleAmount = BigDecimal.ZERO;
    /**
     * This class does not keep receiptCnt in step with receiptUids; the two are set independently.
     */
    private int receiptCnt;
    private List<Long> receiptUids = new ArrayList<>();
    private List<PromotionSummaryDetail> details = new ArrayList<>();

    /**
     * Adds a detail (one combo, for example): merged into the detail of the same name when there
     * is one (quantities and amounts added, receipts counted once), otherwise appended.
     */
    public void addDetail(PromotionSummaryDetail detail) {
        // A null detail is ignored, so this method never adds a null entry to details.
        if (detail == null) {
            return;
        }
        for (PromotionSummaryDetail existing : details) {
            // Objects.equals also matches two null names, so unnamed details merge into one.
            if (Objects.equals(existing.getPromotionName(), detail.getPromotionName())) {
                // The add helper treats a null on either side as zero. Example: existing itemQty 2
                // plus incoming 3 gives 5; a null saleAmount plus 10.00 gives 10.00.
                existing.setItemQty(add(existing.getItemQty(), detail.getItemQty()));
                existing.setSaleAmount(add(existing.getSaleAmount(), detail.getSaleAmount()));
                existing.setDiscountAmount(add(existing.getDiscountAmount(), detail.getDiscountAmount()));
                // The incoming receipt list must not be null. Each uid new to the existing detail
                // is appended and raises receiptCnt by one. Example: existing {7, 9} with count 2,
                // plus incoming {9, 11}, gives {7, 9, 11} with count 3.
                for (Long uid : detail.getReceiptUids()) {
                    if (!existing.getReceiptUids().contains(uid)) {
                        existing.getReceiptUids().add(uid);
                        existing.setReceiptCnt(existing.getReceiptCnt() + 1);
                    }
                }
                // Stops at the first match, so the incoming object is not stored and its own
                // receiptCnt is not used.
                return;
            }
        }
        // When no name matches, the caller's object itself is appended, so later merges change
        // that instance in place.
        details.add(detail);
    }

    /**
     * A null-tolerant sum whose result is never null: a null operand counts as zero.
     */
    private static BigDecimal add(BigDecimal a, BigDecimal b) {
        return (a == null ? BigDecimal.ZERO : a).add(b == null ? BigDecimal.ZERO : b);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Only promotionName is compared, so summaries whose totals, receipts or details differ
        // are still equal.
        return o instanceof PromotionSummary && Objects.equals(promotionName, ((PromotionSummary) o).promotionName);
    }

    @Override
    public int hashCode() {
        // This matches equals by hashing the name alone; a null name hashes to 0.
        return Objects.hashCode(promotionName);
    }

    public String getPromotionName() {
        return promotionName;
    }

    /**
     * Renaming a summary already stored in a HashSet, or used as a HashMap key, changes its hash,
     * which leaves it unfindable there.
     */
    public void setPromotionName(String promotionName) {
        this.promotionName = promotionName;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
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

    public List<PromotionSummaryDetail> getDetails() {
        return details;
    }

    public void setDetails(List<PromotionSummaryDetail> details) {
        this.details = details;
    }
}
