/*
 * Describes a downloadable model zip and decides at run time whether to fetch it from the
 * account's own server folder or from the shared common folder. The init block fills the local
 * save path and a first download URL from the constructor's account and folder. useAccountCheck
 * later rebuilds the URL with a model-type folder in it. It reports its decision through
 * UseAccountListener from a pool thread, so account, downloadUrl and lastModifiedTime should only
 * be read after onResult fires.
 */
package com.garsafen.bean.moodel

import android.content.Context
import app.display.AppLogger
import cn.valririo.www.android_phone_pos.valririo.R
import com.garsafen.listener.UseAccountListener
import com.garsafen.util.ThreadPoolUtil
import com.garsafen.util.TimeUtil
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/**
 * 功能描述 : 生鲜对应的模型
 */
class FreshTLMoodel(context: Context, account: String, localFolder: String) : Moodel() {

    companion object {
        /**
         * Folder name used in place of the caller's account when the server has no file under that
         * account.
         */
        val commonAccount = "common_model"
    }

    override var lastModifiedTime: String? = null
    override var version: String? = null
    override var account: String? = null
    override var ziK: String? = null
    override var currentMode: String? = null
    override var fileName: String? = null
    override var localFolder: String? = null
    override var downloadLocalPath: String? = null
    override var downloadUrl: String? = null

    init {
        this.account = account
        ziK = "FRESH_MODEL_KEY_PLACEHOLDER"
        currentMode = context.getString(R.string.recognition_mode_tflite)
        fileName = "model_a.zip"
        this.localFolder = localFolder
        downloadLocalPath = localFolder + File.separator + fileName
        downloadUrl = getHttpPrefix() + account + File.separator + fileName
    }

    /**
     * Uses the given account's model if the server has one, otherwise falls back to the common model.
     */
    fun useAccountCheck(modelType: Int, my_account: String, useAccountListener: UseAccountListener) {
        // Two blocking HTTP header requests can follow, so the check runs on the shared executor
        // and not on the caller's thread.
        ThreadPoolUtil.getExecutor().execute {
            // Only 1 selects the snack folder; every other value, including unknown ones, selects
            // the fresh folder.
            val refDir = if (modelType == 1) {
                "snack_models/"
            } else {
                "fresh_models/"
            }
            val checkUrl = getHttpPrefix() + refDir + my_account + File.separator + fileName
            val myConn = URL(checkUrl).openConnection() as HttpURLConnection
            // Reading a header sends the request; only the Last-Modified header is used, as a test
            // of whether the file exists.
            var lastModified = myConn.getHeaderField("Last-Modified")
            myConn.disconnect()
            // A missing or empty header is treated as "no model for this account", so the common
            // folder is used and the listener gets true.
            if (lastModified == null || lastModified.isEmpty()) {
                AppLogger.log("dev---->FreshTLMoodel 通用")
                account = commonAccount
                downloadUrl = getHttpPrefix() + refDir + account + File.separator + fileName
                val url = URL(downloadUrl)
                val conn = url.openConnection() as HttpURLConnection
                lastModified = conn.getHeaderField("Last-Modified")
                conn.disconnect()
                lastModifiedTime = TimeUtil.formatLastModified(lastModified)
                useAccountListener.onResult(true)
            } else {
                lastModifiedTime = TimeUtil.formatLastModified(lastModified)
                AppLogger.log("dev---->FreshTLMoodel 账号")
                account = my_account
                downloadUrl = getHttpPrefix() + refDir + account + File.separator + fileName
                // false means the caller's own account model was found and will be downloaded.
                useAccountListener.onResult(false)
            }
        }
    }

    val kStart = "ai."

}
