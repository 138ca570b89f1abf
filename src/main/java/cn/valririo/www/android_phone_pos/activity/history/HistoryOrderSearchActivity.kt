/*
 * Searches past sales tickets and lists them for opening in HistoryOrderDetailActivity, either
 * from the local ticket table or, for accounts with whole-store rights, page by page through
 * TicketService. onClick, the number pickers and the picker results fill a filter panel, and
 * doSearch reads that panel to choose the local or the remote path. The local path builds a SQL
 * selection for TicketDao and shows the cursor through SourceOrderAdapter, while TicketSearchPager
 * reports a source category per ticket uid and applySourceCategories refilters or relabels the
 * list as those arrive. The remote path appends pages into HistoryTicketAdapter, and tapping a
 * remote ticket that is not stored locally downloads it, saves it with its items and then opens
 * it. searchCursor and sourceCursor can share one underlying cursor, so they are released only
 * through closeSourceCursor and closeSearchCursor.
 */
package cn.valririo.www.android_phone_pos.activity.history

import adapters.SourceOrderAdapter
import android.content.Intent
import android.database.Cursor
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import app.weborder.CustomerService
import api.TicketService
import app.http.ApiErrorCallback
import cn.valririo.www.android_phone_pos.activity.customer.CustomerDetailActivityNew
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.databinding.ActivityHistoryOrderSearchBinding
import cn.valririo.www.android_phone_pos.valririo.R
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.util.ClickGuard
import cn.valririo.www.util.DateUtils2
import cn.valririo.www.util.FeatureSwitch
import cn.valririo.www.util.ListUtils
import cn.valririo.www.util.MoneyUtil
import cn.valririo.www.util.OrderSourceUtil
import cn.valririo.www.util.QueryDateLimit
import cn.valririo.www.util.TicketSearchPager
import cn.valririo.www.vo.PostBackParameter
import cn.valririo.www.vo.QueryTicketPagesResult
import cn.valririo.www.vo.SdkCustomer
import cn.valririo.www.vo.SdkGuider
import cn.valririo.www.vo.SdkTicketAdd
import cn.valririo.www.vo.TicketOnTable
import com.shawnlin.numberpicker.NumberPicker
import app.db.TicketDao
import app.db.TicketItemTable
import app.display.AppLogger
import app.navigation.ActivityLauncher
import navigation.CalendarHelper
import refresh.RefreshHeaderView
import app.common.AppSettings
import app.common.CurrencyConfig
import app.common.RamStatic
import java.math.BigDecimal

/**
 * 历史订单查询
 */

class HistoryOrderSearchActivity : BaseActivity(), View.OnClickListener {

    private val initialMode = 1
    private var defaultFilterMode = 0
    /**
     * Starts at defaultFilterMode, which updateModeSwitches treats as the local-order mode;
     * updateWholeStoreAuth forces it back to that value when the account lacks whole-store rights.
     */
    private var filterMode = defaultFilterMode
    /**
     * Flipped by a tap on the condition title; updateConditionPanel shows the filter panel when
     * true and hides it when false.
     */
    private var conditionExpanded = true
    /**
     * Bounds for the date number pickers. The minimums stay fixed, and initViews replaces the
     * maximums with today's year, month and day so that no future date can be picked.
     */
    private var minYear: Int = 2010
    private var minMonth: Int = 1
    private var minDay: Int = 1
    private var maxYear: Int = 2020
    private var maxMonth: Int = 12
    private var maxDay: Int = 31
    @get:JvmName("sourceOptionArray")
    private val sourceOptions: Array<String> by lazy {
        arrayOf(getString(R.string.history_order_all_sources)) +
                (1..7).map { OrderSourceUtil.sourceName(it) }
    }
    /**
     * Position in sourceOptions; it is replaced by the picker's result and starts on the
     * all-sources entry.
     */
    private var selectedSourceIndex = 0
    private lateinit var binding: ActivityHistoryOrderSearchBinding

    /**
     * The remote-search list and its adapter. Both are dropped by doSearch, and loadTicketPages
     * appends to the list while the query is unchanged.
     */
    private var historyAdapter: HistoryTicketAdapter? = null
    private var selectedGuiders: List<SdkGuider>? = null
    private var resultHistoryTickets: ArrayList<QueryTicketPagesResult.HistoryTicket>? = null
    private var ticketPagesResult: QueryTicketPagesResult? = null
    /**
     * Query text and time range of the last remote search, joined with '|'. A different key makes
     * loadTicketPages start again from the first page.
     */
    private var lastSearchKey: String? = null
    private val tableTicket = TicketDao.getInstance()
    private var orderAdapter: SourceOrderAdapter? = null
    /**
     * Cursor shown by orderAdapter for a local search. While a source filter is active it is a
     * filtered view over sourceCursor rather than the raw query result.
     */
    private var searchCursor: Cursor? = null
    /**
     * Raw query cursor, kept only while a source filter is active so it can be refiltered.
     * closeSourceCursor closes it only when it is a different object from searchCursor.
     */
    private var sourceCursor: Cursor? = null
    /**
     * Created only when the order-source feature is on, so every use of it is null-safe and does
     * nothing when the feature is off.
     */
    private var sourceLoader: TicketSearchPager? = null
    /**
     * Source category the local list is narrowed to, or null for no narrowing.
     * searchBySourceFilter sets it before each query.
     */
    private var sourceCategoryFilter: Int? = null
    /**
     * Read from the login account once, on first use, and then reused for the life of the
     * activity.
     */
    private val hasWholeStoreAuth: Boolean by lazy {
        loadWholeStoreAuth()
    }
    /**
     * Taken from the "from" intent extra. A value of 2 puts the screen in return mode (see
     * isFromReturnMode), and the value is passed on to the detail screen.
     */
    private var fromType = 0
    /**
     * Uids reported back by the detail screen through the "reverse_uid" extra. loadTicketPages
     * leaves these tickets out of remote results.
     */
    private var reverseTicketUids: MutableList<Long> = mutableListOf()

