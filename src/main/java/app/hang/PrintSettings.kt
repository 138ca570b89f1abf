package app.hang

import app.common.AppConfig
import cn.valririo.www.android_phone_pos.valririo.R

/** Kitchen slip settings: scale weights in place of counts, and the serve slip's default title. */
object PrintSettings {
    @JvmField
    var printScaleQty: Boolean = false

    @JvmStatic
    fun getDefaultHeader(): String = AppConfig.context.getString(R.string.kitchen_complete_header)
}
