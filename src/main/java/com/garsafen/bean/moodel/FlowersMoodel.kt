/*
 * Describes the v1 flowers recognition model using the V4 download fields: a resource label,
 * flowers_v1.zip under localFolder and an OAIRecognizer archive URL.
 */
package com.garsafen.bean.moodel

import android.content.Context

import cn.valririo.www.android_phone_pos.valririo.R

import java.io.File

/**
 * 绿植识别
 */
class FlowersMoodel (context: Context) : V4BaseMoodel(context) {
    override var fixedFolder: String?
    override var currentMode: String?
    override var fileName: String?
    override var downloadLocalPath: String?
    override var downloadUrl: String?
    override var modelType: Int

    init {
        currentMode = context.getString(R.string.recognition_mode_flowers_v1)
        fixedFolder = "flowers_v1"
        fileName = "$fixedFolder.zip"
        downloadLocalPath = localFolder + File.separator + fileName
        downloadUrl = httpPrefix + "vendor_ai_lab/flowers/pal_common/OAIRecognizer_ad_V4.0.0.zip"
        // The model type constant has no version suffix, while the folder and the label carry v1.
        modelType = Moodel.modeltype_flowers
    }
}
