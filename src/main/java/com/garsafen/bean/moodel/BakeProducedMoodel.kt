/*
 * Describes the V4 produced-bake recognition model: a resource label, the zip name
 * bake_produced_v4.zip, its local path under localFolder, a download URL under httpPrefix and a
 * model type constant.
 */
package com.garsafen.bean.moodel

import android.content.Context

import cn.valririo.www.android_phone_pos.valririo.R

import java.io.File

class BakeProducedMoodel(context: Context) : V4BaseMoodel(context) {
    override var fixedFolder: String?
    override var currentMode: String?
    override var fileName: String?
    override var downloadLocalPath: String?
    override var downloadUrl: String?
    override var modelType: Int

    init {
        currentMode = context.getString(R.string.recognition_mode_bake_produced_v4)
        fixedFolder = "bake_produced_v4"
        fileName = "$fixedFolder.zip"
        downloadLocalPath = localFolder + File.separator + fileName
        // The archive is TAIRecognizer and soName is not overridden, unlike the check models that
        // name libOAIRecognizer.so.
        downloadUrl = httpPrefix + "vendor_ai_lab/baking_produced/pal_common/TAIRecognizer_ad_V4.0.0.zip"
        modelType = Moodel.modeltype_bake_produced_v4
    }
}
