/*
 * Uploads the device's currency and default time zone to the server at most about once a week.
 * syncCurrencyIfStale compares the stored last-upload time with the clock and calls updateCurrency
 * only once more than 604800000 ms, which is seven days, have passed. The upload time is saved
 * only when the response reports success, so a failed upload is sent again on the next call.
 */
package cn.valririo.www.util

import app.config.ApiConfig
import app.config.ApiRequest
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.http.vo.ApiRespondData
import app.hang.PosSettings
import java.util.HashMap
import java.util.TimeZone

object CurrencySync {

    private fun getTimeZoneId() = TimeZone.getDefault().id

    @JvmStatic
    fun syncCurrencyIfStale(currency: String) {
        val lastUpload = PosSettings.getClientLastUploadCurrencyInfoDate()
        // 距上次上传不足一星期，跳过
        if (System.currentTimeMillis() - lastUpload <= 604800000L) return
        updateCurrency(currency)
    }

    @JvmStatic
    fun updateCurrency(currency: String) {
        val timezone = getTimeZoneId()
        val url = ApiConfig.baseUrl + "zdwlapi/client/location/modify/currency"
        // Copies the defaults, so adding currency and timezone leaves ApiConfig.commonParams
        // unchanged.
        val params = HashMap<String, String>(ApiConfig.commonParams).apply {
            put("currency", currency)
            put("timezone", timezone)
        }
        val request = ApiRequest<Any>(url, params, null, "zdwlapi/client/location/modify/currency")
        ManagerApp.getRequestQueue().add(request)
        request.setSuccessListener { onCurrencyUpdated(it) }
    }

    private fun onCurrencyUpdated(data: ApiRespondData<*>) {
        if (data.isSuccess) {
            PosSettings.setClientLastUploadCurrencyInfoDate(System.currentTimeMillis())
        }
    }
}
