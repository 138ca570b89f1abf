/*
 * Keeps a per-ticket copy of sold product quantities for stock taking, and combines it with batch
 * sale rows, plan batch stock items and product_check to produce the counts, sales totals and
 * cursors a stock-taking plan needs. insertTicketItems fills the table, and
 * countStockTakingProducts, loadSellQuantities, queryStockTakingRows and queryProductDetails read
 * it back. Each reader limits sales to those after the plan's createTime or, when
 * AppSettings.useUpdatedDatetimeFilter is on, after the product's or batch's updatedDatetime.
 * Products with rows in StockTakingPlanProductBatchStockItem are read through the batch tables and
 * all others through this table, so the two sides of each UNION cover disjoint products. The
 * time-filter builders rely on the aliases sellTicket, pc and checkBatch existing in the
 * surrounding joins.
 */
package app.db

import android.content.ContentValues
import cn.garravan.valririo.sync.entity.SyncProductBatch
import cn.garravan.valririo.sync.entity.SyncStockTakingPlan
import cn.valririo.www.util.ItemAmountUtil
import cn.valririo.www.util.MoneyUtil
import cn.valririo.www.vo.SdkProduct
import cn.valririo.www.vo.SdkStockTakingTimeRangeProductSellQuantity
import cn.valririo.www.vo.TicketSimpleInfoForStockTaking
import app.common.AppSettings
import com.tencent.wcdb.Cursor
import com.tencent.wcdb.database.SQLiteDatabase
import app.display.AppLogger
import java.math.BigDecimal

/**
 * A singleton object, so the tableName set in init and the inherited database field are shared by
 * every caller.
 */
object StockTakingSalesDao : BaseDao() {

    init {
        // One row per ticket item, joined to TicketSimpleInfoForStockTaking through ticketUid.
        this.tableName = "TicketItemSimpleInfoForStockTaking"
    }

    // 批次销售的时间过滤条件
    private fun buildSellTimeFilter(startTime: String, includeNull: Boolean): String {
        // The fragment starts with AND, so it must follow a WHERE condition. With the setting on,
        // a batch sale counts when its ticket was sold or reversed after that batch item's
        // updatedDatetime, and includeNull also keeps tickets whose datetime is NULL. With the
        // setting off, both ticket timestamps are compared with the startTime literal.
        return if (AppSettings.useUpdatedDatetimeFilter) {
            "AND (sellTicket.reverseTime>checkBatch.updatedDatetime OR sellTicket.datetime>checkBatch.updatedDatetime ${if (includeNull) "OR sellTicket.datetime IS NULL" else ""} )"
        } else {
            "AND (sellTicket.reverseTime>'$startTime' OR sellTicket.datetime>'$startTime')"
        }
    }

    // 商品销售的时间过滤条件
    private fun buildProductTimeFilter(startTime: String): String {
        // Same rule as buildSellTimeFilter, but keyed on product_check (alias pc). In updated
        // mode, a product whose updatedDatetime is NULL keeps all of its sales.
        return if (AppSettings.useUpdatedDatetimeFilter) {
            "AND (sellTicket.reverseTime>pc.updatedDatetime OR sellTicket.datetime>pc.updatedDatetime OR pc.updatedDatetime IS NULL)"
        } else {
            "AND (sellTicket.reverseTime>'$startTime' OR sellTicket.datetime>'$startTime')"
        }
    }

    override fun createTable(): Boolean {
        // Assigns the database field that the query and insert methods below use.
        database = DbHelper.getWritableDatabase()
        database.execSQL(
            "CREATE TABLE IF NOT EXISTS $tableName (" +
                    "`id` INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "`productUid` BIGINT(19) NOT NULL," +
                    "`quantity` DECIMAL(10,5) NOT NULL," +
                    "`ticketUid` BIGINT(19) NOT NULL);"
        )
        return true
    }

