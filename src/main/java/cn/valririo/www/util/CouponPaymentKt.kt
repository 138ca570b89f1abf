/*
 * Computes third-party coupon amounts and later applies the consumed coupons to a ticket payment.
 * calculateCoupons builds consume codes from the prepared and selected coupons and sends them to
 * ThirdPartyCouponApi.beforeConsume. It then writes per-unit amounts back onto the coupons and
 * stores the result either on RamStatic's user state or in ThirdPartyCouponApi.prepareCoupons,
 * depending on sn. It reports the outcome through listener codes 0, -1 and -3. upsert and
 * refreshCouponAmounts merge coupon copies and re-derive their amounts from the server totals.
 * applyCouponAmounts reads the shared cachedResponses and ThirdPartyCouponApi.consumeResponses to
 * set the payment's coupons and reduce its amount.
 */
package cn.valririo.www.util

import cn.valririo.www.mo.couponPaySwitch.ConsumeCouponResponseDTO
import cn.valririo.www.mo.couponPaySwitch.V2.ConsumeCodeInfo
import cn.valririo.www.mo.couponPaySwitch.V2.ThirdPartyConsumeResponseInfo
import cn.valririo.www.mo.couponPaySwitch.V2.UsePrepareCouponV2
import cn.valririo.www.vo.SdkTicketPayment
import app.common.RamStatic
import app.config.ThirdPartyCouponApi
import app.config.cachedResponses
import app.config.calculateConsumeCodes
import java.math.BigDecimal
import java.math.RoundingMode
import cn.valririo.www.android_phone_pos.valririo.R
import cn.valririo.www.app.ManagerApp

/**
 * Applies the consumed coupon results to the payment's coupons, order number and amount.
 */
internal fun applyCouponAmounts(ticketPayment: SdkTicketPayment, amount: BigDecimal) {
    // This block handles the cached consume responses. A null or empty cache leaves the payment
    // untouched, and only successful responses are counted.
    if (ticketPayment.isCoupon) {
        cachedResponses?.takeIf { it.isNotEmpty() }?.let { responses ->
            val consumeCoupons = ArrayList<ConsumeCouponResponseDTO>(4)
            var totalDiscountAmount = BigDecimal.ZERO
            responses.forEach { response ->
                if (response.isSuccess) {
                    response.result.also {
                        consumeCoupons.add(it)
                        totalDiscountAmount = totalDiscountAmount.add(it.totalDiscountAmount)
                    }
                }
            }
            ticketPayment.consumeCoupons = consumeCoupons
            // The order number comes from the first successful result. If none succeeded,
            // localOrderNo keeps its old value, consumeCoupons becomes empty and the amount is set
            // to the given amount unchanged.
            consumeCoupons.firstOrNull()?.let { ticketPayment.localOrderNo = it.localOrderNo }
            // Discounts are summed over all successful results, e.g. an amount of 100 with
            // discounts of 20 and 5 gives 75.
            ticketPayment.amount = amount.subtract(totalDiscountAmount)
        }
    }

    // This V2 block runs independently of the first. When both sources hold data, its writes to
    // localOrderNo and amount replace those of the first block.
    if (ticketPayment.isCoupon && ThirdPartyCouponApi.consumeResponses.isNotEmpty()) {
        val consumeCoupons = ArrayList<ThirdPartyConsumeResponseInfo>(4)
        var totalDiscountAmount = BigDecimal.ZERO
        ThirdPartyCouponApi.consumeResponses.forEach { response ->
            if (response.isSuccess) {
                response.result.also {
                    consumeCoupons.add(it)
                    totalDiscountAmount = totalDiscountAmount.add(it.totalDiscountAmount)
                }
            }
        }
        ticketPayment.consumeCouponV2s = consumeCoupons
        consumeCoupons.firstOrNull()?.let { ticketPayment.localOrderNo = it.localOrderNo }

        // The V2 coupons are always recorded, but their discount is subtracted only when
        // ThirdPartyCouponApi enables this pay method. Otherwise the full amount is kept.
        if (ThirdPartyCouponApi.isPayMethodEnabled(ticketPayment.payMethodCode.toInt())) {
            ticketPayment.amount = amount.subtract(totalDiscountAmount)
        } else {
            ticketPayment.amount = amount
        }
    }
}

/**
 * Calculates the given third-party coupons and stores the result.
 */
