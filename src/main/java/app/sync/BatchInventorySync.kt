/*
 * Handles a batch-inventory notice whose JSON carries an operation id and a row count, doing the
 * work on a background executor. Rows are fetched from the server in pages with a blocking
 * request. Each page is split into product and product-batch stock maps, written to local tables
 * inside transactions, and product stocks are also copied into the in-memory product list. A
 * lock-guarded latest-id field lets a newer notice stop an older sync between pages, and
 * processNotice catches and logs exceptions.
 */
package app.sync

import android.content.ContentValues
import android.text.TextUtils
import app.common.AppSettings
import app.common.RamStatic
import app.config.ApiConfig
import app.config.BackgroundExecutor
import app.config.FutureApiRequest
import app.db.DbHelper
import app.display.AppLogger
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.util.JsonUtil
import cn.valririo.www.util.ListUtils
import cn.valririo.www.util.MoneyUtil
import com.android.volley.toolbox.RequestFuture
import com.google.gson.annotations.SerializedName
import java.math.BigDecimal
import java.util.concurrent.TimeUnit

object BatchInventorySync {

    /**
     * Both fields default to 0 when missing from the JSON, so such a notice fails the
     * positive-value check in processNotice.
     */
    private data class BatchOperateNoticeContent(
        @SerializedName("batchOperateId")
        val batchOperateId: Long = 0,
        @SerializedName("partition")
        val partition: Int = 0
    )

    private data class BatchOperateInventoryResponse(
        @SerializedName("details")
        val details: List<BatchOperateInventoryDetail>? = null
    )

    private data class BatchOperateInventoryDetail(
        @SerializedName("subjectType")
        val subjectType: Int = 0,
        @SerializedName("inventoryMap")
        val inventoryMap: Map<String, BigDecimal>? = null
    )

    /**
     * Per-page counts of changed rows, which syncPartitions adds into running totals.
     */
    private data class UpdateResult(
        val productCount: Int = 0,
        val batchCount: Int = 0
    )

    /**
     * Rows per request, so a partition of 25 is fetched as rows 1–10, 11–20 and 21–25.
     */
    private val PAGE_SIZE = 10
    /**
     * Bounds the blocking wait in queryInventory; on expiry future.get throws, and processNotice
     * catches it.
     */
    private val REQUEST_TIMEOUT_SECONDS = 45L
    /**
     * Guards the compare-and-set of latestBatchOperateId so two notices cannot both record
     * themselves as newest.
     */
    private val lock = Any()

    /**
     * Volatile lets the log messages read it outside the lock and still see writes made under it.
     */
    @Volatile private var latestBatchOperateId = 0L

    /**
     * Returns at once; null or empty content is dropped before anything is scheduled.
     */
    fun submit(systemNotificationContent: String?) {
        if (TextUtils.isEmpty(systemNotificationContent)) {
            AppLogger.getInstance().info("BatchOperateInventorySync skip: empty content")
            return
        }
        BackgroundExecutor.getInstance().execute {
            processNotice(systemNotificationContent)
        }
    }

    private fun processNotice(systemNotificationContent: String?) {
        try {
            val noticeContent = parseContent(systemNotificationContent)
            // partition is used as the last row number, so an id or partition of zero or less
            // means nothing to fetch.
            if (noticeContent == null || noticeContent.batchOperateId <= 0 || noticeContent.partition <= 0) {
                AppLogger.getInstance().info("BatchOperateInventorySync skip: invalid content=$systemNotificationContent")
                return
            }
            // Recording the id here makes any older sync still running stop at its next isStale
            // check; an equal id is not stale, so a repeated notice runs again.
            if (checkAndUpdateLatest(noticeContent.batchOperateId)) {
                AppLogger.getInstance().info("BatchOperateInventorySync skip stale, batchOperateId=${noticeContent.batchOperateId}, latestBatchOperateId=$latestBatchOperateId")
                return
            }
            syncPartitions(noticeContent.batchOperateId, noticeContent.partition)
        } catch (e: Exception) {
            e.printStackTrace()
            AppLogger.getInstance().error("BatchOperateInventorySync handle error", e.message)
        }
    }

    /**
     * Read-only counterpart of checkAndUpdateLatest, used between pages so a sync never marks
     * itself as latest.
     */
    private fun isStale(batchOperateId: Long): Boolean {
        synchronized(lock) {
            return batchOperateId < latestBatchOperateId
        }
    }