    // 合并两路查询 count：ticket side 用 product_check，batch side 用 StockTakingPlanProductBatchStockItem
    fun countStockTakingProducts(plan: SyncStockTakingPlan): Long {
        val tn = this.tableName
        var result = 0L

        // Only these five plan types are counted; any other plan type returns 0 without querying.
        when (plan.planType) {
            -9999, -9998, -9996, -9994, -9993 -> {
                val createTimeStr = ItemAmountUtil.formatDateTime(plan.createTime)

                val (ticketFrom, ticketWhere) = StockTakingPlanDao.buildPlanFilter(plan, tn)
                // Ticket side: one row per product sold in the window that has no row in
                // StockTakingPlanProductBatchStockItem, checked across that whole table rather
                // than just this plan.
                val ticketSide = "SELECT $tn.productUid FROM $tn$ticketFrom" +
                        " INNER JOIN TicketSimpleInfoForStockTaking sellTicket ON sellTicket.uid=$tn.ticketUid" +
                        " INNER JOIN product_check pc ON pc.uid=$tn.productUid" +
                        " WHERE $ticketWhere ${buildProductTimeFilter(createTimeStr)}" +
                        " AND $tn.productUid NOT IN (SELECT productUid FROM StockTakingPlanProductBatchStockItem GROUP BY productUid)" +
                        " GROUP BY $tn.productUid"

                val (checkFrom, checkWhere) = StockTakingPlanDao.buildPlanFilter(plan, "checkBatch")
                // Batch side: one row per plan product whose batch item matches a batch sale on
                // both product and batch number within the window.
                val batchSide = "SELECT checkBatch.productUid FROM StockTakingPlanProductBatchStockItem checkBatch $checkFrom" +
                        " INNER JOIN TicketItemBatchForStockTaking sellBatch ON checkBatch.productUid=sellBatch.productUid AND checkBatch.productBatchNo=sellBatch.batchNo" +
                        " INNER JOIN TicketSimpleInfoForStockTaking sellTicket ON sellTicket.uid=sellBatch.ticketUid" +
                        " WHERE $checkWhere ${buildSellTimeFilter(createTimeStr, false)}" +
                        " AND checkBatch.productUid IN (SELECT productUid FROM TicketItemBatchForStockTaking GROUP BY productUid)" +
                        " GROUP BY checkBatch.productUid"

                // The ticket side excludes every product found in
                // StockTakingPlanProductBatchStockItem, while the batch side only yields such
                // products, so no product appears in both sides.
                val unionSql = "$ticketSide UNION $batchSide"
                val cursor = database.rawQuery(unionSql, null)
                if (cursor != null) {
                    // The row count is the number of distinct products; for example, 3 non-batch
                    // products plus 2 batch products gives 5.
                    result = cursor.count.toLong()
                    cursor.close()
                }
            }
        }
        return result
    }

