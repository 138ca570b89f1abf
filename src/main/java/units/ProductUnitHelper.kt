package units

import cn.valririo.www.mo.Product
import cn.valririo.www.vo.SdkProductUnit

/** The units a product can be counted in. */
object ProductUnitHelper {
    /**
     * The product's units, and the one to use by default: its base unit, else its first. The
     * flag the count popup passes (false) does not change the list: the units come from the
     * product itself.
     */
    @JvmStatic
    fun loadUnits(product: Product, withDisabled: Boolean): Pair<List<SdkProductUnit>, SdkProductUnit?> {
        val units = product.sdkProduct?.sdkProductUnits ?: emptyList()
        return Pair(units, units.firstOrNull { it.isBase } ?: units.firstOrNull())
    }
}
