package cn.valririo.www.mo.couponPaySwitch.V2;

import java.io.Serializable;

/**
 * A checked V2 coupon applied to the order: the coupon, how many of it are used and the pay method it is paid under.
 */
public class UsePrepareCouponV2 implements Serializable {
    private PrepareCouponResponse prepareCoupon;
    private int qty;
    private int payMethodCode;

    public UsePrepareCouponV2() {
    }

    public UsePrepareCouponV2(PrepareCouponResponse prepareCoupon, int qty, int payMethodCode) {
        this.prepareCoupon = prepareCoupon;
        this.qty = qty;
        this.payMethodCode = payMethodCode;
    }

    /** A copy whose coupon is a copy too, so its amounts can be recalculated apart. */
    public UsePrepareCouponV2 copy() {
        return new UsePrepareCouponV2(prepareCoupon == null ? null : prepareCoupon.copy(), qty, payMethodCode);
    }

    public PrepareCouponResponse getPrepareCoupon() {
        return prepareCoupon;
    }

    public void setPrepareCoupon(PrepareCouponResponse prepareCoupon) {
        this.prepareCoupon = prepareCoupon;
    }

    public int getQty() {
        return qty;
    }

    public void setQty(int qty) {
        this.qty = qty;
    }

    public int getPayMethodCode() {
        return payMethodCode;
    }

    public void setPayMethodCode(int payMethodCode) {
        this.payMethodCode = payMethodCode;
    }
}
