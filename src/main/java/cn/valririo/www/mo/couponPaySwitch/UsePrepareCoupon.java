package cn.valririo.www.mo.couponPaySwitch;

import java.io.Serializable;

/**
 * A checked coupon (first API version) applied to the order, with how many of it are used.
 */
public class UsePrepareCoupon implements Serializable {
    private PrepareCoupon prepareCoupon;
    private int qty;
    /** The coupon pay method it was checked under. */
    private int payMethodCode;

    public UsePrepareCoupon() {
    }

    public UsePrepareCoupon(PrepareCoupon prepareCoupon, int qty) {
        this.prepareCoupon = prepareCoupon;
        this.qty = qty;
    }

    /** A copy whose coupon is a copy too, so its quantity can be changed apart. */
    public UsePrepareCoupon copy() {
        UsePrepareCoupon copy = new UsePrepareCoupon(prepareCoupon == null ? null : prepareCoupon.copy(), qty);
        copy.payMethodCode = payMethodCode;
        return copy;
    }

    public PrepareCoupon getPrepareCoupon() {
        return prepareCoupon;
    }

    public void setPrepareCoupon(PrepareCoupon prepareCoupon) {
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
