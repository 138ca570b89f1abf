package com.garsafen.bean.moodel

import android.content.Context

/**
 * The V4 recognition models: each keeps its unpacked files in a fixed folder under the app's
 * files directory and loads one native library from it.
 */
abstract class V4BaseMoodel(context: Context) : Moodel() {

    /** The model's folder name; its zip is "<fixedFolder>.zip" in [localFolder]. */
    abstract var fixedFolder: String?

    /**
     * The native library file the model loads from its unpacked folder: the recognizer the
     * archive is named after ("XAIRecognizer_ad_V4.0.0.zip" holds "libXAIRecognizer.so").
     */
    open val soName: String
        get() = "lib" + (downloadUrl ?: "").substringAfterLast('/').substringBefore("_ad_") + ".so"

    /** Set here so that subclasses build their paths from it in their init blocks. */
    override var localFolder: String? = context.filesDir.absolutePath
}
