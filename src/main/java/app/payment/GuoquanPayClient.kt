/*
 * Client for the Guoquan payment endpoints under GUOQUAN_API_URL, shared as one lazily created
 * instance. Each request method copies ApiConfig.commonParams and adds the ticket serial number.
 * Some then enqueue an asynchronous ApiRequest with a purpose-specific retry policy (refund,
 * query, revoke) and return it. Others enqueue a FutureApiRequest and block up to 8000 ms for the
 * reply. Ticket helpers find a Guoquan payment on a ticket and, if there is one, ask
 * GuoquanCouponApi whether it may be revoked.
 */
package app.payment

import app.common.RamStatic
import app.config.ApiConfig
import app.config.ApiRequest
import app.config.FutureApiRequest
import app.config.GuoquanCouponApi
import app.display.AppLogger
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.mo.GuoQuanEntity
import cn.valririo.www.mo.Ticket
import cn.valririo.www.util.JsonUtil
import cn.valririo.www.vo.GuoquanPayResult
import cn.valririo.www.vo.RevokePayResult
import cn.valririo.www.vo.SdkTicketPayment
import com.android.volley.toolbox.RequestFuture
import java.util.concurrent.TimeUnit

class GuoquanPayClient {

    companion object {
        /**
         * Volatile plus the second null check inside synchronized lets concurrent first calls
         * create only one instance and see it fully built.
         */
        @Volatile
        private var instance: GuoquanPayClient? = null

        fun getInstance(): GuoquanPayClient {
            return instance ?: synchronized(this) {
                instance ?: GuoquanPayClient().also { instance = it }
            }
        }
    }

    /**
     * Tags of enqueued asynchronous requests, kept free of duplicates by trackRequestTag; it is a
     * plain list with no locking.
     */
    private val pendingTags = mutableListOf<String>()

    fun canRevokeTicket(ticket: Ticket): Boolean {
        // A ticket with no Guoquan payment is revocable as far as Guoquan is concerned; otherwise
        // the verify-status query for sdkTicket.sn decides.
        findSupportedPayment(ticket) ?: return true
        return GuoquanCouponApi.getInstance().queryVerifyStatus(ticket.sdkTicket.sn)
    }

    fun trackRequestTag(requestTag: String) {
        if (requestTag !in pendingTags) {
            pendingTags.add(requestTag)
        }
    }

    fun findSupportedPayment(ticket: Ticket): SdkTicketPayment? {
        // Returns the first payment whose pay method code GuoquanCouponApi accepts, or null when
        // none match or the list is empty.
        return ticket.sdkTicketpayments.firstOrNull { payment ->
            GuoquanCouponApi.getInstance().isGuoquanPayMethod(payment.payMethodCode.toInt())
        }
    }

    fun createRefundRequest(ticketSn: String, tag: String?): ApiRequest<Any> {
        val url = ApiConfig.buildUrl(ApiConfig.GUOQUAN_API_URL, "guoquanPay/applyRefund")
        // Copying commonParams keeps the per-ticket field out of the shared map.
        val body = HashMap<String, Any>(ApiConfig.commonParams)
        body["ticketSn"] = ticketSn
        // A null tag falls back to the endpoint path, and that same tag is what gets tracked.
        val requestTag = tag ?: "guoquanPay/applyRefund"
        val request = ApiRequest<Any>(url, body, RevokePayResult::class.java, requestTag)
        request.retryPolicy = ApiRequest.refundRetryPolicy()
        // The request is already queued when returned; the caller receives it to cancel or inspect
        // it.
        ManagerApp.getRequestQueue().add(request)
        trackRequestTag(requestTag)
        AppLogger.getInstance().record("guoquan:applyRefund request: " + JsonUtil.getGson().toJson(body))
        return request
    }

    fun createQueryPayRequest(ticketSn: String): ApiRequest<GuoquanPayResult> {
        val url = ApiConfig.buildUrl(ApiConfig.GUOQUAN_API_URL, "guoquanPay/queryPay")
        val body = HashMap<String, Any>(ApiConfig.commonParams)
        body["ticketSn"] = ticketSn
        val request = ApiRequest(url, body, GuoquanPayResult::class.java, "guoquanPay/queryPay")
        request.retryPolicy = ApiRequest.queryRetryPolicy()
        ManagerApp.getRequestQueue().add(request)
        trackRequestTag("guoquanPay/queryPay")
        AppLogger.getInstance().record("guoquan:queryPay request: " + JsonUtil.getGson().toJson(body))
        return request
    }

