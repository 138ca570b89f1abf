package cn.valririo.www.mo;

import java.io.Serializable;
import java.math.BigDecimal;

public class TicketDiscountDetailDto implements Serializable {
    private String activityName;
    private Boolean activityType;
    private Integer discountTimes;
    private BigDecimal discountTotalAmount;
    private Boolean isCoupon;
    private boolean isOpenIncome;
    private int isReceiptCoupon;
    private int isReceiptOpenIncome;
    private long promotionRuleUid;
    private long promotionRuleUserId;
    private BigDecimal receiptDiscountAmount;

    public String getActivityName() {
        return activityName;
    }

    public Boolean getActivityType() {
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

    public long getPromotionRuleUid() {
        return promotionRuleUid;
    }

    public long getPromotionRuleUserId() {
        return promotionRuleUserId;
    }

    public BigDecimal getReceiptDiscountAmount() {
        return receiptDiscountAmount;
    }

    public void setReceiptDiscountAmount(BigDecimal receiptDiscountAmount) {
        this.receiptDiscountAmount = receiptDiscountAmount;
    }
}
