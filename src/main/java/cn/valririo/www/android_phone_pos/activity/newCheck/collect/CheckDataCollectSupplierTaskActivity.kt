/*
 * Lists the tasks of one stocktaking scheme for the login cashier, split into the cashier's own
 * tasks and everyone else's. From the list the cashier can create, start, continue or inspect
 * tasks, or open the summary. The list lives in shelvesSettings, filled from
 * StocktakingCollectManager's cache or from a server query. Every change then flows through search
 * or searchAsync to filterSettings, a SearchResult, showSearchResult and TaskAdapter, whose rows
 * bindSettingItem draws. Tasks created here are remembered in submittedTaskUids, and the bottom
 * buttons follow canCreateTask and canJoinTask on every rebuild.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.collect

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.valririo.www.android_phone_pos.activity.comm.CommWebActivity
import cn.valririo.www.android_phone_pos.activity.comm.SimpleWarningDialogFragment
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment
import cn.valririo.www.android_phone_pos.base.BaseViewBindingActivity
import cn.valririo.www.android_phone_pos.databinding.ActivityCheckDataCollectSupplierTaskBinding
import cn.valririo.www.android_phone_pos.databinding.AdapterCheckDataCollectSupplierTaskBinding
import cn.valririo.www.android_phone_pos.databinding.ItemCheckCollectSupplierMyEmptyBinding
import cn.valririo.www.android_phone_pos.databinding.ItemCheckCollectSupplierSectionTitleBinding
import cn.valririo.www.android_phone_pos.valririo.R
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.otto.CheckCollectRefreshEvent
import cn.valririo.www.util.AsyncTaskRunner
import cn.valririo.www.util.DensityUtil
import cn.valririo.www.util.JsonUtil
import cn.valririo.www.util.ListUtils
import cn.valririo.www.util.MoneyUtil
import cn.valririo.www.vo.StocktakingSchemeTask
import cn.valririo.www.vo.StocktakingShelvesSetting
import app.common.RamStatic
import app.config.ApiConfig
import app.config.ApiRequest
import app.config.H5UrlBuilder
import app.db.CashierDao
import app.db.StocktakingProgressManager
import com.squareup.otto.Subscribe
import app.navigation.ActivityLauncher
import app.navigation.DimenUtil
import app.navigation.KeyboardHelper
import app.weborder.ProductStockLoader
import java.net.URLEncoder
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

/** 供应商盘点任务页（CheckDataCollectSupplierTaskActivity）。
 */
class CheckDataCollectSupplierTaskActivity : BaseViewBindingActivity<ActivityCheckDataCollectSupplierTaskBinding>() {

    override fun createBinding(): ActivityCheckDataCollectSupplierTaskBinding = ActivityCheckDataCollectSupplierTaskBinding.inflate(layoutInflater)
    /** 已拉取的货架设置与任务列表 */
    private var shelvesSettings = ArrayList<StocktakingShelvesSetting>()
    /** 当前进入盘点的方案 UID */
    private var schemeUid = 0L
    /** 是否只读预览模式 */
    private var readOnly = false
    /** 盘点类型 */
    private var stockTakingType = 23
    /** 供应商范围展示文案 */
    private var supplierRangeText: String? = null
    /** 分类范围 key */
    private var categoryRangeKeys: ArrayList<Long> = arrayListOf()
    private var schemeOrderNo: String? = null
    /**
     * Comes from the launching Intent; when it is empty, setupViews uses the fixed supplier task
     * title instead.
     */
    private var schemeName: String? = null

    /** 本页创建过的任务 uid（用于"我的任务"筛选） */
    private val submittedTaskUids = HashSet<Long>()

    /** 收银员显示昵称缓存（key=cashierUid，value=显示文案） */
    private val cashierDisplayCache = HashMap<Long, String>()

    /** 本地进度缓存：taskUid -> 已盘点条数 */
    private val localTaskProgressCache = HashMap<Long, Long>()

    /**
     * Created in setupRecycler, which setupViews runs before onCreate's first search;
     * showSearchResult writes into it, so no search result may be shown before then.
     */
    private lateinit var adapter: TaskAdapter

    /** 本地搜索防抖时长（ms） */
    private val searchDelayMs = 200

    /** 搜索防抖定时器 */
    private lateinit var searchTimer: Timer
    /** 扫码后清空输入框时跳过一次空搜索 */
    private var searchCode = false

    /**
     * Thread name given to every search Timer; afterTextChanged replaces the Timer on each edit
     * and reuses this name.
     */
    private val timerTag = "timer-search"

