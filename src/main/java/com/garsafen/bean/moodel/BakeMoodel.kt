/*
 * Describes the V4 bake recognition model: a resource label, bake_v4.zip under localFolder, a
 * TAIRecognizer archive URL under httpPrefix and a model type constant. soName is not overridden
 * here, so the inherited definition applies.
 */
package com.garsafen.bean.moodel

import android.content.Context

import cn.valririo.www.android_phone_pos.valririo.R

import java.io.File

class BakeMoodel(context: Context) : V4BaseMoodel(context) {
    override var fixedFolder: String?
    override var currentMode: String?
    override var fileName: String?
    override var downloadLocalPath: String?
    override var downloadUrl: String?
    override var modelType: Int

    init {
        currentMode = context.getString(R.string.recognition_mode_bake_v4)
        fixedFolder = "bake_v4"
        fileName = "$fixedFolder.zip"
        downloadLocalPath = localFolder + File.separator + fileName
        downloadUrl = httpPrefix + "vendor_ai_lab/baking/pal_common/TAIRecognizer_ad_V4.0.0.zip"
        modelType = Moodel.modeltype_bake_v4
    }
}
