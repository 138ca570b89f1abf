/*
 * Lists stocktaking schemes fetched from the server, sorts them into an ongoing tab and an ended
 * tab by end date, and sends each row's buttons to joining, editing or a summary report.
 * loadSchemes is the only data path: it runs on init, on restart and on a stock refresh event, and
 * it clears the per-load maps before refilling the two lists. It also bumps a generation counter
 * that the list and task callbacks compare against, so results from an older load are dropped.
 * Binding a row can start a per-scheme task query whose result goes into taskDoneMap and triggers
 * a rebind, so a row's status text can change after it is first drawn. selectedScheme is set on
 * each row button click and is read later by the summary result and by the collect page launch.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.collect

import android.animation.Animator
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.config.ApiConfig
import app.config.ApiRequest
import app.config.H5UrlBuilder
import cn.valririo.www.android_phone_pos.activity.comm.CommWebActivity
import cn.valririo.www.android_phone_pos.activity.comm.SimpleWarningDialogFragment
import cn.valririo.www.android_phone_pos.activity.customer.StockAddActivity
import cn.valririo.www.android_phone_pos.base.BaseViewBindingActivity
import cn.valririo.www.android_phone_pos.databinding.ActivityCheckDataCollectBinding
import cn.valririo.www.android_phone_pos.valririo.R
import cn.valririo.www.android_phone_pos.view.quickadapter.QuickAdapter
import cn.valririo.www.android_phone_pos.view.quickadapter.QuickViewHolder
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.otto.StockRefreshEvent
import cn.valririo.www.util.AsyncTaskRunner
import cn.valririo.www.util.DateUtil
import cn.valririo.www.util.JsonUtil
import cn.valririo.www.util.ListUtils
import cn.valririo.www.vo.StocktakingScheme
import cn.valririo.www.vo.StocktakingSchemeTask
import cn.valririo.www.vo.StocktakingShelvesSetting
import com.google.gson.reflect.TypeToken
import app.common.RamStatic
import app.db.CategoryOptionDao
import app.db.StocktakingProgressManager
import db.SupplierDao
import app.db.SyncConfigManager
import app.weborder.ProductStockLoader
import com.squareup.otto.Subscribe
import java.net.URLEncoder
import listener.OnItemChildClickListener
import app.navigation.ActivityLauncher
import org.json.JSONObject

/**
 * Hosts the scheme list screen and also owns the adapter, which reads this activity's caches and
 * maps while binding rows.
 */
class CheckDataCollectActivity : BaseViewBindingActivity<ActivityCheckDataCollectBinding>() {
    companion object

    private lateinit var adapter: CollectProjectAdapter
    /**
     * Set on every row child click, including rows later ignored, and read afterwards by
     * onActivityResult and openCollectPage.
     */
    private var selectedScheme: StocktakingScheme? = null
    /**
     * Incremented by each loadSchemes call; an async result whose captured value no longer matches
     * is ignored.
     */
    private var generation = 0
    /**
     * Keeps the automatic jump to the create page to at most once for the life of this activity
     * instance.
     */
    private var createOpened = false
    /**
     * Filled only by loadSchemes; refreshList hands one of these two lists to the adapter
     * depending on the checked tab.
     */
    private val ongoingSchemes = mutableListOf<StocktakingScheme>()
    private val endedSchemes = mutableListOf<StocktakingScheme>()
    /**
     * Name caches live for the whole activity; unlike taskDoneMap, collectedUids and
     * userConfigCache, loadSchemes does not clear them.
     */
    private val supplierNameCache = HashMap<Long, String>()
    private val categoryNameCache = HashMap<Long, String>()
    /**
     * Maps a scheme uid to whether any of its tasks has products. A missing key means no answer
     * yet, and the row then shows the normal status text.
     */
    private val taskDoneMap = HashMap<Long, Boolean>()
    /**
     * Uids for which a task check has already started in the current load, so rebinding a row does
     * not send the request again.
     */
    private val collectedUids = HashSet<Long>()

