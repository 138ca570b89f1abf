/*
 * Describes the fresh-produce recognition model directly on Moodel, without the V4 base. It
 * therefore sets its own localFolder to the app's files directory and builds the URL from account
 * and fileName. After the zip paths are set, it derives localSo, the path to the native library,
 * from the device's CPU ABI.
 */
package com.garsafen.bean.moodel

import android.content.Context
import android.os.Build

import cn.valririo.www.android_phone_pos.valririo.R

import java.io.File

/**
 * 生鲜识别
 */
class FreshMoodel (context: Context) : Moodel() {

    override var keepFileNames: List<String>? = null
    override var version: String? = null

    val fixedFolder = "model_fresh_ad_m_v1.0"

    override var account: String?
    override var ziK: String?
    override var currentMode: String?
    override var fileName: String?
    override var localFolder: String?
    override var downloadLocalPath: String?
    override var downloadUrl: String?
    var localSo: String?

    init {

        account = "common_model"
        ziK = "KEY_PLACEHOLDER"

        currentMode = context.getString(R.string.recognition_mode_fresh_v3)
        fileName = "$fixedFolder.zip"

        // Must be assigned before downloadLocalPath, which is built from it.
        localFolder = context.filesDir.absolutePath
        downloadLocalPath = localFolder + File.separator + fileName

        // For example, this gives httpPrefix +
        // "fresh_models/common_model/model_fresh_ad_m_v1.0.zip".
        downloadUrl = httpPrefix + "fresh_models/${account}${File.separator}$fileName"

        var so: String? = null
        // Removing .zip leaves the folder path without a trailing separator, which is why each so
        // suffix below begins with a slash.
        val localSoFolder = downloadLocalPath?.replace(".zip", "")

        // 根据 CPU 架构选择 so 路径
        if (Build.CPU_ABI != null && Build.CPU_ABI == "armeabi-v7a"){
            so = "/armeabi-v7a/libGarsaFen.so"
        } else if (Build.CPU_ABI != null && Build.CPU_ABI == "arm64-v8a"){
            so = "/arm64-v8a/libGarsaFen.so"
        }
        // e.g. "<filesDir>/model_fresh_ad_m_v1.0/arm64-v8a/libGarsaFen.so".
        localSo = localSoFolder + so
    }
}
