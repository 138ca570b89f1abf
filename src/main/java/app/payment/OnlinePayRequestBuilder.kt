/*
 * Builds Volley requests for online payment and trade queries whose replies decode into
 * SdkOnlinePayResult, without enqueuing them. createLegacyPayRequest posts to one of two baseUrl
 * endpoints, chosen by pay method and business type. createPayRequest and the two trade-query
 * builders resolve their host per pay method code through ApiConfig.getPayUrl. Each builder copies
 * ApiConfig.commonParams, adds only the optional fields that are non-null, logs the body and sets
 * a retry policy. Callers must add the returned request to a queue themselves.
 */
package app.payment

import android.text.TextUtils
import app.common.RamStatic
import app.config.ApiConfig
import app.config.ApiRequest
import app.display.AppLogger
import cn.valririo.www.util.JsonUtil
import cn.valririo.www.util.MoneyUtil
import cn.valririo.www.vo.SdkOnlinePayResult
import cn.valririo.www.vo.pay.PaymentPayRequest
import com.android.volley.DefaultRetryPolicy

object OnlinePayRequestBuilder {

    fun defaultRetryPolicy(): DefaultRetryPolicy {
        // 5000 ms timeout, up to 5 retries, backoff multiplier 0, so every attempt keeps the 5000
        // ms timeout: at worst 6 attempts of 5 s, about 30 s before failure.
        return DefaultRetryPolicy(5000, 5, 0.0f)
    }

    fun createLegacyPayRequest(request: PaymentPayRequest, tag: String): ApiRequest<*> {
        val body = HashMap<String, Any>(ApiConfig.commonParams)
        val apiRequest: ApiRequest<*>
        val urlSuffix: String
        // General open-pay methods and the customerrecharge and batchactivatecard business types
        // go to the unified scan endpoint. Everything else goes to PayOnline, whose body names the
        // id ticketUid instead of paymentId and omits paymethod.
        if (request.payMethod.isGeneralOpenPay ||
            "customerrecharge" == request.businessType ||
            "batchactivatecard" == request.businessType
        ) {
            urlSuffix = "/pos/v1/UnifiedPayment/posscanclient"
            val url = ApiConfig.buildUrl(ApiConfig.baseUrl, urlSuffix)
            body["paymentId"] = request.ticketUid
            body["paymethod"] = request.payMethod.name
            body["paymethodCode"] = request.payMethod.code
            // toPlainString keeps the amount out of exponent notation, e.g. 1E+2 is sent as 100.
            body["totalAmount"] = request.amount.toPlainString()
            body["code"] = request.code
            // Optional fields are copied only when non-null because the map holds non-null values;
            // absent keys are simply left out of the JSON.
            if (request.products != null) {
                body["products"] = request.products
            }
            if (request.businessType != null) {
                body["businessType"] = request.businessType
            }
            if (request.cashierNumber != null) {
                body["cashierNumber"] = request.cashierNumber
            }
            if (request.extraData != null) {
                body["extraData"] = request.extraData
            }
            if (request.extParams != null) {
                body["extParams"] = request.extParams
            }
            if (request.billInfo != null) {
                body["billInfo"] = request.billInfo
            }
            if (request.body != null) {
                body["body"] = request.body
            }
            apiRequest = ApiRequest(url, body, SdkOnlinePayResult::class.java, tag)
        } else {
            urlSuffix = "pos/v1/payment/PayOnline/"
            val url = ApiConfig.buildUrl(ApiConfig.baseUrl, urlSuffix)
            body["ticketUid"] = request.ticketUid
            body["code"] = request.code
            body["paymethodCode"] = request.payMethod.code
            body["totalAmount"] = request.amount.toPlainString()
            if (request.products != null) {
                body["products"] = request.products
            }
            if (request.businessType != null) {
                body["businessType"] = request.businessType
            }
            if (request.cashierNumber != null) {
                body["cashierNumber"] = request.cashierNumber
            }
            if (request.extraData != null) {
                body["extraData"] = request.extraData
            }
            if (request.extParams != null) {
                body["extParams"] = request.extParams
            }
            if (request.billInfo != null) {
                body["billInfo"] = request.billInfo
            }
            if (request.body != null) {
                body["body"] = request.body
            }
            apiRequest = ApiRequest(url, body, SdkOnlinePayResult::class.java, tag)
        }
        AppLogger.getInstance().record("<<<旧>>>在线支付" + urlSuffix + "：" + JsonUtil.getGson().toJson(body))
        // The legacy path uses ApiRequest's online-pay policy rather than defaultRetryPolicy.
        apiRequest.retryPolicy = ApiRequest.onlinePayRetryPolicy()
        return apiRequest
    }

