/*
 * Routes checkout coupon actions to the group-buy (V2) path or the normal-coupon path, deciding by
 * a pay method or its code through ItemAmountUtil. It can also recover the coupon pay method from
 * coupons already held in RamStatic.sdkUserState state, then re-run both coupon calculations for a
 * pre-consumption number. It can clear every coupon cache and state field as well. Shared state
 * lives in RamStatic, CheckoutSession, ThirdPartyCouponApi.prepareCoupons and
 * cachedUsePrepareCoupons.
 */
package checkout.coupon

import app.config.ThirdPartyCouponApi
import app.config.cachedUsePrepareCoupons
import app.payment2.CheckoutSession
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutNewActivity
import cn.valririo.www.util.ItemAmountUtil
import cn.valririo.www.vo.SdkCustomerPayMethod
import app.common.AppSettings
import app.common.RamStatic

/**
 * 券分发层：按支付方式选择团购券 V2 处理（TuangouCouponHelper）或普通券处理。
 */

fun CheckoutNewActivity.dispatchHangByMethod(
    sdkCustomerPayMethod: SdkCustomerPayMethod,
    sn: String,
) {
    if (ItemAmountUtil.isCouponV2PayMethod(sdkCustomerPayMethod)) {
        hangWithPayMethod(sdkCustomerPayMethod, sn)
    } else {
        hangNormalCouponsWithPayMethod(sdkCustomerPayMethod, sn)
    }
}

/**
 * 按已选券的支付方式刷新券计算
 */
fun CheckoutNewActivity.refreshCouponsOnCheckout(preSn: String) {
    val fixCoupons = RamStatic.sdkUserState.state.usePrepareCouponV2s
    val fixResults = RamStatic.sdkUserState.state.usePrepareCoupons
    // V2 coupons win. Only when that list is null or empty is the first normal result's code used.
    // The code is null when both are absent.
    val payMethodCode: Int? = if (!fixCoupons.isNullOrEmpty()) {
        fixCoupons[0].payMethodCode
    } else {
        fixResults?.firstOrNull()?.payMethodCode
    }
    var payMethod: SdkCustomerPayMethod? = null
    if (payMethodCode != null) {
        payMethod = getPayMethods().firstOrNull { it.code == payMethodCode }
        // If the code is not among getPayMethods(), the lookup falls back to the global
        // RamStatic.customerPayMethods.
        if (payMethod == null) {
            payMethod = RamStatic.customerPayMethods.firstOrNull { it.code == payMethodCode }
        }
    }
    // This is set even when null, so it clears any earlier coupon pay method.
    CheckoutSession.setCouponPayMethod(payMethod)

    // With no matching pay method, only the checkout is refreshed and both recalculations are
    // skipped.
    if (CheckoutSession.getCouponPayMethod() == null) {
        refreshCheckout()
        return
    }

    // Both are always called. hangCouponsWithPreSn returns at once when no V2 coupons are held.
    hangNormalCouponsWithPreSn(preSn)
    hangCouponsWithPreSn(preSn)
}

/**
 * 重置所有优惠券状态
 */
fun CheckoutNewActivity.resetCouponState() {
    cachedUsePrepareCoupons.clear()
    ThirdPartyCouponApi.prepareCoupons.clear()
    CheckoutSession.setCouponPayMethod(null)
    val state = RamStatic.sdkUserState.state
    state.usePrepareCoupons = null
    state.usePrepareCouponV2s = null
    state.couponCalculateResult = null
    state.consumeResponseInfo = null
    // With pause sale enabled, the sale is paused (if a sale manager exists) instead of refreshing
    // the checkout.
    if (AppSettings.enablePauseSale) {
        CheckoutSession.getSaleManager()?.pauseSale()
    } else {
        refreshCheckout()
    }
}

/**
 * 根据支付方式使用优惠券
 */
fun CheckoutNewActivity.useCouponsByCode(payMethodCode: Int, sn: String) {
    if (ItemAmountUtil.isCouponV2PayCode(payMethodCode)) {
        useTuangouCouponV2(payMethodCode, sn)
    } else {
        useNormalCoupons(payMethodCode, sn)
    }
}
