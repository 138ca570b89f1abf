/*
 * Describes the retail model. It is always saved under the app's private files directory and
 * downloaded from a snack_models folder. The constructor's version string picks that folder, and
 * the native library path is then derived from the unpacked folder and the device's primary CPU
 * ABI.
 */
package com.garsafen.bean.moodel

import android.content.Context
import android.os.Build
import cn.valririo.www.android_phone_pos.valririo.R
import java.io.File

/**
 * Describe : 零售业模型信息
 */
class RetailMoodel(retailVersion: String, context: Context) : Moodel() {

    override var version: String? = null
    override var account: String? = null
    override var ziK: String? = null
    override var currentMode: String? = null
    override var fileName: String? = null
    override var localFolder: String? = null
    override var downloadLocalPath: String? = null
    override var downloadUrl: String? = null
    override var modelType: Int = -1

    var localSo: String? = null

    init {
        version = retailVersion
        // Only the exact version "model_snack_ad.zip" maps to snack_common; any other value,
        // including null, maps to common_model.
        account = if ("model_snack_ad.zip" == version) "snack_common" else "common_model"
        ziK = "RETAIL_MODEL_KEY_PLACEHOLDER"
        currentMode = context.getString(R.string.recognition_mode_retial)
        fileName = "model_snack_ad_r_v1.0.zip"
        localFolder = context.filesDir.absolutePath
        downloadLocalPath = this.localFolder + File.separator + fileName
        // Every version downloads from the model path under its own account folder.
        downloadUrl = getHttpPrefix() + "snack_models/$account${File.separator}$fileName"
        modelType = Moodel.modeltype_retail

        // Native library path inside the unpacked model folder, chosen by CPU ABI
        val replace = downloadLocalPath?.replace(".zip", "")
        // Build.CPU_ABI gives only the device's primary ABI, so a device that can also run 32-bit
        // code still gets the arm64 path.
        localSo = replace + if (Build.CPU_ABI != null && Build.CPU_ABI == "armeabi-v7a") {
            "/armeabi-v7a/libGarsaFen.so"
        } else if (Build.CPU_ABI != null && Build.CPU_ABI == "arm64-v8a") {
            "/arm64-v8a/libGarsaFen.so"
        } else {
            null
        }
    }
}
