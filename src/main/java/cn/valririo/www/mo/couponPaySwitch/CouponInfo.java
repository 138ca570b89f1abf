package cn.valririo.www.mo.couponPaySwitch;

import java.io.Serializable;

public class CouponInfo implements Serializable {

    public static class Coupon implements Serializable {
    }
}
