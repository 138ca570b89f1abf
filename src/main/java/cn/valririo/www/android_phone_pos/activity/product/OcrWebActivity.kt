/*
 * Hosts the OCR warehousing H5 page in a web view. It first fetches a token to build the page URL,
 * then pushes environment data and the first OCR result once the page finishes loading. The page
 * calls back through one bridge object, registered under three names, to close, go back, rescan or
 * pick product images. Rescan results come back through onActivityResult and are sent to the page
 * as appended results. Picked images are compressed and uploaded, and a shared counter makes sure
 * one onProductImageUploaded call carries every successful URL after the whole batch has finished.
 */
package cn.valririo.www.android_phone_pos.activity.product

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.webkit.JavascriptInterface
import android.widget.RelativeLayout
import app.http.ApiCallback
import cn.valririo.www.android_phone_pos.activity.comm.CheckoutMode
import cn.valririo.www.android_phone_pos.activity.ocr.OcrCameraActivity
import cn.valririo.www.android_phone_pos.activity.setting.photopicker.activity.PhotoPickerActivity
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.valririo.R
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.util.FeatureSwitch
import cn.valririo.www.util.JsonUtil
import cn.valririo.www.util.MoneyUtil
import cn.valririo.www.view.loadUrlAppendGoToCloud
import cn.valririo.www.view.removeUnsafeInterfaces
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import app.config.ApiConfig
import app.config.H5UrlBuilder
import java.io.File
import java.net.URLEncoder
import java.util.concurrent.atomic.AtomicInteger
import app.common.AppSettings
import app.common.RamStatic
import storage.FilePaths
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

/**
 * OCR 识别结果的 H5 承载页，嵌入 H5 OcrWarehousing 页面。
 *
 * 启动协议（extras）：
 *   ocr_result        OCR 识别结果 JSON
 *   ocr_time_mills    透传给 H5 的 timeMills
 *   ocr_image_path    识别图片路径
 *
 * JS 双向通信：
 *   Android → JS（window.PosOcrBridge）：
 *     - onEnv(params)
 *     - onOcrResult(payload)
 *     - onRescanResult(payload)
 *     - onProductImageUploaded(payload)
 *   JS → Android（window.PosOcrNative / JSToAndroid / JsToAndroid）：
 *     - close()
 *     - goBack()
 *     - rescan()
 *     - pickProductImage(productKey, maxCount)
 *     - toast(message)
 */
class OcrWebActivity : BaseActivity() {

    private lateinit var webView: WebView
    private lateinit var loadingView: RelativeLayout

    /**
     * The first OCR payload, taken from the launch intent. When it is empty, nothing is sent as
     * the first result.
     */
    private var ocrResult: String = ""
    private var ocrTimeMills: Long = 0L
    private var imagePath: String = ""
    /**
     * Stops the first result from being sent again when onPageFinished fires for another matching
     * page load.
     */
    private var ocrResultSent = false

    /**
     * Set when the picker opens and sent back to the page with the uploaded URLs. Only one batch
     * is tracked at a time, and starting a new upload resets the counters below.
     */
    private var productKey: String = ""
    private var uploadTotal = 0
    /**
     * The counter is atomic and the list is locked, so completions can be recorded from whatever
     * thread the upload callbacks run on.
     */
    private val uploadedCount = AtomicInteger(0)
    private val uploadedUrls = ArrayList<String>()

    companion object {
        private const val REQ_RESCAN = 4101
        private const val REQ_PICK_IMAGE = 4102
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_comm_web)

        webView = findViewById(R.id.webview)
        loadingView = findViewById(R.id.Rl_loading)

        // Missing extras become an empty string or 0 instead of null.
        ocrResult = intent.getStringExtra("ocr_result").orEmpty()
        ocrTimeMills = intent.getLongExtra("ocr_time_mills", 0L)
        imagePath = intent.getStringExtra("ocr_image_path").orEmpty()

