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

    // ---- the coupon look-ups of coupon/CouponScan.kt, sent to the API
    // (ApiConfig); their server paths are not named in the commit (guessed, see the README).
    public static final class CouponApi {
        private CouponApi() {
        }

        /** Where a code comes from: the store's own coupons, a third-party pay method's, or a coupon platform's. */
        public static ApiRequest<cn.valririo.www.vo.coupon.CouponOriginType> getCouponOrigin(String code, String tag) {
            return queue("pos/v1/promotionCoupon/queryCouponOrigin", code, null, cn.valririo.www.vo.coupon.CouponOriginType.class, tag);
        }

        /** The coupon platform a code belongs to. */
        public static ApiRequest<cn.valririo.www.mo.outerCoupon.ThirdCouponTypeResponse> getCouponSource(String code, String tag) {
            return queue("pos/v1/thirdPartyCoupon/queryCouponSource", code, null, cn.valririo.www.mo.outerCoupon.ThirdCouponTypeResponse.class, tag);
        }

        /** The codes a platform coupon holds. */
        public static ApiRequest<String[]> getCouponInfo(String code, String tag, int sourceType, String orderNo) {
            java.util.Map<String, Object> extra = new java.util.HashMap<>();
            extra.put("sourceType", sourceType);
            if (orderNo != null) {
                extra.put("orderNo", orderNo);
            }
            return queue("pos/v1/thirdPartyCoupon/queryCouponInfo", code, extra, String[].class, tag);
        }

        private static <T> ApiRequest<T> queue(String path, String code, java.util.Map<String, Object> extra, Class<T> type, String tag) {
            java.util.Map<String, Object> params = new java.util.HashMap<>(app.config.ApiConfig.commonParams);
            params.put("code", code);
            if (extra != null) {
                params.putAll(extra);
            }
            ApiRequest<T> request = new ApiRequest<>(app.config.ApiConfig.buildUrl(app.config.ApiConfig.baseUrl, path), params, type,
                    tag == null ? path : tag);
            cn.valririo.www.app.ManagerApp.getRequestQueue().add(request);
            return request;
        }
    }
}