    override fun createBinding() = ActivityCheckDataCollectBinding.inflate(layoutInflater)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initActivity()
        // Sets sale mode 3 for this screen; onPause sets it back to 1 when the activity finishes.
        RamStatic.sdkUserState.saleMode = 3
        setupViews()
    }

    /**
     * Resets only when finishing, so a temporary pause, such as opening a child page, keeps mode
     * 3.
     */
    override fun onPause() {
        super.onPause()
        if (isFinishing) {
            RamStatic.sdkUserState.saleMode = 1
        }
    }

    /**
     * Coming back from a child page reloads the list with a reset stock loader, so edits made
     * there show up.
     */
    override fun onRestart() {
        super.onRestart()
        showLoading()
        ProductStockLoader.reset()
        loadSchemes()
    }

    /**
     * Otto subscriber that does the same reload as onRestart whenever a StockRefreshEvent is
     * posted.
     */
    @Subscribe
    fun onStockRefreshEvent(stockRefreshEvent: StockRefreshEvent) {
        showLoading()
        ProductStockLoader.reset()
        loadSchemes()
    }

    private fun setupViews() = with(binding) {
        ongoingRb.setOnClickListener { refreshList() }
        endedRb.setOnClickListener { refreshList() }
        recyclerView.layoutManager = LinearLayoutManager(this@CheckDataCollectActivity)
        adapter = CollectProjectAdapter()
        recyclerView.adapter = adapter
        // All three child buttons share this handler; the row's scheme becomes selectedScheme
        // before the status check, so even an ignored row replaces the selection.
        adapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(adapter: QuickAdapter<*, *>, view: View, position: Int) {
                val scheme = adapter.getItem(position) as StocktakingScheme
                selectedScheme = scheme
                // Rows with status -999 are drawn as bare separator lines by convert, and their
                // clicks do nothing.
                if (selectedScheme!!.getStatus() == -999) {
                    return
                }
                when (view.id) {
                    R.id.confirm_tv -> tryJoinScheme(selectedScheme!!)
                    R.id.edit -> startActivity(Intent(this@CheckDataCollectActivity, StockAddActivity::class.java).putExtra("StocktakingScheme", selectedScheme))
                    R.id.summary_tv -> {
                        val s = selectedScheme!!
                        // Self-select schemes open the report straight away without the zero-stock
                        // filter. Other types first open PopCollectSummary, and onActivityResult
                        // opens the report when it returns.
                        if (StocktakingCollectManager.instance.isSelfSelectType(s.getStockTakingType())) {
                            openSummaryPage(s, false)
                        } else {
                            // Request code 324 is matched in onActivityResult.
                            startActivityForResult(Intent().setClassName(this@CheckDataCollectActivity, "cn.valririo.www.android_phone_pos.activity.newCheck.collect.PopCollectSummary"), 324)
                        }

                    }
                }
            }
        })
        // Every scroll step re-shows and repositions the thumb and restarts its hide timer.
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                scheduleScrollIndicator()
            }
        })
        addBtn.setOnClickListener { openStockAdd() }
    }

    /**
     * Fetches one page of up to 1000 schemes and sorts them into ongoing and ended by end time.
     */
    private fun loadSchemes() {
        // 每次加载递增，用于丢弃过期请求的结果
        val currentGeneration = ++generation
        taskDoneMap.clear()
        collectedUids.clear()
        userConfigCache.clear()
        // A fresh map per request, because paging and flag keys are added to it.
        val params = requestParams()
        params["currentPage"] = 0
        params["pageSize"] = 1000
        params["returnStockTaking"] = true
        val apiRequest = ApiRequest<Any>(
            ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/shelvesStockTaking/queryStockTakingSchemePage"),
            params, null,
            "pos/v1/shelvesStockTaking/queryStockTakingSchemePage"
        )
        ManagerApp.getRequestQueue().add(apiRequest)
        // When the response is not a success, only the loading view is hidden and the current
        // lists stay as they are.
        apiRequest.onSuccess {
            if (currentGeneration != generation) return@onSuccess
            hideLoading()
            if (it.isSuccess) {
                try {
                    // The schemes are read from data.result as a JSON string; a missing data or
                    // result key throws and ends in the catch below.
                    val json = JSONObject(it.getRaw()).getJSONObject("data")
                        .getString("result")
                    // An empty or literal "null" result counts as no schemes; the true argument
                    // lets showEmptyState open the create page.
                    if (TextUtils.isEmpty(json) || json.equals("null", true)) {
                        showEmptyState(true)
                        return@onSuccess
                    }
                    val list: ArrayList<StocktakingScheme> = JsonUtil.getInstance().fromJson(
                        json,
                        object : TypeToken<ArrayList<StocktakingScheme>>() {}.type
                    )
                    // The lists are cleared only here, on a non-empty result; the empty paths
                    // clear them inside showEmptyState.
                    if (ListUtils.isNotEmpty(list)) {
                        ongoingSchemes.clear()
                        endedSchemes.clear()
                        for (item in list) {
                            val now = DateUtil.currentTimeMillis()
                            val endTime =
                                DateUtil.parseToMillis(item.getEndDatetime())
                            // A scheme stays ongoing for all of its end day. For example, an end
                            // time of 18:00 checked at 21:00 on the same day still counts as
                            // ongoing, and the next day it counts as ended.
                            if (DateUtil.isSameDay(endTime, now) || endTime > now) {
                                ongoingSchemes.add(item)
                            } else {
                                endedSchemes.add(item)
                            }
                        }
                        refreshList()
                    } else {
                        showEmptyState(true)
                    }
                } catch (e: Exception) {
                    // A parse failure also shows the empty state, but passes false so the create
                    // page is not opened.
                    showEmptyState(false)
                }
            }
        }.onError {
            if (currentGeneration != generation) {
                return@onError
            }
            hideLoading()
            showToast(R.string.api_error)
        }
    }

    /**
     * Copies the common parameters into a new map so that adding account fields never changes
     * ApiConfig.commonParams.
     */
    private fun requestParams(): HashMap<String, Any> {
        val params = HashMap<String, Any>(ApiConfig.commonParams)
        params["account"] = RamStatic.loginAccount.account
        params["password"] = RamStatic.loginAccount.password
        return params
    }

    /**
     * Validates the type and timing of the scheme, loads its settings through the manager, and
     * then opens the matching collect page.
     */
    private fun tryJoinScheme(scheme: StocktakingScheme) {
        val stockTakingType = resolveStockTakingType(scheme)
        if (stockTakingType == null) {
            showMessage(getString(R.string.check_collect_type_not_supported_with_value, scheme.getStockTakingType()))
            return
        }
        // Statuses 3 and 4 are treated as completed. Completed schemes may always be opened, but
        // only read-only.
        val isCompleted = scheme.getStatus() == 3 || scheme.getStatus() == 4
        val manager = StocktakingCollectManager.instance
        // A scheme that is neither in progress nor completed gets a single-button warning that
        // includes the manager's status text.
        if (!manager.isInProgress(scheme) && !isCompleted) {
            val tip = "\u5f53\u524d\u76d8\u70b9\u65f6\u95f4${manager.getStatusText(scheme, isUserConfigEnabled(scheme.getUserId()))}\uff0c\u65e0\u6cd5\u53c2\u4e0e\u76d8\u70b9"
            val dialog = SimpleWarningDialogFragment.newInstance(tip, true)
            dialog.setSingleButton(true)
            dialog.show(this)
            return
        }
        showLoading()
        // The loading view is hidden in both callbacks, so a failed query does not leave it
        // showing.
        manager.queryScheme(stockTakingType, scheme.getUid(), object : StocktakingCollectManager.SettingsCallback {
            override fun onSettingsLoaded(settings: ArrayList<StocktakingShelvesSetting>) {
                hideLoading()
                // The manager's status is read after the query, so a scheme that completed since
                // the list was loaded also opens read-only.
                val status = manager.getSchemeStatus(scheme.getUid())
                openCollectPage(scheme.getUid(), stockTakingType,
                    getAreaText(scheme, stockTakingType, false),
                    scheme.getOrderNo(), scheme.getName(),
                    isCompleted || status == 3 || status == 4)
            }

            override fun onError(message: String?) {
                hideLoading()
                showToast(R.string.api_error)
            }
        })
    }

    /**
     * Gets an OAuth token, builds the H5 report URL for the scheme, and opens it in
     * CommWebActivity. Both failure paths show the same toast.
     */
    private fun openSummaryPage(scheme: StocktakingScheme, filterEmpty: Boolean) {
        showLoading()
        val url = "${ApiConfig.baseUrl}oauth-token"
        H5UrlBuilder.requestToken(url)
            .onSuccess {
                hideLoading()
                if (it.isSuccess) {
                    val oauth = it.getResult() as String
                    // filterEmpty becomes the filterStockZero query flag: false when opened
                    // directly, and the dialog's choice when coming back from PopCollectSummary.
                    val details = "&schemeUserId=${scheme.getUserId()}&schemeUid=${scheme.getUid()}" +
                            "&filterStockZero=$filterEmpty"
                    val params = "?forClientFrame=true&isGoToCloud=false$details"
                    val path = "/PosH5/Stocktaking/TotalProductStocktakingSchemeTaskResult"
                    val reportUrl =
                        H5UrlBuilder.buildUrl(oauth, URLEncoder.encode(path) + params)
                    val intent = Intent(this@CheckDataCollectActivity, CommWebActivity::class.java)
                    intent.putExtra("args_url", reportUrl)
                    intent.putExtra("args_params", params)
                    ActivityLauncher.startActivity(this@CheckDataCollectActivity, intent)
                } else {
                    showToast(R.string.fail_loaded)
                }
            }
            .onError {
                hideLoading()
                showToast(R.string.fail_loaded)
            }
    }

    /**
     * Fills taskDoneMap for one scheme. Tasks already in the scheme are used at once; otherwise
     * they are fetched, and the captured generation drops stale replies.
     */
    private fun checkSchemeTasks(scheme: StocktakingScheme, gen: Int) {
        // The synchronous path sets the map before convert builds the status text, so the row is
        // right on first draw and needs no rebind.
        if (scheme.getTasks() != null) {
            taskDoneMap[scheme.getUid()] = hasTaskProducts(scheme.getTasks())
            return
        }
        val params = requestParams()
        params["schemeUid"] = scheme.getUid()
        params["returnStockTaking"] = true
        val request = ApiRequest<Any>(
            ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/shelvesStockTaking/queryStockTakingScheme"),
            params, null,
            "pos/v1/shelvesStockTaking/queryStockTakingScheme"
        )
        ManagerApp.getRequestQueue().add(request)
        request.onSuccess {
            // Results from an earlier load are dropped, and so are failures, which leave the uid
            // missing from taskDoneMap.
            if (gen != generation || !it.isSuccess) return@onSuccess
            try {
                // A missing tasks key reads as an empty array, which gives an empty list and
                // records false for the scheme.
                val json = JSONObject(it.getRaw()).getJSONObject("data")
                    .optString("tasks", "[]")
                val tasks = JsonUtil.getInstance().fromJson<List<StocktakingSchemeTask>>(
                    json, object : TypeToken<List<StocktakingSchemeTask>>() {}.type
                ) ?: emptyList()
                taskDoneMap[scheme.getUid()] = hasTaskProducts(tasks)
                // A full rebind is needed so the row picks up the new value; collectedUids keeps
                // that rebind from starting another request.
                adapter.notifyDataSetChanged()
            } catch (e: Exception) {
            }
        }
    }

    /**
     * True if any task has a positive product count from the server or a positive locally checked
     * count; an empty list gives false.
     */
    private fun hasTaskProducts(tasks: List<StocktakingSchemeTask>): Boolean {
        for (task in tasks) {
            if (task.getStockTakingProductNums() > 0
                || StocktakingProgressManager.getInstance().getCheckedCount(task.getSchemeUid(), task.getUid()) > 0
            ) {
                return true
            }
        }
        return false
    }

    /**
     * Area label for the collect page; types other than supplier, store and category get null.
     */
    private fun getAreaText(scheme: StocktakingScheme, stockTakingType: Int, fullLabel: Boolean): String? = when {
        StocktakingCollectManager.instance.isSupplierType(stockTakingType) -> getSupplierAreaText(scheme, fullLabel)
        StocktakingCollectManager.instance.isStoreType(stockTakingType) -> getString(R.string.check_collect_area_store)
        StocktakingCollectManager.instance.isCategoryType(stockTakingType) -> getCategoryAreaText(scheme, fullLabel)
        else -> null
    }

    /**
     * Turns the category rule keys into a label. Names come from the cache first and then the
     * database, and uids without a name are skipped.
     */
    private fun getCategoryAreaText(scheme: StocktakingScheme, fullLabel: Boolean): String = if (ListUtils.isEmpty(scheme.getProductRangeRuleItems())) {
        getString(R.string.check_collect_area_category)
    } else {
        val categoryUids = getCategoryUids(scheme)
        if (categoryUids.isEmpty()) getString(R.string.check_collect_area_category) else {
            val names = ArrayList<String>()
            for (uid in categoryUids) {
                // Only non-empty names are cached, so a uid with no name is queried again on every
                // bind.
                var name = categoryNameCache[uid]
                if (TextUtils.isEmpty(name)) {
                    name = CategoryOptionDao.getInstance().query("uid=?", arrayOf(uid.toString())).firstOrNull()?.name
                    if (!TextUtils.isEmpty(name)) {
                        categoryNameCache[uid] = name!!
                    }
                }
                if (!TextUtils.isEmpty(name)) {
                    names.add(name!!)
                }
            }
            // Example: 3 uids with 1 name found gives that one name; 3 names with fullLabel gives
            // the count 3; 0 names found gives the uid count, 3.
            if (names.isEmpty()) getString(R.string.check_collect_selected_category_count, categoryUids.size)
            else if (fullLabel && names.size > 2) getString(R.string.check_collect_selected_category_count, names.size)
            else names.joinToString(String(charArrayOf('\u3001')))
        }
    }

    /**
     * Same name lookup and label rules as getCategoryAreaText, but for rule items of type
     * "supplier", with names from SupplierDao.
     */
    private fun getSupplierAreaText(scheme: StocktakingScheme, fullLabel: Boolean): String {
        if (ListUtils.isEmpty(scheme.getProductRangeRuleItems())) {
            return getString(R.string.check_collect_area_supplier)
        }
        // The linked set drops duplicate keys and keeps rule order, which sets the order of the
        // joined names.
        val supplierUids = LinkedHashSet<Long>()
        for (item in scheme.getProductRangeRuleItems()) {
            if (TextUtils.equals(item.getEntityType(), "supplier")) {
                supplierUids.add(item.getEntityKey())
            }
        }
        if (supplierUids.isEmpty()) {
            return getString(R.string.check_collect_area_supplier)
        }
        val names = ArrayList<String>()
        for (uid in supplierUids) {
            var name = supplierNameCache[uid]
            if (TextUtils.isEmpty(name)) {
                name = SupplierDao.getInstance().queryByUid(uid)?.getName()
                if (!TextUtils.isEmpty(name)) {
                    supplierNameCache[uid] = name!!
                }
            }
            if (!TextUtils.isEmpty(name)) {
                names.add(name!!)
            }
        }
        // The count label is used when no names resolve, using the uid count, or when a full label
        // would list more than two names, using the name count.
        return when {
            names.isEmpty() -> getString(R.string.check_collect_area_supplier_count, supplierUids.size)
            fullLabel && names.size > 2 -> getString(R.string.check_collect_area_supplier_count, names.size)
            else -> names.joinToString(String(charArrayOf('\u3001')))
        }
    }

    /**
     * Returns the distinct category keys in rule order; a null scheme or one with no rules gives
     * an empty list.
     */
    private fun getCategoryUids(scheme: StocktakingScheme?): List<Long> {
        if (scheme == null || ListUtils.isEmpty(scheme.getProductRangeRuleItems())) return emptyList()
        val uids = LinkedHashSet<Long>()
        for (item in scheme.getProductRangeRuleItems()) {
            if (TextUtils.equals(item.getEntityType(), "category")) {
                uids.add(item.getEntityKey())
            }
        }
        return uids.toList()
    }

    /**
     * Returns the type when the manager's store, category-product, supplier or self-select check
     * accepts it, or when it is 0; any other type gives null and is shown as unsupported.
     */
    private fun resolveStockTakingType(scheme: StocktakingScheme): Int? {
        val type = scheme.getStockTakingType()
        return when {
            StocktakingCollectManager.instance.isStoreType(type)
                || StocktakingCollectManager.instance.isCategoryProductType(type)
                || StocktakingCollectManager.instance.isSupplierType(type)
                || StocktakingCollectManager.instance.isSelfSelectType(type)
                || type == 0 -> type
            else -> null
        }
    }

    /**
     * Posted through AsyncTaskRunner so the measurements are taken after the current scroll pass.
     */
    private fun scheduleScrollIndicator() {
        AsyncTaskRunner.post {
            binding.scrollThumb.alpha = 1.0f
            binding.scrollThumb.visibility = View.VISIBLE
            // Removing the task first means only one hide is pending, timed 800 ms after the last
            // scroll.
            ManagerApp.getInstance().getHandler().removeCallbacks(indicatorHideTask)
            ManagerApp.getInstance().getHandler().postDelayed(indicatorHideTask, 800L)
            // scrollableRange is the content height minus the visible height; it is zero when
            // everything fits, and then the thumb is shown but not moved.
            val scrollRange = binding.recyclerView.computeVerticalScrollRange().let { if (it > 0) it else 0 }
            val scrollOffset = binding.recyclerView.computeVerticalScrollOffset()
            val scrollableRange = scrollRange - binding.recyclerView.computeVerticalScrollExtent()
            if (scrollableRange == 0) return@post
            val maxY = (binding.scrollTrack.height - binding.scrollThumb.height).toFloat()
            // The thumb travels over the track height minus its own height. Example: track 400,
            // thumb 40, offset 300 of 600 scrollable gives translationY 180.
            binding.scrollThumb.translationY = maxY * (scrollOffset * 1.0 / scrollableRange).toFloat()
        }
    }

    /**
     * Runs on the app handler 800 ms after the last scroll event and fades the thumb out over 200
     * ms.
     */
    private val indicatorHideTask = Runnable {
        // If the list is still scrolling, the thumb stays visible until a later scroll event
        // schedules this task again.
        if (binding.recyclerView.scrollState != RecyclerView.SCROLL_STATE_IDLE) return@Runnable
        binding.scrollThumb.animate().alpha(0.0f).setDuration(200L).setListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {}
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                // 4 is View.INVISIBLE, so the thumb keeps its layout space.
                binding.scrollThumb.visibility = 4
            }
        })
    }

    /**
     * Clears every per-load list and map and shows the empty layout, which is attached only once.
     */
    private fun showEmptyState(openInCreate: Boolean) {
        ongoingSchemes.clear()
        endedSchemes.clear()
        taskDoneMap.clear()
        collectedUids.clear()
        if (!adapter.hasEmptyView()) {
            adapter.setEmptyView(R.layout.empty_check_data_collect)
        }
        adapter.setList(ArrayList())
        // The create page opens automatically only on an empty result, only while the ongoing tab
        // is checked, and only once per activity.
        if (openInCreate && !createOpened && binding.ongoingRb.isChecked) {
            createOpened = true
            openStockAdd()
        }
    }

    /**
     * Called by both tab buttons and after each load, so the adapter shows the list of the checked
     * tab.
     */
    private fun refreshList() {
        val list = if (binding.ongoingRb.isChecked) ongoingSchemes else endedSchemes
        adapter.setList(list)
    }

    private fun openStockAdd() {
        startActivity(Intent(activityContext, StockAddActivity::class.java))
    }

    /**
     * Cleared by loadSchemes so that each load reads config 1139 again from SyncConfigManager.
     */
    private val userConfigCache = HashMap<Int, Boolean>()

    /**
     * True only when the first matching config row has value "1"; a missing row gives false.
     * Either result is cached per user id.
     */
    private fun isUserConfigEnabled(userId: Int): Boolean = userConfigCache[userId] ?: run {
        val config = SyncConfigManager.getInstance()
            .searchData(
                "userId=? AND configTypeNumber=?",
                arrayOf(userId.toString(), "1139")
            )
            .firstOrNull()
        (config?.getConfigValue() == "1").also { userConfigCache[userId] = it }
    }

    /**
     * The first load happens here, which runs alongside initActivity in onCreate.
     */
    override fun onInitDone(): Boolean {
        showLoading()
        ProductStockLoader.reset()
        loadSchemes()
        return super.onInitDone()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Chooses the supplier-task page or the area page by type and passes the uid, the read-only
     * flag and the category-product flag.
     */
    fun openCollectPage(uid: Long, stockTakingType: Int, supplierRangeText: String?, schemeOrderNo: String?, schemeName: String?, readOnly: Boolean) {
        val hasSpecialType = StocktakingCollectManager.instance.isSupplierTaskType(stockTakingType)
        val targetClass = if (hasSpecialType) CheckDataCollectSupplierTaskActivity::class.java.name else "cn.valririo.www.android_phone_pos.activity.newCheck.collect.CheckDataCollectAreaActivity"
        val intent = Intent().setClassName(this, targetClass)

        intent.putExtra("args", uid)
        intent.putExtra("readOnly", readOnly)
        intent.putExtra("isCategoryProduct", StocktakingCollectManager.instance.isCategoryProductType(stockTakingType))

        // 供应商任务页所需的额外参数
        if (hasSpecialType) {
            intent.putExtra("stockTakingType", stockTakingType)
            if (!TextUtils.isEmpty(supplierRangeText)) intent.putExtra("supplierRangeText", supplierRangeText)
            if (StocktakingCollectManager.instance.isCategoryType(stockTakingType)) {
                // Category keys come from selectedScheme, not from uid, so a row click must have
                // set the selection before this call.
                intent.putExtra("categoryRangeKeys", ArrayList(getCategoryUids(selectedScheme)))
            }
            if (!TextUtils.isEmpty(schemeOrderNo)) intent.putExtra("schemeOrderNo", schemeOrderNo)
            if (!TextUtils.isEmpty(schemeName)) intent.putExtra("schemeName", schemeName)
        }

        startActivity(intent)
    }

    /**
     * -1 is Activity.RESULT_OK; any other result from PopCollectSummary opens nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 324 && resultCode == -1) {
            // A missing intent or extra means no zero-stock filtering.
            val filterStockZero = data?.getBooleanExtra("data", false) ?: false
            openSummaryPage(selectedScheme!!, filterStockZero)
        }
    }

    /**
     * Inner class so that convert can read the activity's maps and call its label and task
     * methods.
     */
    inner class CollectProjectAdapter : QuickAdapter<StocktakingScheme, QuickViewHolder>(
        R.layout.adapter_check_data_collect_project
    ) {
        /**
         * Only these three views send clicks to the activity's child click handler.
         */
        init {
            addChildClickViewIds(
                R.id.edit,
                R.id.confirm_tv,
                R.id.summary_tv
            )
        }

        /**
         * Draws one scheme row; for schemes in state 1 it may also start the task check that later
         * changes the row's status text.
         */
        override fun convert(holder: QuickViewHolder, item: StocktakingScheme) {
            with(holder) {
                // A -999 item hides the content and shows only the separator line.
                if (item.getStatus() == -999) {
                    setGone(R.id.content_rl, true)
                    setGone(R.id.line, false)
                } else {
                    setGone(R.id.content_rl, false)
                    setGone(R.id.line, true)
                    val schemeState = StocktakingCollectManager.instance.getSchemeState(item)
                    // The check starts once per uid per load, the first time a state 1 row is
                    // bound.
                    if (schemeState == 1 && !collectedUids.contains(item.getUid())) {
                        collectedUids.add(item.getUid())
                        checkSchemeTasks(item, generation)
                    }
                    // The waiting text appears only after the check has stored false; until then
                    // the manager's normal status text is shown.
                    val statusText = if (schemeState == 1 && taskDoneMap[item.getUid()] == false) {
                        getString(R.string.check_collect_status_waiting)
                    } else {
                        StocktakingCollectManager.instance.getStatusText(item, isUserConfigEnabled(item.getUserId()))
                    }
                    setText(R.id.tag_tv, statusText)
                    setText(R.id.name_tv, item.getName())
                    // States 3 and 4 change the join button to a detail view and hide the edit
                    // button.
                    val isFinished = schemeState == 3 || schemeState == 4
                    val tagTv: View = getView(R.id.tag_tv)
                    tagTv.isSelected = schemeState == 1
                    tagTv.isActivated = schemeState == 1
                    val confirmTv: View = getView(R.id.confirm_tv)
                    setTextRes(R.id.confirm_tv, if (isFinished) R.string.check_collect_view_detail else R.string.check_collect_join)
                    // Join is enabled for state 1 and for finished schemes; tryJoinScheme applies
                    // its own status checks on click.
                    confirmTv.isEnabled = schemeState == 1 || isFinished
                    val summaryTv: View = getView(R.id.summary_tv)
                    // The summary button is disabled for states 0, -1 and 4, and is also hidden
                    // for state 4.
                    summaryTv.isEnabled = schemeState != 0
                            && schemeState != -1
                            && schemeState != 4
                    setGone(R.id.summary_tv, schemeState == 4)
                    setGone(R.id.action_ll, schemeState == -1)
                    setVisible(R.id.edit, schemeState != -1 && !isFinished)
                    setText(R.id.order_no_tv, item.getOrderNo())
                    setGone(R.id.finish_time_tag, true)
                    setGone(R.id.finish_time_tv, true)
                    // The type is resolved again here so that unsupported types show their raw
                    // value in the type label.
                    val stType = resolveStockTakingType(item)
                    if (stType == null) {
                        setText(R.id.type_tv, getString(R.string.check_collect_type_unknown_with_value, item.getStockTakingType()))
                        setTextRes(R.id.area_tv, R.string.null_str)
                    } else if (StocktakingCollectManager.instance.isStoreType(stType)) {
                        setTextRes(R.id.type_tv, R.string.store_check)
                        setTextRes(R.id.area_tv, R.string.check_collect_area_store)
                    } else if (StocktakingCollectManager.instance.isCategoryType(stType)) {
                        setTextRes(R.id.type_tv, R.string.check_collect_area_category)
                        setText(R.id.area_tv, getCategoryAreaText(item, true))
                    } else if (StocktakingCollectManager.instance.isCategoryProductType(stType)) {
                        setTextRes(R.id.type_tv, R.string.check_collect_type_category)
                        setTextRes(R.id.area_tv, R.string.category_stock_content)
                    } else if (StocktakingCollectManager.instance.isSupplierType(stType)) {
                        setTextRes(R.id.type_tv, R.string.check_collect_type_supplier)
                        setText(R.id.area_tv, getSupplierAreaText(item, true))
                    } else if (StocktakingCollectManager.instance.isSelfSelectType(stType)) {
                        setTextRes(R.id.type_tv, R.string.check_collect_type_self_select)
                        setTextRes(R.id.area_tv, R.string.null_str)
                    } else {
                        // Resolved types that none of the checks above accept get the task label.
                        // The area defaults to store, then the first rule item's entity type, if
                        // it is known, replaces it.
                        setTextRes(R.id.type_tv, R.string.check_collect_type_task)
                        setTextRes(R.id.area_tv, R.string.check_collect_area_store)
                        if (ListUtils.isNotEmpty(item.getProductRangeRuleItems())) {
                            val entityType =
                                item.getProductRangeRuleItems()[0].getEntityType()
                            if (TextUtils.equals(entityType, "productTag")) {
                                setTextRes(R.id.area_tv, R.string.check_collect_area_tag)
                            }
                            if (TextUtils.equals(entityType, "product")) {
                                setTextRes(R.id.area_tv, R.string.check_collect_area_product)
                            }
                            if (TextUtils.equals(entityType, "category")) {
                                setTextRes(R.id.area_tv, R.string.check_collect_area_category)
                            }
                            if (TextUtils.equals(entityType, "supplier")) {
                                setText(R.id.area_tv, getSupplierAreaText(item, true))
                            }
                        }
                    }
                    // Both ends are shown as MM/dd HH:mm, so the year does not appear.
                    setText(R.id.time_tv, DateUtil.formatDateTime(item.getStartDatetime(), "MM/dd HH:mm") + " ~ " + DateUtil.formatDateTime(item.getEndDatetime(), "MM/dd HH:mm"))
                }
            }
        }

    }
}
