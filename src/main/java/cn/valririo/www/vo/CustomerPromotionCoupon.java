/*
 * Wraps a customer coupon with its cached promotion coupon, a manual-entry flag and an ordered
 * list of merged coupons, of which the first selectedCounts count as selected. Instances come from
 * Builder, which either takes a code plus SdkPromotionCoupon or copies an existing CustomerCoupon;
 * create then copies the builder fields into a new coupon. getSelectedCoupons and
 * getLastSelectedCoupon read the front of mergeCoupons up to selectedCounts, so callers must keep
 * selectedCounts no larger than the list size.
 */
package cn.valririo.www.vo;

import cn.valririo.www.mo.CustomerCoupon;
import cn.valririo.www.util.ListUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class CustomerPromotionCoupon extends CustomerCoupon {
    /**
     * 是否是手动输入
     */
    private boolean isManualAdd = false;
    /**
     * 一张电子券对应的组合券集合
     */
    private List<CustomerPromotionCoupon> mergeCoupons = new ArrayList<>();
    /**
     * 选择的券数量
     */
    private int selectedCounts = 0;
    /**
     * 存在优惠券缓存
     */
    private SdkPromotionCoupon promotionCoupon;
    protected String originalCode;
    protected String originalCouponCode;

    /**
     * Private, which leaves the Builder-taking constructor as the only way to create an instance
     * from outside this class.
     */
    private CustomerPromotionCoupon() {
    }

    /**
     * Returns the coupon at index selectedCounts - 1; for example, selectedCounts 2 returns
     * mergeCoupons.get(1). Returns null when the list is empty or nothing is selected. A count
     * beyond the list size throws IndexOutOfBoundsException.
     */
    public CustomerPromotionCoupon getLastSelectedCoupon() {
        if (ListUtils.isNotEmpty(mergeCoupons) && selectedCounts - 1 >= 0) {
            return mergeCoupons.get(selectedCounts - 1);
        } else {
            return null;
        }
    }

    /**
     * Copies the first selectedCounts merged coupons into a new list, so changing the result does
     * not change mergeCoupons. A positive count larger than the list throws
     * IndexOutOfBoundsException.
     */
    public List<CustomerPromotionCoupon> getSelectedCoupons() {
        List<CustomerPromotionCoupon> customerPromotionCoupons = new ArrayList<>();

        if (selectedCounts > 0) {
            for (int i = 0; i < selectedCounts; i++) {
                customerPromotionCoupons.add(mergeCoupons.get(i));
            }
        }

        return customerPromotionCoupons;
    }

    /**
     * Copies the builder values into the inherited CustomerCoupon fields and the cached coupon.
     * originalCode, originalCouponCode, mergeCoupons and selectedCounts keep their defaults, and
     * from goes through setFrom rather than direct assignment.
     */
    public CustomerPromotionCoupon(Builder builder) {
        this.isManualAdd = builder.isManualAdd;
        this.code = builder.code;
        this.promotionCouponUid = builder.promotionCouponUid;
        this.createdDateTime = builder.createdDateTime;
        this.startDate = builder.startDate;
        this.expiredDate = builder.expiredDate;
        this.promotionCoupon = builder.promotionCoupon;
        this.type = builder.type;
        this.sourceType = builder.sourceType;
        this.setFrom(builder.from);
    }

    public List<CustomerPromotionCoupon> getMergeCoupons() {
        return mergeCoupons;
    }

    public String getOriginalCode() {
        return originalCode;
    }

    public String getOriginalCouponCode() {
        return originalCouponCode;
    }

    public SdkPromotionCoupon getPromotionCoupon() {
        return promotionCoupon;
    }

    public int getSelectedCounts() {
        return selectedCounts;
    }

    public boolean isManualAdd() {
        return isManualAdd;
    }

    public void setMergeCoupons(List<CustomerPromotionCoupon> mergeCoupons) {
        this.mergeCoupons = mergeCoupons;
    }

    public void setOriginalCode(String originalCode) {
        this.originalCode = originalCode;
    }

    public void setOriginalCouponCode(String originalCouponCode) {
        this.originalCouponCode = originalCouponCode;
    }

    public void setPromotionCoupon(SdkPromotionCoupon promotionCoupon) {
        this.promotionCoupon = promotionCoupon;
    }

    public void setSelectedCounts(int selectedCounts) {
        this.selectedCounts = selectedCounts;
    }

    /**
     * Collects coupon fields before create. equals and hashCode look only at code and
     * promotionCoupon, so two builders with the same code and cached coupon are equal whatever
     * their dates, type or manual flag.
     */
    public static class Builder {
        private boolean isManualAdd;
        private String code;
        private long promotionCouponUid;
        private String createdDateTime;
        private String startDate;
        private String expiredDate;
        private SdkPromotionCoupon promotionCoupon;
        private int type;
        private int sourceType;
        private int from;

        /**
         * Shortcut for a builder that is not marked as manually added.
         */
        public Builder(String couponCode, SdkPromotionCoupon promotionCoupon) {
            this(false, couponCode, promotionCoupon);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }

            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            Builder builder = (Builder) o;
            // code.equals and promotionCoupon.equals throw NullPointerException if this builder's
            // code or coupon is null, whereas Objects.hash in hashCode accepts nulls.
            return code.equals(builder.code) && promotionCoupon.equals(builder.promotionCoupon);
        }

        @Override
        public int hashCode() {
            return Objects.hash(code, promotionCoupon);
        }

        /**
         * Takes promotionCouponUid from the cached coupon, so promotionCoupon must be non-null
         * here. Dates, type, sourceType and from stay null or 0 unless set later.
         */
        public Builder(boolean isManualAdd, String couponCode, SdkPromotionCoupon promotionCoupon) {
            this.isManualAdd = isManualAdd;
            this.code = couponCode;
            this.promotionCoupon = promotionCoupon;
            this.promotionCouponUid = promotionCoupon.getUid();
        }

        /**
         * Copies the coupon fields from an existing CustomerCoupon and forces isManualAdd to
         * false. promotionCouponUid comes from the customer coupon, not from promotionCoupon.
         */
        public Builder(CustomerCoupon customerCouponTimes, SdkPromotionCoupon promotionCoupon) {
            this.isManualAdd = false;
            this.code = customerCouponTimes.getCode();
            this.promotionCouponUid = customerCouponTimes.getPromotionCouponUid();
            this.createdDateTime = customerCouponTimes.getCreatedDateTime();
            this.startDate = customerCouponTimes.getStartDate();
            this.expiredDate = customerCouponTimes.getExpiredDate();
            this.promotionCoupon = promotionCoupon;
            this.type = customerCouponTimes.getType();
            this.sourceType = customerCouponTimes.getSourceType();
            this.from = customerCouponTimes.getFrom();
        }

        /**
         * Each call creates a new coupon from the builder's current values, so one builder can
         * produce several instances.
         */
        public CustomerPromotionCoupon create() {
            return new CustomerPromotionCoupon(this);
        }

        /**
         * These setters return this, so calls can be chained before create.
         */
        public Builder setCreatedDateTime(String createdDateTime) {
            this.createdDateTime = createdDateTime;
            return this;
        }

        public Builder setExpiredDate(String expiredDate) {
            this.expiredDate = expiredDate;
            return this;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }
    }
}