    /** 浮动滚动指示器隐藏：滚动停止后动画淡出 */
    private val scrollHideRunnable = java.lang.Runnable {
        // Runs 800 ms after the latest updateScrollIndicator call, which re-posts it each time. If
        // the list is still moving it does nothing and waits for the next onScrolled to post it
        // again. Otherwise the thumb fades out over 200 ms, and ScrollHideListener hides it at the
        // end.
        if (binding.recyclerView.scrollState != RecyclerView.SCROLL_STATE_IDLE)
            return@Runnable
        binding.scrollThumb.animate()
                .alpha(0f)
                .setDuration(200)
                .setListener(ScrollHideListener())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 324 is the code onCollectSummaryClick uses for PopCollectSummary. Its boolean "data"
        // extra becomes the summary page's filterStockZero flag, so true gives
        // filterStockZero=true in the H5 query.
        if (requestCode == 324) {
            if (resultCode == RESULT_OK) {
                reloadAndCollect(data?.getBooleanExtra("data", false) ?: false)
            }
            return
        }
        // A scan result arrives as the "qrCode" extra. searchCode is set before the box is
        // cleared, so the empty-text callback skips its search(""). Only the code search then
        // runs, and it also matches shelf numbers.
        if (requestCode == 58) {
            if (resultCode == RESULT_OK && data != null) {
                val queryResult = data.getStringExtra("qrCode")
                if (!TextUtils.isEmpty(queryResult)) {
                    searchCode = true
                    binding.keywordEt.setText("")
                    searchAsync(queryResult!!, true)
                }
            }
            return
        }
        // Any result for this code reloads the task list from the server, whatever its resultCode.
        if (requestCode == 350) {
            reloadSettings()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing extras default to 0, false, type 23 and null. A categoryRangeKeys extra that is
        // absent or not an ArrayList becomes an empty list.
        schemeUid = intent.getLongExtra("args", 0L)
        readOnly = intent.getBooleanExtra("readOnly", false)
        stockTakingType = intent.getIntExtra("stockTakingType", 23)
        supplierRangeText = intent.getStringExtra("supplierRangeText")
        @Suppress("UNCHECKED_CAST")
        categoryRangeKeys = intent.getSerializableExtra("categoryRangeKeys") as? ArrayList<Long> ?: arrayListOf()
        schemeOrderNo = intent.getStringExtra("schemeOrderNo")
        schemeName = intent.getStringExtra("schemeName")
        // Starts from the manager's cached settings for this scheme without any request, so the
        // list shows what the manager already holds until a reload.
        shelvesSettings = StocktakingCollectManager.instance.getShelvesSettings(schemeUid)
        // Must precede search, because setupViews creates the adapter and search timer that the
        // search result and text watcher use.
        setupViews()
        search("")
    }

    /**
     * Each return after the activity was stopped refetches the list, so status and progress
     * changes made elsewhere show up.
     */
    override fun onRestart() {
        super.onRestart()
        reloadSettings()
    }

    override fun onDestroy() {
        if (::searchTimer.isInitialized) {
            searchTimer.cancel()
        }
        super.onDestroy()
    }

    /**
     * Only successful events rebuild the list, and they reread the manager's cache rather than
     * querying the server.
     */
    @Subscribe
    fun refresh(event: CheckCollectRefreshEvent) {
        if (event.isSuccess) {
            shelvesSettings = StocktakingCollectManager.instance.getShelvesSettings(schemeUid)
            search("")
        }
    }

    /** 我提交的或本页创建的任务 */
    private fun isMine(setting: StocktakingShelvesSetting): Boolean {
        // A setting counts as mine if any of its tasks was submitted by the login cashier or has a
        // uid this page created; a null task list counts as not mine. The same test splits the
        // list into the two sections in searchAsync.
        val myUid = RamStatic.cashierData.loginCashier.uid
        return setting.tasks?.any { it.submitCashierUid == myUid || submittedTaskUids.contains(it.uid) } == true
    }

    /** 获取 token 后打开商品盘点汇总 H5 页 */
    private fun openTotalProductResult(filterStockZero: Boolean) {
        // schemeUserId is taken from the first task of the first setting that has tasks. With no
        // task anywhere, the method returns before any loading or request.
        val allCashiersSetting = shelvesSettings.asSequence().flatMap { it.tasks?.asSequence() ?: emptySequence() }.firstOrNull() ?: return
        val schemeUserId = allCashiersSetting.schemeUserId
        showLoading()
        H5UrlBuilder.requestToken("${ApiConfig.baseUrl}oauth-token").setSuccessListener { result: ApiRespondData<*> ->
            dismissLoading()
            // canJoinTask is checked again because the list may have been reloaded while the token
            // request was pending. If it now fails, loading is already dismissed and nothing
            // opens, with no toast.
            if (!canJoinTask()) return@setSuccessListener
            if (result.isSuccess) {
                // Only the route is URL-encoded; this query is appended after it unencoded and is
                // also passed separately as args_params.
                val query = "?forClientFrame=true&isGoToCloud=false&schemeUserId=$schemeUserId&schemeUid=$schemeUid&filterStockZero=$filterStockZero"
                val url = H5UrlBuilder.buildUrl(result.result as String, "${URLEncoder.encode("/PosH5/Stocktaking/TotalProductStocktakingSchemeTaskResult")}$query")
                val intent = Intent(this, CommWebActivity::class.java)
                intent.putExtra("args_url", url)
                intent.putExtra("args_params", query)
                ActivityLauncher.startWebActivity(this, intent)
            } else {
                showToast(R.string.fail_loaded)
            }
        }.setErrorListener {
            dismissLoading()
            showToast(R.string.fail_loaded)
        }
    }

    /** 展示详情 */
    private fun openAreaDetail(item: StocktakingShelvesSetting) {
        // Starts the detail screen by class name with the whole setting as the "args" extra;
        // onSettingClicked calls it only for submitted settings.
        val intent = Intent().setClassName(this, "cn.valririo.www.android_phone_pos.activity.newCheck.collect.CheckDataCollectAreaDetailActivity")
        intent.putExtra("args", item)
        startActivity(intent)
    }

    /**
     * Returns the number after the last '-' of an order number. It returns 0 when the text is
     * empty, has no '-', ends with '-', or the tail is not an Int. Example: "X-7" gives 7, while
     * "X-" and "X7" give 0.
     */
    private fun parseOrderSequence(orderNo: String?): Int {
        if (TextUtils.isEmpty(orderNo)) {
            return 0
        }
        val separator = orderNo!!.lastIndexOf('-')
        if (separator < 0 || separator == orderNo.length - 1) {
            return 0
        }
        return orderNo.substring(separator + 1).toIntOrNull() ?: 0
    }

    /** 重新拉取任务列表 */
    private fun reloadSettings(callback: (() -> Unit)? = null) {
        // Shows loading and queries the scheme. On success it rereads the manager's cache,
        // rebuilds the list and then runs callback. On error it rebuilds from the old data and
        // skips callback. The updateButtonVisibility call below runs at once, on the data held
        // before the reply.
        showLoading()
        StocktakingCollectManager.instance.queryScheme(
            stockTakingType,
            schemeUid,
            object : StocktakingCollectManager.SettingsCallback {
                override fun onSettingsLoaded(settings: ArrayList<StocktakingShelvesSetting>) {
                    dismissLoading()
                    shelvesSettings = StocktakingCollectManager.instance.getShelvesSettings(schemeUid)
                    search("")
                    callback?.invoke()
                }

                override fun onError(msg: String?) {
                    dismissLoading()
                    search("")
                }
            },
        )
        updateButtonVisibility()
    }

    /** 建任务后拉取列表：结果为空时最多重试 3 次 */
    private fun loadSettingsWithRetry(retry: Int) {
        // Loading stays on across retries and is dismissed only on a non-empty result, the last
        // retry or an error. Starting at 0 there are at most four queries, 600 ms apart: empty
        // answers at 0, 1 and 2 schedule 1, 2 and 3, and the answer at 3 ends the loop whatever it
        // holds.
        StocktakingCollectManager.instance.queryScheme(
            stockTakingType,
            schemeUid,
            object : StocktakingCollectManager.SettingsCallback {
                override fun onSettingsLoaded(settings: ArrayList<StocktakingShelvesSetting>) {
                    // Uses the callback's list directly, and shows every answer, even an empty
                    // one, before the retry decision.
                    shelvesSettings = settings
                    search("")
                    if (ListUtils.isEmpty(settings) && retry < 3) {
                        ManagerApp.getInstance().getHandler().postDelayed({
                            loadSettingsWithRetry(retry + 1)
                        }, 600)
                    } else {
                        dismissLoading()
                    }
                }

                override fun onError(msg: String?) {
                    dismissLoading()
                    updateButtonVisibility()
                    showToast(R.string.api_error)
                }
            },
        )
        updateButtonVisibility()
    }

    /** 开始任务失败后刷新列表 */
    private fun refreshSettings() {
        // Works like a single attempt of loadSettingsWithRetry. It is called after the server
        // refused to start a task, so the list shows the current server state.
        StocktakingCollectManager.instance.queryScheme(
            stockTakingType,
            schemeUid,
            object : StocktakingCollectManager.SettingsCallback {
                override fun onSettingsLoaded(settings: ArrayList<StocktakingShelvesSetting>) {
                    dismissLoading()
                    shelvesSettings = settings
                    search("")
                }

                override fun onError(msg: String?) {
                    dismissLoading()
                    updateButtonVisibility()
                    showToast(R.string.api_error)
                }
            },
        )
        updateButtonVisibility()
    }

    private fun scheduleScrollIndicator() {
        AsyncTaskRunner.postToUi { updateScrollIndicator() }
    }

    /** 确认后创建任务 */
    private fun showCreateTaskDialog() {
        // Checked here and again in createTaskConfirmed, since the list can change while the
        // dialog is open.
        if (!canCreateTask()) return
        val dialog = SimpleWarningDialogFragment.newInstance(getString(R.string.check_collect_create_task_confirm))
        dialog.setCancelText(getString(R.string.alertDialog_cancel))
        dialog.setConfirmText(getString(R.string.confirm))
        dialog.setDialogListener(object : BaseDialogFragment.DialogListener {
            override fun onCancel() {}
            override fun onDismiss() {}
            override fun onConfirm(data: Intent?) {
                createTaskConfirmed()
            }
        })
        dialog.show(this)
    }

    /** 本地进行中直接进入，否则先通知服务端开始任务 */
    private fun enterTask(task: StocktakingSchemeTask) {
        // A task already running locally skips the server call. Otherwise loading stays on until
        // startTaskOnServer answers.
        if (task.isLocalRunning) {
            startCollecting(task)
            return
        }
        showLoading()
        startTaskOnServer(task)
    }

    private fun startCollecting(task: StocktakingSchemeTask) {
        val manager = StocktakingCollectManager.instance
        manager.setCurrentTask(task)
        // The current task is set on the manager first. If the last product stock load is more
        // than five minutes (300000 ms) old, the collecting screen opens at once. If it is newer,
        // a session is started first and the screen opens only from its onSuccess.
        if (System.currentTimeMillis() - ProductStockLoader.lastLoadTime > 5 * 60 * 1000) {
            openCollectingMode(task.categoryUid)
        } else {
            manager.startSession(0L, object : StocktakingSession.Callback {
                override fun onSuccess() {
                    openCollectingMode(task.categoryUid)
                }
            })
        }
    }

    private fun startTaskOnServer(task: StocktakingSchemeTask) {
        // On success, the task object is marked status 1 with the login cashier as submitter
        // before collecting starts, so the held list reflects the claim without a reload.
        val url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/shelvesStockTaking/startStockTakingTask")
        val map = HashMap<String, Any>(ApiConfig.commonParams)
        map["account"] = RamStatic.loginAccount.account
        map["cashierUid"] = RamStatic.cashierData.loginCashier.uid
        map["schemeTaskUid"] = task.uid
        val req = ApiRequest<Any>(url, map, null, "pos/v1/shelvesStockTaking/startStockTakingTask")
        ManagerApp.getRequestQueue().add(req)
        req.setSuccessListener { result ->
            if (result.isSuccess) {
                dismissLoading()
                task.status = 1
                task.submitCashierUid = RamStatic.cashierData.loginCashier.uid
                startCollecting(task)
            } else {
                // Shows the first server message if there is one, otherwise the combined error
                // text. Loading stays on until refreshSettings answers and dismisses it.
                val msg = if (result.messages != null && result.messages.isNotEmpty()) result.messages[0] else result.allErrorMessage
                showToast(msg)
                refreshSettings()
            }
        }.setErrorListener {
            dismissLoading()
            showToast(R.string.api_error)
        }
    }

    /** 底部按钮：建任务/查看汇总都不可用时整栏隐藏 */
    private fun updateButtonVisibility() {
        // The bottom bar is taken to be joinTaskBtn's parent. It is hidden when neither button
        // applies, as in readOnly mode, where both checks return false.
        val canCreate = canCreateTask()
        val canJoin = canJoinTask()

        binding.joinTaskBtn.visibility = if (canCreate) View.VISIBLE else View.GONE
        binding.collectSummaryBtn.visibility = if (canJoin) View.VISIBLE else View.GONE

        val bottomBar = binding.joinTaskBtn.parent as? View
        bottomBar?.visibility = if (!canCreate && !canJoin) View.GONE else View.VISIBLE
    }

    /**
     * The login cashier is shown as the self label followed by the job number in parentheses, or
     * the unknown text if there is no job number; this form is not cached. Others come from
     * CashierDao. They show unknown when absent or when both name and job number are empty.
     * Otherwise they show "name (jobNumber)" with unknown filling a null part, and only that form
     * is stored in cashierDisplayCache.
     */
    private fun getCashierDisplayName(cashierUid: Long): String {
        val unknowText = getString(R.string.check_collect_task_cashier_unknown)
        val loginCashier = RamStatic.cashierData.loginCashier
        return when {
            cashierUid == loginCashier.uid -> {
                val selfLabel = getString(R.string.check_collect_task_cashier_self)
                val jobNumberText = if (!TextUtils.isEmpty(loginCashier.jobNumber)) loginCashier.jobNumber else unknowText
                "\u0028${jobNumberText}\u0029".let { "$selfLabel $it" }
            }
            else -> {
                val cashier = CashierDao.getInstance().queryByUid(cashierUid) ?: return unknowText
                val name: String? = cashier.name
                val jobNumber: String? = cashier.jobNumber
                if (TextUtils.isEmpty(name) && TextUtils.isEmpty(jobNumber)) {
                    unknowText
                } else {
                    "${name ?: unknowText} (${jobNumber ?: unknowText})".also {
                        cashierDisplayCache[cashierUid] = it
                    }
                }
            }
        }
    }

    private fun showSearchResult(result: SearchResult) {
        // The progress cache must be replaced before submitList, because binding reads it in
        // buildProgressText.
        localTaskProgressCache.clear()
        localTaskProgressCache.putAll(result.localTaskProgress)

        val items = mutableListOf<ListItem>()
        val myCount = result.myTasks.size
        val totalCount = result.otherTasks.size

        // The my-tasks title is always added with its count. When the count is zero, an EmptyItem,
        // which may offer the create button, takes the place of rows. The other section appears
        // only when it has rows.
        items.add(ListItem.Title(getString(R.string.check_collect_my_task, myCount), isOther = false))
        if (myCount > 0) {
            result.myTasks.forEach { items.add(ListItem.Task(it)) }
        } else {
            items.add(ListItem.EmptyItem)
        }

        if (totalCount > 0) {
            items.add(ListItem.Title(getString(R.string.check_collect_all_task, totalCount), isOther = true))
            result.otherTasks.forEach { items.add(ListItem.Task(it)) }
        }

        if (items.isNotEmpty()) {
            items.add(ListItem.FooterItem)
        }

        adapter.submitList(items)
        binding.emptyView.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
        binding.recyclerView.visibility = if (items.isEmpty()) View.GONE else View.VISIBLE
        updateButtonVisibility()
    }

    /**
     * The prefix is drawn in gray02 and the value in bold gray01. With the 4-character prefix used
     * by buildCashierText and a 3-character value, the spans cover 0–4 and 4–7.
     */
    private fun buildColoredLabel(prefix: String, value: String): CharSequence {
        val colorful = SpannableStringBuilder(prefix + value)
        colorful.setSpan(ForegroundColorSpan(DimenUtil.getColor(R.color.gray02)), 0, prefix.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        colorful.setSpan(ForegroundColorSpan(DimenUtil.getColor(R.color.gray01)), prefix.length, colorful.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        colorful.setSpan(StyleSpan(Typeface.BOLD), prefix.length, colorful.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return colorful
    }

    /** 生成任务进度缓存：取本地记录的进度 */
    private fun buildTaskProgressMap(source: List<StocktakingShelvesSetting>): Map<Long, Long> {
        // Keys each setting's count by its representative task's uid, and skips settings with no
        // tasks. Counts come from StocktakingProgressManager by scheme uid and task uid; this runs
        // inside searchAsync's doInBackground.
        val result = HashMap<Long, Long>()
        source.forEach { item ->
            val task = pickRepresentativeTask(item) ?: return@forEach
            result[task.uid] = StocktakingProgressManager.getInstance().getCheckedCount(task.schemeUid, task.uid)
        }
        return result
    }

    /** 方案状态允许且自己没有进行中的任务时可建任务 */
    private fun canCreateTask(): Boolean {
        // A null scheme status means no task can be created. Example: status 2 with no own active
        // task returns true. Status 3 returns false, and so does any own task that is running
        // locally, waiting or in progress.
        if (readOnly) return false
        val collectSetting = StocktakingCollectManager.instance
        val schemeStatus = collectSetting.getSchemeStatus(schemeUid) ?: return false
        return schemeStatus in 0..2 &&
            !hasOwnActiveTask(shelvesSettings)
    }

    /** 方案状态允许且任务已全部提交时可查看汇总 */
    private fun canJoinTask(): Boolean {
        // Unlike canCreateTask, this also accepts scheme status 3, but it additionally needs
        // isAllSubmitted to hold over the current list.
        if (readOnly) return false
        val collectSetting = StocktakingCollectManager.instance
        val schemeStatus = collectSetting.getSchemeStatus(schemeUid) ?: return false
        return schemeStatus in 0..3 &&
            isAllSubmitted(shelvesSettings)
    }

    /** 有已提交任务且没有待盘/盘点中的任务 */
    private fun isAllSubmitted(source: List<StocktakingShelvesSetting>): Boolean {
        // Tasks of status -1 or any other value are ignored. Example: statuses [2, -1] give true
        // and [2, 1] give false. An empty list gives false because no task is submitted.
        val tasks = ArrayList<StocktakingSchemeTask>()
        source.forEach { tasks.addAll(it.tasks ?: emptyList()) }
        return tasks.any { it.status == 2 } && tasks.none { it.status == 0 || it.status == 1 }
    }

    private fun requestCreateTasks() {
        val url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/shelvesStockTaking/createStockTakingSchemeTasks")
        val map = HashMap<String, Any>(ApiConfig.commonParams)
        map["account"] = RamStatic.loginAccount.account
        map["password"] = RamStatic.loginAccount.password
        map["cashierUid"] = RamStatic.cashierData.loginCashier.uid
        map["schemeUid"] = schemeUid
        map["taskType"] = stockTakingType
        // The task uid is generated here and added to submittedTaskUids only after the server
        // accepts. From then on, isMine and hasOwnActiveTask treat the task as the cashier's own.
        val taskUid = MoneyUtil.generateUid()
        val task = hashMapOf<String, Any>()
        task["uid"] = taskUid
        task["schemeUid"] = schemeUid
        task["submitCashierUid"] = RamStatic.cashierData.loginCashier.uid
        task["taskType"] = stockTakingType
        map["stockTakingSchemeTasks"] = arrayListOf(task)

        val req = ApiRequest<Any>(url, map, null, "pos/v1/shelvesStockTaking/createStockTakingSchemeTasks")
        ManagerApp.getRequestQueue().add(req)
        req.setSuccessListener { result ->
            if (result.isSuccess) {
                showToast(R.string.check_collect_create_task_success)
                submittedTaskUids.add(taskUid)
                // The loading shown by createTaskConfirmed stays on through the retry loop, which
                // dismisses it.
                loadSettingsWithRetry(0)
            } else {
                dismissLoading()
                showToast(result.allErrorMessage)
            }
        }.setErrorListener { error ->
            dismissLoading()
            showToast(ApiRespondData.getVolleyErrorString(error))
        }
    }

    /** 显示滚动指示器并按滚动位置移动 */
    private fun updateScrollIndicator() {
        // Each call makes the thumb fully visible and restarts the 800 ms hide delay.
        binding.scrollThumb.alpha = 1f
        binding.scrollThumb.visibility = View.VISIBLE
        ManagerApp.getInstance().getHandler().removeCallbacks(scrollHideRunnable)
        ManagerApp.getInstance().getHandler().postDelayed(scrollHideRunnable, 800)

        var rangeHeight = binding.recyclerView.computeVerticalScrollRange()
        if (rangeHeight < 0) {
            rangeHeight = 0
        }
        val scrollOffset = binding.recyclerView.computeVerticalScrollOffset()
        // scrollRange is how far the content can move. Zero means nothing scrolls, and returning
        // here avoids dividing by it.
        val scrollRange = rangeHeight - binding.recyclerView.computeVerticalScrollExtent()
        if (scrollRange == 0) {
            return
        }
        val trackHeight = (binding.scrollTrack.height - binding.scrollThumb.height).toFloat()
        // Example: a 400 px track and a 40 px thumb leave 360 px; an offset of 150 in a range of
        // 300 puts the thumb at 180 px.
        binding.scrollThumb.translationY = trackHeight * (scrollOffset * 1.0 / scrollRange).toFloat()
    }

    /** 刷新列表后打开汇总页 */
    private fun reloadAndCollect(enableRemove: Boolean) {
        // The summary opens only after a successful reload, and only if summary is still allowed
        // with the fresh list. enableRemove becomes filterStockZero.
        reloadSettings {
            if (canJoinTask()) {
                openTotalProductResult(enableRemove)
            }
        }
    }

    private fun createTaskConfirmed() {
        if (!canCreateTask()) return
        showLoading()
        requestCreateTasks()
    }

    private fun search(keyWork: String) {
        // Used by every path except the scan result, so only names are matched, never shelf
        // numbers.
        searchAsync(keyWork, false)
    }

    /** 后台筛选并分组，完成后刷新列表 */
    private fun searchAsync(keyWork: String, withCode: Boolean) {
        AsyncTaskRunner.execute(object : AsyncTaskRunner.BackgroundTask<SearchResult>() {
            // Filtering, grouping and the progress lookup all run here, reading shelvesSettings as
            // it is when the task executes.
            override fun doInBackground(): SearchResult {
                val filtered = filterSettings(shelvesSettings, keyWork, withCode)
                return SearchResult(
                    myTasks = filterMyTasks(filtered),
                    otherTasks = filtered.filter { !isMine(it) },
                    localTaskProgress = buildTaskProgressMap(filtered),
                )
            }

            override fun onPostExecute(result: SearchResult) {
                showSearchResult(result)
            }
        })
    }

    /**
     * myTasks and otherTasks keep the order filterSettings produced. Split by isMine, they
     * together hold each filtered setting exactly once.
     */
    private data class SearchResult(
        val myTasks: List<StocktakingShelvesSetting>,
        val otherTasks: List<StocktakingShelvesSetting>,
        val localTaskProgress: Map<Long, Long>,
    )

    /**
     * Row model for TaskAdapter. Title carries isOther to pick its top margin, and EmptyItem and
     * FooterItem are singletons matched by identity.
     */
    private sealed class ListItem {
        data class Title(val text: String, val isOther: Boolean = false) : ListItem()
        data class Task(val setting: StocktakingShelvesSetting) : ListItem()
        object EmptyItem : ListItem()
        object FooterItem : ListItem()
    }

    private inner class TaskAdapter(
        private val onTaskClick: (StocktakingShelvesSetting) -> Unit,
        private val onJoinClick: () -> Unit,
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private val items = ArrayList<ListItem>()

        /**
         * Types 1 to 4 map to title, task, empty and footer rows; onCreateViewHolder turns any
         * type other than 1–3 into the footer.
         */
        override fun getItemViewType(position: Int): Int {
            return when (items[position]) {
                is ListItem.Title -> 1
                is ListItem.Task -> 2
                ListItem.EmptyItem -> 3
                ListItem.FooterItem -> 4
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Task rows get position + 1 as the fallback sequence. This count includes title rows,
            // so the first task under the my-tasks title gets 2.
            when (val item = items[position]) {
                is ListItem.Title -> (holder as TitleViewHolder).bind(item)
                is ListItem.Task -> (holder as TaskViewHolder).bind(item.setting, position + 1)
                ListItem.EmptyItem -> (holder as EmptyViewHolder).bind()
                ListItem.FooterItem -> {}
            }
        }

        override fun onCreateViewHolder(
            parent: ViewGroup, viewType: Int
        ): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return when (viewType) {
                1 -> TitleViewHolder(
                    ItemCheckCollectSupplierSectionTitleBinding.inflate(
                        inflater,
                        parent,
                        false
                    )
                )

                2 -> TaskViewHolder(
                    AdapterCheckDataCollectSupplierTaskBinding.inflate(
                        inflater,
                        parent,
                        false
                    )
                )

                3 -> EmptyViewHolder(
                    ItemCheckCollectSupplierMyEmptyBinding.inflate(
                        inflater,
                        parent,
                        false
                    )
                )

                else -> FooterViewHolder(inflater.inflate(R.layout.list_footer_new, parent, false))
            }
        }

        /**
         * Replaces all rows and redraws them without diffing, so every submit rebinds each visible
         * row.
         */
        fun submitList(newItems: List<ListItem>) {
            items.clear()
            items.addAll(newItems)
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int = items.size

        private inner class TitleViewHolder(
            private val binding: ItemCheckCollectSupplierSectionTitleBinding,
        ) : RecyclerView.ViewHolder(binding.root) {
            fun bind(title: ListItem.Title) {
                binding.titleTv.text = title.text
                // The all-tasks title gets a 24 dp top margin and the my-tasks title 8 dp.
                // Reassigning layoutParams applies the new margin.
                val layoutParams = binding.root.layoutParams as? ViewGroup.MarginLayoutParams
                if (layoutParams != null) {
                    val topMargin = if (title.isOther) {
                        DensityUtil.dp2px(this@CheckDataCollectSupplierTaskActivity, 24f)
                    } else {
                        DensityUtil.dp2px(this@CheckDataCollectSupplierTaskActivity, 8f)
                    }
                    layoutParams.topMargin = topMargin
                    binding.root.layoutParams = layoutParams
                }
            }
        }

        private inner class FooterViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView)

        private inner class TaskViewHolder(
            private val binding: AdapterCheckDataCollectSupplierTaskBinding
        ) : RecyclerView.ViewHolder(binding.root) {

            init {
                binding.contentLl.setOnClickListener {
                    // The position is read at click time. If it is not a Task row, including
                    // NO_POSITION during updates, the click is ignored. Both the row and the
                    // action text lead to onSettingClicked.
                    val item =
                        items.getOrNull(bindingAdapterPosition) as? ListItem.Task ?: return@setOnClickListener
                    onTaskClick.invoke(item.setting)
                }
                binding.detailTv.setOnClickListener {
                    val item =
                        items.getOrNull(bindingAdapterPosition) as? ListItem.Task ?: return@setOnClickListener
                    onTaskClick.invoke(item.setting)
                }
            }

            fun bind(setting: StocktakingShelvesSetting, indexTaskNumber: Int) {
                this@CheckDataCollectSupplierTaskActivity.bindSettingItem(
                    setting,
                    binding,
                    indexTaskNumber
                )
            }
        }

        private inner class EmptyViewHolder(
            private val binding: ItemCheckCollectSupplierMyEmptyBinding
        ) : RecyclerView.ViewHolder(binding.root) {
            fun bind() {
                // The create button follows canCreateTask at bind time and goes through the same
                // confirmation dialog as joinTaskBtn.
                binding.createTaskBtn.visibility =
                    if (this@CheckDataCollectSupplierTaskActivity.canCreateTask()) {
                        View.VISIBLE
                    } else View.GONE
                binding.createTaskBtn.setOnClickListener { onJoinClick.invoke() }
            }
        }
    }

    /**
     * Views are recycled, so every bind resets colors, typeface, backgrounds and visibility before
     * the status branch sets the status text and action label.
     */
    private fun bindSettingItem(
        item: StocktakingShelvesSetting,
        itemViewBinding: AdapterCheckDataCollectSupplierTaskBinding,
        fallbackIndex: Int,
    ) {
        val nameTv = itemViewBinding.nameTv
        val taskSeqTv = itemViewBinding.taskSeqTv
        val statusTv = itemViewBinding.statusTv
        // Title, sequence, cashier and progress all come from this one representative task, which
        // is null when the setting has no tasks.
        val task = pickRepresentativeTask(item)
        nameTv.text = resolveTitle(item, task)
        taskSeqTv.visibility = View.VISIBLE
        taskSeqTv.text = formatTaskSequence(task, fallbackIndex)
        nameTv.maxLines = 1
        itemViewBinding.cashierTv.text = buildCashierText(task)
        itemViewBinding.progressTv.text = buildProgressText(item, task)
        itemViewBinding.detailTv.visibility = View.VISIBLE
        val detailTv = itemViewBinding.detailTv
        val actionArrowIv = itemViewBinding.actionArrowIv
        itemViewBinding.extraInfoTv.visibility = View.GONE
        nameTv.setTextColor(DimenUtil.getColor(R.color.gray01))
        nameTv.typeface = Typeface.DEFAULT_BOLD
        itemViewBinding.progressTv.setTextColor(DimenUtil.getColor(R.color.mainBlue))
        statusTv.background = null
        // Per the string resources, status -1 is void, 0 waiting, 1 running and 2 submitted. The
        // void branch also replaces the progress text set above.
        when (item.status) {
            -1 -> {
                statusTv.setText(R.string.check_collect_task_status_void)
                statusTv.setTextColor(DimenUtil.getColor(R.color.gray03))
                itemViewBinding.progressTv.text = getString(R.string.check_collect_task_status_void)
                itemViewBinding.progressTv.setTextColor(DimenUtil.getColor(R.color.gray03))
                detailTv.text = getString(R.string.detail)
                detailTv.setBackgroundResource(R.drawable.valririo_white_rect_gray06)
                detailTv.setTextColor(DimenUtil.getColor(R.color.gray02))
                actionArrowIv.visibility = View.VISIBLE
            }
            0 -> {
                statusTv.setText(R.string.check_collect_task_status_waiting)
                statusTv.setTextColor(DimenUtil.getColor(R.color.mainColor))
                detailTv.text = getString(R.string.check_collect_start)
                detailTv.setBackgroundResource(R.drawable.blue_rect_r2)
                detailTv.setTextColor(DimenUtil.getColor(R.color.white))
                actionArrowIv.visibility = View.VISIBLE
            }
            1 -> {
                statusTv.setText(R.string.check_collect_task_status_running)
                statusTv.setTextColor(DimenUtil.getColor(R.color.color_FF9900))
                detailTv.text = getString(R.string.check_collect_continue)
                detailTv.setBackgroundResource(R.drawable.blue_rect_r2)
                detailTv.setTextColor(DimenUtil.getColor(R.color.white))
                actionArrowIv.visibility = View.VISIBLE
            }
            2 -> {
                statusTv.setText(R.string.check_collect_task_status_submitted)
                statusTv.setTextColor(DimenUtil.getColor(R.color.color_00CC55))
                detailTv.text = getString(R.string.check_collect_view_detail)
                detailTv.background = null
                detailTv.setTextColor(DimenUtil.getColor(R.color.gray03))
                actionArrowIv.visibility = View.VISIBLE
            }
        }
        // 其他收银员的任务：按钮置灰
        if ((item.status == 0 || item.status == 1) && isOtherCashierTask(item)) {
            // Keeps the status text but turns the label back to start in grey; onSettingClicked
            // refuses such rows with a hint.
            detailTv.setText(R.string.check_collect_start)
            detailTv.setBackgroundResource(R.drawable.valririo_white_rect_gray06)
            detailTv.setTextColor(DimenUtil.getColor(R.color.gray03))
            actionArrowIv.visibility = View.VISIBLE
        }
        // In read-only mode only submitted rows keep the action, matching onSettingClicked, which
        // still opens details for status 2.
        if (readOnly && item.status != 2) {
            detailTv.visibility = View.GONE
            actionArrowIv.visibility = View.GONE
        }
    }

    /**
     * A missing task, or a submitter uid of 0 or less, shows unknown. Otherwise the cache is tried
     * first, and getCashierDisplayName is called on a miss.
     */
    private fun buildCashierText(task: StocktakingSchemeTask?): CharSequence {
        val unknowText = getString(R.string.check_collect_task_cashier_unknown)
        if (task == null) {
            return buildColoredLabel("盘点人：", unknowText)
        }
        if (task.submitCashierUid <= 0L) {
            return buildColoredLabel("盘点人：", unknowText)
        }
        val cashierDisplay = cashierDisplayCache[task.submitCashierUid] ?: getCashierDisplayName(task.submitCashierUid)
        return buildColoredLabel("盘点人：", cashierDisplay)
    }

    /** 任务序号：优先任务自带序号，其次单号末段，最后用列表位置 */
    private fun formatTaskSequence(task: StocktakingSchemeTask?, indexNumber: Int): String {
        // Numbers are zero-padded to three digits. Example: taskSequenceNumber 0 with orderNo
        // "X-7" gives "007". With no usable number and indexNumber 2 it gives "002", and 1234
        // stays "1234".
        if (task == null) return String.format(Locale.getDefault(), "%03d", indexNumber)
        val taskSequence = when {
            task.taskSequenceNumber > 0 -> task.taskSequenceNumber
            else -> parseOrderSequence(task.orderNo)
        }
        return when {
            taskSequence > 0 -> String.format(Locale.getDefault(), "%03d", taskSequence)
            else -> String.format(Locale.getDefault(), "%03d", indexNumber)
        }
    }

    /** 任务标题：任务名 > 单号 > uid；无任务时用货架名称或编号 */
    private fun resolveTitle(
        item: StocktakingShelvesSetting, task: StocktakingSchemeTask?
    ): String {
        // A blank task name falls back to the order number and then the uid. With no task, a blank
        // setting name falls back to its number.
        if (task != null) {
            return when {
                !TextUtils.isEmpty(task.taskName) -> task.taskName
                !TextUtils.isEmpty(task.orderNo) -> task.orderNo
                else -> task.uid.toString()
            }
        }
        return if (!TextUtils.isEmpty(item.name)) item.name else item.number
    }

    private fun onSettingClicked(item: StocktakingShelvesSetting) {
        if (item.status == 2) {
            openAreaDetail(item)
            return
        }
        if (this.readOnly) {
            return
        }
        if (item.status != 0 && item.status != 1) {
            return
        }
        if (isOtherCashierTask(item)) {
            showToast(R.string.check_collect_other_cashier_task_hint)
            return
        }
        if (!isMine(item) && hasOwnActiveTask(this.shelvesSettings)) {
            showToast(R.string.check_finish_your_job_first)
            return
        }
        pickRepresentativeTask(item)?.let(::enterTask)
    }

    /** 代表任务：本地进行中 > 盘点中 > 待盘点 > 已提交 > 第一个任务 */
    private fun pickRepresentativeTask(item: StocktakingShelvesSetting): StocktakingSchemeTask? {
        // Example: with tasks of status [2, 0, 1] and none running locally, the status 1 task is
        // picked. A null task list returns null.
        val list = item.tasks ?: return null
        return list.firstOrNull { it.isLocalRunning }
            ?: list.firstOrNull { it.status == 1 }
            ?: list.firstOrNull { it.status == 0 }
            ?: list.firstOrNull { it.status == 2 }
            ?: list.firstOrNull()
    }

    private fun filterMyTasks(source: List<StocktakingShelvesSetting>): ArrayList<StocktakingShelvesSetting> {
        val mine = ArrayList<StocktakingShelvesSetting>()
        source.forEach { if (isMine(it)) mine.add(it) }
        return mine
    }

    private fun buildProgressText(item: StocktakingShelvesSetting, task: StocktakingSchemeTask?): String {
        // Status 0 and below show the waiting text; for -1, bindSettingItem then overwrites it
        // with the void text.
        if (item.status <= 0) {
            return getString(R.string.check_collect_task_status_waiting)
        }

        var checkedCount = 0L
        if (task != null) {
            val localProgress = localTaskProgressCache[task.uid] ?: 0L
            // The larger of the local count and the server's stockTakingProductNums is shown, so
            // local 5 and server 3 give "已盘 5款".
            checkedCount = maxOf(localProgress, task.stockTakingProductNums.toLong())
        }
        return buildString {
            append("已盘 ")
            append(checkedCount)
            append("款")
        }
    }

    /** 任务已由其他收银员领取 */
    private fun isOtherCashierTask(item: StocktakingShelvesSetting): Boolean {
        // Only the representative task is checked. A submitter uid of 0 or less means unclaimed
        // and returns false.
        val myUid = RamStatic.cashierData.loginCashier.uid
        val task = pickRepresentativeTask(item) ?: return false
        return task.submitCashierUid > 0L && task.submitCashierUid != myUid
    }

    fun openCollectingMode(uid: Long) {
        val intent = Intent().setClassName(this, "cn.valririo.www.android_phone_pos.activity.newCheck.collect.CheckDataCollectingModeActivity")
        intent.putExtra("isCategoryProduct", false)
        intent.putExtra("categoryUid", uid)
        ActivityLauncher.startCollectingMode(this, intent)
    }

    /**
     * Collects submitted (status 2) tasks whose submitter is the login cashier, across all
     * settings in list order. Uids held only in submittedTaskUids are not included.
     */
    private fun getMySubmittedTasks(): List<StocktakingSchemeTask> {
        val result = mutableListOf<StocktakingSchemeTask>()
        shelvesSettings.forEach { setting ->
            if (ListUtils.isNotEmpty(setting.tasks)) {
                setting.tasks!!.forEach { task ->
                    if (task.submitCashierUid == RamStatic.cashierData.loginCashier.uid && task.status == 2) {
                        result.add(task)
                    }
                }
            }
        }
        return result
    }

    override fun onTitleRightClick(view: View?) {
        super.onTitleRightClick(view)
        if (view == null) return
        // right_iv starts scanning. Any other title-bar view opens the history screen with my
        // submitted tasks as JSON, or shows a toast when there are none.
        if (view.getId() == R.id.right_iv) {
            KeyboardHelper.startScan(this)
        } else {
            // 查看我的历史盘点记录
            val submittedTasks = getMySubmittedTasks()
            if (ListUtils.isEmpty(submittedTasks)) {
                showToast(R.string.check_collect_area_not_history)
            } else {
                val intent = Intent().setClassName(activity, "cn.valririo.www.android_phone_pos.activity.newCheck.collect.CheckDataCollectHistoryActivity")
                intent.putExtra("args", JsonUtil.getGson().toJson(submittedTasks))
                startActivity(intent)
            }
        }
    }

    private var qrScanned = false

    private fun setupViews() {
        binding.root.setBackgroundColor(DimenUtil.getColor(R.color.gray08))
        if (TextUtils.isEmpty(schemeName)) {
            binding.titleBar.setTitleName(R.string.check_collect_supplier_task_title)
        } else {
            binding.titleBar.setTitleName(schemeName)
        }
        binding.headerTipTv.visibility = View.GONE
        // For simple-summary types the product range line is hidden. Otherwise it shows the
        // supplier range text, or a default, with its icon and click handling removed.
        val showSearch = StocktakingCollectManager.instance.isSimpleSummary(stockTakingType)
        binding.productRangeTv.visibility = if (showSearch) View.GONE else View.VISIBLE
        binding.tabLl.visibility = View.GONE
        binding.filterLl.visibility = View.GONE
        binding.emptyTipTv.visibility = View.GONE
        binding.emptyDescTv.text = getString(R.string.check_collect_empty_task_desc_short)
        if (binding.productRangeTv.visibility == View.VISIBLE) {
            val collectModeText = if (TextUtils.isEmpty(supplierRangeText)) getString(R.string.check_collect_area_supplier) else supplierRangeText
            binding.productRangeTv.text = getString(R.string.check_collect_product_range, collectModeText)
            binding.productRangeTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
            binding.productRangeTv.setOnClickListener(null)
            binding.productRangeTv.isClickable = false
            binding.productRangeTv.isFocusable = false
        }

        setupSearch()
        setupRecycler()
        // 加入盘点：确认后创建任务
        binding.joinTaskBtn.setOnClickListener { showCreateTaskDialog() }
        binding.joinTaskBtn.text = getString(R.string.check_collect_join_task)
        binding.collectSummaryBtn.setOnClickListener { onCollectSummaryClick() }
    }

    private fun onCollectSummaryClick() {
        if (!canJoinTask()) return
        // Simple-summary types reload and open the H5 summary with filterStockZero false. Other
        // types open PopCollectSummary, whose result returns under code 324.
        if (StocktakingCollectManager.instance.isSimpleSummary(stockTakingType)) {
            reloadAndCollect(false)
        } else {
            startActivityForResult(Intent().setClassName(this, "cn.valririo.www.android_phone_pos.activity.newCheck.collect.PopCollectSummary"), 324)
        }
    }

    private fun setupRecycler() {
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        // Task rows go to onSettingClicked, and the empty row's button opens the same confirmation
        // dialog as joinTaskBtn.
        adapter = TaskAdapter({ onSettingClicked(it) }, { showCreateTaskDialog() })
        binding.recyclerView.adapter = adapter
        binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                scheduleScrollIndicator()
            }
        })
    }

    /** 搜索框：回车立即搜索，输入超过 1 个字符时防抖搜索 */
    private fun setupSearch() {
        binding.keywordEt.setOnKeyListener { view, keyCode, event -> onSearchKey(view, keyCode, event) }
        // A cancelled java.util.Timer cannot schedule again, so every text change cancels the old
        // one, dropping any pending search, and creates a new one. Example: typing "a" shows the
        // clear icon without searching, and "ab" searches 200 ms after the last keystroke.
        // Clearing the box searches everything at once, unless searchCode marks that a scan just
        // cleared it.
        searchTimer = Timer(timerTag)
        binding.keywordEt.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                searchTimer.cancel()
                searchTimer = Timer(timerTag)
                if (binding.keywordEt.length() > 0) {
                    binding.clearIv.visibility = View.VISIBLE
                    binding.keywordEt.setSelection(binding.keywordEt.length())
                    if (binding.keywordEt.length() > 1) {
                        searchTimer.schedule(SearchTimerTask(), searchDelayMs.toLong())
                    }
                } else {
                    binding.clearIv.visibility = View.INVISIBLE
                    if (!searchCode) {
                        search("")
                    }
                    searchCode = false
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        binding.clearIv.setOnClickListener { view -> onClearSearch(view) }
    }

    private inner class SearchTimerTask : TimerTask() {
        override fun run() {
            // Timer tasks run on the Timer's own thread, so the search is handed to the UI thread
            // and reads the box's text at that moment.
            runOnUiThread { search(binding.keywordEt.text.toString()) }
        }
    }

    /** 任务列表搜索 */
    private fun onSearchKey(view: View?, keyCode: Int, event: KeyEvent): Boolean {
        // Consuming the key down of DPAD_CENTER, ENTER or NUMPAD_ENTER
        // searches the trimmed text at once, without number matching.
        if (event.action == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER)) {
            val query = binding.keywordEt.text.toString().trim { it <= ' ' }
            search(query)
            return true
        }
        return false
    }

    private inner class ScrollHideListener : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            // Hides the thumb after the fade; updateScrollIndicator restores alpha and visibility
            // on the next scroll.
            binding.scrollThumb.visibility = View.GONE
        }
    }

    private fun onClearSearch(view: View?) {
        // Clearing triggers afterTextChanged, which searches everything because searchCode is
        // false on this path.
        binding.keywordEt.setText("")
    }

    /**
     * 按关键字筛选货架（名称，withCode 时也匹配编号），
     * 排序：本地进行中 > 待盘点 > 其他
     */
    private fun filterSettings(source: List<StocktakingShelvesSetting>, keyWork: String?, withCode: Boolean): List<StocktakingShelvesSetting> {
        val myEnabled = ArrayList<StocktakingShelvesSetting>()
        val myEligible = ArrayList<StocktakingShelvesSetting>()
        val myOthers = ArrayList<StocktakingShelvesSetting>()
        // The keyword is trimmed and lower-cased with Locale.ROOT, and a null or blank keyword
        // matches every setting. Example: " AB " matches a name containing "ab", and with withCode
        // also a number containing it.
        val normalized = keyWork?.trim()?.lowercase(Locale.ROOT).orEmpty()
        val all = normalized.isEmpty()

        source.forEach { s ->
            val matchesKeyword = all || (
                s.name.lowercase(Locale.ROOT).contains(normalized) ||
                    (withCode && s.number.lowercase(Locale.ROOT).contains(normalized))
            )
            if (!matchesKeyword) {
                return@forEach
            }

            // Each bucket keeps source order. Settings the manager reports as having a running
            // task come first, then status 0, then all others.
            val client = StocktakingCollectManager.instance.hasRunningTask(s)
            when {
                client -> myEnabled.add(s)
                s.status == 0 -> myEligible.add(s)
                else -> myOthers.add(s)
            }
        }

        val result = mutableListOf<StocktakingShelvesSetting>()
        result.addAll(myEnabled)
        result.addAll(myEligible)
        result.addAll(myOthers)
        return result
    }

    /** 自己是否有本地进行中、待盘点或盘点中的任务 */
    private fun hasOwnActiveTask(source: List<StocktakingShelvesSetting>): Boolean {
        // Own means submitted by the login cashier or created on this page; active means running
        // locally, waiting or in progress. This check blocks creating a second task and blocks
        // entering a setting that is not mine.
        val myUid = RamStatic.cashierData.loginCashier.uid
        return source.any { setting ->
            setting.tasks?.any { task ->
                (task.submitCashierUid == myUid || submittedTaskUids.contains(task.uid)) &&
                    (task.isLocalRunning || task.status == 0 || task.status == 1)
            } == true
        }
    }
}
