package db;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.vo.CustomerPromotionCoupon;

/**
 * Coupon authorisation: the coupons a verified cashier approves in the authorisation dialog's
 * coupon mode (the ones the dialog was opened for).
 */
public class CouponAuthHelper {
    public static final CouponAuthHelper instance = new CouponAuthHelper();

    private CouponAuthHelper() {
    }

    public List<CustomerPromotionCoupon> getNeedAuthCoupons(List<CustomerPromotionCoupon> coupons, long cashierUid) {
        return coupons == null ? new ArrayList<>() : new ArrayList<>(coupons);
    }
}
