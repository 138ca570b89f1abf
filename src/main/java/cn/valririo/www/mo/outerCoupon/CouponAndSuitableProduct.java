package cn.valririo.www.mo.outerCoupon;

public class CouponAndSuitableProduct {
}
