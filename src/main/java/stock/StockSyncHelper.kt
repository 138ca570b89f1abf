package stock

import cn.garravan.valririo.sync.entity.SyncStockTakingPlan
import cn.garravan.valririo.sync.entity.SyncStockTakingPlanParticipant
import cn.valririo.www.mo.SdkProductCK

/**
 * Sets a counted product's stock to the stock its count is compared with on the plan: the stock
 * within the counted area for area plans (-9997, -9991, -9990), the stock at the repeated count
 * for repeat plans (-9989), else the product's own stock, as the check screens do when counting.
 */
object StockSyncHelper {
    /**
     * The zero-fill choice, the counting cashier and the participation do not change which stock
     * the count is compared with.
     */
    @JvmStatic
    fun applyToProduct(
        counted: SdkProductCK,
        includeZero: Boolean,
        plan: SyncStockTakingPlan?,
        cashierUid: Long,
        participant: SyncStockTakingPlanParticipant?
    ) {
        val product = counted.sdkProduct ?: return
        if (plan == null) return
        val stock = when (plan.planType) {
            -9997, -9991, -9990 -> plan.scopes?.firstOrNull()?.let { ScopeStockCache.getStock(it.entityKey, product.uid) }
            -9989 -> ProductStockCache.getStock(product.uid)
            else -> null
        }
        if (stock != null) {
            product.stock = stock
        }
    }
}
