package cn.valririo.www.android_phone_pos.activity.newCheck.collect

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.valririo.R

/**
 * The shelves (or, for category-product schemes, the categories) of a scheme (extra "args": its
 * uid), as the manager loaded them just before this opens; a row opens that shelf's detail.
 */
class CheckDataCollectAreaActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_check_data_collect_tasks)
        val settings = StocktakingCollectManager.instance.getShelvesSettings(intent.getLongExtra("args", 0L))
        val title = getString(if (intent.getBooleanExtra("isCategoryProduct", false)) R.string.check_collect_type_category else R.string.check_collect_areas)
        val rows = settings.map {
            val name = if (!TextUtils.isEmpty(it.name)) it.name else it.number
            name + "\n" + getString(R.string.check_collect_area_task_count, it.tasks?.size ?: 0)
        }
        CheckDataCollectHistoryActivity.showRows(this, title, null, rows).setOnItemClickListener { _, _, position, _ ->
            startActivity(Intent(this, CheckDataCollectAreaDetailActivity::class.java).putExtra("args", settings[position]))
        }
    }
}
