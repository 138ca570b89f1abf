package cn.valririo.www.mo;

import java.io.Serializable;
import java.math.BigDecimal;

public class TicketDiscountDetailDto implements Serializable {
    public TicketDiscountDetailDto() {
    }

    /** A receipt discount line made from an online order's discount activity. */
    public TicketDiscountDetailDto(ProductOrderDiscountInfo.DiscountDetailsBean bean) {
        this.activityName = bean.getActivityName();
        this.activityType = bean.getActivityType();
        this.discountTotalAmount = bean.getDiscountAmount();
        this.discountTimes = bean.getUsedTimes();
    }

    private String activityName;
    private Integer activityType;
    private Integer discountTimes;
    private BigDecimal discountTotalAmount;
    private Boolean isCoupon;
    private boolean isOpenIncome;
    private int isReceiptCoupon;
    private int isReceiptOpenIncome;
    private Long promotionRuleUid;
    private Long promotionRuleUserId;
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
}
