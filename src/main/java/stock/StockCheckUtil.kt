package stock

import android.content.Context
import app.weborder.ProductStockLoader
import cn.valririo.www.android_phone_pos.valririo.R
import cn.valririo.www.vo.SdkProduct

/**
 * What the stock figure of a product can't show: a product that keeps no stock (a note, not a
 * warning), or stocks not downloaded since the app started (a warning: the local figure may be old).
 */
object StockCheckUtil {
    class StockWarning(val message: String, val isWarning: Boolean)

    /** Null when the local stock figure can be shown as it is. */
    @JvmStatic
    fun check(context: Context, product: SdkProduct): StockWarning? {
        if (product.noStock == 1) {
            return StockWarning(context.getString(R.string.stock_not_kept), false)
        }
        if (ProductStockLoader.lastLoadTime == 0L) {
            return StockWarning(context.getString(R.string.stock_not_downloaded), true)
        }
        return null
    }
}
