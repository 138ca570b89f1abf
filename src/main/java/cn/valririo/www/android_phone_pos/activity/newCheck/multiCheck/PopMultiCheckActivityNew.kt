package cn.valririo.www.android_phone_pos.activity.newCheck.multiCheck

import app.db.ProductTable
import cn.valririo.www.android_phone_pos.activity.newCheck.ctgCheck.lackCheck.PopProductHasChecked
import java.math.BigDecimal

/**
 * The quantity entry of a stock-taking count. Its companion keeps what each count saved, so that
 * a later scan of the same product during a re-count starts from it.
 */
class PopMultiCheckActivityNew {
    companion object {
        /**
         * Records a saved count: the quantity in unit productUnitUid, kept in the product's base
         * unit. A null quantity records nothing. The batch does not change the product's record.
         */
        fun recordCheckedStock(productUid: Long, batchNo: String?, stock: BigDecimal?, productUnitUid: Long?) {
            if (stock == null) return
            val product = ProductTable.getInstance().findByUid(productUid)
            val baseStock = if (product != null && productUnitUid != null) product.getBaseUnitQty(stock, productUnitUid) ?: stock else stock
            PopProductHasChecked.checkedStockMap[productUid] = baseStock
        }
    }
}
