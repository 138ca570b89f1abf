/*
 * Parses the task list from the JSON in "args" and shows one row per task. The companion's
 * taskLine and showRows are shared with the area and area-detail screens. Each of those screens
 * sets the same layout before calling showRows.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.collect

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.valririo.R
import cn.valririo.www.util.JsonUtil
import cn.valririo.www.vo.StocktakingSchemeTask
import com.google.gson.reflect.TypeToken

/** The cashier's submitted tasks of a scheme (extra "args": their JSON), one row each. */
class CheckDataCollectHistoryActivity : BaseActivity() {

    companion object {
        /** One task row: its title (name, else order number, else uid), shelf or category, order number, state and count. */
        fun taskLine(context: Context, task: StocktakingSchemeTask): String {
            // Empty strings are skipped, so the fallback order is name, then order number, then
            // uid.
            val title = when {
                !TextUtils.isEmpty(task.taskName) -> task.taskName
                !TextUtils.isEmpty(task.orderNo) -> task.orderNo
                else -> task.uid.toString()
            }
            // Either field may be empty or null; an empty place is dropped when the row is joined.
            val place = if (!TextUtils.isEmpty(task.shelvesName)) task.shelvesName else task.categoryName
            // Status -1 is void, 1 running and 2 submitted; 0 or any other value reads as waiting.
            val state = context.getString(when (task.status) {
                -1 -> R.string.check_collect_task_status_void
                1 -> R.string.check_collect_task_status_running
                2 -> R.string.check_collect_task_status_submitted
                else -> R.string.check_collect_task_status_waiting
            })
            // The order number is left out when it is already the title. With name "T", shelf "S"
            // and order "A1" the first line is "T · S · A1"; with no name it is "A1 · S".
            return listOfNotNull(title, place?.takeIf { it.isNotEmpty() }, task.orderNo?.takeIf { it != title }).joinToString(" · ") +
                "\n" + state + " · " + context.getString(R.string.check_collect_task_counted, task.stockTakingProductNums)
        }

        /** Shows the rows in the screen's list (layout activity_check_data_collect_tasks). */
        fun showRows(screen: BaseActivity, title: CharSequence, sub: CharSequence?, rows: List<String>): ListView {
            screen.findViewById<TextView>(R.id.title_tv).text = title
            val subTv = screen.findViewById<TextView>(R.id.sub_tv)
            subTv.text = sub
            // A null or empty subtitle hides its view, so no blank line is left.
            subTv.visibility = if (TextUtils.isEmpty(sub)) View.GONE else View.VISIBLE
            val list = screen.findViewById<ListView>(R.id.list_lv)
            // Views are looked up on the screen, so its content view must already be this layout.
            // The list is returned so the caller can attach a row click.
            list.adapter = ArrayAdapter(screen, android.R.layout.simple_list_item_1, rows)
            return list
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_check_data_collect_tasks)
        // Gson returns null for a missing extra, which becomes an empty list.
        val tasks: List<StocktakingSchemeTask> = JsonUtil.getGson().fromJson(
            intent.getStringExtra("args"), object : TypeToken<ArrayList<StocktakingSchemeTask>>() {}.type
        ) ?: emptyList()
        showRows(this, getString(R.string.check_collect_history), null, tasks.map { taskLine(this, it) })
    }
}
