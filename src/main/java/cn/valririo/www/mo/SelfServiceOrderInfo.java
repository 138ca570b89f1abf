/*
 * Holds a self-service order's id, number, total and paid amounts, and an optional nested record
 * with the total before discounts and the discount entries. All fields start null or zero and are
 * filled through setters, each of which keeps the reference it is given rather than a copy.
 */
package cn.valririo.www.mo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SelfServiceOrderInfo implements Serializable {
    private long selfServiceOrderId;
    private String orderNo;
    private BigDecimal totalAmount;
    /**
     * Stored apart from totalAmount; nothing here derives one from the other or checks that they
     * agree.
     */
    private BigDecimal payAmount;
    /**
     * Null until its setter runs, so readers check it before reading the discount fields.
     */
    private SelfServiceOrderDiscountInfo selfServiceOrderDiscountInfo;


    /** The discounts of a self-service order: its total before discounts and the discount entries. */
    public static class SelfServiceOrderDiscountInfo implements Serializable {
        private BigDecimal originalTotalAmount;
        /**
         * Entries reuse the discount-line type of ProductOrderDiscountInfo; the list is null until
         * set and is shared with whoever passed it in.
         */
        private java.util.List<ProductOrderDiscountInfo.DiscountDetailsBean> discountDetails;

        public BigDecimal getOriginalTotalAmount() {
            return originalTotalAmount;
        }

        public void setOriginalTotalAmount(BigDecimal originalTotalAmount) {
            this.originalTotalAmount = originalTotalAmount;
        }

        public java.util.List<ProductOrderDiscountInfo.DiscountDetailsBean> getDiscountDetails() {
            return discountDetails;
        }

        public void setDiscountDetails(java.util.List<ProductOrderDiscountInfo.DiscountDetailsBean> discountDetails) {
            this.discountDetails = discountDetails;
        }
    }

    public long getSelfServiceOrderId() {
        return selfServiceOrderId;
    }

    public void setSelfServiceOrderId(long selfServiceOrderId) {
        this.selfServiceOrderId = selfServiceOrderId;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public BigDecimal getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(BigDecimal payAmount) {
        this.payAmount = payAmount;
    }

    public SelfServiceOrderDiscountInfo getSelfServiceOrderDiscountInfo() {
        return selfServiceOrderDiscountInfo;
    }

    public void setSelfServiceOrderDiscountInfo(SelfServiceOrderDiscountInfo selfServiceOrderDiscountInfo) {
        this.selfServiceOrderDiscountInfo = selfServiceOrderDiscountInfo;
    }
}