        initWebView()
        fetchTokenAndLoad()
    }

    /**
     * The back key steps back through web history first and finishes only when there is none.
     * Either way the key is consumed.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack()
                return true
            }
            finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled result, or one with no data, is ignored for both request codes.
        if (resultCode != Activity.RESULT_OK || data == null) return
        when (requestCode) {
            REQ_RESCAN -> {
                val rescanResult = data.getStringExtra("ocr_result").orEmpty()
                // An empty rescan result is dropped, so the page never gets an empty append.
                if (rescanResult.isNotEmpty()) {
                    val rescanMills = data.getLongExtra("ocr_time_mills", 0L)
                    val rescanImage = data.getStringExtra("ocr_image_path").orEmpty()
                    sendOcrResult(rescanResult, rescanMills, rescanImage)
                }
            }
            REQ_PICK_IMAGE -> {
                val selectedPhotos = data.getStringArrayListExtra("SELECTED_PHOTOS")
                // A null or empty selection starts no upload, so uploadTotal and the loading state
                // stay untouched.
                if (!selectedPhotos.isNullOrEmpty()) {
                    uploadPhotos(selectedPhotos)
                }
            }
        }
    }

    // 每张图片处理完成后调用，全部完成时把上传成功的地址回传给 H5
    private fun finishUploads() {
        // Success and failure both count here. With 3 images, the first two calls return early and
        // the third (count 3 == total 3) proceeds. A failed upload just leaves fewer URLs.
        if (uploadedCount.incrementAndGet() != uploadTotal) return
        dismissLoading()
        // Copies the list under the lock, so the JSON is built from a stable snapshot.
        val urlsSnapshot = synchronized(uploadedUrls) { uploadedUrls.toList() }
        if (urlsSnapshot.isNotEmpty()) {
            val payload = mapOf("productKey" to productKey, "urls" to urlsSnapshot)
            // Posted to the web view, so the script runs on its thread whatever thread the
            // callback came from.
            webView.post {
                callJs(webView, "onProductImageUploaded", JsonUtil.getInstance().toJson(payload))
            }
        } else {
            // When every image fails, only a toast is shown and the page gets nothing.
            showToast(R.string.upload_image_fail)
        }
    }

    private fun uploadPhotos(list: List<String>) {
        // Counters are reset before any compression starts, so early completions are measured
        // against the new total.
        uploadTotal = list.size
        uploadedCount.set(0)
        synchronized(uploadedUrls) { uploadedUrls.clear() }
        showLoading(R.string.image_uploading)
        for (originalImg in list) {
            // Each image is compressed on its own. ignoreBy(100) sets the size below which Luban
            // skips compression.
            Luban.with(this)
                .load(originalImg)
                .ignoreBy(100)
                .setTargetDir(FilePaths.compressDir)
                .setCompressListener(object : OnCompressListener {
                    override fun onSuccess(file: File?) {
                        // A null output file falls back to uploading the original path.
                        val compressedImg = file?.absolutePath ?: originalImg
                        uploadImage(compressedImg)
                    }

                    override fun onStart() {}

                    // A failed compression still uploads the original, so every picked image
                    // reaches finishUploads exactly once.
                    override fun onError(e: Throwable?) {
                        uploadImage(originalImg)
                    }
                })
                .launch()
        }
    }

    private fun uploadImage(imagePath: String) {
        // Each key is unique per upload under the account's userId, or 0 when there is no account.
        // It always ends in .jpg.
        val key = "productImages/${RamStatic.valririoAccount?.userId ?: 0}/${MoneyUtil.newUid()}.jpg"
        CheckoutMode.Companion.uploadFile(key, imagePath, object : ApiCallback {
            override fun success(response: ApiRespondData<*>) {
                if (response.isSuccess) {
                    val url = (ApiConfig.imageBaseUrl + key)
                        .replaceFirst(Regex("^http://"), "https://")
                    synchronized(uploadedUrls) { uploadedUrls.add(url) }
                }
                finishUploads()
            }

            override fun error(response: ApiRespondData<*>?) {
                finishUploads()
            }
        })
    }

    /**
     * The payload is inserted raw as a script expression, so it must be valid JSON. The && guard
     * skips the call when the page has not defined PosOcrBridge yet.
     */
    private fun callJs(view: WebView, name: String, jsonPayload: String) {
        val js = "window.PosOcrBridge && window.PosOcrBridge.$name($jsonPayload);"
        view.evaluateJavascript(js, null)
    }

    private fun initWebView() {
        removeUnsafeInterfaces(webView)
        val settings = webView.settings
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.setSupportZoom(true)
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        webView.webChromeClient = WebChromeClient()
        webView.webViewClient = object : WebViewClient() {
            // The loading overlay is shown at every page start and hidden at every finish.
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                loadingView.visibility = View.VISIBLE
                super.onPageStarted(view, url, favicon)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                loadingView.visibility = View.GONE
                // Only OcrWarehousing pages receive the environment and the first result. Other
                // pages loaded in this view get nothing.
                if (view != null && url != null && url.contains("/PosH5/OcrWarehousing/")) {
                    sendEnv(view)
                }
            }
        }
        // The same instance is exposed under all three names, so the page can use any of them.
        val bridge = JsBridge()
        webView.addJavascriptInterface(bridge, "PosOcrNative")
        webView.addJavascriptInterface(bridge, "JSToAndroid")
        webView.addJavascriptInterface(bridge, "JsToAndroid")
    }

    /**
     * supplierUid, confirmationRequired, supplierName and debug are fixed values here. Only the
     * account fields, cashier, industry and the clothing flag vary.
     */
    private fun sendEnv(view: WebView) {
        val envJson = JsonUtil.getInstance().toJson(
            hashMapOf<String, Any?>(
                "account" to (RamStatic.valririoAccount?.account ?: ""),
                "userId" to (RamStatic.valririoAccount?.userId ?: 0),
                "cashierUid" to RamStatic.getLoginCashierUid().toString(),
                "industryNumber" to (AppSettings.industryNumber),
                "isClothing" to FeatureSwitch.isClothing(),
                "confirmationRequired" to false,
                "supplierUid" to null,
                "supplierName" to "",
                "debug" to false
            )
        )
        callJs(view, "onEnv", envJson)
        // The first result is sent with append=false, while rescans use append=true. It is sent
        // right after onEnv, so the page has its environment first.
        if (!ocrResultSent && ocrResult.isNotEmpty()) {
            val payloadJson = JsonUtil.getInstance().toJson(
                mapOf(
                    "result" to JsonUtil.getInstance().fromJson(ocrResult, Any::class.java),
                    "meta" to mapOf(
                        "append" to false,
                        "timeMills" to ocrTimeMills,
                        "imagePath" to imagePath
                    )
                )
            )
            callJs(view, "onOcrResult", payloadJson)
            ocrResultSent = true
        }
    }

    private fun openPhotoPicker(key: String?, maxCount: Int) {
        // A null key becomes empty, and the page still gets it back with the URLs.
        productKey = key.orEmpty()
        val intent = Intent(this, PhotoPickerActivity::class.java)
        intent.putExtra("column", 4)
        // A maxCount below 1 is raised to 1, so a request for 0 or -2 allows one photo.
        intent.putExtra("MAX_COUNT", maxCount.coerceAtLeast(1))
        intent.putExtra("SHOW_CAMERA", true)
        intent.putExtra("SHOW_GIF", false)
        // The picker opens with nothing preselected each time.
        intent.putExtra("SELECTED_PHOTOS", ArrayList<String>())
        intent.putExtra("SELECTED_PHOTO_IDS", ArrayList<String>())
        startActivityForResult(intent, REQ_PICK_IMAGE)
    }

    private fun fetchTokenAndLoad() {
        loadingView.visibility = View.VISIBLE
        // The page can load only after a token arrives. A failed response, an empty token or an
        // error closes the activity with a toast.
        H5UrlBuilder.requestToken(ApiConfig.baseUrl + "chinese_food_appointment-oauth-token")
            .setSuccessListener { result ->
                val token = result.result?.toString().orEmpty()
                if (!result.isSuccess || token.isEmpty()) {
                    loadingView.visibility = View.GONE
                    showToast(R.string.fail_loaded)
                    finish()
                    return@setSuccessListener
                }
                // Only the path is encoded, so "/PosH5/OcrWarehousing/Index" becomes
                // "%2FPosH5%2FOcrWarehousing%2FIndex", and the query string is appended after it
                // unencoded.
                val decodePath = URLEncoder.encode("/PosH5/OcrWarehousing/Index", "UTF-8")
                val relative = "$decodePath?forClientFrame=true&isGoToCloud=false"
                val url = H5UrlBuilder.buildUrl(token, relative)
                webView.loadUrlAppendGoToCloud(url)
            }
            .setErrorListener { _ ->
                loadingView.visibility = View.GONE
                showToast(R.string.fail_loaded)
                finish()
            }
    }

    /**
     * Builds the same payload shape as the first result, but with append=true. The call is posted
     * so it runs on the web view's thread.
     */
    private fun sendOcrResult(result: String, timeMills: Long, imagePath: String) {
        val payloadJson = JsonUtil.getInstance().toJson(
            mapOf(
                "result" to JsonUtil.getInstance().fromJson(result, Any::class.java),
                "meta" to mapOf(
                    "append" to true,
                    "timeMills" to timeMills,
                    "imagePath" to imagePath
                )
            )
        )
        webView.post {
            callJs(webView, "onRescanResult", payloadJson)
        }
    }

    /** 暴露给 H5 调用的 JS 接口 */
    inner class JsBridge {
        /**
         * The page calls these methods from script. Each method that starts an activity, finishes
         * or touches the web view wraps its work in runOnUiThread.
         */
        @JavascriptInterface
        fun rescan() {
            runOnUiThread {
                // Opens the camera for a new scan. A successful result comes back under REQ_RESCAN
                // and is forwarded to the page by sendOcrResult.
                val intent = Intent(this@OcrWebActivity, OcrCameraActivity::class.java)
                intent.putExtra("return_to_ocr_web", true)
                startActivityForResult(intent, REQ_RESCAN)
            }
        }

        @JavascriptInterface
        fun pickProductImage(productKey: String?, maxCount: Int) {
            runOnUiThread { openPhotoPicker(productKey, maxCount) }
        }

        @JavascriptInterface
        fun close() {
            runOnUiThread { finish() }
        }

        @JavascriptInterface
        fun goBack() {
            // Matches the hardware back key: it goes back in web history and finishes only when
            // there is none.
            runOnUiThread {
                if (webView.canGoBack()) {
                    webView.goBack()
                } else {
                    finish()
                }
            }
        }

        @JavascriptInterface
        fun toast(message: String?) {
            // A null or empty message is ignored.
            if (!TextUtils.isEmpty(message)) {
                showToastText(message!!)
            }
        }
    }
}
