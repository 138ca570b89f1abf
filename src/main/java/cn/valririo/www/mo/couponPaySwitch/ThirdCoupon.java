/*
 * Carries the third-party cash coupons of one order as a serializable list of items, each with a
 * code, a name and three money amounts; it has no logic, only getters and setters that store and
 * return references as given.
 */
package cn.valririo.www.mo.couponPaySwitch;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * Third-party cash coupons used on an order.
 */
public class ThirdCoupon implements Serializable {
    /**
     * Starts null, since no empty list is created here, so check for null before iterating.
     */
    private List<CouponItem> couponItems;

    /** One cash coupon: its face value, what it paid, and what was payable. */
    public static class CouponItem implements Serializable {
        private String couponCode;
        private String couponName;
        /**
         * Compare these BigDecimal amounts with compareTo, not equals: equals also checks scale,
         * so 5.0 and 5.00 differ.
         */
        private BigDecimal parValue;
        private BigDecimal payAmount;
        private BigDecimal payableAmount;

        public String getCouponCode() {
            return couponCode;
        }

        public void setCouponCode(String couponCode) {
            this.couponCode = couponCode;
        }

        public String getCouponName() {
            return couponName;
        }

        public void setCouponName(String couponName) {
            this.couponName = couponName;
        }

        public BigDecimal getParValue() {
            return parValue;
        }

        public void setParValue(BigDecimal parValue) {
            this.parValue = parValue;
        }

        public BigDecimal getPayAmount() {
            return payAmount;
        }

        public void setPayAmount(BigDecimal payAmount) {
            this.payAmount = payAmount;
        }

        public BigDecimal getPayableAmount() {
            return payableAmount;
        }

        public void setPayableAmount(BigDecimal payableAmount) {
            this.payableAmount = payableAmount;
        }
    }

    public List<CouponItem> getCouponItems() {
        return couponItems;
    }

    public void setCouponItems(List<CouponItem> couponItems) {
        this.couponItems = couponItems;
    }
}
