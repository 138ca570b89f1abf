/*
 * Describes the V4 model of this type, which comes from one fixed vendor URL for every account and
 * is saved locally as fresh_v4.zip. localFolder is inherited and not set here. The init block runs
 * after V4BaseMoodel's constructor, so the base constructor sees none of these values.
 */
package com.garsafen.bean.moodel

import android.content.Context
import cn.valririo.www.android_phone_pos.valririo.R
import java.io.File

/**
 * 功能描述 : 生鲜V4模型信息
 */
open class FreshV4Moodel(context: Context) : V4BaseMoodel(context) {

    override var fixedFolder: String? = null
    override var currentMode: String? = null
    override var fileName: String? = null
    override var downloadLocalPath: String? = null
    override var downloadUrl: String? = null
    override var modelType: Int = -1

    init {
        fixedFolder = "fresh_v4"
        currentMode = context.getString(R.string.recognition_mode_fresh_v4)
        fileName = "$fixedFolder.zip"
        downloadLocalPath = localFolder + File.separator + fileName
        downloadUrl = getHttpPrefix() + "vendor_ai_lab/fresh/vendor_common/OAIRecognizer_ad_V4.0.0.zip"
        modelType = Moodel.modeltype_fresh_v4
    }

    /**
     * Name of the native library this model needs.
     */
    override val soName = "libOAIRecognizer.so"
}
