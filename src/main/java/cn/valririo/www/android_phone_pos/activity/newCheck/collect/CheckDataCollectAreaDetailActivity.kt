/*
 * Shows one shelf setting from the serializable "args" extra. The title is its name, or its number
 * when the name is empty, and the number is the subtitle. There is one row per task, built by the
 * history screen's taskLine; a null task list shows no rows.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.collect

import android.os.Bundle
import android.text.TextUtils
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.valririo.R
import cn.valririo.www.vo.StocktakingShelvesSetting

/** One shelf setting of a scheme (extra "args"): its name, number and its tasks. */
class CheckDataCollectAreaDetailActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_check_data_collect_tasks)
        val setting = intent.getSerializableExtra("args") as StocktakingShelvesSetting
        val title = if (!TextUtils.isEmpty(setting.name)) setting.name else setting.number
        CheckDataCollectHistoryActivity.showRows(this, title, setting.number,
            setting.tasks.orEmpty().map { CheckDataCollectHistoryActivity.taskLine(this, it) })
    }
}
