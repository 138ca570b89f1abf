package app.weborder;

import java.util.Set;

import app.config.ApiRequest;

/**
 * Stand-in for the outer-coupon service the kiosk calls (validate and use; V1 by code, V2 by a set of codes).
 * No coupon service is reachable here: the requests are never sent, so no coupon validates or is used.
 */
public class CouponService {
    public static final CouponService api = new CouponService();

    public ApiRequest<Object> validateCoupon(String code, int type, int sourceType, int count, Object extra) {
        return new ApiRequest<>("http://127.0.0.1:1/", null, Object.class, "validateCoupon");
    }

    public ApiRequest<Object> useCoupon(String code, int type, int sourceType, int count, Object extra) {
        return new ApiRequest<>("http://127.0.0.1:1/", null, Object.class, "useCoupon");
    }

    public ApiRequest<Object> useCouponsV2(Set<String> codes, Long saleUid, Object extra) {
        return new ApiRequest<>("http://127.0.0.1:1/", null, Object.class, "useCouponsV2");
    }

    public ApiRequest<Object> validateCouponV2(Set<String> codes, Long saleUid, Object extra) {
        return new ApiRequest<>("http://127.0.0.1:1/", null, Object.class, "validateCouponV2");
    }
}