fun calculateCoupons(
    useCoupons: List<UsePrepareCouponV2>,
    payMethodCode: Int,
    sn: String,
    fromCheckout: Boolean = false,
    refreshSellingCoupons: Boolean = false,
    listener: (Int, String?) -> Unit,
) {
    // With refreshSellingCoupons the prepared list is ignored, so only useCoupons are calculated.
    val consumeCodeInfoList =
        calculateConsumeCodes(
            if (refreshSellingCoupons) emptyList() else ThirdPartyCouponApi.prepareCoupons,
            useCoupons,
            fromCheckout,
        )

    // A null list is reported as -3 with no message, while an empty list means no matching product
    // and is reported as -1.
    if (consumeCodeInfoList == null) {
        listener(-3, null)
        return
    }

    if (consumeCodeInfoList.isEmpty()) {
        listener(-1, ManagerApp.getInstance().getString(R.string.tuangou_coupon_product_not_found))
        return
    }

    // The pay method code is passed as a string, and the outcome arrives through the onSuccess and
    // onError callbacks.
    ThirdPartyCouponApi.beforeConsume(payMethodCode.toString(), consumeCodeInfoList)
        .onSuccess { data ->
            if (!data.isSuccess) {
                listener(-1, data.allErrorMessage)
                return@onSuccess
            }

            val response = data.result
            val allErrorMessage = StringBuilder(256)
            if (response != null) {
                // Coupons with a server result; the others get a zero use amount below.
                val newUpdateCouponList = ArrayList<UsePrepareCouponV2>(consumeCodeInfoList.size)
                // Server results are matched to the first selected coupon with the same coupon
                // code. The totals are divided by that coupon's qty to 9 decimals with HALF_UP
                // rounding, then scaled, e.g. a bookAmount of 30 for qty 3 gives 10 per unit.
                response.consumeInfo.forEach { couponUse ->
                    useCoupons.find { it.prepareCoupon.couponCode == couponUse.couponCode }?.also {
                        it.prepareCoupon.couponUseAmount = couponUse.couponUseAmount
                        val qty = BigDecimal.valueOf(it.qty.toLong())
                        it.prepareCoupon.bookAmount = couponUse.bookAmount.divide(qty, 9, RoundingMode.HALF_UP).let { NumUtil.scaleAmount(it) }
                        it.prepareCoupon.discountAmount = couponUse.discountAmount.divide(qty, 9, RoundingMode.HALF_UP).let { NumUtil.scaleAmount(it) }
                        newUpdateCouponList.add(it)
                    }
                }

                // Selected coupons the server did not return get a use amount of zero.
                useCoupons.filterNot { newUpdateCouponList.contains(it) }.forEach {
                    it.prepareCoupon.couponUseAmount = BigDecimal.ZERO
                }

                if (allErrorMessage.isNotEmpty()) {
                    allErrorMessage.deleteCharAt(allErrorMessage.length - 1)
                }
            } else {
                // With no result, the response's error text becomes the message, so a non-empty
                // text is reported as -1.
                allErrorMessage.append(data.allErrorMessage)
            }

            if (allErrorMessage.isEmpty()) {
                // An empty sn stores the response as consumeResponseInfo. Per-coupon amounts are
                // recomputed into updatedCoupons only when refreshing selling coupons, and in that
                // case unused coupons are dropped.
                if (sn.isEmpty()) {
                    RamStatic.sdkUserState.state.consumeResponseInfo = response
                    if (refreshSellingCoupons) {
                        val updateCouponList = ArrayList<UsePrepareCouponV2>(useCoupons.size)
                        useCoupons.forEach {
                            // upsert collapses copies that share a coupon code, pay method and
                            // third order number, keeping the last one.
                            updateCouponList.upsert(it.copy())
                        }
                        refreshCouponAmounts(updateCouponList, consumeCodeInfoList, response!!, true)
                        RamStatic.sdkUserState.state.updatedCoupons = updateCouponList
                    }
                } else {
                    // A non-empty sn merges the prepared coupons with the selected ones, where a
                    // selected coupon replaces a matching prepared one. It then recomputes amounts
                    // only where the quantity changed and replaces
                    // ThirdPartyCouponApi.prepareCoupons with the merged list.
                    val addUseCouponList = ArrayList<UsePrepareCouponV2>(ThirdPartyCouponApi.prepareCoupons.size + useCoupons.size)
                        .apply {
                            ThirdPartyCouponApi.prepareCoupons.forEach { upsert(it.copy()) }
                            useCoupons.forEach { upsert(it.copy()) }
                        }

                    refreshCouponAmounts(addUseCouponList, consumeCodeInfoList, response!!, false)
                    ThirdPartyCouponApi.prepareCoupons = addUseCouponList
                    RamStatic.sdkUserState.state.couponCalculateResult = response
                }

                val allSuccessMessage = ManagerApp.getInstance().getString(R.string.tuangou_coupon_calculated_success)
                // When refreshing, success is reported only after the customer point rule has
                // loaded. Otherwise the pay methods are copied to backup before the listener runs.
                if (refreshSellingCoupons) {
                    RamStatic.sdkUserState.loadCustomerPointRule { _ ->
                        listener(0, allSuccessMessage)
                    }
                } else {
                    RamStatic.sdkUserState.copyPayMethodsToBackup()
                    listener(0, allSuccessMessage)
                }
            } else {
                listener(-1, allErrorMessage.toString())
            }
        }
        .onError { listener(-1, ManagerApp.getInstance().getString(R.string.tuangou_coupon_calculated_fail)) }
}