    fun queryBalancePaySync(ticketSn: String): GuoQuanEntity.BalancePay? {
        val url = ApiConfig.buildUrl(ApiConfig.GUOQUAN_API_URL, "guoquanPay/queryPayResult")
        val body = HashMap<String, Any>(ApiConfig.commonParams)
        body["ticketSn"] = ticketSn
        // RequestFuture makes the Volley call blocking; get waits on the calling thread, so this
        // belongs off the main thread.
        val future = RequestFuture.newFuture<ApiRespondData<GuoQuanEntity.BalancePay>>()
        val request = FutureApiRequest(
            url,
            body,
            GuoQuanEntity.BalancePay::class.java,
            future,
            RamStatic.valririoAccount.valririoTocken.accessToken
        )
        // The fixed tag lets the catch block cancel exactly this kind of request when waiting
        // fails.
        request.tag = "DataUplpadFunGuoquanMemberPayQuery"
        ManagerApp.getRequestQueue().add(request)
        try {
            // Timeout, interruption or a failed request throws into the catch; a reply that
            // arrives but is not successful falls through to return null.
            val respondData = future.get(8000L, TimeUnit.MILLISECONDS)
            AppLogger.getInstance().record("guoquan:queryPayResultSync response: ", respondData.raw)
            if (respondData.isSuccess) {
                return respondData.result as GuoQuanEntity.BalancePay
            }
        } catch (e: Exception) {
            ManagerApp.getRequestQueue().cancelAll("DataUplpadFunGuoquanMemberPayQuery")
            AppLogger.getInstance().record("guoquan:queryPayResultSync error: " + e.message)
        }
        // Reached only when no result is returned, so the request body is logged only on failure,
        // e.g. after a timeout.
        AppLogger.getInstance().record("guoquan:queryPayResultSync request: " + JsonUtil.getGson().toJson(body))
        return null
    }

    /**
     * Same blocking pattern as queryBalancePaySync, but against guoquanPay/queryPay and with its
     * own cancel tag.
     */
    fun queryPaySync(ticketSn: String): GuoquanPayResult? {
        val url = ApiConfig.buildUrl(ApiConfig.GUOQUAN_API_URL, "guoquanPay/queryPay")
        val body = HashMap<String, Any>(ApiConfig.commonParams)
        body["ticketSn"] = ticketSn
        val future = RequestFuture.newFuture<ApiRespondData<GuoquanPayResult>>()
        val request = FutureApiRequest(
            url,
            body,
            GuoquanPayResult::class.java,
            future,
            RamStatic.valririoAccount.valririoTocken.accessToken
        )
        request.tag = "DataUplpadFunPayQueryGuoQuan"
        ManagerApp.getRequestQueue().add(request)
        try {
            val respondData = future.get(8000L, TimeUnit.MILLISECONDS)
            AppLogger.getInstance().record("guoquan:queryPaySync response: ", respondData.raw)
            if (respondData.isSuccess) {
                return respondData.result as GuoquanPayResult
            }
        } catch (e: Exception) {
            ManagerApp.getRequestQueue().cancelAll("DataUplpadFunPayQueryGuoQuan")
            AppLogger.getInstance().record("guoquan:queryPaySync error: " + e.message)
        }
        AppLogger.getInstance().record("guoquan:queryPaySync request: " + JsonUtil.getGson().toJson(body))
        return null
    }

    fun createRevokeRequest(ticketSn: String, tag: String?): ApiRequest<Any> {
        val url = ApiConfig.buildUrl(ApiConfig.GUOQUAN_API_URL, "guoquanPay/revokePay")
        val body = HashMap<String, Any>(ApiConfig.commonParams)
        body["ticketSn"] = ticketSn
        val requestTag = tag ?: "guoquanPay/revokePay"
        val request = ApiRequest<Any>(
            url,
            body,
            RevokePayResult::class.java,
            requestTag
        )
        // Retry behaviour comes from ApiRequest.cancelRetryPolicy, separate from the refund and
        // query policies.
        request.retryPolicy = ApiRequest.cancelRetryPolicy()
        ManagerApp.getRequestQueue().add(request)
        trackRequestTag("guoquanPay/revokePay")
        AppLogger.getInstance().record("guoquan:revokePay request: " + JsonUtil.getGson().toJson(body))
        return request
    }
}