    // Returns true when the id is older than the latest one seen; otherwise records it as the latest.
    private fun checkAndUpdateLatest(batchOperateId: Long): Boolean {
        synchronized(lock) {
            if (batchOperateId < latestBatchOperateId) {
                return true
            }
            latestBatchOperateId = batchOperateId
            return false
        }
    }

    /**
     * Returns null for null or blank input; malformed JSON makes Gson throw, which ends up in
     * processNotice's catch.
     */
    private fun parseContent(content: String?): BatchOperateNoticeContent? {
        val trimmed = content?.trim().orEmpty()
        if (trimmed.isEmpty()) {
            return null
        }
        // The content may arrive as a JSON string wrapping the actual JSON object
        val normalized = if (trimmed.startsWith("\"") && trimmed.endsWith("\"")) {
            // Decodes the outer string literal once, so its text is parsed as the object on the
            // next step.
            JsonUtil.gson().fromJson(trimmed, String::class.java)
        } else {
            trimmed
        }
        return JsonUtil.gson().fromJson(normalized, BatchOperateNoticeContent::class.java)
    }

    private fun syncPartitions(batchOperateId: Long, partition: Int) {
        AppLogger.getInstance().info("BatchOperateInventorySync start, batchOperateId=$batchOperateId, partition=$partition")
        var totalProductCount = 0
        var totalBatchCount = 0
        // Rows are 1-based and both bounds are inclusive.
        var startRow = 1
        while (startRow <= partition) {
            // Checked before the request so a superseded sync does not spend a network call.
            if (isStale(batchOperateId)) {
                AppLogger.getInstance().info("BatchOperateInventorySync stop stale, batchOperateId=$batchOperateId, latestBatchOperateId=$latestBatchOperateId")
                return
            }
            val endRow = (startRow + PAGE_SIZE - 1).coerceAtMost(partition)
            val response = queryInventory(batchOperateId, startRow, endRow)
            // A failed page ends the sync, but pages already written stay committed; nothing is
            // rolled back across pages.
            if (response == null || !response.isSuccess) {
                AppLogger.getInstance().info("BatchOperateInventorySync query fail, batchOperateId=$batchOperateId, startRow=$startRow, endRow=$endRow, msg=${response?.allErrorMessage}")
                return
            }
            // Checked again after the blocking wait, so a newer notice that arrived during the
            // request keeps this page from overwriting its values.
            if (isStale(batchOperateId)) {
                AppLogger.getInstance().info("BatchOperateInventorySync stop stale after query, batchOperateId=$batchOperateId, latestBatchOperateId=$latestBatchOperateId")
                return
            }
            // A null parse result becomes null details, which applyDetails turns into zero counts.
            val data = JsonUtil.gson().fromJson(response.raw, BatchOperateInventoryResponse::class.java)
            val updateResult = applyDetails(data?.details)
            totalProductCount += updateResult.productCount
            totalBatchCount += updateResult.batchCount
            startRow = endRow + 1
        }
        AppLogger.getInstance().info("BatchOperateInventorySync success, batchOperateId=$batchOperateId, productUpdateCount=$totalProductCount, batchUpdateCount=$totalBatchCount")
    }

    /**
     * Runs on the executor thread and blocks it until the queued request finishes or times out.
     * The endpoint path depends on AppSettings.isPhone, common params are copied into a new map
     * before the paging fields are added, and a missing token is sent as an empty string.
     */
    private fun queryInventory(batchOperateId: Long, startRow: Int, endRow: Int): ApiRespondData<Any>? {
        val url = ApiConfig.buildUrl(
            if (AppSettings.isPhone) "auth/mobile/batchoperate/queryInventory/"
            else "auth/pad/batchoperate/queryInventory/"
        )
        val params: MutableMap<String, Any> = HashMap(ApiConfig.commonParams)
        params["batchOperateId"] = batchOperateId
        params["startRow"] = startRow
        params["endRow"] = endRow
        val future: RequestFuture<ApiRespondData<Any>> = RequestFuture.newFuture()
        val accessToken = RamStatic.valririoAccount?.valririoTocken?.accessToken ?: ""
        val request = FutureApiRequest(url, params, Any::class.java, future, accessToken)
        ManagerApp.getRequestQueue().add(request)
        @Suppress("UNCHECKED_CAST")
        return future.get(REQUEST_TIMEOUT_SECONDS, TimeUnit.SECONDS) as ApiRespondData<Any>?
    }

