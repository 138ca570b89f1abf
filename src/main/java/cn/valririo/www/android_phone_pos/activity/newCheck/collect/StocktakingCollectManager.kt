/*
 * Loads a stocktaking scheme's tasks from the server, groups them into shelf, category or per-task
 * settings cached by scheme uid, and keeps the task session being collected. queryScheme sends the
 * request; the companion response handler parses the reply, replaces the shared range rule items,
 * records the scheme status, builds the grouped settings and reports them through
 * SettingsCallback. setCurrentTask must run before getCurrentScheme, startSession, loadResults or
 * filterByCategory, because they dereference the session with !!. The remaining methods classify
 * integer scheme types and turn a scheme's stored status and time window into a state code and
 * display text.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.collect

import android.text.TextUtils
import cn.valririo.www.android_phone_pos.valririo.R
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.util.DateUtil
import cn.valririo.www.util.JsonUtil
import cn.valririo.www.util.ListUtils
import cn.valririo.www.vo.CheckCollectProductRangeRuleItem
import cn.valririo.www.vo.StocktakingScheme
import cn.valririo.www.vo.StocktakingSchemeTask
import cn.valririo.www.vo.StocktakingSchemeTaskResult
import cn.valririo.www.vo.StocktakingShelvesSetting
import com.android.volley.VolleyError
import com.google.gson.reflect.TypeToken
import app.config.ApiConfig
import app.config.ApiRequest
import app.navigation.DimenUtil
import org.json.JSONObject
import app.common.RamStatic

/**
 * The private constructor plus the lazy companion property leave instance as the only way to
 * obtain this manager, so every caller shares the caches below.
 */
class StocktakingCollectManager private constructor() {
    /**
     * Null until setCurrentTask is called; replaced by each later call.
     */
    private var currentScheme: StocktakingSession? = null
    /**
     * Holds the type passed to the most recent queryScheme call, not necessarily the type of the
     * response being processed.
     */
    var stockTakingType: Int = 0
        private set
    private val schemes = ArrayList<StocktakingScheme>()
    /**
     * An entry is present only after a response with a non-empty task list; empty, null-text or
     * unparsable replies remove it.
     */
    private val settingsByUid = HashMap<Long, ArrayList<StocktakingShelvesSetting>>()
    /**
     * Cleared for a uid when its query starts, so a lookup gives null until a successful response
     * is parsed.
     */
    private val statusByUid = HashMap<Long, Int>()

    /** 对应后端 productRangeRuleItems 字段 */
    private val rangeRuleItems = ArrayList<CheckCollectProductRangeRuleItem>()

    companion object {
        val instance: StocktakingCollectManager
            get() = lazyInstance.value

        // SYNCHRONIZED mode makes concurrent first accesses create one manager only.
        private val lazyInstance = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            StocktakingCollectManager()
        }

