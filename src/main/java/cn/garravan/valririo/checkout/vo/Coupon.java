/*
 * Plain holder with getters and setters and no checks or derived values: each getter returns what
 * its setter last stored, or the field default (null for objects, 0 for the int and long fields)
 * when never set.
 */
package cn.garravan.valririo.checkout.vo;

import cn.garravan.valririo.checkout.domain.PromotionCoupon;
import java.math.BigDecimal;
import java.util.Date;

/**
 * A coupon: one the customer uses in the sale, or one the sale issues (the punch coupon).
 */
public class Coupon implements java.io.Serializable {
    private String code;
    private String name;
    private int type;
    private int count;
    /**
     * The uid and the PromotionCoupon object are kept separately; setting one leaves the other as
     * it was, so code that replaces the coupon must update both.
     */
    private long promotionCouponUid;
    private PromotionCoupon promotionCoupon;
    /**
     * Date is mutable and both accessors pass the same instance, so changing a returned or
     * passed-in Date also changes this coupon's expiry.
     */
    private Date expiredDate;
    private String originalCouponCode;
    private String originalCouponNo;
    /**
     * Null until set, so readers that add it to a sum need a null check.
     */
    private BigDecimal totalDiscountPrice;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getPromotionCouponUid() {
        return promotionCouponUid;
    }

    public void setPromotionCouponUid(long promotionCouponUid) {
        this.promotionCouponUid = promotionCouponUid;
    }

    public PromotionCoupon getPromotionCoupon() {
        return promotionCoupon;
    }

    public void setPromotionCoupon(PromotionCoupon promotionCoupon) {
        this.promotionCoupon = promotionCoupon;
    }

    public Date getExpiredDate() {
        return expiredDate;
    }

    public void setExpiredDate(Date expiredDate) {
        this.expiredDate = expiredDate;
    }

    public String getOriginalCouponCode() {
        return originalCouponCode;
    }

    public void setOriginalCouponCode(String originalCouponCode) {
        this.originalCouponCode = originalCouponCode;
    }

    public String getOriginalCouponNo() {
        return originalCouponNo;
    }

    public void setOriginalCouponNo(String originalCouponNo) {
        this.originalCouponNo = originalCouponNo;
    }

    public BigDecimal getTotalDiscountPrice() {
        return totalDiscountPrice;
    }

    public void setTotalDiscountPrice(BigDecimal totalDiscountPrice) {
        this.totalDiscountPrice = totalDiscountPrice;
    }
}
