/*
 * Shows one date range of stock flows, fetching every page from the server and keeping only
 * confirmed flows with type number 12 or 14. onCreate sets the default range and builds the list.
 * onInitDone calls reload, which resets state and calls loadPage. loadPage calls itself again
 * while each raw page comes back full, then finishLoading sorts the collected rows newest first
 * and refreshes the list and the empty view. A new range picked on the date screen comes back
 * through onActivityResult with request code 313 and restarts the whole load.
 */
package cn.valririo.www.android_phone_pos.activity.product

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.config.ApiConfig
import app.config.ApiRequest
import app.navigation.ActivityLauncher
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.databinding.ActivityFlowInHistoryBinding
import cn.valririo.www.android_phone_pos.databinding.AdapterStockFlowBinding
import cn.valririo.www.android_phone_pos.valririo.R
import cn.valririo.www.android_phone_pos.view.RecyclerViewItemDecoration
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.util.DateUtil
import cn.valririo.www.util.MoneyUtil
import cn.valririo.www.util.QueryDateLimit
import cn.valririo.www.view.BaseRecyclerViewAdapter
import cn.valririo.www.vo.SdkStockFlowDetail
import com.android.volley.Response
import java.math.BigDecimal

class FlowInHistoryActivity : BaseActivity() {
    private lateinit var binding: ActivityFlowInHistoryBinding
    private var startDate: String? = null
    private var endDate: String? = null
    /**
     * Collects the filtered flows from all pages of the current range. It is passed to the adapter
     * when the adapter is created, and it is cleared by reload or when the start date gets
     * clamped.
     */
    private val sdkStockFlowDetails = ArrayList<SdkStockFlowDetail>()
    /**
     * Sent as startOfSet. It moves forward by pageSize after each full page, so it goes 0, 20, 40
     * and so on.
     */
    private var offset = 0
    private val pageSize = 20
    private var pageNumber = 1
    private var isFirstLoad = true
    private lateinit var flowAdapter: StockFlowAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityFlowInHistoryBinding.inflate(layoutInflater, null, false)
        setContentView(binding.root)
        initDateRange()
        initRecyclerView()
    }

    private fun initDateRange() {
        // The start is the first day of the current month, made by formatting only year and month
        // and adding "-01". The end is today.
        startDate = DateUtil.formatMillis(System.currentTimeMillis(), "yyyy-MM") + "-01"
        endDate = DateUtil.formatMillis(System.currentTimeMillis(), "yyyy-MM-dd")
    }

    private fun initRecyclerView() {
        updateDateText()
        flowAdapter = StockFlowAdapter(sdkStockFlowDetails, binding.recyclerView).apply {
            setShowFooter(true)
            setFooterType(1)
            loadMoreEnd()
        }
        binding.recyclerView.layoutManager = LinearLayoutManager(this).apply { orientation = LinearLayoutManager.VERTICAL }
        binding.recyclerView.addItemDecoration(RecyclerViewItemDecoration(1, 0))
        binding.recyclerView.adapter = flowAdapter
        binding.emptyView.setEmptyText(getString(R.string.no_stock_flow_list))
        binding.emptyView.setEmptyTextSize(20f)
        // Opens the detail screen by class name and puts the tapped flow in the "product" extra.
        // The position indexes sdkStockFlowDetails directly.
        flowAdapter.setOnItemClickListener { position ->
            val product = sdkStockFlowDetails[position]
            startActivity(Intent().setClassName(this, "cn.valririo.www.android_phone_pos.activity.product.FlowInHistoryDetailActivity").apply {
                putExtra("product", product)
            })
        }
        binding.dateLayout.setOnClickListener {
            // Taps are ignored while isBusy is true. The chosen range comes back in
            // onActivityResult.
            if (isBusy) return@setOnClickListener
            ActivityLauncher.toDateSelect(this, startDate, endDate, true)
        }
    }

    override fun onInitDone(): Boolean {
        // The first fetch starts here, after the base activity reports that its setup is done, not
        // in onCreate.
        reload()
        return super.onInitDone()
    }

    private fun reload() {
        offset = 0
        isFirstLoad = true
        sdkStockFlowDetails.clear()
        // The isInitialized check stops reload from touching the adapter if it runs before
        // initRecyclerView.
        if (::flowAdapter.isInitialized) flowAdapter.notifyDataSetChanged()
        updateEmptyView()
        showLoading()
        loadPage()
    }

    private fun loadPage() {
        // The start date is passed through QueryDateLimit.clampDateText and cut to its first 10
        // characters. If the result differs from startDate, paging restarts at offset 0 with an
        // empty list and the label is redrawn. A null result makes startDate null.
        val dateLimit = QueryDateLimit.clampDateText(startDate, true)?.take(10)
        if (dateLimit != startDate) {
            startDate = dateLimit
            offset = 0
            sdkStockFlowDetails.clear()
            updateDateText()
        }
        // Zero-padded yyyy-MM-dd strings sort in the same order as the dates they hold, so a
        // string compare is enough here. If either date is null, this check is skipped.
        if (startDate != null && endDate != null && startDate!! > endDate!!) {
            finishLoading()
            showToast(R.string.start_end_time_error)
            return
        }

        // The query covers whole days, from 00:00:00 on the start date to 23:59:59 on the end
        // date. The listeners are attached right after the request is queued.
        val url = ApiRequest<Array<SdkStockFlowDetail>>(ApiConfig.buildUrl(
            ApiConfig.baseUrl, "pos/v1/stockFlow/queryStockFlowPages"),
            HashMap<String, Any?>(ApiConfig.commonParams).apply {
                put("startOfSet", offset)
                put("defaultPageSize", pageSize)
                put("startTime", "$startDate 00:00:00")
                put("excludeEndTime", "$endDate 23:59:59")
            }, Array<SdkStockFlowDetail>::class.java, "pos/v1/stockFlow/queryStockFlowPages")
        ManagerApp.getRequestQueue().add(url)
        url.setSuccessListener(Response.Listener<ApiRespondData<*>> { data ->
            if (data.isSuccess) {
                // A result that is null or not an array counts as an empty page.
                val list = (data.result as? Array<SdkStockFlowDetail>)?.toList() ?: emptyList()
                val filtered = list.filter { isValidFlow(it) }
                if (filtered.isNotEmpty()) sdkStockFlowDetails.addAll(filtered)
                // The full-page test uses the raw page size, not the filtered one. A raw page of
                // 20 rows with only 3 valid flows still fetches the next page. Fewer than 20 raw
                // rows ends the chain.
                if (list.size >= pageSize) {
                    offset += pageSize
                    loadPage()
                } else finishLoading()
                if (isFirstLoad) isFirstLoad = false
            } else {
                finishLoading()
                // A failure with no volley error shows the server's messages. A failure with a
                // volley error shows the generic network warning.
                if (data.volleyError == null) {
                    showToastMessage(data.allErrorMessage)
                } else showToast(R.string.net_error_warning)
            }
        }).setErrorListener { error ->
            finishLoading()
            showToastMessage(ApiRespondData.getVolleyErrorString(error))
        }
    }

    private fun isValidFlow(flow: SdkStockFlowDetail): Boolean =
        (flow.stockflowTypeNumber == 12 || flow.stockflowTypeNumber == 14) && flow.confirmed == 1

    private fun updateDateText() {
        // "00:00:00" is added so formatDateText gets a full date-time. The label reads yyyy/MM/dd
        // ~ yyyy/MM/dd.
        binding.dateTv.text = "${DateUtil.formatDateText("${startDate} 00:00:00", "yyyy/MM/dd")} ~ ${DateUtil.formatDateText("${endDate} 00:00:00", "yyyy/MM/dd")}"
    }

    private fun finishLoading() {
        // The work is posted to the UI thread whichever thread calls this. Sorting comes before
        // the notify, so the rows appear newest first.
        runOnUiThread {
            sdkStockFlowDetails.sortWith(DateDescComparator)
            flowAdapter.notifyDataSetChanged()
            updateEmptyView()
            hideLoading()
        }
    }

    private fun updateEmptyView() {
        if (sdkStockFlowDetails.isEmpty()) {
            binding.emptyView.visibility = View.VISIBLE
            binding.recyclerView.visibility = View.GONE
        } else {
            binding.emptyView.visibility = View.GONE
            binding.recyclerView.visibility = View.VISIBLE
        }
    }

    inner class StockFlowAdapter(dataList: List<SdkStockFlowDetail>, recyclerView: RecyclerView) :
        BaseRecyclerViewAdapter<SdkStockFlowDetail>(dataList, recyclerView) {

        /**
         * Every row uses the same view type, 1.
         */
        override fun getViewType(position: Int): Int = 1

        override fun bindHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is ViewHolder) holder.bindItem(position)
        }

        override fun createHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            ViewHolder(LayoutInflater.from(this@FlowInHistoryActivity).inflate(R.layout.adapter_stock_flow, parent, false))

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            fun bindItem(position: Int) {
                // The row view is bound again on each bind.
                val itemBinding = AdapterStockFlowBinding.bind(itemView)
                val flow = mDataList[position]
                itemBinding.orderNoTv.text = flow.orderNumber ?: ""
                itemBinding.companyTv.text = "${flow.operatorUserCompany} → ${flow.toUserCompany}"
                val items = flow.items
                val cntText = if (items.isNotEmpty()) {
                    // Sums updateStock over all items. For example, items of 1.5 and 2 give a
                    // total of 3.5 with a count of 2. A flow with no items shows a count of 0 and
                    // a total of "0".
                    val total = items.fold(BigDecimal.ZERO) { acc, item -> acc.add(item.updateStock) }
                    getString(R.string.flow_detail_total_cnt, items.size, MoneyUtil.formatDecimal(total, "0", 3, true))
                } else getString(R.string.flow_detail_total_cnt, 0, "0")
                itemBinding.timeCntTv.text = "${flow.createdDateTime}  $cntText"
                itemBinding.remarkLayout.visibility = if (TextUtils.isEmpty(flow.remarks)) View.GONE else View.VISIBLE
                itemBinding.remarkTv.text = flow.remarks
                // Maps confirmed codes 0 to 3 to labels, with the label selected for 1 and 3. The
                // filter keeps only confirmed 1, so rows here take the 1 branch.
                when (flow.confirmed) {
                    0 -> { itemBinding.confirmStateTv.isSelected = false; itemBinding.confirmStateTv.text = "未确认" }
                    1 -> { itemBinding.confirmStateTv.isSelected = true; itemBinding.confirmStateTv.text = "已确认" }
                    2 -> { itemBinding.confirmStateTv.isSelected = false; itemBinding.confirmStateTv.text = "已拒绝" }
                    3 -> { itemBinding.confirmStateTv.isSelected = true; itemBinding.confirmStateTv.text = "被拒绝" }
                }
                itemBinding.copyRemarkView.setOnClickListener {
                    val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    // Copies the remarks as plain text with the label flowRemark.
                    clipboard.setPrimaryClip(ClipData.newPlainText("flowRemark", flow.remarks))
                    ManagerApp.getInstance().showToast(R.string.remark_copy_success)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request 313 with RESULT_OK and data is handled. A missing extra leaves that date
        // null.
        if (requestCode == 313 && resultCode == Activity.RESULT_OK && data != null) {
            startDate = data.getStringExtra("startDate")
            endDate = data.getStringExtra("endDate")
            updateDateText()
            reload()
        }
    }
}