        private fun onQueryResponse(
            cm: StocktakingCollectManager,
            schemeUid: Long,
            listener: SettingsCallback,
            stockTakingType: Int,
            respond: ApiRespondData<*>
        ) {
            if (respond.isSuccess) {
                try {
                    // Missing keys make getJSONObject, getString or getInt throw, which lands in
                    // the catch below and becomes onError.
                    val data = JSONObject(respond.raw).getJSONObject("data")
                    val settingsJson = data.getString("tasks")
                    val rangeRuleJson = data.getString("productRangeRuleItems")
                    val itemList: List<CheckCollectProductRangeRuleItem> =
                        JsonUtil.getInstance().fromJson(
                            rangeRuleJson,
                            object : TypeToken<List<CheckCollectProductRangeRuleItem?>?>() {}.getType()
                        )
                    // The rule items are not keyed by scheme: each parsed response replaces the
                    // whole list, so the last response wins.
                    cm.rangeRuleItems.clear()
                    if (itemList.isNotEmpty()) {
                        cm.rangeRuleItems.addAll(itemList)
                    }
                    // The status is stored before the tasks are parsed; a later exception removes
                    // it again in the catch block.
                    cm.statusByUid[schemeUid] = data.getInt("status")
                    // A JSON null read with getString comes back as the text "null", so an empty
                    // string and that text both mean "no tasks".
                    if (!TextUtils.isEmpty(settingsJson) && !TextUtils.equals(settingsJson, "null")) {
                        // Other capitalisations of null are also treated as no tasks: the cache
                        // entry is dropped and an empty list is delivered.
                        if (TextUtils.equals(settingsJson, "NULL") || TextUtils.equals(settingsJson, "Null")) {
                            cm.settingsByUid.remove(schemeUid)
                            listener.onSettingsLoaded(ArrayList<StocktakingShelvesSetting>())
                        } else {
                            val tasks: ArrayList<StocktakingSchemeTask> = JsonUtil.getInstance().fromJson(
                                settingsJson,
                                object : TypeToken<ArrayList<StocktakingSchemeTask?>?>() {
                                }.getType()
                            )
                            if (ListUtils.isNotEmpty(tasks)) {
                                // Uses the type captured when this query was sent, so a newer
                                // queryScheme call cannot change how this reply is grouped.
                                val settings = cm.buildShelvesSettings(stockTakingType, tasks)
                                cm.settingsByUid.put(schemeUid, settings)
                                listener.onSettingsLoaded(settings)
                            } else {
                                cm.settingsByUid.remove(schemeUid)
                                listener.onSettingsLoaded(ArrayList<StocktakingShelvesSetting>())
                            }
                        }
                    } else {
                        cm.settingsByUid.remove(schemeUid)
                        listener.onSettingsLoaded(ArrayList<StocktakingShelvesSetting>())
                    }
                } catch (e: Exception) {
                    // Any parse failure drops both cached values for the uid, so stale settings or
                    // status are not served after a bad reply.
                    cm.statusByUid.remove(schemeUid)
                    cm.settingsByUid.remove(schemeUid)
                    listener.onError(e.message)
                }
            } else {
                // A server-reported failure leaves the settings cache untouched; the status was
                // already removed when the query started.
                listener.onError(respond.allErrorMessage)
            }
        }

