/*
 * Shows the cashier's daily sales summary for a date range, lets the user change that range, and
 * submits the summary with optional printing. onInitDone starts loadSummary with no dates; a
 * successful, in-range reply is stored in summaryDetail and drawn by showSummary and
 * SummaryAdapter. The commit button calls onClick, which opens DailyStatementCommitDialog for a
 * print count and then runs commitSummary. The date picker's result comes back through
 * onActivityResult and triggers a new load. summaryDetail, startDateTime, endDateTime and
 * printCount are shared across these steps, and committing is ignored until a summary has loaded.
 */
package cn.valririo.www.android_phone_pos.activity.loginout

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.common.AppConfig
import app.common.CurrencyConfig
import app.common.RamStatic
import app.config.ApiConfig
import config.requestApi
import app.navigation.ActivityLauncher
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog
import cn.valririo.www.android_phone_pos.activity.comm.NetWarningDialogFragment
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialogFragment
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment
import cn.valririo.www.android_phone_pos.valririo.R
import cn.valririo.www.hardware.printer.oject.DailySummaryPrintJob
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.util.MoneyUtil
import cn.valririo.www.util.QueryDateLimit
import cn.valririo.www.vo.CashierSummaryDetail
import kotlinx.coroutines.launch

/**
 * Handles clicks on the date row and the commit button, both registered in onCreate.
 */
class DailyStatementActivity : BaseActivity(), View.OnClickListener {
    /**
     * Holds whichever loading dialog was shown last, so each load or commit dismisses its own
     * dialog.
     */
    private var loadingDialog: LoadingDialog? = null
    /**
     * Minute-precision range texts that seed the date picker, set by showSummary or by the
     * picker's result.
     */
    private var startDateTime: String? = null
    private var endDateTime: String? = null
    /**
     * Set only after a successful, in-range load, and read by the adapter rows and by commit and
     * print.
     */
    private lateinit var summaryDetail: CashierSummaryDetail
    /**
     * Number of print jobs queued after a successful commit, taken from the commit dialog.
     */
    private var printCount = 0

    /**
     * A start date outside QueryDateLimit's range is not sent. Instead the tip is shown and the
     * summary is reloaded with the same dates, and loadSummary clamps the start. Otherwise the
     * logged-in cashier's uid and name are written into the detail, it is posted, and on success
     * printCount copies of summaryDetail are queued for printing. A count of 0 makes the range
     * 1..0 empty, so nothing prints. The success dialog cannot be cancelled and offers sell or
     * handover through DailyStatementSuccessListener.
     */
    private suspend fun commitSummary(cashierSummaryDetail: CashierSummaryDetail) {
        if (!QueryDateLimit.isDateInRange(cashierSummaryDetail.startDate)) {
            QueryDateLimit.showLimitTip()
            // 更新成新的时间
            loadSummary(cashierSummaryDetail.startDate, cashierSummaryDetail.endDate)
            return
        }

        val url = ApiConfig.buildUrl("auth/mobile/shop/dailycashiersummaries/add/")
        val params = HashMap<String, Any?>(ApiConfig.commonParams)
        params["startDate"] = cashierSummaryDetail.startDate
        params["endDate"] = cashierSummaryDetail.endDate

        val loginCashier = RamStatic.cashierData.loginCashier
        cashierSummaryDetail.cashierUid = loginCashier.uid
        cashierSummaryDetail.cashierName = loginCashier.name
        params["data"] = cashierSummaryDetail

        loadingDialog = LoadingDialog.newInstance("", getString(R.string.daily_statement_commit))
        loadingDialog?.showDialog(this)
        val returnObj = requestApi<Any>(
            urlStr = url,
            paramMap = params,
            typ = null,
        )
        if (returnObj.isSuccess) {
            for (i in 1..printCount) {
                AppConfig.printManager.addPrintJob(DailySummaryPrintJob(summaryDetail))
            }
            WarningDialogFragment.newInstance(R.string.daily_statement_success).apply {
                setDialogListener(DailyStatementSuccessListener(this@DailyStatementActivity))
                isCancelable = false
                setPositiveText(this@DailyStatementActivity.getString(R.string.summaries_sell))
                setNegativeText(this@DailyStatementActivity.getString(R.string.menu_handover))
                showDialog(this@DailyStatementActivity)
            }
        } else {
            showRequestError(returnObj)
        }

        loadingDialog?.dismissAllowingStateLoss()
    }

