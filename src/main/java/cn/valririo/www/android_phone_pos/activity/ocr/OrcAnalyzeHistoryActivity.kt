/*
 * Lists saved OCR analysis tickets of type 0, newest first, each row showing a downsampled
 * thumbnail and a timestamp. The tickets list is filled by loadTickets and handed to TicketAdapter
 * by reference. Reloading it in place and calling notifyDataSetChanged in onRestart therefore
 * refreshes the rows without rebuilding the adapter. Tapping a row builds table JSON for that
 * ticket's timeMills and opens FlowInTableActivity with it.
 */
package cn.valririo.www.android_phone_pos.activity.ocr

import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.db.OrcAnalyzeTicketDao
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.databinding.ActivityOcrAnalyzeHistoryBinding
import cn.valririo.www.android_phone_pos.databinding.AdapterOrcAnalyzeHistoryBinding
import cn.valririo.www.android_phone_pos.valririo.R
import cn.valririo.www.android_phone_pos.view.RecyclerViewItemDecoration
import cn.valririo.www.util.DateUtil
import cn.valririo.www.util.ListUtils
import cn.valririo.www.view.BaseRecyclerViewAdapter
import cn.valririo.www.vo.OrcAnalyzeData
import com.squareup.otto.Subscribe
import app.ui.product.CashierSettings
import java.util.Collections

class OrcAnalyzeHistoryActivity : BaseActivity() {

    private lateinit var binding: ActivityOcrAnalyzeHistoryBinding

    private lateinit var adapter: TicketAdapter

    /**
     * The same instance backs the adapter; it is cleared and refilled, never reassigned.
     */
    private val tickets = ArrayList<OrcAnalyzeData>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityOcrAnalyzeHistoryBinding.inflate(layoutInflater, null, false)
        setContentView(binding.root)
        afterContentViewSet()
        // Data must load before initRecyclerView, which reads tickets to decide whether to hide
        // the empty view.
        loadData()
        initRecyclerView()
    }

    /**
     * Reloads whenever the screen comes back and toggles the empty view both ways, whereas
     * initRecyclerView only hides it.
     */
    override fun onRestart() {
        super.onRestart()
        loadTickets()
        adapter.notifyDataSetChanged()
        val hasTickets = ListUtils.isNotEmpty(tickets)
        binding.emptyView.visibility = if (hasTickets) View.GONE else View.VISIBLE
        binding.recyclerView.visibility = if (hasTickets) View.VISIBLE else View.GONE
    }

    private fun loadData() {
        loadTickets()
    }

    private fun initRecyclerView() {

        adapter = TicketAdapter(tickets, binding.recyclerView)
        val llm = LinearLayoutManager(this)
        llm.orientation = LinearLayoutManager.VERTICAL
        binding.recyclerView.layoutManager = llm
        binding.recyclerView.addItemDecoration(RecyclerViewItemDecoration(1, 0))
        binding.recyclerView.adapter = adapter
        adapter.setOnItemClickListener {
            onItemClick(it)
        }

        binding.emptyView.setEmptyText(getString(R.string.empty_orc_analyze_history))
        binding.emptyView.setEmptyTextSize(20F)
        // The empty view is shown by default and hidden here when the list has entries at
        // creation; onRestart updates both views again.
        if (ListUtils.isNotEmpty(tickets)) {
            binding.emptyView.visibility = View.GONE
            binding.recyclerView.visibility = View.VISIBLE
        }

    }

    /**
     * pos indexes tickets directly, which holds because the adapter shows the same list in the
     * same order.
     */
    private fun onItemClick(pos: Int) {
        val cashierSettings = CashierSettings.instance()
        cashierSettings.hold()
        val info: OrcAnalyzeData = tickets[pos]
        // The ticket's timeMills keys the table JSON and is also passed separately.
        val json = OrcAnalyzeTicketDao.buildTableJson(info.timeMills)
        val intent = Intent().setClassName(this, "cn.valririo.www.android_phone_pos.activity.product.FlowInTableActivity")
        intent.putExtra("json", json)
        intent.putExtra("timeMills", info.timeMills)
        startActivity(intent)
    }

    private fun loadTickets() {
        tickets.clear()
        // Only type 0 tickets are shown.
        tickets.addAll(OrcAnalyzeTicketDao.queryByType(0))
        // Newest first
        Collections.sort(tickets) { o1, o2 -> o2.timeMills.compareTo(o1.timeMills) }
    }

    @Subscribe
    fun closePage(msg: cn.valririo.www.otto.ClosePageEvent) {
        finish()
    }

    inner class TicketAdapter : BaseRecyclerViewAdapter<OrcAnalyzeData> {

        constructor(dataList: List<OrcAnalyzeData>, iView: RecyclerView) : super(dataList, iView)

        /**
         * A single row layout, so every position reports the same type.
         */
        override fun getViewType(position: Int): Int {
            return 1
        }

        override fun createHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val v = LayoutInflater.from(this@OrcAnalyzeHistoryActivity)
                    .inflate(R.layout.adapter_orc_analyze_history, parent, false)
            return ViewHolder(v)
        }

        override fun bindHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is ViewHolder) {
                holder.bindItem(position)
            }
        }

        inner class ViewHolder : RecyclerView.ViewHolder {

            constructor(itemView: View) : super(itemView)

            fun bindItem(position: Int) {
                // Binds to the already-inflated item view on every bind.
                val binding = AdapterOrcAnalyzeHistoryBinding.bind(itemView)
                val data = mDataList[position]
                val options = BitmapFactory.Options()
                // inSampleSize 4 decodes at a quarter of each dimension, for example 4000x3000 to
                // 1000x750. This runs on the main thread at each bind.
                options.inSampleSize = 4
                val bitmap = BitmapFactory.decodeFile(data.path,options)
                binding.image.setImageBitmap(bitmap)
                // Shows the ticket's timeMills as a full date and time.
                binding.time.text = DateUtil.formatDate(data.timeMills, "yyyy/MM/dd HH:mm:ss")
            }
        }
    }

}
