/*
 * Shows a paged list of discard records for the logged-in cashier within a date range, which
 * starts as the past year. onCreate sets the dates and calls loadProductAreas, which may fetch
 * area names before it starts the first loadDiscardPage. Responses go to onLoadSuccess or
 * onLoadError. onLoadSuccess filters the rows, fills in area names, enriches each record through
 * attachProductInfo and passes the list to the adapter. Scrolling to the bottom asks for the next
 * page. The shared state is the loading flag, the page counters and loadGeneration, which lets a
 * date change make late responses to older queries be ignored.
 */
package cn.valririo.www.android_phone_pos.activity.main

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.DateRangeDialog
import app.common.AppSettings
import app.common.RamStatic
import app.config.ApiConfig
import app.config.ApiRequest
import app.db.ProductTable
import app.display.AppLogger
import cn.garravan.valririo.sync.entity.SyncDiscardReason
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.databinding.ActivityDiscardHistoryMobileBinding
import cn.valririo.www.android_phone_pos.valririo.R
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.mo.Product
import cn.valririo.www.util.DateUtils
import cn.valririo.www.util.QueryDateLimit
import cn.valririo.www.vo.DiscardHistory
import cn.valririo.www.vo.DiscardHistoryResponse
import cn.valririo.www.vo.DiscardItem
import cn.valririo.www.vo.DiscardUnitDisplayResolver
import cn.valririo.www.vo.ProductArea
import com.android.volley.VolleyError
import java.math.BigDecimal
import java.util.Calendar
import java.util.Date

class DiscardHistoryMobileActivity : BaseActivity() {

    private lateinit var binding: ActivityDiscardHistoryMobileBinding

    private lateinit var adapter: DiscardHistoryMobileAdapter
    /**
     * Maps product area uid to area name, filled by onProductAreasLoaded. It is used only to fill
     * rows whose productAreaName comes back blank.
     */
    private val areaNames = mutableMapOf<Long, String>()

    /**
     * Restarts from page 0 with an emptied list but does not touch loadGeneration or loading, so
     * while a request is in flight the loadDiscardPage call returns without sending anything.
     */
    private fun resetAndReload() {
        currentPage = 0
        histories.clear()
        loadDiscardPage(currentPage, true)
    }

    private var startDate = Date()
    private var endDate = Date()

    /**
     * currentPage and pageSize are overwritten from each successful response, and hasMore is
     * recomputed from them.
     */
    private var currentPage = 0
    private var pageSize = 10
    private var hasMore = true
    /**
     * Set before each request and cleared in both callbacks; the scroll listener and
     * loadDiscardPage check it so only one page request runs at a time.
     */
    private var loading = false
    /**
     * Each request captures this value; onDateRangeSelected increments it, so callbacks from
     * requests made before the change are dropped.
     */
    private var loadGeneration = 0
    private var totalSize = 0

    /**
     * Replaced with a new list on each successful load and handed to the adapter through
     * updateData.
     */
    private var histories = mutableListOf<DiscardHistory>()

    private val handler = Handler(Looper.getMainLooper())

    /**
     * Mutates the history's items in place: it fills in reason text, display name, category,
     * barcode and unit, and attaches a Product built from the local product table. Items whose
     * product uid is not returned by the query keep their server fields and get no product.
     */
    fun attachProductInfo(history: DiscardHistory) {
        val itemUids = history.items.map {
            it.productUid
        }
        val productList = ProductTable.getInstance().queryProductsByUids(7, itemUids)
        val checkProducts = ArrayList<Product>()
        // Keyed by product uid, so if two items share a uid only the later one receives product
        // info.
        val checkProductMap = LinkedHashMap<Long, DiscardItem>()
        for (item in history.items) {
            checkProductMap[item.productUid] = item
            val discardReasons = RamStatic.discardReasons
            if (discardReasons != null) {
                // The loop has no break, so if several reasons share a uid the last match sets the
                // text.
                for (reason in discardReasons) {
                    if (reason.uid == item.reasonUid) {
                        item.reason = reason.detail
                    }
                }
            }
            // Items with no matching reason get an empty string rather than null.
            if (item.reason == null) {
                item.reason = ""
            }
        }
        for (product in productList) {
            val inventoryItem = checkProductMap[product.uid]
            // A specification is added only when attribute8 is "1". For example, name "Apple",
            // attribute6 "A01", attribute1 "Size" and attribute2 "L" give "Apple(A01) Size:L".
            // With attribute6 empty and no specification the result is "Apple " with a trailing
            // space.
            val specification = if ("1" == product.attribute8) {
                product.attribute1 + ":" + product.attribute2
            } else ""
            val productCode = if (TextUtils.isEmpty(product.attribute6)) {
                ""
            } else {
                "(" + product.attribute6 + ")"
            }
            inventoryItem?.name = product.name + productCode + " " + specification
            inventoryItem?.category = product.sdkCategory.name
            inventoryItem?.barcode = product.barcode

            // The quantity falls back to 1 when no item matched the product.
            val checkProduct = Product(product, inventoryItem?.quantity ?: BigDecimal.ONE)
            // The resolved unit name is written back to the item as well as to the product, so
            // both show the same unit.
            val unitName = DiscardUnitDisplayResolver.resolveUnitName(
                product,
                inventoryItem?.productUnitUid,
                inventoryItem?.unit
            )

            inventoryItem?.unit = unitName
            checkProduct.setProductUnitUid(inventoryItem?.productUnitUid)
            checkProduct.setProductUnitName(unitName)

            val reason = SyncDiscardReason()
            // A missing item leaves the reason uid at 0 and the detail at null.
            reason.uid = inventoryItem?.reasonUid ?: 0L
            reason.detail = inventoryItem?.reason
            checkProduct.setSyncDiscardReason(reason)

            checkProduct.setPhotos(ArrayList<String>(1))
            inventoryItem?.images?.let { images ->
                for (image in images) {
                    // Image paths from the server are relative and are prefixed with
                    // ApiConfig.imageBaseUrl.
                    checkProduct.photos.add(ApiConfig.imageBaseUrl + image.imageUrl)
                }
            }

            inventoryItem?.product = checkProduct

            checkProducts.add(checkProduct)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDiscardHistoryMobileBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupRecyclerView()

        // 设置默认一年内的时间区间
        val cal = Calendar.getInstance()
        endDate.time = cal.timeInMillis
        cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) - 1)
        startDate.time = cal.timeInMillis

