package cn.valririo.www.android_phone_pos.activity.newCheck.collect

import app.common.RamStatic
import app.db.DbHelper
import app.db.ProductTable
import app.db.StocktakingProgressManager
import cn.valririo.www.vo.SdkCategoryOption
import cn.valririo.www.vo.StocktakingSchemeTask
import cn.valririo.www.vo.StocktakingSchemeTaskResult

/**
 * One shelf-stocktaking task being collected on this device: the task, the results collected for
 * it so far (kept by StocktakingProgressManager) and the categories to browse its products by.
 */
class StocktakingSession(private val task: StocktakingSchemeTask) {
    private var taskResults: ArrayList<StocktakingSchemeTaskResult>? = null

    /** Receives the results asked for. */
    interface ResultListener {
        fun onResults(results: List<StocktakingSchemeTaskResult>)
    }

    /** Told when the session is ready. */
    interface Callback {
        fun onSuccess()
    }

    fun getCurrentTask(): StocktakingSchemeTask = task

    /** The task's collected results, read once from the progress store, each with its product. */
    fun getTaskResults(): ArrayList<StocktakingSchemeTaskResult> {
        taskResults?.let { return it }
        val results = StocktakingProgressManager.getInstance()
            .queryWhere("schemeUid=? AND schemeTaskUid=?", arrayOf(task.schemeUid.toString(), task.uid.toString()))
        val products = ProductTable.getInstance()
        val loaded = ArrayList<StocktakingSchemeTaskResult>()
        for (result in results) {
            val uid = result.sdkProduct?.uid ?: continue
            products.findByUid(uid)?.let {
                result.sdkProduct = it
                loaded.add(result)
            }
        }
        taskResults = loaded
        return loaded
    }

    fun setTaskResults(results: ArrayList<StocktakingSchemeTaskResult>) {
        taskResults = results
    }

    fun queryByCategory(categoryUid: Long, listener: ResultListener) {
        listener.onResults(getTaskResults().filter { it.sdkProduct.categoryUid == categoryUid })
    }

    fun queryAll(listener: ResultListener) {
        listener.onResults(getTaskResults())
    }

    fun getRootCategories(): List<SdkCategoryOption> = RamStatic.categoryOptions

    fun getChildCategories(categoryUid: Long): List<SdkCategoryOption>? = RamStatic.categoryOptionMap[categoryUid]

    fun getSubcategoryMap(): Map<Long, List<SdkCategoryOption>> = RamStatic.categoryOptionMap

    /** The number of enabled products per category uid. */
    fun getProductCountMap(): Map<Long, Long> {
        val counts = HashMap<Long, Long>()
        val cursor = DbHelper.getDatabase().rawQuery("SELECT categoryUid, COUNT(*) FROM product WHERE enable=1 GROUP BY categoryUid", null)
        cursor?.use {
            while (it.moveToNext()) {
                counts[it.getLong(0)] = it.getLong(1)
            }
        }
        return counts
    }
}
