/*
 * Describes one discount line of a receipt: which promotion activity applied, how many times it
 * was used, how much it took off, and whether it came from a coupon. Lines are made in two ways.
 * The constructor copies an online order's discount activity, and discountAnalysisConvert turns
 * each result of a checkout discount analysis into a line. Neither path sets the receipt-side
 * fields (isOpenIncome, isReceiptCoupon, isReceiptOpenIncome, receiptDiscountAmount), so they keep
 * their defaults until a caller sets them.
 */
package cn.valririo.www.mo;

import cn.garravan.valririo.checkout.vo.DiscountAnalysis;

import java.util.List;

import java.util.ArrayList;

import java.io.Serializable;
import java.math.BigDecimal;

public class TicketDiscountDetailDto implements Serializable {
    public TicketDiscountDetailDto() {
    }

    /** A receipt discount line made from an online order's discount activity. */
    public TicketDiscountDetailDto(ProductOrderDiscountInfo.DiscountDetailsBean bean) {
        // Copies only the four activity fields. isCoupon and both promotion rule ids stay null
        // here, unlike on lines built by discountAnalysisConvert.
        this.activityName = bean.getActivityName();
        this.activityType = bean.getActivityType();
        this.discountTotalAmount = bean.getDiscountAmount();
        this.discountTimes = bean.getUsedTimes();
    }

    private String activityName;
    private Integer activityType;
    private Integer discountTimes;
    private BigDecimal discountTotalAmount;
    /**
     * Boxed, so it is null on lines built from an online order and is true or false only after
     * discountAnalysisConvert.
     */
    private Boolean isCoupon;
    /**
     * These three are primitives, so unlike the boxed fields they read false, 0 and 0 rather than
     * null when nothing has set them.
     */
    private boolean isOpenIncome;
    private int isReceiptCoupon;
    private int isReceiptOpenIncome;
    private Long promotionRuleUid;
    private Long promotionRuleUserId;
    /**
     * Separate from discountTotalAmount and set by no code in this class, so it is null until a
     * caller sets it.
     */
    private BigDecimal receiptDiscountAmount;

    public String getActivityName() {
        return activityName;
    }

    public Integer getActivityType() {
        return activityType;
    }

    public Integer getDiscountTimes() {
        return discountTimes;
    }

    public void setDiscountTimes(Integer discountTimes) {
        this.discountTimes = discountTimes;
    }

    public BigDecimal getDiscountTotalAmount() {
        return discountTotalAmount;
    }

    public void setDiscountTotalAmount(BigDecimal discountTotalAmount) {
        this.discountTotalAmount = discountTotalAmount;
    }

    public Boolean getIsCoupon() {
        return isCoupon;
    }

    public void setIsCoupon(Boolean isCoupon) {
        this.isCoupon = isCoupon;
    }

    public boolean getIsOpenIncome() {
        return isOpenIncome;
    }

    public void setIsOpenIncome(boolean isOpenIncome) {
        this.isOpenIncome = isOpenIncome;
    }

    public void setIsReceiptCoupon(int isReceiptCoupon) {
        this.isReceiptCoupon = isReceiptCoupon;
    }

    public void setIsReceiptOpenIncome(int isReceiptOpenIncome) {
        this.isReceiptOpenIncome = isReceiptOpenIncome;
    }

    public Long getPromotionRuleUid() {
        return promotionRuleUid;
    }

    public Long getPromotionRuleUserId() {
        return promotionRuleUserId;
    }

    public BigDecimal getReceiptDiscountAmount() {
        return receiptDiscountAmount;
    }

    public void setReceiptDiscountAmount(BigDecimal receiptDiscountAmount) {
        this.receiptDiscountAmount = receiptDiscountAmount;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public void setActivityType(Integer activityType) {
        this.activityType = activityType;
    }

    public int getIsReceiptCoupon() {
        return isReceiptCoupon;
    }

    public int getIsReceiptOpenIncome() {
        return isReceiptOpenIncome;
    }

    public void setPromotionRuleUid(Long promotionRuleUid) {
        this.promotionRuleUid = promotionRuleUid;
    }

    public void setPromotionRuleUserId(Long promotionRuleUserId) {
        this.promotionRuleUserId = promotionRuleUserId;
    }

    /** The receipt discount lines of a discount result, one an activity, in the same order. */
    public static List<TicketDiscountDetailDto> discountAnalysisConvert(List<DiscountAnalysis> analyses) {
        // Builds a new list on each call. An empty input gives an empty list, and a null input
        // throws when the loop starts.
        List<TicketDiscountDetailDto> details = new ArrayList<>();
        for (DiscountAnalysis analysis : analyses) {
            TicketDiscountDetailDto dto = new TicketDiscountDetailDto();
            dto.setActivityName(analysis.getActivityName());
            // A missing activity type gives a null activityType instead of throwing; otherwise the
            // type object's numeric code is stored.
            dto.setActivityType(analysis.getActivityType() == null ? null : analysis.getActivityType().getType());
            dto.setDiscountTimes(analysis.getUsedTimes());
            dto.setDiscountTotalAmount(analysis.getDiscountAmount());
            dto.setPromotionRuleUid(analysis.getRuleUid());
            dto.setPromotionRuleUserId((long) analysis.getRuleUserId());
            // A line counts as a coupon exactly when the analysis carries a coupon uid: a non-null
            // uid gives true and null gives false, so this field is never left null here.
            dto.setIsCoupon(analysis.getPromotionCouponUid() != null);
            details.add(dto);
        }
        return details;
    }
}