    /**
     * Returns one entry per product sold under the plan, holding sell, refund, reversed-sale and
     * reversed-refund quantities plus totalSales. Only plan types -9999 and -9998 run a query;
     * every other type returns an empty list.
     */
    fun loadSellQuantities(plan: SyncStockTakingPlan): ArrayList<SdkStockTakingTimeRangeProductSellQuantity> {
        val quantityList = ArrayList<SdkStockTakingTimeRangeProductSellQuantity>(512)
        val tn = this.tableName
        val (fromClause, whereClause) = StockTakingPlanDao.buildPlanFilter(plan, tn)

        var cursor: Cursor? = null

        // In updated mode the window differs per quantity: reversals count when reverseTime is
        // after pc.updatedDatetime, and sales or refunds count when datetime is after it. A ticket
        // sold before the product's updatedDatetime but reversed after it therefore contributes
        // only its reversal, which is why this path needs two queries merged by productUid.
        if (AppSettings.useUpdatedDatetimeFilter) {
            when (plan.planType) {
                -9999, -9998 -> {
                    // The CASE factors act as 0/1 flags: reversed non-refund lines feed
                    // reverseSellQuantity, reversed refund lines feed reverseRefundQuantity, and
                    // every other line multiplies to 0.
                    cursor = database.query(
                        "$tn $fromClause"
                                + " INNER JOIN TicketSimpleInfoForStockTaking sellTicket ON sellTicket.uid=$tn.ticketUid"
                                + " INNER JOIN product_check pc ON pc.uid=$tn.productUid", arrayOf(
                            "$tn.productUid",
                            "SUM(quantity * (CASE reversed WHEN 1 THEN 1 ELSE 0 END) * (CASE refund WHEN 1 THEN 0 ELSE 1 END)) AS reverseSellQuantity",
                            "SUM(quantity * (CASE reversed WHEN 1 THEN 1 ELSE 0 END) * (CASE refund WHEN 1 THEN 1 ELSE 0 END)) AS reverseRefundQuantity"
                        ), whereClause.toString() + " AND sellTicket.reverseTime>pc.updatedDatetime", null, "$tn.productUid", null, null, null
                    )
                }
            }

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast) {
                        val quantity = SdkStockTakingTimeRangeProductSellQuantity()
                        quantity.productUid = cursor.getLong(0)
                        quantity.reverseSellQuantity = ItemAmountUtil.parseAmount(cursor.getString(1))
                        quantity.reverseRefundQuantity = ItemAmountUtil.parseAmount(cursor.getString(2))
                        quantityList.add(quantity)
                        cursor.moveToNext()
                    }
                }
                cursor.close()
            }

            when (plan.planType) {
                -9999, -9998 -> {
                    // Second pass over unreversed lines, which are split into plain sales and
                    // refunds.
                    cursor = database.query(
                        "$tn $fromClause"
                                + " INNER JOIN TicketSimpleInfoForStockTaking sellTicket ON sellTicket.uid=$tn.ticketUid"
                                + " INNER JOIN product_check pc ON pc.uid=$tn.productUid", arrayOf(
                            "$tn.productUid",
                            "SUM(quantity * (CASE reversed WHEN 1 THEN 0 ELSE 1 END) * (CASE refund WHEN 1 THEN 0 ELSE 1 END)) AS sellQuantity",
                            "SUM(quantity * (CASE reversed WHEN 1 THEN 0 ELSE 1 END) * (CASE refund WHEN 1 THEN 1 ELSE 0 END)) AS refundQuantity"
                        ), whereClause.toString() + " AND sellTicket.datetime>pc.updatedDatetime", null, "$tn.productUid", null, null, null
                    )
                }
            }

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast) {
                        val sellTimeRangeProductSellQuantity = SdkStockTakingTimeRangeProductSellQuantity()
                        sellTimeRangeProductSellQuantity.productUid = cursor.getLong(0)
                        sellTimeRangeProductSellQuantity.sellQuantity = ItemAmountUtil.parseAmount(cursor.getString(1))
                        sellTimeRangeProductSellQuantity.refundQuantity = ItemAmountUtil.parseAmount(cursor.getString(2))
                        // Linear search among the first-pass entries. Both queries group by
                        // productUid, so each product appears at most once per pass, and assigning
                        // instead of adding loses nothing.
                        var existingObj: SdkStockTakingTimeRangeProductSellQuantity? = null
                        val it = quantityList.iterator()
                        while (true) {
                            if (!it.hasNext()) {
                                break
                            }
                            val next = it.next()
                            if (next.productUid == sellTimeRangeProductSellQuantity.productUid) {
                                existingObj = next
                                break
                            }
                        }
                        if (existingObj == null) {
                            // A product sold in the window with no reversals gets a new entry; its
                            // reverse fields keep whatever the class initialises them to.
                            quantityList.add(sellTimeRangeProductSellQuantity)
                        } else {
                            existingObj.sellQuantity = sellTimeRangeProductSellQuantity.sellQuantity
                            existingObj.refundQuantity = sellTimeRangeProductSellQuantity.refundQuantity
                        }
                        cursor.moveToNext()
                    }
                }
                cursor.close()
            }
            // totalSales = sell − refund − reversed sale + reversed refund. For example, sell 5,
            // refund 2, reverseSell 1 and reverseRefund 0 give 2. It runs after the merge so
            // entries from either pass get a total.
            for (quantity in quantityList) {
                quantity.totalSales = quantity.sellQuantity.subtract(quantity.refundQuantity).subtract(quantity.reverseSellQuantity).add(quantity.reverseRefundQuantity)
            }
        } else {
            // With the setting off, one query returns all four sums over the same set of tickets:
            // those whose sale or reversal falls after the plan's createTime.
            when (plan.planType) {
                -9999, -9998 -> {
                    cursor = database.query(
                        "$tn $fromClause"
                                + " INNER JOIN TicketSimpleInfoForStockTaking sellTicket ON sellTicket.uid=$tn.ticketUid"
                                + " INNER JOIN product_check pc ON pc.uid=$tn.productUid", arrayOf(
                            "$tn.productUid",
                            "SUM(quantity * (CASE reversed WHEN 1 THEN 0 ELSE 1 END) * (CASE refund WHEN 1 THEN 0 ELSE 1 END)) AS sellQuantity",
                            "SUM(quantity * (CASE reversed WHEN 1 THEN 0 ELSE 1 END) * (CASE refund WHEN 1 THEN 1 ELSE 0 END)) AS refundQuantity",
                            "SUM(quantity * (CASE reversed WHEN 1 THEN 1 ELSE 0 END) * (CASE refund WHEN 1 THEN 0 ELSE 1 END)) AS reverseSellQuantity",
                            "SUM(quantity * (CASE reversed WHEN 1 THEN 1 ELSE 0 END) * (CASE refund WHEN 1 THEN 1 ELSE 0 END)) AS reverseRefundQuantity"
                        ), whereClause.toString() + " " + buildProductTimeFilter(ItemAmountUtil.formatDateTime(plan.createTime)), null, "$tn.productUid", null, null, null
                    )
                }
            }
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast) {
                        val quantity = SdkStockTakingTimeRangeProductSellQuantity()
                        quantity.productUid = cursor.getLong(0)
                        quantity.sellQuantity = ItemAmountUtil.parseAmount(cursor.getString(1))
                        quantity.refundQuantity = ItemAmountUtil.parseAmount(cursor.getString(2))
                        quantity.reverseSellQuantity = ItemAmountUtil.parseAmount(cursor.getString(3))
                        quantity.reverseRefundQuantity = ItemAmountUtil.parseAmount(cursor.getString(4))
                        quantity.totalSales = quantity.sellQuantity.subtract(quantity.refundQuantity).subtract(quantity.reverseSellQuantity).add(quantity.reverseRefundQuantity)
                        quantityList.add(quantity)
                        cursor.moveToNext()
                    }
                }
                cursor.close()
            }
        }
        return quantityList
    }

    /**
     * Builds the stock-taking list cursor with 11 columns: name, stock, updateStock, unit uid,
     * unit name, outQty, _id (the productUid, because Android's CursorAdapter requires an _id
     * column), subQty, adjustQty, hasSub and isAuto. Both UNION sides must keep these columns in
     * this order.
     */
    fun queryStockTakingRows(plan: SyncStockTakingPlan): android.database.Cursor {
        // ── ticket side ──
        val (ticketFrom, ticketWhere) = StockTakingPlanDao.buildPlanFilter(plan, "sellProduct")
        val ticketSql = "$tableName sellProduct $ticketFrom" +
                " INNER JOIN TicketSimpleInfoForStockTaking sellTicket ON sellTicket.uid=sellProduct.ticketUid" +
                " INNER JOIN product_check pc ON pc.uid=sellProduct.productUid" +
                " LEFT JOIN productSellAdjust adjust ON adjust.productUid=sellProduct.productUid" +
                " LEFT JOIN productStocksCheck psc ON psc.productUid=sellProduct.productUid"
        // For non-batch products, outQty sums signed quantities, so refunds and reversed sales
        // subtract. subQty, adjustQty, hasSub and isAuto are selected without aggregation from the
        // grouped join.
        val ticketSide = "SELECT pc.name, psc.stock, pc.updateStock, pc.productUnitUid, pc.productUnitName," +
                " SUM(${signedQuantityExpr()}) AS outQty," +
                " sellProduct.productUid AS _id," +
                " subQty, adjustQty, hasSub, isAuto" +
                " FROM $ticketSql WHERE $ticketWhere ${buildProductTimeFilter(ItemAmountUtil.formatDateTime(plan.createTime))}" +
                " AND sellProduct.productUid NOT IN (SELECT productUid FROM StockTakingPlanProductBatchStockItem GROUP BY productUid)" +
                "GROUP BY sellProduct.productUid"

        // ── batch side ──
        val (checkFrom, checkWhere) = StockTakingPlanDao.buildPlanFilter(plan, "checkBatch")
        // The subquery sums signed batchStockCost per product over the plan's batches sold in the
        // window, including NULL-datetime tickets in updated mode. Its single per-product outQty
        // is repeated on every batch row of the outer query.
        val batchSellClause = "(SELECT sellBatch.productUid AS productUid," +
                " SUM(${signedQuantityExpr("sellBatch.batchStockCost")}) AS outQty" +
                " FROM StockTakingPlanProductBatchStockItem checkBatch $checkFrom" +
                " INNER JOIN TicketItemBatchForStockTaking sellBatch ON checkBatch.productUid=sellBatch.productUid AND checkBatch.productBatchNo=sellBatch.batchNo" +
                " INNER JOIN TicketSimpleInfoForStockTaking sellTicket ON sellTicket.uid=sellBatch.ticketUid" +
                " WHERE $checkWhere ${buildSellTimeFilter(ItemAmountUtil.formatDateTime(plan.createTime), true)}" +
                " AND checkBatch.productUid IN (SELECT productUid FROM TicketItemBatchForStockTaking GROUP BY productUid)" +
                " GROUP BY checkBatch.productUid) AS sellBatch"

        // The LEFT JOIN keeps products whose batches had no sale in the window, leaving outQty
        // NULL. The IN filter in batchSide still requires the product to have some batch sale
        // record at any time.
        val batchSideTables = "StockTakingPlanProductBatchStockItem checkBatch $checkFrom" +
                " LEFT JOIN $batchSellClause ON checkBatch.productUid=sellBatch.productUid" +
                " INNER JOIN product_check pc ON pc.uid=checkBatch.productUid" +
                " LEFT JOIN productSellAdjust adjust ON adjust.productUid=checkBatch.productUid AND adjust.batchNo=checkBatch.productBatchNo" +
                " LEFT JOIN productStocksCheck psc ON psc.productUid=checkBatch.productUid" +
                " LEFT JOIN productUnitExchange ex ON (adjust.productUid=ex.productUid AND adjust.productUnitUid=ex.productUnitUid AND ex.enable=1)"
        // For each product, adjustQty sums over its batch items: baseUnitStock when no
        // batch-specific adjustment matched (the LEFT JOIN leaves batchNo NULL), otherwise the
        // adjustment converted through the enabled unit exchange. For example, adjustQty 2 in a
        // unit with exchangeQuantity 12 adds 24, and with no exchange row it adds 2. isAuto falls
        // back to 1 when NULL.
        val batchSide = "SELECT pc.name, psc.stock, pc.updateStock, pc.productUnitUid, pc.productUnitName," +
                " sellBatch.outQty, checkBatch.productUid AS _id," +
                " SUM(adjust.subQty) AS subQty," +
                " SUM(CASE WHEN (adjust.batchNo IS NULL OR adjust.batchNo='') THEN checkBatch.baseUnitStock ELSE (adjust.adjustQty * (CASE WHEN ex.exchangeQuantity ISNULL THEN 1 ELSE ex.exchangeQuantity END)) END) AS adjustQty," +
                " SUM(hasSub) AS hasSub, IFNULL(isAuto, 1) AS isAuto" +
                " FROM $batchSideTables WHERE $checkWhere" +
                " AND checkBatch.productUid IN (SELECT productUid FROM TicketItemBatchForStockTaking GROUP BY productUid)" +
                "GROUP BY checkBatch.productUid"

        AppLogger.log("batchSql=$batchSide")
        val combinedSql = "$ticketSide UNION $batchSide"
        AppLogger.log("sql=$combinedSql")
        return database.rawQuery(combinedSql, null)
    }

    /**
     * Detail cursor for one product, with one row per sale line or per ticket-and-batch. Both
     * paths return the same 10 columns in the same order, so callers can read them by position.
     * The path depends on whether ProductBatchTable holds any batch for the product, not on the
     * plan's batch items, and neither path applies StockTakingPlanDao's plan filter.
     */
    fun queryProductDetails(sdkProduct: SdkProduct, plan: SyncStockTakingPlan): android.database.Cursor {
        val batches: Collection<SyncProductBatch>? = ProductBatchTable.getInstance().queryBatches(
            "productUid=?",
            arrayOf(sdkProduct.uid.toString()))

        // 商品无批次时按销售单明细查询
        if (batches == null || batches.isEmpty()) {
            // ── ticket side ──
            val ticketTable = "$tableName sellItem " +
                    " INNER JOIN TicketSimpleInfoForStockTaking sellTicket ON sellTicket.uid=sellItem.ticketUid" +
                    " INNER JOIN cashier ON cashier.uid=sellTicket.cashierUid" +
                    " INNER JOIN product_check pc ON pc.uid=sellItem.productUid"
            // Each ticket item becomes its own row; _id repeats the productUid on every row and
            // batchNo is NULL.
            val ticketCols = arrayOf("sellTicket.datetime", "sellTicket.reverseTime",
                "refund", "reversed", "${signedQuantityExpr()}",
                "sn", "cashier.name", "cashier.jobNumber", "sellItem.productUid AS _id", "NULL AS batchNo")
            val ticketWhere = "sellItem.productUid=? ${buildProductTimeFilter(ItemAmountUtil.formatDateTime(plan.createTime))}"
            return database.query(
                ticketTable, ticketCols, ticketWhere,
                arrayOf(sdkProduct.uid.toString()),
                null, null, null, null)
        }

        // ── batch side ──
        val batchTable = "StockTakingPlanProductBatchStockItem checkBatch " +
                " INNER JOIN TicketItemBatchForStockTaking sellBatch" +
                " ON sellBatch.productUid=checkBatch.productUid AND sellBatch.batchNo=checkBatch.productBatchNo" +
                " INNER JOIN TicketSimpleInfoForStockTaking sellTicket ON sellTicket.uid=sellBatch.ticketUid" +
                " INNER JOIN cashier ON cashier.uid=sellTicket.cashierUid"
        // Rows are grouped by ticket and batch number, so a ticket that sells one batch across
        // several lines yields a single row with the summed signed cost. The ticket-level columns
        // are the same within each group, and _id comes from sellBatch.id.
        val batchCols = arrayOf("sellTicket.datetime", "sellTicket.reverseTime",
            "refund", "reversed", "SUM(${batchCostExpr()})",
            "sn", "cashier.name", "cashier.jobNumber", "sellBatch.id AS _id", "sellBatch.batchNo AS batchNo")
        val batchWhere = "checkBatch.productUid=? ${buildSellTimeFilter(ItemAmountUtil.formatDateTime(plan.createTime), true)}"

        val cursor = database.query(
            batchTable, batchCols, batchWhere,
            arrayOf(sdkProduct.uid.toString()),
            "sellTicket.uid, sellBatch.batchNo", null, null, null)

        return cursor
    }

    /**
     * Signs an amount using the ticket flags: a sale is +q, a refund or a reversed sale is −q, and
     * a reversed refund is +q because the two −1 factors cancel (3 becomes 3). This matches the
     * totalSales formula in loadSellQuantities.
     */
    fun signedQuantityExpr(qtyName: String = "quantity"): String {
        return "$qtyName * (CASE reversed WHEN 1 THEN -1 ELSE 1 END) * (CASE refund WHEN 1 THEN -1 ELSE 1 END)"
    }

    /**
     * Returns a condition that needs exactly one bound argument, the productUid, for the given
     * table alias.
     */
    fun buildProductFilter(tableName: String, startTime: String): String {
        return "$tableName.productUid=? ${buildProductTimeFilter(startTime)}"
    }

    @Synchronized
    fun insertTicketItems(data: TicketSimpleInfoForStockTaking) {
        database.beginTransaction()

        for (item in data.items) {
            // Items with negative quantity are skipped entirely, including their batch cost rows;
            // zero-quantity items are kept.
            if (item.quantity.compareTo(BigDecimal.ZERO) < 0) continue

            val contentValues = ContentValues()
            // Rows are keyed by the item's own id and CONFLICT_REPLACE overwrites, so inserting
            // the same ticket again replaces its rows instead of duplicating them.
            contentValues.put("id", item.getId())
            contentValues.put("productUid", item.productUid)
            contentValues.put("quantity", MoneyUtil.formatQuantity(item.quantity))
            contentValues.put("ticketUid", data.getUid())

            database.insertWithOnConflict(tableName, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE)

            TicketItemBatchStockTakingDao.saveBatchStockCosts(item, data.getUid())
        }

        database.setTransactionSuccessful()
        database.endTransaction()
    }

    /**
     * Applies the same sign rule as signedQuantityExpr to sellBatch.batchStockCost, which requires
     * the sellBatch alias in the query. It produces the same text as
     * signedQuantityExpr("sellBatch.batchStockCost").
     */
    fun batchCostExpr(): String {
        return "sellBatch.batchStockCost * (CASE reversed WHEN 1 THEN -1 ELSE 1 END) * (CASE refund WHEN 1 THEN -1 ELSE 1 END)"
    }
}