    override fun onClick(v: View?) {
        // Clicks that ClickGuard reports as guarded are dropped before any handling.
        if (ClickGuard.isGuarded()) {
            return
        }

        when (v?.id) {
            R.id.condition_title_ll -> {
                conditionExpanded = !conditionExpanded
                updateConditionPanel()
            }

            R.id.search_btn -> doSearch()

            R.id.customer_ll -> openCustomerDetail()
            R.id.guide_ll -> openGuiderPicker()
            R.id.source_ll -> openSourcePicker()

            R.id.today_tv -> {
                // Each quick-range tab marks itself as the only active tab and then writes both
                // the start and end date texts.
                selectDateRangeTab(v!!)
                binding.startDateTv.text = DateUtils2.getTodayDate()
                binding.endDateTv.text = DateUtils2.getTodayDate()
            }

            R.id.yesterday_tv -> {
                selectDateRangeTab(v!!)
                val yesterday = DateUtils2.addDaysToDateString(DateUtils2.getTodayDate(), -1)
                binding.startDateTv.text = yesterday
                binding.endDateTv.text = yesterday
            }

            R.id.this_week_tv -> {
                selectDateRangeTab(v!!)
                binding.startDateTv.text = DateUtils2.getWeekStartDateDefault(DateUtils2.getTodayDate())
                binding.endDateTv.text = DateUtils2.getTodayDate()
            }

            R.id.last_week_tv -> {
                selectDateRangeTab(v!!)
                // Steps back one day from the start of the current week, as returned by
                // getWeekStartDateDefault, to reach the previous week's last day. Taking that
                // day's week start then gives the previous week's first day.
                val lastSunday =
                    DateUtils2.addDaysToDateString(DateUtils2.getWeekStartDateDefault(DateUtils2.getTodayDate()), -1)
                AppLogger.debug("chllll lastSunday=" + lastSunday)
                val lastMonday = DateUtils2.getWeekStartDateDefault(lastSunday)
                binding.startDateTv.text = lastMonday
                binding.endDateTv.text = lastSunday
            }

            R.id.near_month_tv -> {
                selectDateRangeTab(v!!)
                // Starts one month before today and ends today.
                binding.startDateTv.text = DateUtils2.getDateAfterMonths(-1)
                binding.endDateTv.text = DateUtils2.getTodayDate()
            }

            R.id.start_date_tv -> {
                // Tapping a date field makes it the only activated one, and updateDateText then
                // writes picker changes into that field.
                binding.startDateTv.isActivated = true
                binding.endDateTv.isActivated = false
            }

            R.id.end_date_tv -> {
                binding.startDateTv.isActivated = false
                binding.endDateTv.isActivated = true
            }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityHistoryOrderSearchBinding.inflate(layoutInflater)
        // The start date field gets its input limit from QueryDateLimit before the view is shown.
        QueryDateLimit.bindDateInputLimit(binding.startDateTv)
        setContentView(binding.root)

        fromType = intent.getIntExtra("from", 0)

        // The list of reversed uids belongs to this screen instance, so it starts empty on each
        // creation.
        reverseTicketUids.clear()

        if (FeatureSwitch.isOrderSourceEnabled()) {
            // The pager calls back with a map of ticket uid to source category, which
            // applySourceCategories uses to filter or label the list.
            sourceLoader = TicketSearchPager { sourceCategories ->
                applySourceCategories(sourceCategories)
            }
        }

        initViews()
    }

    override fun onDestroy() {
        // The pager is cleared and the source cursor is closed before the search cursor, so that a
        // raw cursor shared with the search cursor is closed only once.
        sourceLoader?.clear()
        closeSourceCursor()
        // The customer chosen here is held in the shared RamStatic state, so it is cleared on exit
        // and the next visit starts with no customer.
        RamStatic.sdkUserState.state.customer = null
        searchCursor?.takeIf { !it.isClosed }?.close()
        searchCursor = null
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            56 -> {
                // Request 56 is the one openTicketDetail uses. In return mode an OK result is
                // handed straight back to this screen's caller, and the screen closes.
                if (resultCode == RESULT_OK && isFromReturnMode()) {
                    setResult(RESULT_OK, data)
                    finish()
                } else if (resultCode == RESULT_OK || resultCode == 1) {
                    // Outside return mode, a result that carries a reverse_uid records that uid
                    // and reruns the search so the ticket drops out of the remote list.
                    val reverseUid = data?.getLongExtra("reverse_uid", -1L) ?: -1L
                    if (reverseUid != -1L) {
                        reverseTicketUids.add(reverseUid)
                        doSearch()
                    }
                }
            }

            27, CustomerDetailActivityNew.REQUEST_CODE -> {
                if (resultCode == RESULT_OK) {
                    // Whatever the customer screen left in the shared state is shown as its name,
                    // followed by its phone number when one is set. No customer clears the label.
                    val sdkCustomer = RamStatic.sdkUserState.state.customer
                    if (sdkCustomer != null) {
                        val stringBuilder = StringBuilder(sdkCustomer.name)
                        if (sdkCustomer.tel != null) {
                            stringBuilder.append(" ").append(sdkCustomer.tel)
                        }
                        binding.customerTv.text = stringBuilder.toString()
                    } else {
                        binding.customerTv.text = ""
                    }
                }
            }

            41 -> {
                if (resultCode == RESULT_OK) {
                    @Suppress("UNCHECKED_CAST")
                    val guiders = data?.getSerializableExtra("sdkGuiders") as? MutableList<SdkGuider>
                    // "none" (the placeholder guider, uid 0) clears the guider filter
                    selectedGuiders = guiders?.takeIf { it.firstOrNull()?.uid != 0L }
                    // The label shows the first guider returned, even when that is the placeholder
                    // that has just cleared selectedGuiders.
                    if (ListUtils.isNotEmpty(guiders)) {
                        val guider = guiders!![0]
                        binding.guideTv.text = guider.name + " " + guider.jobNumber
                    }
                }
            }

            288 -> {
                if (resultCode == RESULT_OK) {
                    // A missing extra keeps the current index. The picked index is shown by its
                    // text in sourceOptions.
                    selectedSourceIndex = data?.getIntExtra("defaultPosition", selectedSourceIndex)
                        ?: selectedSourceIndex
                    binding.sourceTv.text = sourceOptions[selectedSourceIndex]
                }
            }

            else -> {}
        }
    }

