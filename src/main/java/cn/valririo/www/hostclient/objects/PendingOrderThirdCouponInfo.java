/*
 * Ties a coupon code to a pending order, with the number used, a pay method code and a discount
 * text. All values are held as given.
 */
package cn.valririo.www.hostclient.objects;

import java.io.Serializable;

/**
 * A third-party coupon used on a pending (table) order.
 */
public class PendingOrderThirdCouponInfo implements Serializable {
    private long uid;
    private long pendingOrderUid;
    private String couponCode;
    /**
     * An int that defaults to 0 and is not checked to be positive.
     */
    private int useQuantity;
    /**
     * The meaning of each code is not defined in this class.
     */
    private int payMethodCode;
    /**
     * Kept as one string and not parsed here.
     */
    private String discountInfo;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getPendingOrderUid() {
        return pendingOrderUid;
    }

    public void setPendingOrderUid(long pendingOrderUid) {
        this.pendingOrderUid = pendingOrderUid;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public int getUseQuantity() {
        return useQuantity;
    }

    public void setUseQuantity(int useQuantity) {
        this.useQuantity = useQuantity;
    }

    public int getPayMethodCode() {
        return payMethodCode;
    }

    public void setPayMethodCode(int payMethodCode) {
        this.payMethodCode = payMethodCode;
    }

    public String getDiscountInfo() {
        return discountInfo;
    }

    public void setDiscountInfo(String discountInfo) {
        this.discountInfo = discountInfo;
    }
}
