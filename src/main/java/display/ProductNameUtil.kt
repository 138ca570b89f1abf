package display

import cn.valririo.www.vo.SdkProduct
import selling.SellingManager

/**
 * Product names on the count screens. In full-name mode a screen shows the product's full name
 * (name with its attributes) where it would show a figure; no setting turns the mode on here.
 */
object ProductNameUtil {
    @JvmStatic
    var fullNameMode = false

    @JvmStatic
    fun isFullNameMode(): Boolean = fullNameMode

    @JvmStatic
    fun displayName(product: SdkProduct): String = SellingManager.getFullName(product, true)
}