    /**
     * Both the start and end date may be null. A null date sends no parameter for it. A non-null
     * start is clamped first, and if it is not before the end, a toast is shown and nothing is
     * requested.
     */
    private suspend fun loadSummary(startDate: String?, endDate: String?) {
        val limitStartDate = startDate?.let { QueryDateLimit.clampDateText(it, true) }
        if (limitStartDate != null && endDate != null) {
            // Compares the texts, which orders correctly only when both use the same fixed-width
            // date format. For example, a start of 10:00 and an end of 09:00 on the same day fails
            // here.
            if (limitStartDate >= endDate) {
                showToast(R.string.start_end_time_error)
                return
            }
        }

        val sellBtn = findViewById<Button>(R.id.daily_statement_commit_btn)
        // The commit button stays disabled until an in-range summary arrives. After a failed
        // request it remains disabled.
        sellBtn.setEnabled(false)
        val url = ApiConfig.buildUrl("auth/mobile/shop/dailycashiersummaries/get/")
        val params = HashMap(ApiConfig.commonParams)
        if (limitStartDate != null) {
            params["startDate"] = limitStartDate
        }
        if (endDate != null) {
            params["endDate"] = endDate
        }
        loadingDialog = LoadingDialog.newInstance("", getString(R.string.daily_statement_get))
        loadingDialog?.showDialog(this)
        val returnObj = requestApi<CashierSummaryDetail>(
            urlStr = url,
            paramMap = params,
            typ = CashierSummaryDetail::class.java,
        )
        if (returnObj.isSuccess) {
            val detail = returnObj.result as CashierSummaryDetail
            // A reply whose start is out of range is not shown. On the first load (no start
            // given), the request is retried once with the clamped start and the server's end.
            // That retry passes a non-null start, so a second out-of-range reply only shows the
            // tip and does not recurse again.
            if (!QueryDateLimit.isDateInRange(detail.startDate)) {
                loadingDialog?.dismissAllowingStateLoss()
                if (startDate == null) {
                    val newStartDate = QueryDateLimit.clampDateText(detail.startDate, false)
                    val newEndDate = detail.endDate
                    loadSummary(newStartDate, newEndDate)
                } else {
                    QueryDateLimit.showLimitTip()
                }
                return
            }

            summaryDetail = detail
            showSummary()
            sellBtn.setEnabled(true)
        } else {
            showRequestError(returnObj)
        }
        loadingDialog?.dismissAllowingStateLoss()
    }

    /**
     * Three cases: when there is no Volley error, the server's own message is shown. When the
     * inherited isNetworkError is true, the network dialog is shown. Otherwise a generic network
     * toast appears.
     */
    private fun showRequestError(returnObj: ApiRespondData<*>) {
        if (returnObj.volleyError == null) {
            showToastText(returnObj.allErrorMessage)
        } else if (isNetworkError) {
            NetWarningDialogFragment.newInstance().showDialog(this)
        } else {
            showToast(R.string.net_error_warning)
        }
    }