    /**
     * Merges every detail of one page into two uid-keyed maps. A uid repeated within the page
     * keeps its last value, and the linked maps keep arrival order for the updates.
     */
    private fun applyDetails(details: List<BatchOperateInventoryDetail>?): UpdateResult {
        if (details == null || details.isEmpty()) {
            return UpdateResult()
        }
        val productStocks: MutableMap<Long, BigDecimal> = linkedMapOf()
        val productBatchStocks: MutableMap<Long, BigDecimal> = linkedMapOf()
        for (detail in details) {
            val inventoryMap = detail.inventoryMap
            if (inventoryMap == null || inventoryMap.isEmpty()) {
                continue
            }
            // subjectType 1: product stock, 2: product batch stock
            when (detail.subjectType) {
                1 -> fillInventoryMap(productStocks, inventoryMap)
                2 -> fillInventoryMap(productBatchStocks, inventoryMap)
                else -> AppLogger.getInstance().info("BatchOperateInventorySync ignore unknown subjectType=${detail.subjectType}")
            }
        }
        val productCount = updateProductStocks(productStocks)
        val batchCount = updateProductBatchStocks(productBatchStocks)
        return UpdateResult(productCount, batchCount)
    }

    /**
     * Keys that are not numeric are logged and skipped while the rest of the map is still applied.
     */
    private fun fillInventoryMap(target: MutableMap<Long, BigDecimal>, inventoryMap: Map<String, BigDecimal>) {
        for ((key, value) in inventoryMap) {
            try {
                target[key.toLong()] = value
            } catch (e: NumberFormatException) {
                AppLogger.getInstance().info("BatchOperateInventorySync ignore invalid uid=$key")
            }
        }
    }

    /**
     * Writes product.stock for each uid in one transaction. If anything throws before
     * setTransactionSuccessful, endTransaction rolls back the whole page. The count is of rows
     * matched, and uids with no row are only logged.
     */
    private fun updateProductStocks(productStocks: Map<Long, BigDecimal>): Int {
        if (productStocks.isEmpty()) {
            return 0
        }
        val db = DbHelper.database()
        db.beginTransaction()
        var updated = 0
        try {
            for ((productUid, stock) in productStocks) {
                val values = ContentValues()
                values.put("stock", MoneyUtil.toDbValue(stock))
                val count = db.update("product", values, "uid=?", arrayOf(productUid.toString()))
                if (count > 0) {
                    updated += count
                } else {
                    AppLogger.getInstance().info("BatchOperateInventorySync product not found, productUid=$productUid")
                }
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
        // Runs after the commit. uids that matched no product simply find no entry in the list.
        applyStocksToProducts(productStocks)
        return updated
    }

    /**
     * Same transactional pattern as updateProductStocks, writing productBatch.currentStock. It has
     * no in-memory mirror step.
     */
    private fun updateProductBatchStocks(productBatchStocks: Map<Long, BigDecimal>): Int {
        if (productBatchStocks.isEmpty()) {
            return 0
        }
        val db = DbHelper.database()
        db.beginTransaction()
        var updated = 0
        try {
            for ((productBatchUid, stock) in productBatchStocks) {
                val values = ContentValues()
                values.put("currentStock", MoneyUtil.toDbValue(stock))
                val count = db.update("productBatch", values, "uid=?", arrayOf(productBatchUid.toString()))
                if (count > 0) {
                    updated += count
                } else {
                    AppLogger.getInstance().info("BatchOperateInventorySync product batch not found, batchUid=$productBatchUid")
                }
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
        return updated
    }

    // Mirrors the new stock values into the in-memory product list
    private fun applyStocksToProducts(productStocks: Map<Long, BigDecimal>) {
        // With no loaded product list there is nothing to mirror.
        if (ListUtils.isEmpty(RamStatic.products)) {
            return
        }
        for (product in RamStatic.products) {
            // Null entries and products without an sdkProduct are skipped, as are products whose
            // uid is not in this page.
            val sdkProduct = product?.sdkProduct ?: continue
            val stock = productStocks[sdkProduct.uid] ?: continue
            sdkProduct.stock = stock
        }
    }

}
