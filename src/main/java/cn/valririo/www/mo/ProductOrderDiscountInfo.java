/*
 * Serializable container that pairs a single total with a list of nested DiscountDetailsBean
 * entries. Nothing is filled or checked here, so the list stays null until setDiscountDetails is
 * called.
 */
package cn.valririo.www.mo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * The discounts of an online order: its total before discounts and one entry per discount
 * activity.
 */
public class ProductOrderDiscountInfo implements Serializable {
    /**
     * No rule here ties this total to the sum of the entries' discountAmount values; the two are
     * set independently.
     */
    private BigDecimal originalTotalAmount;
    /**
     * The list is stored as passed, not copied, so changes made through getDiscountDetails are
     * shared with whoever set it.
     */
    private List<ProductOrderDiscountInfo.DiscountDetailsBean> discountDetails;

    public BigDecimal getOriginalTotalAmount() {
        return originalTotalAmount;
    }

    public void setOriginalTotalAmount(BigDecimal originalTotalAmount) {
        this.originalTotalAmount = originalTotalAmount;
    }

    public List<ProductOrderDiscountInfo.DiscountDetailsBean> getDiscountDetails() {
        return discountDetails;
    }

    public void setDiscountDetails(List<ProductOrderDiscountInfo.DiscountDetailsBean> discountDetails) {
        this.discountDetails = discountDetails;
    }

    /** One discount activity: its name and type, the amount it took off and how often it applied. */
    public static class DiscountDetailsBean implements Serializable {
        private String activityName;
        /**
         * A boxed Integer, so the type may be null when absent.
         */
        private Integer activityType;
        /**
         * Null until set; nothing checks it against the order total.
         */
        private BigDecimal discountAmount;
        /**
         * A primitive int, so it reads 0 when the value was never set.
         */
        private int usedTimes;

        public String getActivityName() {
            return activityName;
        }

        public void setActivityName(String activityName) {
            this.activityName = activityName;
        }

        public Integer getActivityType() {
            return activityType;
        }

        public void setActivityType(Integer activityType) {
            this.activityType = activityType;
        }

        public BigDecimal getDiscountAmount() {
            return discountAmount;
        }

        public void setDiscountAmount(BigDecimal discountAmount) {
            this.discountAmount = discountAmount;
        }

        public int getUsedTimes() {
            return usedTimes;
        }

        public void setUsedTimes(int usedTimes) {
            this.usedTimes = usedTimes;
        }
    }
}
