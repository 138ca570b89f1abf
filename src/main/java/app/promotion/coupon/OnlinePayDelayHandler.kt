/*
 * Handles a synced online payment for a self-service order. It drops the order when the feature is
 * off. When no cashier is logged in, or the pending order cannot be paid yet, it queues the order
 * through OnlineHangOrderHelper for later. Otherwise it pays the pending order named by the
 * order's first hang order uid.
 */
package app.promotion.coupon

import android.text.TextUtils
import app.db.OnlineHangOrderHelper
import app.display.AppLogger
import cn.garravan.valririo.sync.entity.SyncHangOrderOnline
import cn.valririo.www.mo.SelfServiceOrderInfo
import cn.valririo.www.util.FeatureSwitch
import cn.valririo.www.util.JsonUtil
import app.common.AppSettings
import app.common.RamStatic

/**
 * 小程序自助单线上支付处理，条件不满足时延后处理
 */
object OnlinePayDelayHandler {

    private val DELAY_MILLIS = longArrayOf(5000L, 15000L, 30000L)

    /**
     * 处理线上支付订单
     */
    @JvmStatic
    fun handleOnlinePay(hangOrderOnline: SyncHangOrderOnline?) {
        if (hangOrderOnline == null) {
            return
        }

        // When the feature is off, the order is dropped without being queued.
        if (!isSelfServiceEnabled()) {
            return
        }

        if (!isCashierLoggedIn()) {
            logDelay(hangOrderOnline, "收银员未登录")
            return
        }

        // A false result queues the order again, while malformed data returns true and so is only
        // logged, not retried.
        val success = processPendingOrder(hangOrderOnline)
        if (!success) {
            logDelay(hangOrderOnline, "pending order not ready")
        }
    }

    private fun logDelay(hangOrderOnline: SyncHangOrderOnline, reason: String) {
        // Queues the order before logging, so both delay paths put it back into the helper's
        // queue.
        OnlineHangOrderHelper.instance.enqueue(hangOrderOnline)
        AppLogger.getInstance().info("小程序自助单线上支付延后处理：", reason, "，uid=", hangOrderOnline.uid, "，hangOrderUids=", hangOrderOnline.hangOrderUids)
    }

    private fun parseHangOrderUid(hangOrderUids: String?): Long? {
        if (hangOrderUids.isNullOrBlank()) {
            return null
        }
        // Only the first non-blank segment is used: " ,12, 34" gives 12, while "a,12" gives null.
        return hangOrderUids.split(",")
            .firstOrNull { it.isNotBlank() }
            ?.trim()
            ?.toLongOrNull()
    }

    private fun processPendingOrder(hangOrderOnline: SyncHangOrderOnline): Boolean {
        val hangOrderUid = parseHangOrderUid(hangOrderOnline.hangOrderUids)
        if (hangOrderUid == null) {
            AppLogger.getInstance().error("小程序自助单付款异常：hangOrderOnline.hangOrderUids 为空")
            return true
        }

        if (TextUtils.isEmpty(hangOrderOnline.selfserviceOrderInfo)) {
            AppLogger.getInstance().error("小程序自助单付款异常：hangOrderOnline.selfserviceOrderInfo 为空")
            return true
        }

        val selfServiceOrderInfo = try {
            JsonUtil.getGson().fromJson(hangOrderOnline.selfserviceOrderInfo, SelfServiceOrderInfo::class.java)
        } catch (e: Exception) {
            AppLogger.getInstance().error("小程序自助单付款异常：hangOrderOnline.selfserviceOrderInfo 解析失败：", e.message)
            return true
        }

        val hangService = HangOrderService()
        // The service's result decides whether the order is queued again.
        return hangService.payPendingOrder(hangOrderUid, selfServiceOrderInfo)
    }

    private fun isSelfServiceEnabled(): Boolean {
        return FeatureSwitch.isEnabled() && AppSettings.selfServiceEnabled
    }

    private fun isCashierLoggedIn(): Boolean {
        return RamStatic.cashierData?.loginCashier != null
    }
}
