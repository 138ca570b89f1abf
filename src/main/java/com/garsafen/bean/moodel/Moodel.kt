/*
 * Base descriptor for a downloadable model. Subclasses override these nullable fields and fill
 * them in their init blocks. checkLastModified then asks the server for the file's Last-Modified
 * date on a pool thread, stores it formatted in lastModifiedTime, logs it and notifies the
 * listener.
 */
package com.garsafen.bean.moodel

import app.display.AppLogger
import com.garsafen.listener.UseAccountListener
import com.garsafen.util.ThreadPoolUtil
import com.garsafen.util.TimeUtil
import java.net.HttpURLConnection
import java.net.URL

/**
 * Describe : 模型信息
 */
open class Moodel {

    /**
     * Values stored in modelType by the subclasses; -1 in modelType means no type has been set.
     */
    companion object {
        val modeltype_retail = 5
        val modeltype_fresh_v4 = 6
        val modeltype_dishes_v4 = 7
        val modeltype_palte_v4 = 8
        val modeltype_bake_v4 = 9
        val modeltype_bake_produced_v4 = 10
        val modeltype_flowers = 11
        val modeltype_snack_v4 = 12
        val modeltype_bake_check_v4 = 13
        val modeltype_check_v4 = 14
        val modeltype_count = 15
    }

    open var version: String? = null
    open var account: String? = null
    open var ziK: String? = null
    open var currentMode: String? = null
    open var fileName: String? = null
    open var localFolder: String? = null
    open var downloadLocalPath: String? = null
    open var downloadUrl: String? = null
    open var lastModifiedTime: String? = null
    open var keepFileNames: List<String>? = null
    open var modelType: Int = -1

    /**
     * downloadUrl must already be set, because the request is built from it on the worker thread.
     */
    fun checkLastModified(useAccountListener: UseAccountListener) {
        ThreadPoolUtil.getExecutor().execute {
            val myConn = URL(downloadUrl).openConnection() as HttpURLConnection
            try {
                val lastModified = myConn.getHeaderField("Last-Modified")
                lastModifiedTime = TimeUtil.formatLastModified(lastModified)
            } finally {
                myConn.disconnect()
            }
            AppLogger.log("dev---->lastModifiedTime = $lastModifiedTime")
            // Always reports true; here the flag does not mean a fallback, unlike in
            // FreshTLMoodel.useAccountCheck.
            useAccountListener.onResult(true)
        }
    }

    /**
     * Every download and check URL in these classes begins with this prefix.
     */
    fun getHttpPrefix(): String = "https://models.example/"

    /** The same prefix as a property, as the V4 models read it. */
    @get:JvmName("httpPrefix")
    val httpPrefix: String
        get() = getHttpPrefix()
}