        binding.startDateTv.text = DateUtils.formatDateByStyle(startDate, "PRIVILEGE")
        binding.endDateTv.text = DateUtils.formatDateByStyle(endDate, "PRIVILEGE")

        binding.dateRangeBtn.setOnClickListener { showDateRangePicker() }
        binding.startDateTv.setOnClickListener { showDateRangePicker() }
        binding.endDateTv.setOnClickListener { showDateRangePicker() }

        // The first page load is started from inside loadProductAreas, so area names are
        // available, when enabled, before any rows are mapped.
        loadProductAreas()
    }

    private fun setupRecyclerView() {
        adapter = DiscardHistoryMobileAdapter(this, histories)
        val layoutManager = LinearLayoutManager(this)
        binding.recyclerView.layoutManager = layoutManager
        binding.recyclerView.adapter = adapter

        binding.recyclerView.addOnScrollListener(
            object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // 滑到底部时加载下一页
                    if (dy > 0 && !loading && hasMore
                        && layoutManager.findLastVisibleItemPosition() >= layoutManager.itemCount - 1
                    ) {
                        // This fires only on a downward scroll with no request in flight, more
                        // pages left and the last item visible.
                        loadDiscardPage(currentPage + 1, false)
                    }
                }
            }
        )
    }

    private fun showDateRangePicker() {
        val picker = DateRangeDialog(
            this,
            startDate.time,
            endDate.time,
            { start, end -> onDateRangeSelected(start, end) }
        )
        picker.show()
    }

    private fun onDateRangeSelected(start: Long, end: Long) {
        startDate.time = start
        endDate.time = end

        binding.startDateTv.text = DateUtils.formatDateByStyle(startDate, "PRIVILEGE")
        binding.endDateTv.text = DateUtils.formatDateByStyle(endDate, "PRIVILEGE")

        currentPage = 0
        histories.clear()
        // Bumping the generation and forcing loading off lets the new query start at once; any
        // response to the older request still in flight is then ignored.
        loadGeneration++
        loading = false
        loadDiscardPage(currentPage, true)
    }

    private fun loadDiscardPage(page: Int, isRefresh: Boolean) {
        if (loading) return
        // If clamping moves the start date, pages already loaded used the old range, so a
        // non-refresh or non-zero page load restarts as a refresh of page 0.
        val clamped = QueryDateLimit.clampDate(startDate, true)
        if (clamped != startDate) {
            startDate = clamped
            binding.startDateTv.text = DateUtils.formatDateByStyle(startDate, "PRIVILEGE")
            if (!isRefresh || page != 0) {
                loadDiscardPage(0, true)
                return
            }
        }
        // An inverted range only shows a toast, and loading is never set.
        if (startDate.after(endDate)) {
            showToast(R.string.start_end_time_error)
            return
        }

        loading = true
        val generation = loadGeneration
        if (isRefresh) {
            showLoading()
        } else {
            adapter.setLoadingMore(true)
        }

        val url = ApiConfig.buildUrl(
            ApiConfig.baseUrl,
            "pos/v1/discardInventory/queryDiscardInventoryVoPage"
        )

        // The common params are copied so that adding paging fields does not alter the shared map.
        val pg = HashMap<String, Any>(ApiConfig.commonParams)
        pg["currentPage"] = page
        pg["pageSize"] = pageSize
        pg["cashierUid"] = RamStatic.getLoginCashierUid()
        // The range is sent as whole days, from the start day at 00:00:00 to the end day at
        // 23:59:59.
        pg["startDateTime"] = DateUtils.formatDateByStyle(startDate, "YMD") + " 00:00:00"
        pg["endDateTime"] = DateUtils.formatDateByStyle(endDate, "YMD") + " 23:59:59"

        val request = ApiRequest(
            url,
            pg,
            DiscardHistoryResponse::class.java,
            "pos/v1/discardInventory/queryDiscardInventoryVoPage"
        )
        request.setRetryPolicy(ApiRequest.defaultRetryPolicy())
        ManagerApp.getRequestQueue().add(request)
        request.onSuccess({ api ->
            if (generation == loadGeneration) onLoadSuccess(isRefresh, api)
        }).onError({ error ->
            if (generation == loadGeneration) onLoadError(isRefresh, error)
        })
    }

    private fun onLoadSuccess(isRefresh: Boolean, api: ApiRespondData<*>) {
        dismissLoading()
        loading = false
        adapter.setLoadingMore(false)
        if (api.isSuccess && api.getResult() != null) {
            val respData = api.result as DiscardHistoryResponse
            totalSize = respData.totalSize
            currentPage = respData.currPage
            pageSize = respData.pageSize
            // For example, currPage 2, pageSize 10 and totalSize 25 give 20 < 25, so hasMore is
            // true. With currPage 3, 30 < 25 is false and scrolling stops loading.
            hasMore = currentPage * pageSize < totalSize

            // Rows with status 2 or -1 are dropped before display.
            val filtered = respData.result.filter {
                it.status != 2 && it.status != -1
            }

            // When a whole page is filtered out but more exist, the next page is fetched at once
            // with the same isRefresh. loading was already cleared above, so the guard lets this
            // call through.
            if (filtered.isEmpty() && hasMore) {
                loadDiscardPage(currentPage + 1, isRefresh)
                return
            }

            // A refresh builds a fresh list; a later page copies the current rows and appends to
            // the copy.
            val baseList = if (isRefresh) mutableListOf() else histories.toMutableList()
            for (row in filtered) {
                var item = row
                if (item.productAreaName.isNullOrBlank()) {
                    // copy creates a new record, and that copy is the one enriched and stored.
                    item = item.copy(productAreaName = item.productAreaUid?.let { areaNames[it.toLong()] })
                }
                attachProductInfo(item)
                baseList.add(item)
            }
            histories = baseList
            adapter.updateData(histories, hasMore, isRefresh)
        } else {
            AppLogger.getInstance().log("queryDiscardInventories request error: " + api.raw)
            // For a failed response on a later page, the error is only logged.
            if (isRefresh) {
                showMessage("加载失败，请重试")
            }
        }
    }

    private fun onLoadError(isRefresh: Boolean, error: VolleyError) {
        dismissLoading()
        loading = false
        adapter.setLoadingMore(false)
        val errorString = ApiRespondData.getVolleyErrorString(error)
        showMessage("加载失败: $errorString")
        AppLogger.getInstance().log("queryDiscardInventories request error: $errorString")
        // A network error on a refresh closes the activity; on a later page the user only sees the
        // message.
        if (isRefresh) {
            finish()
        }
    }

    private fun loadProductAreas() {
        // With product areas disabled, rows keep whatever productAreaName the server sends.
        if (!AppSettings.enableProductArea) {
            loadDiscardPage(currentPage, true)
            return
        }

        val url = ApiConfig.buildUrl(
            ApiConfig.baseUrl,
            "pos/v1/productarea/queryList"
        )
        val request = ApiRequest(url, HashMap(ApiConfig.commonParams), Array<ProductArea>::class.java, "pos/v1/productarea/queryList")
        request.setRetryPolicy(ApiRequest.defaultRetryPolicy())
        ManagerApp.getRequestQueue().add(request)
        request.onSuccess({ api -> onProductAreasLoaded(api) })
            .onError({ error -> onProductAreasError(error) })
    }

    private fun onProductAreasLoaded(api: ApiRespondData<*>) {
        areaNames.clear()
        @Suppress("UNCHECKED_CAST")
        (api.getResult() as Array<ProductArea>?)?.let { areas ->
            for (area in areas) {
                // Areas with a non-positive uid or a blank name are skipped.
                if (area.uid > 0 && !area.areaName.isBlank()) {
                    areaNames[area.uid] = area.areaName
                }
            }
        }
        loadDiscardPage(currentPage, true)
    }

    private fun onProductAreasError(error: VolleyError) {
        // A failed area fetch still loads the list, just without fallback area names.
        loadDiscardPage(currentPage, true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 6666
            && resultCode == Activity.RESULT_OK
        ) {
            val approved = data?.getBooleanExtra(
                "extra_approved_modify_submitted",
                false
            ) == true
            // 无论是否提交了修改都刷新列表；提交了修改则延迟 2.5 秒再刷新
            resetAndReload()
            if (approved) {
                // The delayed reload goes through the same loading guard, so it is skipped if the
                // immediate reload has not finished yet.
                handler.postDelayed({ resetAndReload() }, 2500)
            }
        }
    }
}