    /**
     * Return mode means the caller started this screen with "from" set to 2.
     */
    private fun isFromReturnMode(): Boolean = fromType == 2

    /**
     * Checks the date range, drops the previous results, and then either runs the local SQL search
     * or, when the whole-store mode is on and the account has that right, the paged remote search.
     */
    private fun doSearch() {
        val startTime: String = binding.startDateTv.text.toString()

        // The start date is clamped and written back before use. The strings are compared as text:
        // on the same day "00:00:00" sorts before "23:59:59", so equal start and end dates pass,
        // and an end day earlier than the start day fails.
        binding.startDateTv.text = QueryDateLimit.clampDateText(startTime, true)
        val startDateTime = binding.startDateTv.text.toString() + " 00:00:00"
        val endDateTime = binding.endDateTv.text.toString() + " 23:59:59"
        if (startDateTime > endDateTime) {
            showToast(R.string.start_end_time_error)
            return
        }

        // The old cursors and both adapters are released before a new search, so the list never
        // points at a closed cursor.
        closeSearchCursor()
        resultHistoryTickets = null
        historyAdapter = null
        binding.orderLv.adapter = null

        val isOrderSearch = binding.localOrderCb.getIsChecked()
        if (isOrderSearch) {
            // Local results come from one cursor, so load-more is turned off.
            binding.refreshLayout.setLoadMoreEnable(false)
            val sb = StringBuilder()
            // 单引号转义，避免拼接进 SQL 的文本破坏语句
            if (binding.customerTv.text.toString().isNotEmpty()) {
                // A customer filter is added only when the customer label has text. It matches the
                // number of the customer held in the shared state.
                sb.append("customerNumber=\'" + RamStatic.sdkUserState.state.customer.number?.replace("'", "''") + "\'")
            }
            if (binding.snEt.text.toString().isNotEmpty()) {
                if (sb.isNotEmpty()) {
                    sb.append(" AND ")
                }
                sb.append("sn like \'%" + binding.snEt.text.toString().replace("'", "''") + "%\'")
            } else {
                if (sb.isNotEmpty()) {
                    sb.append(" AND ")
                }
                // When no ticket number is typed, serial numbers ending in 9999 are left out.
                sb.append("sn NOT LIKE \'%9999\'")
            }
            if (!selectedGuiders.isNullOrEmpty()) {
                if (sb.isNotEmpty()) {
                    sb.append(" AND ")
                }
                // Only the first selected guider is used. Its job number is matched as a substring
                // of saleGuiderList.
                sb.append("saleGuiderList like\'%" + selectedGuiders!![0].jobNumber?.replace("'", "''") + "%\'")
            }

            val keyword = binding.snEt.text.toString()
            // This must run before the query and refreshSourceCursor: it sets sourceCategoryFilter
            // and releases the old source cursor, and refreshSourceCursor reads both.
            searchBySourceFilter(keyword, startDateTime, endDateTime)
            // The built conditions are wrapped in parentheses because searchTicketCursor appends
            // further AND clauses after them.
            val rawCursor = searchTicketCursor("(" + sb + ")", startDateTime, endDateTime)
            searchCursor = rawCursor
            searchCursor!!.moveToFirst()

            // With a source filter active, this keeps the raw cursor aside and shows a filtered
            // view until the pager's categories arrive.
            refreshSourceCursor()

            orderAdapter = createOrderAdapter(searchCursor!!)
            binding.orderLv.adapter = orderAdapter
            return
        }

        // Without whole-store rights the remote search is refused, and the local-order mode is
        // switched back on.
        if (!checkWholeStoreAuth()) {
            showToast(R.string.cashier_has_no_auth)
            binding.localOrderCb.setIsChecked(true)
            return
        }
        // The remote path still starts the pager, but with no source filter, so it only supplies
        // labels and never narrows the list.
        searchBySourceFilter(binding.keywordEt.text.toString(), startDateTime, endDateTime, false)
        binding.refreshLayout.setLoadMoreEnable(true)
        // A null post-back parameter asks for the first page.
        loadTicketPages(binding.keywordEt.text.toString(), startDateTime, endDateTime, null)
    }

    private fun createOrderAdapter(cursor: Cursor): SourceOrderAdapter {
        // The adapter starts with whatever categories the pager has already loaded, or none when
        // the feature is off.
        return SourceOrderAdapter(this, cursor, true).also { adapter ->
            adapter.setSourceCategories(sourceLoader?.getSourceCategories() ?: emptyMap())
        }
    }

    private fun checkWholeStoreAuth(): Boolean {
        return hasWholeStoreAuth
    }

    private fun closeSearchCursor() {
        // The source cursor is released first, while searchCursor still points at the old cursor,
        // so a cursor shared by both is not closed twice.
        closeSourceCursor()
        searchCursor?.takeIf { !it.isClosed }?.close()
        searchCursor = null
        orderAdapter = null
    }

    private fun closeSourceCursor() {
        // Closed only when it is a different object from searchCursor and is still open. The field
        // is cleared in every case.
        sourceCursor?.takeIf { it != searchCursor && !it.isClosed }?.close()
        sourceCursor = null
    }

    private fun refreshSourceCursor() {
        // Takes the fresh query cursor. When a source filter is set, that cursor becomes
        // sourceCursor and searchCursor becomes a view of it filtered by an empty uid set, which
        // applySourceCategories later refilters with the uids the pager reports.
        val rawCursor = searchCursor
        closeSourceCursor()
        if (sourceCategoryFilter != null && rawCursor != null) {
            sourceCursor = rawCursor
            searchCursor = OrderSourceUtil.filterCursor(rawCursor, emptySet())
        }
    }