    private fun showSummary() {
        val nowStartDate = summaryDetail.startDate
        // Each date must contain a space followed by a time of at least two characters, or the
        // indexing below throws.
        val startColIndex = nowStartDate.split(" ").toTypedArray()
        val nowEndDate = summaryDetail.endDate
        val endColIndex = nowEndDate.split(" ").toTypedArray()
        val startDateStr = startColIndex[0]
        // The range is kept to the minute (the range screen's "yyyy-MM-dd HH:mm"); only its text
        // shows the hour, so a time part of "08:35:12" is shown as "08:00".
        val startHour = startColIndex[1].substring(0, 2)
        var startTimeStr = "$startHour:00"
        if (TextUtils.isEmpty(startTimeStr)) {
            startTimeStr = "00:00"
        }

        val endDateStr = endColIndex[0]
        val endHour = endColIndex[1].substring(0, 2)
        var endTimeStr = "$endHour:00"
        if (TextUtils.isEmpty(endTimeStr)) {
            endTimeStr = "00:00"
        }

        // take(5) keeps "HH:mm". For a time part of "08:35:12", the picker is seeded with "08:35"
        // while the label reads "08:00".
        startDateTime = "$startDateStr ${startColIndex[1].take(5)}"
        endDateTime = "$endDateStr ${endColIndex[1].take(5)}"
        val dateTimeTv = findViewById<TextView>(R.id.datetime_tv)
        dateTimeTv.text = "$startDateStr $startTimeStr ~ $endDateStr $endTimeStr"

        // A fresh adapter is set on each load so the list reads the new summaryDetail.
        val summaryAdapter = SummaryAdapter()
        val listView = findViewById<ListView>(R.id.list_view)
        listView.adapter = summaryAdapter
    }

    override fun onInitDone(): Boolean {
        // Runs in lifecycleScope, so the request is cancelled if the activity is destroyed.
        lifecycleScope.launch {
            loadSummary(null, null)
        }
        return super.onInitDone()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result for request code 298 is handled. It expects data to be present, and
        // the label shows the picked texts until the reload replaces them.
        if (requestCode == 298 && resultCode == Activity.RESULT_OK) {
            val result: Intent = data!!
            startDateTime = result.getStringExtra("defaultStartDatetime")
            endDateTime = result.getStringExtra("defaultEndDatetime")

            val dateTimeTv = findViewById<TextView>(R.id.datetime_tv)
            dateTimeTv.text = "$startDateTime ~ $endDateTime"
            lifecycleScope.launch { loadSummary(startDateTime, endDateTime) }
        }
    }

