package stock

import java.math.BigDecimal

/**
 * Stocks per product for repeat counts (plan type -9989): the stock a product had when the count
 * it repeats was taken. Empty until those stocks are loaded.
 */
object ProductStockCache {
    @JvmField
    val instance = this

    private val stocks = HashMap<Long, BigDecimal>()

    /** The product's stock at the repeated count, or null when none is known. */
    fun getStock(productUid: Long): BigDecimal? = stocks[productUid]
}