    fun createPayRequest(request: PaymentPayRequest, tag: String): ApiRequest<*> {
        val path = "/payment/pay"
        // The host depends on the pay method code, while the path stays /payment/pay.
        val url = ApiConfig.getPayUrl(request.payMethod.code, "/payment/pay")
        val body = HashMap<String, Any>(ApiConfig.commonParams)
        body["paymentId"] = request.ticketUid
        body["code"] = request.code
        // Unlike the legacy builder, the amount goes through MoneyUtil.formatAmount instead of
        // toPlainString.
        body["totalAmount"] = MoneyUtil.formatAmount(request.amount)
        body["paymethodCode"] = request.payMethod.code
        if (request.products != null) {
            body["products"] = request.products
        }
        if (request.businessType != null) {
            body["businessType"] = request.businessType
        }
        if (request.cashierNumber != null) {
            body["cashierNumber"] = request.cashierNumber
        }
        if (request.extraData != null) {
            body["extraData"] = request.extraData
        }
        if (request.extParams != null) {
            body["extParams"] = request.extParams
        }
        if (request.billInfo != null) {
            body["billInfo"] = request.billInfo
        }
        if (request.body != null) {
            body["body"] = request.body
        }
        // The safe calls skip customerUid when there is no user state, no selling state or no
        // customer attached.
        val sellingData = RamStatic.sdkUserState?.state
        val customer = sellingData?.sdkCustomer
        if (customer != null) {
            body["customerUid"] = customer.uid
        }
        AppLogger.getInstance().record("<<<新>>>在线支付" + path + "：" + JsonUtil.getGson().toJson(body))
        val apiRequest = ApiRequest(url, body, SdkOnlinePayResult::class.java, tag)
        apiRequest.retryPolicy = defaultRetryPolicy()
        return apiRequest
    }

    fun createTradeQueryRequest(
        paymethodCode: Int,
        paymentId: Long?,
        localOrderNo: String?,
        tag: String
    ): ApiRequest<*> {
        // A null or empty localOrderNo selects /payment/v2/tradeQuery; any non-empty value selects
        // /payment/query.
        val path = if (TextUtils.isEmpty(localOrderNo)) {
            "/payment/v2/tradeQuery"
        } else {
            "/payment/query"
        }
        val url = ApiConfig.getPayUrl(paymethodCode, path)
        val body = HashMap<String, Any>(ApiConfig.commonParams)
        // paymentId and localOrderNo are added only when non-null, so an empty localOrderNo is
        // still sent even though it picked the v2 path.
        body["paymethodCode"] = paymethodCode
        if (paymentId != null) {
            body["paymentId"] = paymentId
        }
        if (localOrderNo != null) {
            body["localOrderNo"] = localOrderNo
        }
        AppLogger.getInstance().record("<<<新>>>在线支付" + path + "：" + JsonUtil.getGson().toJson(body))
        val apiRequest = ApiRequest(url, body, SdkOnlinePayResult::class.java, tag)
        apiRequest.retryPolicy = defaultRetryPolicy()
        return apiRequest
    }

    fun createTradeQueryV2Request(
        paymethodCode: Int,
        paymentId: Long?,
        localOrderNo: String?,
        tag: String
    ): ApiRequest<*> {
        // Always the v2 path, whatever localOrderNo holds, unlike createTradeQueryRequest.
        val path = "/payment/v2/tradeQuery"
        val url = ApiConfig.getPayUrl(paymethodCode, "/payment/v2/tradeQuery")
        val body = HashMap<String, Any>(ApiConfig.commonParams)
        body["paymethodCode"] = paymethodCode
        if (paymentId != null) {
            body["paymentId"] = paymentId
        }
        if (localOrderNo != null) {
            body["localOrderNo"] = localOrderNo
        }
        AppLogger.getInstance().record("<<<新>>>在线支付" + path + "：" + JsonUtil.getGson().toJson(body))
        val apiRequest = ApiRequest(url, body, SdkOnlinePayResult::class.java, tag)
        apiRequest.retryPolicy = defaultRetryPolicy()
        return apiRequest
    }
}