    /**
     * Always shows exactly seven fixed rows, one per summary figure, read directly from
     * summaryDetail.
     */
    inner class SummaryAdapter : BaseAdapter() {
        override fun getCount(): Int {
            return 7
        }

        override fun getItem(position: Int): Any? {
            return position
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var convertView = convertView
            if (convertView == null) {
                convertView = layoutInflater.inflate(
                    R.layout.adapter_daily_summary, parent, false
                )
            }

            // A recycled view keeps its holder in the tag, and the holder is re-bound only when
            // the position differs from the one it last showed.
            var holder = convertView.getTag() as ViewHolder2?
            if (holder == null) {
                holder = ViewHolder2(convertView)
            }

            if (holder.position != position) {
                holder.bind(position)
            }
            convertView.setTag(holder)
            return convertView
        }

        /**
         * Caches the last bound position so getView can skip re-binding a view that already shows
         * that row.
         */
        inner class ViewHolder2(private val itemView: View) {
            var position = -1
                private set

            fun bind(position: Int) {
                this.position = position
                // Rows 4 to 6 show the extra ext_ll section, and rows 0 to 3 hide it.
                if (position >= 4) {
                    itemView.findViewById<LinearLayout>(R.id.ext_ll).setVisibility(View.VISIBLE)
                } else {
                    itemView.findViewById<LinearLayout>(R.id.ext_ll).setVisibility(View.GONE)
                }

                when (position) {
                    0 -> {
                        itemView.findViewById<TextView>(R.id.name_tv).setText(R.string.summaries_amount)
                        itemView.findViewById<TextView>(R.id.info_tv).text =
                            CurrencyConfig.symbol + MoneyUtil.formatNumber(summaryDetail!!.totalAmount)
                    }

                    1 -> {
                        itemView.findViewById<TextView>(R.id.name_tv).setText(R.string.summaries_receipt_cnt)
                        itemView.findViewById<TextView>(R.id.info_tv).text =
                            MoneyUtil.formatNumber(summaryDetail!!.totalQuantity)
                    }

                    2 -> {
                        itemView.findViewById<TextView>(R.id.name_tv).setText(R.string.summaries_profit)
                        // Profit is shown only to a cashier holding that authority, and others see
                        // "**".
                        if (RamStatic.cashierData.loginCashier.hasAuth(1376879633495704861L)) {
                            itemView.findViewById<TextView>(R.id.info_tv).text =
                                CurrencyConfig.symbol + MoneyUtil.formatNumber(summaryDetail.totalProfit)
                        } else {
                            itemView.findViewById<TextView>(R.id.info_tv).text = "**"
                        }
                    }

                    3 -> {
                        itemView.findViewById<TextView>(R.id.name_tv).setText(R.string.summaries_pass_product)
                        itemView.findViewById<TextView>(R.id.info_tv).text =
                            CurrencyConfig.symbol + MoneyUtil.formatNumber(summaryDetail.totalAmountPassProduct)
                    }

                    4 -> {
                        itemView.findViewById<TextView>(R.id.name_tv).setText(R.string.summaries_customer_recharge)
                        val rechargeStr = (getString(R.string.recharge_money_str)
                                + CurrencyConfig.symbol
                                + MoneyUtil.formatNumber(summaryDetail.totalRechargeMoney)
                                + ","
                                + getString(R.string.gift_money_str)
                                + CurrencyConfig.symbol
                                + MoneyUtil.formatNumber(summaryDetail.totalGiftMoney))
                        itemView.findViewById<TextView>(R.id.info_tv).text = rechargeStr
                    }

                    5 -> {
                        itemView.findViewById<TextView>(R.id.name_tv).setText(R.string.customer_recharge)
                        // A missing recharge count is shown as 0.
                        itemView.findViewById<TextView>(R.id.info_tv).text = (summaryDetail
                            .rechargeGiftCustomerBalanceTimes ?: 0).toString()
                    }

                    6 -> {
                        itemView.findViewById<TextView>(R.id.name_tv).setText(R.string.return_money)
                        itemView.findViewById<TextView>(R.id.info_tv).text =
                            CurrencyConfig.symbol + MoneyUtil.formatNumber(summaryDetail!!.refundTotalAmount)
                    }
                }
            }
        }
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.datetime_ll) {
            ActivityLauncher.startDatetimeSelect(this, startDateTime, endDateTime)
        } else if (v?.id == R.id.daily_statement_commit_btn) {
            // Ignores taps that arrive before any summary has loaded.
            if (!this::summaryDetail.isInitialized) {
                return
            }

            val dialog: BaseDialogFragment = DailyStatementCommitDialog.newInstance()
            dialog.showDialog(this)
            dialog.setDialogListener(object : BaseDialogFragment.DialogListener {
                override fun onResult(data: Intent?) {
                    // A missing result or extra gives a print count of 0, so the commit proceeds
                    // without printing.
                    printCount = data?.getIntExtra("printCount", 0) ?: 0
                    lifecycleScope.launch {
                        commitSummary(summaryDetail)
                    }
                }

                override fun onCancel() {
                }

                override fun onDismiss() {
                }
            })
        }
    }

    companion object {}

    /**
     * Wires the date row and commit button to onClick. Loading begins later, in onInitDone.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dialy_statement)
        val datetimeLl = findViewById<LinearLayout>(R.id.datetime_ll)
        datetimeLl.setOnClickListener(this)
        val commitBtn = findViewById<Button>(R.id.daily_statement_commit_btn)
        commitBtn.setOnClickListener(this)
    }
}
