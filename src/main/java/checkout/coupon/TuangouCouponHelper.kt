/*
 * Handles third-party group-buy (V2) coupons at checkout. It opens the search or list screen, runs
 * pre-calculation through calculateCoupons, and consumes prepared coupons through
 * ThirdPartyCouponApi. Coupons to calculate come from
 * RamStatic.sdkUserState.state.usePrepareCouponV2s, while coupons to consume come from
 * ThirdPartyCouponApi.prepareCoupons. Consume replies are appended to
 * ThirdPartyCouponApi.consumeResponses. Each calculation shows a loading dialog first, and its
 * callback dismisses it and then refreshes the checkout or runs the caller's Runnables.
 * clearCalcState empties these caches and drops businessUid from products not matched by the
 * stored consume response.
 */
package checkout.coupon

import app.config.ThirdPartyCouponApi
import app.config.cachedResponses
import app.config.cachedUsePrepareCoupons
import app.display.AppLogger
import app.navigation.ActivityLauncher
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutNewActivity
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.valririo.R
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.mo.couponPaySwitch.V2.ConsumeCodeInfo
import cn.valririo.www.mo.couponPaySwitch.V2.ThirdPartyConsumeResponseInfo
import cn.valririo.www.mo.couponPaySwitch.V2.UsePrepareCouponV2
import cn.valririo.www.util.MoneyUtil
import cn.valririo.www.util.calculateCoupons
import cn.valririo.www.vo.SdkCustomerPayMethod
import com.android.volley.VolleyError
import app.common.RamStatic

/**
 * 团购券（第三方券）handler。
 */

/**
 * 清理计算出来的券状态，并清掉未出现在核销结果中的商品 businessUid
 */
fun clearCalcState() {
    cachedUsePrepareCoupons.clear()
    cachedResponses = null
    ThirdPartyCouponApi.prepareCoupons.clear()
    ThirdPartyCouponApi.consumeResponses.clear()
    // consumeResponseInfo is not cleared here, so the loop below matches against the last stored
    // response.
    val consumeResponseInfo = RamStatic.sdkUserState.state.consumeResponseInfo
    val consumeInfos = consumeResponseInfo?.consumeInfo
    val products = RamStatic.sdkUserState.state.products
    // Example: products with businessUid A and B, and a discountInfoList holding only A. Then B
    // becomes null and A is kept. If consumeInfos is null, every non-null businessUid is cleared.
    for (product in products) {
        if (product.businessUid == null) continue
        var needReset = true
        if (consumeInfos != null) {
            // The labelled break leaves both loops at the first match.
            label@ for (consume in consumeInfos) {
                for (discountInfo in consume.discountInfoList) {
                    if (discountInfo.businessUid == product.businessUid) {
                        needReset = false
                        break@label
                    }
                }
            }
        }
        if (needReset) {
            product.businessUid = null
        }
    }
    RamStatic.sdkUserState.state.couponCalculateResult = null
}

/**
 * 根据是否已有待核销的团购券，打开对应页面
 */
fun CheckoutNewActivity.hangWithPayMethod(sdkCustomerPayMethod: SdkCustomerPayMethod, sn: String) {
    // An empty prepared list opens the search screen. Otherwise the list screen shows the coupons
    // already prepared.
    if (ThirdPartyCouponApi.prepareCoupons.isEmpty()) {
        ActivityLauncher.startTuangouCouponSearchV2(this, sdkCustomerPayMethod, sn)
    } else {
        ActivityLauncher.startTuangouCouponListV2(this, sn)
    }
}

/**
 * 预计算团购券
 */
@JvmOverloads
fun BaseActivity.calculateCouponsV2(payMethodCode: Int, onFailure: Runnable? = null) {
    val tuangouCoupons = RamStatic.sdkUserState.state.usePrepareCouponV2s
    if (tuangouCoupons.isNullOrEmpty()) {
        AppLogger.getInstance().log("团购券预计算V2：usePrepareCouponV2s为空，跳过，payMethod=$payMethodCode")
        return
    }

    // A fresh lastSaleUid is generated before each calculation.
    RamStatic.sdkUserState.lastSaleUid = MoneyUtil.generateUid()
    val useCoupons = ArrayList<UsePrepareCouponV2>(4)
    // The list was checked non-empty above. It is copied into a new list that is passed to the
    // calculation.
    useCoupons.addAll(RamStatic.sdkUserState.state.usePrepareCouponV2s!!)

    AppLogger.getInstance().log("团购券预计算V2：开始，payMethod=$payMethodCode，useCoupons=${useCoupons.size}" +
        "，resultPlus=${RamStatic.sdkUserState.state.resultPlus.size}，groupProducts=${RamStatic.sdkUserState.groupProducts.size}")

    showLoading(R.string.tuangou_coupon_calculating)
    // The empty third argument means no pre-consumption number. The toast is shown for every
    // result, but onFailure runs only when code is non-zero.
    calculateCoupons(useCoupons, payMethodCode, "") { code, message ->
        dismissLoading()
        showToast(message)
        AppLogger.getInstance().log("团购券预计算V2：回调，code=$code，msg=$message，scanConsume=${RamStatic.sdkUserState.state.consumeResponseInfo?.consumeInfo?.size?:0}，amount=${RamStatic.sdkUserState.state.amount}")
        if (code != 0) {
            onFailure?.run()
        }
    }
}