    private fun searchBySourceFilter(
        keyword: String,
        startDateTime: String,
        endDateTime: String,
        useSourceFilter: Boolean = true,
    ) {
        // Remote searches pass useSourceFilter as false, so only local searches narrow the list by
        // source.
        sourceCategoryFilter = if (useSourceFilter) getSourceCategoryFilter() else null
        closeSourceCursor()
        sourceLoader?.search(keyword, startDateTime, endDateTime, sourceCategoryFilter)
    }

    private fun applySourceCategories(sourceCategories: Map<Long, Int>) {
        val rawCursor = sourceCursor
        // With no filter or no raw cursor, only the labels change: new categories go to the local
        // adapter, and the remote adapter is redrawn so its rows pick them up in getView.
        if (sourceCategoryFilter == null || rawCursor == null) {
            orderAdapter?.setSourceCategories(sourceCategories)
            historyAdapter?.notifyDataSetChanged()
            return
        }

        // Filter the raw cursor down to the uids the loader reported, then swap the result into
        // the adapter. The old cursor is the raw one or a view over it, and closing a view closes
        // the raw one, which must stay open for later refilters as more categories arrive.
        val filteredCursor = OrderSourceUtil.filterCursor(rawCursor, sourceCategories.keys)
        orderAdapter?.swapCursor(filteredCursor)
        searchCursor = filteredCursor

        // The first reported categories can arrive before an adapter exists, so one is built
        // around the filtered cursor and attached to the list.
        if (orderAdapter == null) {
            orderAdapter = createOrderAdapter(filteredCursor)
            binding.orderLv.adapter = orderAdapter
        } else {
            orderAdapter!!.setSourceCategories(sourceCategories)
        }
    }

    private fun loadWholeStoreAuth(): Boolean {
        return RamStatic.loginAccount.hasWholeStoreAuth()
    }

    private fun getSourceOptions(): Array<String> {
        return sourceOptions
    }

    private fun getSourceCategoryFilter(): Int? {
        // Index 0 (all sources) gives null, meaning no filter; index 3 gives category 3.
        return selectedSourceIndex.takeIf { it > 0 }
    }

    private fun showTicketSource(view: TextView, sourceCategory: Int?) {
        // A label is shown only when the feature is on and the ticket's category is known. It gets
        // the category's name and text color on a background with 2px rounded corners in the
        // category's color. Otherwise the label is hidden.
        if (FeatureSwitch.isOrderSourceEnabled() && sourceCategory != null) {
            view.text = OrderSourceUtil.sourceName(sourceCategory)
            view.setTextColor(OrderSourceUtil.sourceTextColor(sourceCategory))
            val drawable = GradientDrawable()
            drawable.cornerRadius = 2.0f
            drawable.setColor(OrderSourceUtil.sourceBackgroundColor(sourceCategory))
            view.background = drawable
            view.visibility = View.VISIBLE
            return
        }
        view.visibility = View.GONE
    }

    private fun searchTicketCursor(keyword: String, startDate: String, endDate: String): Cursor {
        AppLogger.debug("chlll search keyword =$keyword")

        // The caller's conditions are combined with bound arguments: reversed "0", the clamped
        // start, the end, and sentState not equal to "15". The start is clamped again with the
        // second argument false.
        val searchCursor = tableTicket.queryTicketRows(
            "$keyword AND reversed=? AND datetime>=? AND datetime<=? AND sentState!=?",
            arrayOf("0", QueryDateLimit.clampDateText(startDate, false), endDate, "15"),
        )

        return searchCursor
    }

    private fun openCustomerDetail() {
        // With no customer chosen yet this opens the customer search. Otherwise it opens that
        // customer's detail, passing the customer along.
        if (RamStatic.sdkUserState.state.customer == null) {
            ActivityLauncher.startCustomerSearch(this)
        } else {
            val intent = Intent(this, CustomerDetailActivityNew::class.java)
            intent.putExtra("sdkCustomer", RamStatic.sdkUserState.state.customer)
            ActivityLauncher.startForResult28(this, intent)
        }
    }

    private fun openGuiderPicker() {
        ActivityLauncher.openGuiderList(this, selectedGuiders, true)
    }

    private fun openSourcePicker() {
        // The picker opens on the current index and returns the chosen one under request 288.
        ActivityLauncher.startPopStatusSelector(this, getSourceOptions(), selectedSourceIndex)
    }

