/*
 * Describes the V4 check recognition model. It uses the same OAIRecognizer archive name and
 * libOAIRecognizer.so as the bake check model, but it downloads from the inventory path and stores
 * the file as check_v4.zip.
 */
package com.garsafen.bean.moodel

import android.content.Context

import cn.valririo.www.android_phone_pos.valririo.R

import java.io.File

class CheckMoodel (context: Context) : V4BaseMoodel(context) {
    override var fixedFolder: String?
    override var currentMode: String?
    override var fileName: String?
    override var downloadLocalPath: String?
    override var downloadUrl: String?
    override var modelType: Int
    /**
     * This val has no initializer, so the init block must assign it exactly once.
     */
    override val soName: String

    init {
        currentMode = context.getString(R.string.recognition_mode_check_v4)
        fixedFolder = "check_v4"
        fileName = "$fixedFolder.zip"
        downloadLocalPath = localFolder + File.separator + fileName
        downloadUrl = httpPrefix + "vendor_ai_lab/inventory/pal_common/OAIRecognizer_ad_V4.0.0.zip"
        modelType = Moodel.modeltype_check_v4
        soName = "libOAIRecognizer.so"
    }
}
