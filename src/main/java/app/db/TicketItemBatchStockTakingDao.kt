/*
 * Records per-batch stock costs of ticket items used in stock taking, and sums those costs for one
 * product and batch. saveBatchStockCosts writes one row per batch cost of an item.
 * sumRefundedBatchCost reads the rows back through joins with TicketSimpleInfoForStockTaking and
 * product_check, using the filter and signed expression built by StockTakingSalesDao.
 */
package app.db

import android.content.ContentValues
import cn.garravan.valririo.sync.entity.SyncStockTakingPlan
import cn.valririo.www.util.ItemAmountUtil
import cn.valririo.www.vo.SdkProduct
import cn.valririo.www.vo.TicketSimpleInfoForStockTaking
import com.tencent.wcdb.database.SQLiteDatabase
import java.math.BigDecimal

object TicketItemBatchStockTakingDao : BaseDao() {
    init {
        tableName = "TicketItemBatchForStockTaking"
    }

    override fun createTable(): Boolean {
        // Assigns the database from DbHelper before running the DDL; later calls on this object
        // use this reference.
        database = DbHelper.getDatabase()
        val sql = StringBuilder()
        sql.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (")
        sql.append("`id` INTEGER PRIMARY KEY AUTOINCREMENT,")
        sql.append("`batchStockCost` DECIMAL(10,5) NOT NULL,")
        sql.append("`batchNo` VARCHAR(32) NOT NULL,")
        sql.append("`ticketUid` BIGINT(19) NOT NULL,")
        sql.append("`productUid` BIGINT(19) NOT NULL")
        sql.append(");")
        database.execSQL(sql.toString())
        return true
    }

    fun sumRefundedBatchCost(sdkProduct: SdkProduct, batchNo: String, plan: SyncStockTakingPlan): BigDecimal {
        val refundedBatchBalances = StringBuilder()
        // Builds the FROM clause: each batch row joins its sell ticket by ticketUid and its
        // product_check row by productUid.
        refundedBatchBalances.append(tableName).append(" INNER JOIN TicketSimpleInfoForStockTaking sellTicket ON sellTicket.uid=").append(tableName).append(".ticketUid")
            .append(" INNER JOIN product_check pc ON pc.uid=").append(tableName).append(".productUid")
        // Arguments are bound in placeholder order: the product uid, then batchNo. The product
        // filter also embeds the plan's creation time, formatted as a date-time string.
        val result = database.query(refundedBatchBalances.toString(),
            arrayOf("refund", "reversed", "SUM(${StockTakingSalesDao.signedQuantityExpr("batchStockCost")})"),
            "${StockTakingSalesDao.buildProductFilter(tableName, ItemAmountUtil.formatDateTime(plan.createTime))} AND ${tableName}.batchNo=?",
            arrayOf(sdkProduct.uid.toString(), batchNo),
            "${tableName}.productUid AND ${tableName}.batchNo", null, null, null)

        // Returns zero when no row comes back. Otherwise only the third column of the first row,
        // the summed signed cost, is read.
        var saleQty = BigDecimal.ZERO
        if (result != null) {
            if (result.moveToFirst()) {
                saleQty = result.getString(2).toBigDecimal()

            }
            result.close()
        }
        return saleQty
    }


    /**
     * Synchronized on the object, so concurrent calls do not interleave their inserts.
     */
    @Synchronized
    fun saveBatchStockCosts(data: TicketSimpleInfoForStockTaking.TicketItemSimpleInfoForStockTaking, ticketUid: Long) {
        val batchStockCosts = data.batchStockCosts

        // A null or empty cost list writes nothing.
        if (batchStockCosts == null || batchStockCosts.isEmpty()) {
            return
        }

        for (batchStockCost in batchStockCosts) {


            val ctv = ContentValues()
            // Each cost is formatted as an amount string before it is stored in the DECIMAL
            // column.
            ctv.put("batchStockCost", ItemAmountUtil.formatAmount(batchStockCost.batchStockCost))
            ctv.put("batchNo", batchStockCost.batchNo)
            ctv.put("ticketUid", ticketUid)
            ctv.put("productUid", data.productUid)

            database.insertWithOnConflict(tableName, null, ctv, SQLiteDatabase.CONFLICT_REPLACE)
        }
    }


}