        private fun onQueryError(listener: SettingsCallback, error: VolleyError?) {
            listener.onError(error?.message)
        }
    }

    /** 查询回调 */
    interface SettingsCallback {
        /**
         * Receives an empty list, never null, when the scheme has no tasks.
         */
        fun onSettingsLoaded(settings: ArrayList<StocktakingShelvesSetting>)
        fun onError(message: String?)
    }

    /**
     * 按方案类型将 tasks 分组，构建货架/方案设置列表。
     */
    private fun buildShelvesSettings(
        stockTakingType: Int,
        tasks: List<StocktakingSchemeTask>
    ): ArrayList<StocktakingShelvesSetting> {
        val settings = ArrayList<StocktakingShelvesSetting>()
        val isSpecial: Boolean = isSpecialType(stockTakingType)
        // Type 22 passes both isShelvesType and isSpecialType, so here it takes the special
        // branch, and only type 1 groups by category.
        val isShelves = isShelvesType(stockTakingType) && !isSpecial
        for (task in tasks) {
            val setting = StocktakingShelvesSetting()
            if (isSpecial) {
                setting.setUid(task.getUid())
            } else if (isShelves) {
                setting.setUid(task.getCategoryUid())
            } else {
                setting.setUid(task.getShelvessettingUid())
            }

            // indexOf relies on StocktakingShelvesSetting's equals to find a group already built
            // for this key; the first task of a group supplies its name and number, and later
            // tasks are only appended.
            val index = settings.indexOf(setting)
            if (index >= 0) {
                settings.get(index).addTask(task)
            } else {
                if (isShelves) {
                    setting.setName(task.getCategoryName())
                    setting.setNumber(task.getCategoryTotalProductNumber().toString())
                } else if (isSpecial) {
                    // Example: a task with uid 57 and an empty order number gets "57" as both name
                    // and number.
                    val label = if (TextUtils.isEmpty(task.getOrderNo())) task.getUid()
                        .toString() else task.getOrderNo()
                    setting.setName(label)
                    setting.setNumber(label)
                } else {
                    // Remaining types group by shelf setting uid and take the shelf's owner, name
                    // and number.
                    setting.setUserId(task.getShelvessettingUserId())
                    setting.setName(task.getShelvesName())
                    setting.setNumber(task.getShelvesNumber())
                }
                setting.addTask(task)
                settings.add(setting)
            }
        }
        return settings
    }

    /**
     * 查询方案的货架/分组设置
     *
     * @param stockTakingType 方案类型
     * @param schemeUid       方案 UID
     * @param listener        查询结果回调
     */
    fun queryScheme(stockTakingType: Int, schemeUid: Long, listener: SettingsCallback) {
        this.stockTakingType = stockTakingType
        // Clearing the status here makes getSchemeStatus return null while this request is in
        // flight.
        statusByUid.remove(schemeUid)

        val endpoint = ApiConfig.buildUrl(
            ApiConfig.baseUrl,
            "pos/v1/shelvesStockTaking/queryStockTakingScheme"
        )
        // A copy of the common parameters, so the per-request keys below do not leak into the
        // shared map.
        val map: MutableMap<String?, Any?> = HashMap<String?, Any?>(ApiConfig.commonParams)
        map.put("account", RamStatic.loginAccount.account)
        map.put("password", RamStatic.loginAccount.password)
        map.put("schemeUid", schemeUid)

        val request = ApiRequest<Any>(
            endpoint,
            map,
            null,
            "pos/v1/shelvesStockTaking/queryStockTakingScheme"
        )
        ManagerApp.getRequestQueue().add(request)
        // The callbacks capture this call's schemeUid and type, so overlapping queries for
        // different schemes cache under their own uids.
        request.setSuccessListener { respond ->
            onQueryResponse(
                this@StocktakingCollectManager,
                schemeUid,
                listener,
                stockTakingType,
                respond
            )
        }.setErrorListener { error -> onQueryError(listener, error) }
    }

    /**
     * 以该任务创建会话并设为当前会话。
     *
     * @param task 方案任务
     */
    fun setCurrentTask(task: StocktakingSchemeTask) {
        currentScheme = StocktakingSession(task)
    }

    fun getCurrentScheme(): StocktakingSession {
        // Throws NullPointerException if setCurrentTask has not been called.
        return currentScheme!!
    }

    /**
     * 获取方案状态
     *
     * @param uid 方案uid
     * @return 查询返回的 status，未查询时为 null
     */
    fun getSchemeStatus(uid: Long): Int? {
        // Null when the scheme was never queried, its query is still pending, or its reply failed
        // to parse.
        return statusByUid.get(uid)
    }

    /**
     * 货架设置为进行中时，是否有本地正在运行的任务
     */
    fun hasRunningTask(setting: StocktakingShelvesSetting): Boolean {
        // A setting with any status other than 1, or with no tasks, never counts as running.
        if (setting.getStatus() == 1 && ListUtils.isNotEmpty(setting.getTasks())) {
            for (task in setting.getTasks()) {
                if (task.isLocalRunning()) {
                    return true
                }
            }
            return false
        } else {
            return false
        }
    }

    fun isShelvesType(stockTakingType: Int): Boolean {
        // Shelf-style types are 1 and 22.
        return stockTakingType == 1 || stockTakingType == 22
    }

    fun isSpecialType(stockTakingType: Int): Boolean {
        // Covers types 21 to 24 inclusive.
        return isTypeTwentyOne(stockTakingType) || isTypeTwentyTwo(stockTakingType) ||
                isTypeTwentyThree(stockTakingType) || isTypeTwentyFour(stockTakingType)
    }

    /** Whole-store, category, supplier and self-select schemes are counted as tasks (types 21-24). */
    fun isSupplierTaskType(stockTakingType: Int): Boolean {
        return isSpecialType(stockTakingType)
    }

    /** Schemes whose tasks group by category (as buildShelvesSettings does): types 1 and 22. */
    fun isCategoryProductType(stockTakingType: Int): Boolean {
        return isShelvesType(stockTakingType)
    }

    /** Whole-store scheme (21). */
    fun isStoreType(stockTakingType: Int): Boolean = isTypeTwentyOne(stockTakingType)

    /** Category scheme (22). */
    fun isCategoryType(stockTakingType: Int): Boolean = isTypeTwentyTwo(stockTakingType)

    /** Supplier scheme (23). */
    fun isSupplierType(stockTakingType: Int): Boolean = isTypeTwentyThree(stockTakingType)

    /** Self-select scheme (24). */
    fun isSelfSelectType(stockTakingType: Int): Boolean = isTypeTwentyFour(stockTakingType)

    /** Self-select schemes have no product range and open their summary without the filter popup. */
    fun isSimpleSummary(stockTakingType: Int): Boolean = isSelfSelectType(stockTakingType)

    /** Loads the current task's collected results (of one category, 0 for all), then calls back. */
    fun startSession(categoryUid: Long, callback: StocktakingSession.Callback) {
        // The loaded results are ignored here; only onSuccess is signalled.
        loadResults(categoryUid, object : StocktakingSession.ResultListener {
            override fun onResults(results: List<StocktakingSchemeTaskResult>) {
                callback.onSuccess()
            }
        })
    }

    fun isTypeTwentyOne(stockTakingType: Int): Boolean {
        return stockTakingType == 21
    }

    fun isTypeTwentyTwo(stockTakingType: Int): Boolean {
        return stockTakingType == 22
    }

    fun isTypeTwentyThree(stockTakingType: Int): Boolean {
        return stockTakingType == 23
    }

    fun isTypeTwentyFour(stockTakingType: Int): Boolean {
        return stockTakingType == 24
    }

    fun filterByCategory(catagoryUid: Long): StocktakingSession {
        // The session's result list is replaced by the filtered one, so filters compound:
        // filtering by category 3 and then by category 5 leaves an empty list.
        val products = currentScheme?.getTaskResults()
            ?.filter { it.sdkProduct.categoryUid == catagoryUid }
        currentScheme?.setTaskResults(products as ArrayList<StocktakingSchemeTaskResult>)
        return currentScheme!!
    }

    fun getStatusText(scheme: StocktakingScheme, needAudit: Boolean): String {
        // State 4 shows pending review when stockTakingStatus is 5, or when audit is required and
        // stockTakingStatus is not 100; otherwise it shows completed. State -1 and any unlisted
        // value show the deadline text.
        return when (getSchemeState(scheme)) {
            0    -> DimenUtil.getString(R.string.check_collect_status_not_started)
            1    -> DimenUtil.getString(R.string.is_checking)
            2    -> DimenUtil.getString(R.string.commited)
            3    -> DimenUtil.getString(R.string.check_collect_status_summary)
            4    -> DimenUtil.getString(
                if (scheme.stockTakingStatus == 5 || (needAudit && scheme.stockTakingStatus != 100)) R.string.check_collect_status_pending_review else R.string.check_collect_status_completed
            )
            else -> DimenUtil.getString(R.string.check_collect_status_deadline)
        }
    }

    fun getSchemeState(scheme: StocktakingScheme): Int {
        // A stored status of -1 or 2 and above is returned as is; 0, 1 or other negative values
        // are recomputed from the time window.
        if (scheme.status == -1 || scheme.status >= 2) {
            return scheme.status
        }
        val startTime = DateUtil.getTimeMillis(scheme.startDatetime)
        val endTime = DateUtil.getTimeMillis(scheme.endDatetime)
        val currentTime = DateUtil.getCurrentTimeMillis()
        // The end time is inclusive. Example: with a window from 09:00 to 18:00, 08:00 gives 0,
        // 18:00 gives 1 and 19:00 gives -1.
        return if (currentTime < startTime) 0 else if (currentTime <= endTime) 1 else -1
    }

    fun isInProgress(scheme: StocktakingScheme): Boolean {
        return getSchemeState(scheme) == 1
    }

    fun loadResults(categoryUid: Long, listener: StocktakingSession.ResultListener) {
        // A category uid of 0 means all categories.
        if (categoryUid != 0L) {
            currentScheme!!.queryByCategory(categoryUid, listener)
        } else {
            currentScheme!!.queryAll(listener)
        }
    }

    /**
     * Keys come out in rule order; the list is empty when the last query returned no rules.
     */
    fun getEntityKeys(): List<Long> {
        val keys = ArrayList<Long>()
        if (!rangeRuleItems.isEmpty()) {
            for (item in rangeRuleItems) {
                keys.add(item.entityKey)
            }
        }
        return keys
    }

    fun getEntityType2(): String {
        // Only the first rule's entity type is reported; an empty string means no rules were
        // loaded.
        return if (!rangeRuleItems.isEmpty()) rangeRuleItems.get(0).getEntityType() else ""
    }

    fun getShelvesSettings(schemeUid: Long): ArrayList<StocktakingShelvesSetting> {
        // Returns the cached list itself, so changes made by a caller alter the cache; an unknown
        // uid yields a new empty list that is not stored.
        return if (settingsByUid.containsKey(schemeUid)) settingsByUid.get(schemeUid)!! else ArrayList<StocktakingShelvesSetting>()
    }
}