    /**
     * 初始化视图
     */
    private fun initViews() {
        // The panel and mode switches are set up before the listeners, and the whole-store check
        // can force the local mode on.
        updateConditionPanel()
        updateModeSwitches()
        updateWholeStoreAuth()

        binding.customerLl.setOnClickListener(this)
        if (FeatureSwitch.isOrderSourceEnabled()) {
            // The source row is shown only for local searches, and only when the order-source
            // feature is on.
            binding.sourceLl.visibility = if (binding.localOrderCb.getIsChecked()) View.VISIBLE else View.GONE
            binding.sourceTv.text = getSourceOptions()[selectedSourceIndex]
            binding.sourceLl.setOnClickListener(this)
        }
        binding.guideLl.setOnClickListener(this)
        binding.conditionTitleLl.setOnClickListener(this)
        binding.todayTv.setOnClickListener(this)
        binding.yesterdayTv.setOnClickListener(this)
        binding.thisWeekTv.setOnClickListener(this)
        binding.lastWeekTv.setOnClickListener(this)
        binding.nearMonthTv.setOnClickListener(this)

        binding.startDateTv.setOnClickListener(this)
        binding.endDateTv.setOnClickListener(this)
        binding.searchBtn.setOnClickListener(this)

        // The screen opens on the today tab, with both dates set to today.
        selectDateRangeTab(binding.todayTv)
        binding.startDateTv.text = DateUtils2.getTodayDate()
        binding.endDateTv.text = DateUtils2.getTodayDate()

        // The customer row is hidden when AppSettings.appName equals one fixed value.
        binding.customerLl.visibility = if ("guoquanSelfRetail" == AppSettings.appName) View.GONE else View.VISIBLE

        // 设置日期范围
        minYear = 2010
        minMonth = 1
        minDay = 1
        val todayDate: String = DateUtils2.getTodayDate()
        // Reads the year, month and day at fixed positions in today's date text, where positions 0
        // to 3 are the year, 5 to 6 the month and 8 to 9 the day.
        maxYear = todayDate.substring(0, 4).toInt()
        maxMonth = todayDate.substring(5, 7).toInt()
        maxDay = todayDate.substring(8, 10).toInt()
        binding.mfgYearNp.maxValue = maxYear
        binding.mfgYearNp.setValueWithNotify(maxYear)

        binding.mfgMonthNp.maxValue = maxMonth
        binding.mfgMonthNp.setValueWithNotify(maxMonth)

        binding.mfgDayNp.setValueWithNotify(maxDay)

        binding.mfgYearNp.setOnValueChangedListener { picker: NumberPicker, oldVal: Int, newVal: Int ->
            AppLogger.debug("chlll year ===$newVal")
            // On the current year the month range ends at today's month, and the day range is
            // recomputed. On an earlier year every month is allowed, and the day range changes
            // only in February, where the day count depends on the year.
            if (newVal == maxYear) {
                binding.mfgMonthNp.maxValue = maxMonth
                binding.mfgMonthNp.minValue = 1
                updateDayRange(binding.mfgYearNp, binding.mfgMonthNp, binding.mfgDayNp, binding.mfgMonthNp.value)
            } else {
                binding.mfgMonthNp.maxValue = 12
                if (binding.mfgMonthNp.value == 2) {
                    updateDayRange(binding.mfgYearNp, binding.mfgMonthNp, binding.mfgDayNp, 2)
                }
            }
            updateDateText()
        }

        binding.mfgMonthNp.setOnValueChangedListener { picker: NumberPicker, oldVal: Int, newVal: Int ->
            AppLogger.debug("chlll month ===$newVal")
            updateDayRange(binding.mfgYearNp, binding.mfgMonthNp, binding.mfgDayNp, newVal)
            updateDateText()
        }

        binding.mfgDayNp.setOnValueChangedListener { picker: NumberPicker, oldVal: Int, newVal: Int ->
            AppLogger.debug("chlll day ===$newVal")
            updateDateText()
        }

        binding.orderLv.onItemClickListener = AdapterView.OnItemClickListener { parent: AdapterView<*>?, view: View?, position: Int, id: Long ->
            if ((searchCursor?.count ?: 0) > 0) {
                openTicketDetail(id)
            } else {
                val tickets = resultHistoryTickets
                if (tickets.isNullOrEmpty()) {
                    return@OnItemClickListener
                }
                val ticket = tickets!![position]
                // A remote ticket already saved in the local table is opened directly, without
                // downloading it.
                val localTickets = TicketDao.getInstance().queryTickets("uid=?", arrayOf(ticket.uid.toString()))
                if (localTickets.isNotEmpty()) {
                    openTicketDetail(ticket.uid)
                    return@OnItemClickListener
                }

                showLoading()
                // The ticket's details are fetched by serial number with the "history_" prefix
                // argument. The loading indicator stays up until the ticket is saved and opened,
                // or an error is shown.
                CustomerService.queryTicketDetails(RamStatic.loginAccount.userId.toLong(), ticket.sn, "history_")
                    .onSuccess { apiRespondData ->
                        if (context == null) {
                            return@onSuccess
                        }
                        if (apiRespondData.isSuccess) {
                            val sdkTicketAdd = apiRespondData.result as SdkTicketAdd
                            // A ticket with no customer (uid 0) is saved with a null customer, and
                            // is uploaded and opened only if the save succeeds.
                            if (sdkTicketAdd.customerUid == 0L) {
                                if (saveTicketLocally(
                                        sdkTicketAdd,
                                        null,
                                        ticket.ticketOnTable,
                                        ticket.ticketSpendDetail,
                                        ticket.ticketOnTableOpeningTime
                                    )
                                ) {
                                    uploadTicketAndOpen(sdkTicketAdd, null)
                                }
                            } else {
                                // A ticket with a customer first looks the customer up by uid.
                                // TicketCustomerCallback gets the downloaded ticket and its list
                                // entry.
                                CustomerService.queryCustomerFullInfoByUid(
                                    ManagerApp.getContext(),
                                    "" + sdkTicketAdd.customerUid,
                                    TicketCustomerCallback(
                                        this,
                                        sdkTicketAdd,
                                        ticket
                                    )
                                )
                            }
                        } else {
                            dismissLoading()
                            showErrorMessage(apiRespondData.allErrorMessage)
                        }
                    }
                    .onError { error ->
                        dismissLoading()
                        // A null error shows the generic network warning. Otherwise the error's
                        // own message is shown.
                        if (error == null) {
                            showToast(R.string.net_error_warning)
                        } else {
                            showErrorMessage(error.message)
                        }
                    }
            }
        }

        binding.orderLv.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
                // As the list scrolls, the pager is asked to load categories up to the last
                // visible position.
                sourceLoader?.prefetchTo(firstVisibleItem + visibleItemCount - 1)
            }

