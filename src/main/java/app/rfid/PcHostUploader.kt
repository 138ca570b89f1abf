/*
 * Sends the EPCs of a list of products to a self-sale identification box over HTTP. uploadProducts
 * or uploadProductsWithToast set the toast flag. buildAndUpload turns each product into one
 * SelfPcHostProductInfo per EPC, records the EPCs in EpcCache, serializes the list to JSON and
 * resets the retry counter. upload then posts the JSON with a timestamp and an HMAC signature
 * header. A network error or a response whose status is not "Success" resends the same JSON until
 * three attempts have failed. The single shared instance keeps showToast and retryCount across
 * calls, and its asynchronous listeners read them.
 */
package app.rfid

import cn.valririo.www.android_phone_pos.valririo.R
import android.text.TextUtils
import app.common.AppSettings
import app.common.RamStatic
import app.hang.PosSettings
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.mo.Product
import cn.valririo.www.util.FeatureSwitch
import cn.valririo.www.util.JsonUtil
import cn.valririo.www.util.ListUtils
import cn.valririo.www.vo.PcHostBaseModel
import cn.valririo.www.vo.SelfPcHostProductInfo
import com.android.volley.VolleyError
import java.util.HashMap

class PcHostUploader {
    /**
     * Set on each call and read later in the response listeners, so a newer call changes the flag
     * for an upload still in flight.
     */
    private var showToast = false
    private var lastPayload = ""
    /**
     * Counts failed sends of the current payload; it is reset to 0 before each new payload, and
     * reaching 3 stops resending.
     */
    private var retryCount = 0

    // Signature sent in the Authentication header.
    private fun signRequest(parameter: String, timeStamp: String): String {
        // The signed text is the timestamp, then the lowercase path, then the JSON body, in that
        // order.
        val signText = timeStamp + "/internalhostapi/rfid/use" + parameter + ""
        // On any signing exception the stack trace is printed and an empty signature is returned,
        // so the header carries nothing after "Pos_Android:".
        return try {
            HmacSigner.hmacSha256(signText, "")
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    private fun upload(jsonData: String): Unit {
        // The reader is reset only on the first attempt, not on retries.
        if (AppSettings.rfidEnabled && retryCount == 0) {
            RamStatic.scanReader!!.resetState()
        }
        val boxIp = PosSettings.getSelfSaleIdentificationBoxIp()
        // With no box IP configured nothing is sent, and there is no retry or toast.
        if (TextUtils.isEmpty(boxIp)) {
            return
        }
        val url = "http://" + boxIp + ":80/internalhostapi/RFID/Use"
        val request = PcHostRequest(url, jsonData, PcHostBaseModel::class.java, "/internalhostapi/RFID/Use")
        // One timestamp is both signed and sent, under two header names.
        val timeStamp = System.currentTimeMillis().toString()
        val headers = HashMap<String, String>()
        val signature = signRequest(jsonData, timeStamp)
        headers.put("time-stamp", timeStamp)
        headers.put("Timestamp", timeStamp)
        headers.put("Authentication", "Pos_Android:$signature")
        request.addHeaders(headers)
        ManagerApp.getRequestQueue().add(request)
        val self = this
        // Success requires a non-empty raw body that parses to a status of exactly "Success"; an
        // empty body counts as a failure.
        request.setResponseListener { data: ApiRespondData ->
            var success = false
            if (!TextUtils.isEmpty(data.raw)) {
                val model = JsonUtil.getInstance().fromJson(data.raw, PcHostBaseModel::class.java)
                if (TextUtils.equals(model.getStatus(), "Success")) {
                    success = true
                    if (self.showToast) {
                        ManagerApp.getInstance().showToast(R.string.usb_rfid_upload_success)
                    }
                }
            }
            if (!success) {
                // Example: the first failure makes the count 1 and triggers a resend, the second
                // makes it 2 and triggers another, and the third makes it 3, so sending stops and
                // the failure toast is shown if enabled.
                self.retryCount++
                if (self.retryCount < 3) {
                    self.upload(jsonData)
                } else if (self.showToast) {
                    ManagerApp.getInstance().showToast(R.string.usb_rfid_upload_fail)
                }
            }
        }.setErrorListener { _: VolleyError ->
            self.retryCount++
            if (self.retryCount < 3) {
                // Network errors advance the same counter as unsuccessful responses, so both share
                // one limit of three sends.
                self.upload(jsonData)
            } else if (self.showToast) {
                ManagerApp.getInstance().showToast(R.string.usb_rfid_upload_fail)
            }
        }
    }

    private fun buildAndUpload(productList: List<Product>): Unit {
        if (ListUtils.isEmpty(productList)) {
            return
        }
        // Types other than the default are assigned only when the feature switch is on and the SDK
        // user state is 2.
        val isFeatureSwitch = FeatureSwitch.isEnabled() && RamStatic.sdkUserState.state == 2
        val list = ArrayList<SelfPcHostProductInfo>(productList.size)
        val userId = RamStatic.valririoAccount.userId
        for (product in productList) {
            val barcode = product.sdkProduct.barcode
            val name = product.sdkProduct.name
            val productUid = product.sdkProduct.uid
            val epcList = epcsForProduct(product)
            // Type 3 marks products in produceProducts; a product in stockIds gets 0, the same as
            // the default.
            var type = 0
            if (isFeatureSwitch) {
                if (ListUtils.isNotEmpty(RamStatic.sdkUserState.settings.produceProducts) && RamStatic.sdkUserState.settings.produceProducts.contains(product)) {
                    type = 3
                } else if (ListUtils.isNotEmpty(RamStatic.sdkUserState.settings.stockIds) && RamStatic.sdkUserState.settings.stockIds.contains(product)) {
                    type = 0
                }
            }
            // EPCs are cached as soon as the payload is built, whether or not the upload later
            // succeeds.
            EpcCache.getInstance().addEpcs(epcList)
            // Each EPC becomes its own entry: a product with three EPCs gives three entries
            // sharing barcode, name and uid, and a product with none gives nothing.
            for (epc in epcList) {
                list.add(SelfPcHostProductInfo(barcode, name, productUid, epc, userId.toInt(), type))
            }
        }
        // If no product had any EPC, nothing is sent.
        if (ListUtils.isNotEmpty(list)) {
            val json = JsonUtil.getInstance().toJson(list)
            lastPayload = json
            retryCount = 0
            upload(json)
        }
    }

    fun uploadProducts(resultPlus: List<Product>): Unit {
        // This entry point always shows the success and failure toasts.
        uploadProductsWithToast(resultPlus, true)
    }

    fun uploadProductsWithToast(resultPlus: List<Product>, showToast: Boolean): Unit {
        this.showToast = showToast
        buildAndUpload(resultPlus)
    }

    companion object {
        private val instanceLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { PcHostUploader() }

        /**
         * Returns the one lazily created instance; creation is synchronized.
         */
        fun getInstance3(): PcHostUploader {
            return instanceLazy.value
        }
    }
}
