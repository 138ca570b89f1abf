/*
 * Collects the totals for a shift as mutable fields with setters only, mostly as count-and-amount
 * pairs per category: discount, points, coupon, gift, cash, card, voucher, other, refund, settle,
 * change, debt, order and item. Tax has only an amount and shift has only a count. Every field is
 * an object type, so any total not set stays null rather than zero. The fields are declared in two
 * groups, and their order has no effect.
 */
package app.shift;

import java.math.BigDecimal;

/**
 * 总计信息
 */
public class ShiftTotals {

    /**
     * Discount and points pairs, plus the tax amount; the remaining fields are declared further
     * down.
     */
    private Integer discountCount;
    private BigDecimal discountAmount;
    /**
     * Has no count partner, unlike the other categories.
     */
    private BigDecimal taxAmount;
    private Integer pointsCount;
    private BigDecimal pointsAmount;

    public void setOrderCount(Integer orderCount) {
        this.orderCount = orderCount;
    }

    /**
     * Stores the BigDecimal reference it is given; no rounding or scale is applied here.
     */
    public void setItemAmount(BigDecimal itemAmount) {
        this.itemAmount = itemAmount;
    }

    public void setTaxAmount(BigDecimal taxAmount) {
        this.taxAmount = taxAmount;
    }

    public void setRefundAmount(BigDecimal refundAmount) {
        this.refundAmount = refundAmount;
    }

    public void setSettleCount(Integer settleCount) {
        this.settleCount = settleCount;
    }

    public void setChangeAmount(BigDecimal changeAmount) {
        this.changeAmount = changeAmount;
    }

    public void setDebtCount(Integer debtCount) {
        this.debtCount = debtCount;
    }

    public void setOrderAmount(BigDecimal orderAmount) {
        this.orderAmount = orderAmount;
    }

    public void setItemCount(Integer itemCount) {
        this.itemCount = itemCount;
    }

    public void setSettleAmount(BigDecimal settleAmount) {
        this.settleAmount = settleAmount;
    }

    public void setChangeCount(Integer changeCount) {
        this.changeCount = changeCount;
    }

    public void setOtherAmount(BigDecimal otherAmount) {
        this.otherAmount = otherAmount;
    }

    public void setRefundCount(Integer refundCount) {
        this.refundCount = refundCount;
    }

    public void setCardAmount(BigDecimal cardAmount) {
        this.cardAmount = cardAmount;
    }

    public void setVoucherCount(Integer voucherCount) {
        this.voucherCount = voucherCount;
    }

    public void setShiftCount(Integer shiftCount) {
        this.shiftCount = shiftCount;
    }

    public void setVoucherAmount(BigDecimal voucherAmount) {
        this.voucherAmount = voucherAmount;
    }

    public void setOtherCount(Integer otherCount) {
        this.otherCount = otherCount;
    }

    public void setDiscountCount(Integer discountCount) {
        this.discountCount = discountCount;
    }

    public void setDiscountAmount(BigDecimal discountAmount) {
        this.discountAmount = discountAmount;
    }

    public void setCashAmount(BigDecimal cashAmount) {
        this.cashAmount = cashAmount;
    }

    public void setCardCount(Integer cardCount) {
        this.cardCount = cardCount;
    }

    public void setCouponCount(Integer couponCount) {
        this.couponCount = couponCount;
    }

    public void setCouponAmount(BigDecimal couponAmount) {
        this.couponAmount = couponAmount;
    }

    public void setPointsCount(Integer pointsCount) {
        this.pointsCount = pointsCount;
    }

    public void setPointsAmount(BigDecimal pointsAmount) {
        this.pointsAmount = pointsAmount;
    }

    public void setGiftAmount(BigDecimal giftAmount) {
        this.giftAmount = giftAmount;
    }

    public void setGiftCount(Integer giftCount) {
        this.giftCount = giftCount;
    }

    public void setDebtAmount(BigDecimal debtAmount) {
        this.debtAmount = debtAmount;
    }

    /**
     * Each category stores a count together with a money amount; they are set independently, so
     * nothing here keeps them consistent with each other.
     */
    private Integer couponCount;
    private BigDecimal couponAmount;
    private BigDecimal giftAmount;
    private Integer giftCount;
    private BigDecimal cashAmount;
    private Integer cardCount;
    private BigDecimal cardAmount;
    private Integer voucherCount;
    private BigDecimal voucherAmount;
    private Integer otherCount;
    private BigDecimal otherAmount;
    /**
     * The refund, settle, change and debt pairs are set the same way as the payment categories.
     */
    private Integer refundCount;
    private BigDecimal refundAmount;
    private Integer settleCount;
    private BigDecimal settleAmount;
    private Integer changeCount;
    private BigDecimal changeAmount;
    private Integer debtCount;
    private BigDecimal debtAmount;
    /**
     * Order and item totals follow the same count-and-amount pattern as the categories above.
     */
    private Integer orderCount;
    private BigDecimal orderAmount;
    private Integer itemCount;
    private BigDecimal itemAmount;
    /**
     * Has no matching amount field, unlike the other categories.
     */
    private Integer shiftCount;
}
