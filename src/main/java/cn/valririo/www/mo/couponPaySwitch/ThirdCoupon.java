package cn.valririo.www.mo.couponPaySwitch;

import java.io.Serializable;

public class ThirdCoupon implements Serializable {

    public static class CouponItem implements Serializable {
    }
}