/**
 * Replaces a matching coupon in place, keeping its position, or appends the coupon when none
 * matches.
 */
internal fun MutableList<UsePrepareCouponV2>.upsert(coupon: UsePrepareCouponV2) {
    val index = indexOfFirst { isSameCoupon(it, coupon) }
    if (index >= 0) {
        this[index] = coupon
    } else {
        add(coupon)
    }
}

/**
 * Two entries are the same coupon only when the code, pay method and third-party order number all
 * match.
 */
private fun isSameCoupon(coupon: UsePrepareCouponV2, other: UsePrepareCouponV2): Boolean {
    return coupon.prepareCoupon.couponCode == other.prepareCoupon.couponCode &&
        coupon.payMethodCode == other.payMethodCode &&
        coupon.prepareCoupon.thirdCouponOrderNo == other.prepareCoupon.thirdCouponOrderNo
}

/**
 * Re-derives each coupon's per-unit amounts from the server totals, using the count in
 * consumeCodeInfoList as the quantity. Coupons missing from the server result are always removed.
 */
private fun refreshCouponAmounts(
    updateList: ArrayList<UsePrepareCouponV2>,
    consumeCodeInfoList: List<ConsumeCodeInfo>,
    thirdPartyConsumeResponseInfo: ThirdPartyConsumeResponseInfo,
    refreshAllAmounts: Boolean
) {
    val removeList = mutableListOf<UsePrepareCouponV2>()
    updateList.forEach {
        // The server result is looked up by coupon code only.
        val couponResult = thirdPartyConsumeResponseInfo.consumeInfo.find { info ->
            info.couponCode == it.prepareCoupon.couponCode
        }

        if (couponResult == null) {
            removeList.add(it)
        } else {
            // The discount details are replaced for every coupon the server returned, including
            // those whose amounts are skipped below.
            it.prepareCoupon.discountInfo.apply {
                clear()
                addAll(couponResult.discountInfoList)
            }

            val code = consumeCodeInfoList.find { ca ->
                ca.couponCode == it.prepareCoupon.couponCode
            }

            // A coupon that has no consume code counts as quantity 0.
            val qty = code?.count ?: 0
            if (qty == 0) { // 未使用的券仅在刷新全部金额时移除
                if (refreshAllAmounts) {
                    removeList.add(it)
                }
            } else {
                val qtyChanged = it.qty != qty
                // With a partial refresh and an unchanged quantity, e.g. still 2, the old per-unit
                // amounts are kept.
                if (!refreshAllAmounts && !qtyChanged) {
                    return@forEach
                }

                it.qty = qty
                val bigQty = BigDecimal.valueOf(it.qty.toLong())
                it.prepareCoupon.bookAmount = couponResult.bookAmount.divide(bigQty, 9, RoundingMode.HALF_UP).let { NumUtil.scaleAmount(it) }
                it.prepareCoupon.discountAmount = couponResult.discountAmount.divide(bigQty, 9, RoundingMode.HALF_UP).let { NumUtil.scaleAmount(it) }
                // The couponUseAmount is also split per unit, e.g. 50 for a count of 2 gives 25
                // before NumUtil.scaleAmount.
                it.prepareCoupon.couponUseAmount = couponResult.couponUseAmount.divide(bigQty, 9, RoundingMode.HALF_UP).let { NumUtil.scaleAmount(it) }
                it.prepareCoupon.couponCanUseAmount = couponResult.couponCanUseAmount.divide(bigQty, 9, RoundingMode.HALF_UP).let { NumUtil.scaleAmount(it) }
            }
        }
    }
    // Removal waits until after the loop, because removing from an ArrayList while forEach
    // iterates over it raises ConcurrentModificationException.
    updateList.removeAll(removeList.toSet())
}
