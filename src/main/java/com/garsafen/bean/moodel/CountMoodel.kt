/*
 * Describes the counting recognition model. Besides the label, zip paths and URL, it overrides
 * account and ziK with fixed values and names its native library libCAIRecognizer.so.
 */
package com.garsafen.bean.moodel

import android.content.Context

import cn.valririo.www.android_phone_pos.valririo.R

import java.io.File

class CountMoodel (context: Context) : V4BaseMoodel(context) {
    override var fixedFolder: String?
    override var account: String? = "pal_common"
    override var ziK: String? = "KEY_PLACEHOLDER"
    override var currentMode: String?
    override var fileName: String?
    override var downloadLocalPath: String?
    override var downloadUrl: String?
    override var modelType: Int
    /**
     * Unlike the check models, soName is a var here, so it can be reassigned after construction.
     */
    override var soName: String

    init {
        currentMode = context.getString(R.string.recognition_mode_count)
        fixedFolder = "model_count"
        fileName = "$fixedFolder.zip"
        downloadLocalPath = localFolder + File.separator + fileName
        downloadUrl = httpPrefix + "vendor_ai_lab/counter/pal_common/CAIRecognizer_ad_V4.0.0.zip"
        modelType = Moodel.modeltype_count
        soName = "libCAIRecognizer.so"
    }
}