/**
 * 用预消费单号刷新预计算结果
 */
fun CheckoutNewActivity.calculateCouponsForPreSn(payMethodCode: Int, preSn: String) {
    // An empty coupon list is sent together with preSn.
    val useCoupons = ArrayList<UsePrepareCouponV2>(4)
    showLoading(R.string.tuangou_coupon_calculating)
    calculateCoupons(useCoupons, payMethodCode, preSn) { code, message ->
        dismissLoading()
        showToast(message)
        // Only -1 skips the refresh, so other non-zero codes still refresh the checkout.
        if (code != -1) {
            refreshCheckout()
        }
    }
}

/**
 * 挂单前刷新团购券计算
 */
@JvmOverloads
fun BaseActivity.refreshTuangouCouponsBeforeHangV2(onCalculateSuccess: Runnable, onFailure: Runnable? = null) {
    val tuangouCoupons = RamStatic.sdkUserState.state.usePrepareCouponV2s
    if (tuangouCoupons.isNullOrEmpty()) {
        // With no V2 coupons there is nothing to recalculate, so the hang goes ahead at once.
        onCalculateSuccess.run()
        return
    }
    RamStatic.sdkUserState.lastSaleUid = MoneyUtil.generateUid()
    val useCoupons = ArrayList<UsePrepareCouponV2>(RamStatic.sdkUserState.state.usePrepareCouponV2s!!)
    // Every coupon is calculated under the first coupon's pay method code.
    val payMethodCode = useCoupons[0].payMethodCode
    showLoading(R.string.tuangou_coupon_calculating)
    calculateCoupons(useCoupons, payMethodCode, "", false, true) { code, message ->
        runOnUiThread {
            dismissLoading()
            if (code == 0) {
                onCalculateSuccess.run()
            } else {
                showToast(message)
                onFailure?.run()
            }
        }
    }
}

/**
 * 用预消费单号刷新团购券计算
 */
fun CheckoutNewActivity.hangCouponsWithPreSn(preSn: String) {
    val tuangouCoupons = RamStatic.sdkUserState.state.usePrepareCouponV2s
    if (tuangouCoupons.isNullOrEmpty()) return
    val useCoupons = ArrayList<UsePrepareCouponV2>(4)
    showLoading(R.string.tuangou_coupon_calculating)
    // The fourth argument is true only when needsRefresh is set and prepared coupons exist.
    calculateCoupons(
        useCoupons,
        tuangouCoupons[0].payMethodCode,
        preSn,
        RamStatic.sdkUserState.needsRefresh && !ThirdPartyCouponApi.prepareCoupons.isEmpty()
    ) { code, message ->
        dismissLoading()
        showToast(message)
        if (code != -1) {
            refreshCheckout()
        }
    }
}

/**
 * 核销团购券
 */
fun CheckoutNewActivity.useTuangouCouponV2(payMethodCode: Int, sn: String) {
    // With no prepared coupons, nothing happens: no loading dialog and no request.
    if (!ThirdPartyCouponApi.prepareCoupons.isEmpty()) {
        showLoading(R.string.tuangou_coupon_hexing_ing)
        val coupons = ThirdPartyCouponApi.prepareCoupons
        val consumeCodeInfoList = ArrayList<ConsumeCodeInfo>(coupons.size)
        for (couponV2 in coupons) {
            // Each prepared coupon becomes one ConsumeCodeInfo carrying its coupon code and
            // quantity.
            consumeCodeInfoList.add(ConsumeCodeInfo(couponV2.prepareCoupon.couponCode, couponV2.qty))
        }
        // The pay method code is sent as a string.
        ThirdPartyCouponApi.consume(payMethodCode.toString(), consumeCodeInfoList)
            .onSuccess { data -> onUseCouponsSuccess(data) }
            .onError { error -> onUseCouponsFail(error) }
    }
}

/**
 * 核销请求返回
 */
private fun CheckoutNewActivity.onUseCouponsSuccess(data: ApiRespondData<ThirdPartyConsumeResponseInfo>) {
    dismissLoading()
    if (data.isSuccess) {
        // The reply is stored first. The check below reads entry 0 of consumeResponses, and if
        // that entry failed, it shows its error and clears every stored reply.
        ThirdPartyCouponApi.consumeResponses.add(data)
        if (ThirdPartyCouponApi.consumeResponses.isEmpty() || !ThirdPartyCouponApi.consumeResponses[0].isSuccess) {
            dismissLoading()
            showToast(ThirdPartyCouponApi.consumeResponses[0].allErrorMessage)
            ThirdPartyCouponApi.consumeResponses.clear()
            return
        }
        showToastRes(R.string.tuangou_coupon_hexing_success)
        onTuangouCouponConsumed()
    } else {
        showToast(data.allErrorMessage)
        // Both a failed reply and a request error end in onTuangouCouponConsumeFailed.
        onTuangouCouponConsumeFailed()
    }
}

/**
 * 核销请求出错
 */
private fun CheckoutNewActivity.onUseCouponsFail(error: VolleyError) {
    // A request error shows a fixed failure message rather than a message from the server.
    dismissLoading()
    showToastRes(R.string.tuangou_coupon_hexing_fail)
    onTuangouCouponConsumeFailed()
}
