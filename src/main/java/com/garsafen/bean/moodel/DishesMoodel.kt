/*
 * Describes the V4 dishes recognition model by filling the download fields in dependency order:
 * fixedFolder, then fileName dishes_v4.zip, then downloadLocalPath under localFolder, then the URL
 * under httpPrefix.
 */
package com.garsafen.bean.moodel

import android.content.Context

import cn.valririo.www.android_phone_pos.valririo.R

import java.io.File

class DishesMoodel (context: Context) : V4BaseMoodel(context) {
    override var fixedFolder: String?
    override var currentMode: String?
    override var fileName: String?
    override var downloadLocalPath: String?
    override var downloadUrl: String?
    override var modelType: Int

    init {
        currentMode = context.getString(R.string.recognition_mode_dishes_v4)
        fixedFolder = "dishes_v4"
        fileName = "$fixedFolder.zip"
        downloadLocalPath = localFolder + File.separator + fileName
        downloadUrl = httpPrefix + "vendor_ai_lab/dishes/pal_common/TAIRecognizer_ad_V4.0.0.zip"
        modelType = Moodel.modeltype_dishes_v4
    }
}
