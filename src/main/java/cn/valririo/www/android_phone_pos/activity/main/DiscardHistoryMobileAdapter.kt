package cn.valririo.www.android_phone_pos.activity.main

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.valririo.www.android_phone_pos.valririo.R
import cn.valririo.www.util.MoneyUtil
import cn.valririo.www.vo.DiscardHistory

/**
 * The rows of the discard history: one per discard (its area, then each product with its
 * quantity, unit and reason), and a last "loading" row while the next page is fetched.
 */
class DiscardHistoryMobileAdapter(private val context: Context, histories: List<DiscardHistory>) :
    RecyclerView.Adapter<DiscardHistoryMobileAdapter.RowHolder>() {

    private var rows: List<DiscardHistory> = histories
    private var loadingMore = false

    class RowHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)

    fun setLoadingMore(loading: Boolean) {
        loadingMore = loading
        notifyDataSetChanged()
    }

    /** The rows now shown; hasMore and isRefresh are the page state the screen keeps. */
    fun updateData(histories: List<DiscardHistory>, hasMore: Boolean, isRefresh: Boolean) {
        rows = histories
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = rows.size + if (loadingMore) 1 else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowHolder {
        val textView = TextView(context)
        textView.setPadding(24, 16, 24, 16)
        return RowHolder(textView)
    }

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        if (position >= rows.size) {
            holder.textView.text = context.getString(R.string.main_discard_loading_more)
            return
        }
        val history = rows[position]
        val text = StringBuilder(history.productAreaName ?: "")
        for (item in history.items) {
            if (text.isNotEmpty()) {
                text.append('\n')
            }
            text.append(item.name ?: "").append("  ").append(MoneyUtil.formatNumber(item.quantity))
                .append(item.unit ?: "").append("  ").append(item.reason ?: "")
        }
        holder.textView.text = text
    }
}
