package stock

import java.math.BigDecimal

/**
 * Stocks per scope entity (store area, stall) and product for the plans counted by area: the
 * stock a product has within the area being counted. Empty until an area's stocks are loaded.
 */
object ScopeStockCache {
    @JvmField
    val instance = this

    private val stocks = HashMap<Long, HashMap<Long, BigDecimal>>()

    /** The product's stock within the scope entity, or null when none is known. */
    fun getStock(entityKey: Long, productUid: Long): BigDecimal? = stocks[entityKey]?.get(productUid)
}