            override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {}
        })

        binding.refreshLayout.setOnLoadMoreListener {
            AppLogger.debug("swipePfl loadMore")
            // Load-more rebuilds the same full-day time range as doSearch, and continues from the
            // post-back parameter of the last page received.
            val startDateTime = binding.startDateTv.text.toString() + " 00:00:00"
            val endDateTime = binding.endDateTv.text.toString() + " 23:59:59"
            loadTicketPages(
                binding.keywordEt.text.toString(),
                startDateTime,
                endDateTime,
                ticketPagesResult?.postBackParameter
            )
        }

        // Pull-to-refresh is switched off. Only load-more is used, and doSearch and the mode
        // switch decide whether it is enabled.
        binding.refreshLayout.setPtrHandler(PullToRefreshHandler())
        binding.refreshLayout.setHeaderView(RefreshHeaderView(this))
        binding.refreshLayout.setLoadingMinTime(2000)
        binding.refreshLayout.setPullToRefresh(false)
        binding.refreshLayout.setLoadMoreEnable(true)
        binding.refreshLayout.setLoadMoreEnable(false)
    }

    /**
     * 更新日期范围
     */
    private fun updateDayRange(
        yearPicker: NumberPicker,
        monthPicker: NumberPicker,
        dayPicker: NumberPicker,
        month: Int,
    ) {
        if (yearPicker.value == maxYear && monthPicker.value == maxMonth) {
            dayPicker.minValue = minDay
            dayPicker.maxValue = maxDay
        } else {
            dayPicker.minValue = 1
            dayPicker.maxValue = CalendarHelper.daysInMonth(yearPicker.value, month)
        }
    }

    /**
     * 更新模式切换按钮
     */
    private fun updateModeSwitches() {
        // The local-order switch is checked in the default mode, and the whole-store switch
        // otherwise.
        if (filterMode == defaultFilterMode) {
            binding.localOrderCb.setIsChecked(true)
            binding.wholeStoreCb.setIsChecked(false)
        } else {
            binding.localOrderCb.setIsChecked(false)
            binding.wholeStoreCb.setIsChecked(true)
        }
    }

    /**
     * 更新日期文本显示
     */
    private fun updateDateText() {
        val year = binding.mfgYearNp.value
        val month: Int = binding.mfgMonthNp.value
        val day: Int = binding.mfgDayNp.value
        val date = DateUtils2.buildDateString(year, month, day)

        // The date goes to whichever date field was tapped last. If neither is activated, nothing
        // is written.
        if (binding.startDateTv.isActivated) {
            binding.startDateTv.text = date
        } else if (binding.endDateTv.isActivated) {
            binding.endDateTv.text = date
        }
    }

    /**
     * 选择日期范围标签
     */
    private fun selectDateRangeTab(v: View) {
        // 取消其他选中
        binding.todayTv.isActivated = false
        binding.yesterdayTv.isActivated = false
        binding.thisWeekTv.isActivated = false
        binding.lastWeekTv.isActivated = false
        binding.nearMonthTv.isActivated = false

        // 选中当前
        v.isActivated = true
    }

    /**
     * 更新条件面板显示
     */
    private fun updateConditionPanel() {
        // The arrow image follows the panel's visibility.
        if (conditionExpanded) {
            binding.conditionLl.visibility = View.VISIBLE
            binding.conditionArrowIv.setImageResource(R.drawable.ic_arrow_down)
        } else {
            binding.conditionLl.visibility = View.GONE
            binding.conditionArrowIv.setImageResource(R.drawable.ic_arrow_up)
        }
        // 绑定模式切换事件
        binding.localOrderCb.setOnCheckedChangeListener { buttonView, isChecked ->
            binding.wholeStoreCb.setIsChecked(!isChecked)
            // Local mode shows the customer, ticket number and guider rows, hides the keyword and
            // search-type rows, and turns off load-more.
            if (isChecked) {
                binding.customerLl.visibility = View.VISIBLE
                binding.snLl.visibility = View.VISIBLE
                binding.guideLl.visibility = View.VISIBLE
                binding.keywordLl.visibility = View.GONE
                binding.searchTypeLl.visibility = View.GONE
                binding.refreshLayout.setLoadMoreEnable(false)

                if (FeatureSwitch.isOrderSourceEnabled()) {
                    binding.sourceLl.visibility = View.VISIBLE
                }
            }
        }
        binding.wholeStoreCb.setOnCheckedChangeListener { buttonView, isChecked ->
            binding.localOrderCb.setIsChecked(!isChecked)
            if (isChecked) {
                // Whole-store mode shows the keyword and search-type rows, hides the local-only
                // rows, and binds the search-type listeners.
                binding.customerLl.visibility = View.GONE
                binding.snLl.visibility = View.GONE
                binding.guideLl.visibility = View.GONE
                binding.keywordLl.visibility = View.VISIBLE
                binding.searchTypeLl.visibility = View.VISIBLE
                binding.sourceLl.visibility = View.GONE

                bindModeListeners()
            }
        }
    }

    /**
     * 整店查询条件单选互斥
     */
    private fun bindModeListeners() {
        // The three search-type boxes act as radio buttons: checking one unchecks the other two
        // and sets the keyword hint for that type.
        binding.ticketNoCb.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                binding.tableCb.setIsChecked(false)
                binding.amountCb.setIsChecked(false)
                binding.keywordEt.hint = getString(R.string.ticket_search_hint)
            }
        }
        binding.tableCb.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                binding.ticketNoCb.setIsChecked(false)
                binding.amountCb.setIsChecked(false)
                binding.keywordEt.hint = getString(R.string.table_no_str)
            }
        }
        binding.amountCb.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                binding.ticketNoCb.setIsChecked(false)
                binding.tableCb.setIsChecked(false)
                binding.keywordEt.hint = getString(R.string.order_amount)
            }
        }
    }

    /**
     * 更新整店权限显示
     */
    private fun updateWholeStoreAuth() {
        // Without the right, the whole-store switch is disabled and labeled as not allowed, and
        // the mode is forced back to local.
        if (checkWholeStoreAuth()) {
            binding.wholeStoreCb.setEnable(true)
            binding.wholeStoreCb.setString(R.string.whole_store)
        } else {
            filterMode = defaultFilterMode
            binding.wholeStoreCb.setEnable(false)
            binding.wholeStoreCb.setString(R.string.whole_store_no_auth)
            if (!binding.localOrderCb.getIsChecked()) {
                binding.localOrderCb.setIsChecked(true)
            }
        }
    }

    /**
     * Fetches one page of remote tickets, adds its valid tickets to the list, and sets the
     * load-more state from the count collected so far.
     */
    private fun loadTicketPages(
        searchInput: String,
        startTime: String,
        endTime: String,
        postBackParameter: PostBackParameter?,
    ) {
        // The start is clamped, and its first 10 characters, the date part, are written back to
        // the start field.
        val startDateTime = QueryDateLimit.clampDateText(startTime, true)
        binding.startDateTv.text = startDateTime.take(10)
        if (startDateTime > endTime) {
            binding.refreshLayout.loadMoreComplete(false)
            showToast(R.string.start_end_time_error)
            return
        }

        val searchKey = "$searchInput|$startDateTime|$endTime"
        var parameter = postBackParameter
        // A changed query or time range clears the list and ignores any post-back parameter, so
        // paging starts again from the first page.
        if (lastSearchKey != searchKey) {
            resultHistoryTickets?.clear()
            historyAdapter?.notifyDataSetChanged()
            ticketPagesResult = null
            lastSearchKey = searchKey
            parameter = null
        }

        showLoading()

        // 0=单号，1=桌号，2=订单金额
        val searchType = if (binding.tableCb.getIsChecked()) {
            1
        } else if (binding.amountCb.getIsChecked()) {
            2
        } else {
            0
        }
        // The reverse-order switch is sent as 1 or 0.
        val reverseOrderEnabled = if (FeatureSwitch.isReverseOrderEnabled()) 1 else 0
        TicketService.queryTicketPages(
            searchInput,
            searchType,
            startDateTime,
            endTime,
            reverseOrderEnabled,
            parameter
        )
            .onSuccess { apiRespondData ->
                dismissLoading()

                if (apiRespondData.isSuccess) {
                    // The stored result keeps its post-back parameter for the next load-more call.
                    ticketPagesResult = apiRespondData.result as QueryTicketPagesResult?
                    if (ticketPagesResult != null) {
                        val remoteTickets = ticketPagesResult!!.historyTickets
                        if (!remoteTickets.isNullOrEmpty()) {
                            val validTickets =
                                ArrayList<QueryTicketPagesResult.HistoryTicket>()
                            for (ticket in
                            ticketPagesResult!!.historyTickets) {
                                // Tickets whose invalid flag is not 0, and tickets recorded as
                                // reversed on this screen, are skipped.
                                if (ticket.invalid != 0) continue
                                if (reverseTicketUids.contains(ticket.uid)) continue
                                validTickets.add(ticket)
                            }
                            if (validTickets.isNotEmpty()) {
                                // Later pages are appended to the existing list. A first non-empty
                                // page creates the list and a new adapter and attaches it.
                                if (resultHistoryTickets.isNullOrEmpty() == false) {
                                    resultHistoryTickets!!.addAll(validTickets)
                                    historyAdapter!!.notifyDataSetChanged()
                                } else {
                                    resultHistoryTickets =
                                        ArrayList<QueryTicketPagesResult.HistoryTicket>()
                                    resultHistoryTickets!!.addAll(validTickets)
                                    historyAdapter = HistoryTicketAdapter(resultHistoryTickets)
                                    binding.orderLv.adapter = historyAdapter
                                }
                            }
                        }
                    }

                    // A full set of pages leaves load-more open. With page size 20, 40 tickets
                    // gives 40 % 20 = 0, so more may follow; 35 tickets, 0 tickets or a page size
                    // of 0 ends with refreshComplete.
                    val pageSize = ticketPagesResult?.pageSize ?: 0
                    val ticketCount = resultHistoryTickets?.size ?: 0
                    if (ticketCount == 0 || pageSize == 0 || ticketCount % pageSize != 0) {
                        binding.refreshLayout.refreshComplete()
                    } else if (resultHistoryTickets.isNullOrEmpty() == false) {
                        binding.refreshLayout.loadMoreComplete(false)
                    } else {
                        binding.refreshLayout.refreshComplete()
                    }
                } else {
                    showErrorMessage(apiRespondData.allErrorMessage)
                }
            }
            .onError { error ->
                if (parameter == null) {
                    resultHistoryTickets = null
                }
                dismissLoading()
                if (error == null) {
                    showToast(R.string.net_error_warning)
                } else {
                    showErrorMessage(error.message)
                }
            }
    }

    private fun openTicketDetail(ticketUid: Long) {
        // The detail screen is started under request 56 with the uid and this screen's "from"
        // value, and its result is handled in onActivityResult.
        val intent = Intent(context, HistoryOrderDetailActivity::class.java)
        intent.putExtra("uid", ticketUid)
        intent.putExtra("from", fromType)
        startActivityForResult(intent, 56)
    }

    private fun saveTicketLocally(
        sdkTicketAdd: SdkTicketAdd,
        sdkCustomer: SdkCustomer?,
        ticketOnTable: TicketOnTable?,
        ticketSpendDetailDto: QueryTicketPagesResult.TicketSpendDetailDto?,
        ticketOnTableOpeningTime: QueryTicketPagesResult.TicketOnTableOpeningTimeDTO?,
    ): Boolean {
        // The table and spend details from the list entry are copied onto the downloaded ticket.
        // People count and out-of-store spend default to 0 when no spend details exist.
        sdkTicketAdd.ticketOnTable = ticketOnTable
        sdkTicketAdd.peopleNum = ticketSpendDetailDto?.peopleNum ?: 0
        sdkTicketAdd.spendOutStore = ticketSpendDetailDto?.spendOutStore ?: 0
        sdkTicketAdd.hangDatetime = ticketOnTableOpeningTime?.openingTime

        // A return of -1 from saveHistoryTicket means the save failed: loading ends, an error is
        // shown, and no items are written.
        if (TicketDao.getInstance().saveHistoryTicket(sdkTicketAdd, sdkCustomer) == -1L) {
            dismissLoading()
            showToast(R.string.data_error)
            return false
        }

        // Each item gets a fresh kitchen order item uid before the items are stored under the
        // ticket's uid and time.
        for (item in sdkTicketAdd.ticketItems) {
            item.kitchenOrderItemUid = MoneyUtil.generateKitchenOrderItemUid()
        }
        TicketItemTable.getInstance()
            .insertAddItems(sdkTicketAdd.ticketItems, sdkTicketAdd.uid, sdkTicketAdd.datetime)
        return true
    }

    /**
     * Internal so that callers outside this class can reach it. The refund lookup's success and
     * error paths both end loading and open the detail, so a failed lookup does not block opening.
     */
    internal fun uploadTicketAndOpen(sdkTicketAdd: SdkTicketAdd, sdkCustomer: SdkCustomer?) {
        CustomerService.queryRefundTicketsAndSave(sdkTicketAdd.uid, sdkCustomer, object : ApiErrorCallback {
            override fun error(msg: String?) {
                dismissLoading()
                openTicketDetail(sdkTicketAdd.uid)
            }

            override fun success() {
                dismissLoading()
                openTicketDetail(sdkTicketAdd.uid)
            }
        })
    }

    /**
     * Backs the remote list. The item id is the row position, so the click handler indexes
     * resultHistoryTickets by position.
     */
    inner class HistoryTicketAdapter(private val tickets: List<QueryTicketPagesResult.HistoryTicket>?) :
        BaseAdapter() {
        override fun getCount(): Int {
            return tickets?.size ?: 0
        }

        override fun getItem(position: Int): Any? {
            return tickets!!.get(position)
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
            var rowView: View? = convertView
            if (rowView == null) {
                rowView = layoutInflater.inflate(R.layout.adapter_history_order, parent, false)
            }
            // Rows are recycled. The holder is reused from the view tag, and a row is fully rebound
            // only when it holds no ticket or a ticket with a different sn. Otherwise only its source
            // label is refreshed.
            var viewHolder = rowView!!.tag as? HistoryTicketViewHolder
            if (viewHolder == null) {
                viewHolder = HistoryTicketViewHolder(rowView)
            }
            rowView.tag = viewHolder

            // The row is compared with the ticket it last showed by serial number.
            val ticket: QueryTicketPagesResult.HistoryTicket = tickets!![position]
            val boundTicket: QueryTicketPagesResult.HistoryTicket? = viewHolder.getTicket()
            if (boundTicket == null) {
                viewHolder.bind(ticket)
            } else if (ticket.sn != boundTicket.sn) {
                viewHolder.bind(ticket)
            } else {
                showTicketSource(
                    rowView.findViewById<TextView>(R.id.order_source_tv),
                    sourceLoader?.getSourceCategories()?.get(ticket.uid)
                )
            }
            return rowView
        }
    }

    /**
     * Holds one recycled row and the ticket it currently shows, so getView can skip a full rebind.
     */
    inner class HistoryTicketViewHolder(private val rootView: View) {
        private var ticket: QueryTicketPagesResult.HistoryTicket? = null

        fun bind(historyTicket: QueryTicketPagesResult.HistoryTicket) {
            ticket = historyTicket
            rootView.findViewById<TextView>(R.id.sn_tv).text = historyTicket.sn
            val orderSourceView = rootView.findViewById<TextView>(R.id.order_source_tv)
            val sourceCategory = sourceLoader?.getSourceCategories()?.get(historyTicket.uid)
            showTicketSource(orderSourceView, sourceCategory)
            // The upload status icon is always shown as activated, since these tickets come from
            // the server.
            rootView.findViewById<ImageView>(R.id.upload_status_iv).isActivated = true

            if ("SELL_RETURN" == historyTicket.ticketType) {
                rootView.findViewById<TextView>(R.id.type_tv).visibility = View.VISIBLE
            } else {
                rootView.findViewById<TextView>(R.id.type_tv).visibility = View.GONE
            }

            // The item quantities are summed for the info line. For example, items of 1, 2 and 0.5
            // give 3.5.
            var totalQuantity: BigDecimal? = BigDecimal.ZERO
            for (item in historyTicket.items) {
                totalQuantity = totalQuantity!!.add(item.quantity)
            }

            val customerName: String?
            if (historyTicket.customerUid == 0L) {
                customerName = this@HistoryOrderSearchActivity.resources.getString(R.string.no_customer)
            } else {
                customerName = historyTicket.customerName
            }

            // The table card number label is shown only when the ticket has a non-empty card
            // number. Otherwise it is emptied and hidden, so a recycled row keeps no old value.
            val cardNo = historyTicket.ticketOnTable?.tableCardNo
            if (!cardNo.isNullOrEmpty()) {
                rootView.findViewById<TextView>(R.id.mark_no_tv).text = cardNo
                rootView.findViewById<TextView>(R.id.mark_no_tv).visibility = View.VISIBLE
            } else {
                rootView.findViewById<TextView>(R.id.mark_no_tv).text = ""
                rootView.findViewById<TextView>(R.id.mark_no_tv).visibility = View.GONE
            }

            rootView.findViewById<TextView>(R.id.ntf_msg_tv).text = getString(
                R.string.history_order_info,
                MoneyUtil.formatMoney(totalQuantity!!),
                customerName
            )
            // The amount is shown as the configured currency symbol followed by the formatted
            // total.
            rootView.findViewById<TextView>(R.id.amount_tv).text =
                CurrencyConfig.symbol + MoneyUtil.formatMoney(historyTicket.totalAmount)
        }

        fun getTicket(): QueryTicketPagesResult.HistoryTicket? {
            return ticket
        }
    }

    /** Pull-to-refresh is off on this screen (setPullToRefresh(false)): a pull never starts a refresh. */
    inner class PullToRefreshHandler : com.chanven.lib.cptr.PtrHandler {
        override fun checkCanDoRefresh(frame: com.chanven.lib.cptr.PtrFrameLayout, content: View, header: View): Boolean = false

        override fun onRefreshBegin(frame: com.chanven.lib.cptr.PtrFrameLayout) {}
    }

    companion object {
        /**
         * Forwards to the private saveTicketLocally on the given activity, with the same arguments
         * and the same result: false when the ticket could not be saved.
         */
        fun saveTicketFromOutside(
            activity: HistoryOrderSearchActivity,
            sdkTicketAdd: SdkTicketAdd,
            sdkCustomer: SdkCustomer?,
            ticketOnTable: TicketOnTable?,
            ticketSpendDetailDto: QueryTicketPagesResult.TicketSpendDetailDto?,
            ticketOnTableOpeningTime: QueryTicketPagesResult.TicketOnTableOpeningTimeDTO?,
        ): Boolean = activity.saveTicketLocally(
            sdkTicketAdd,
            sdkCustomer,
            ticketOnTable,
            ticketSpendDetailDto,
            ticketOnTableOpeningTime,
        )
    }
}
