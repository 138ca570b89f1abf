/*
 * Shows one customer's past sales tickets as a paged list, limited to a date range and optionally
 * to a product name. loadHistory sends a tagged request through CustomerService. The reply comes
 * back on the Otto subscriber onHttpRespond, which either builds a new list and adapter or appends
 * the next page. Load-more passes the last result's postback parameter to fetch the following
 * page. Changing the dates or the product, or having the start date clamped, empties the list and
 * starts again from the first page. Each row uses a single-item or a multi-item layout, depending
 * on how many items the ticket holds.
 */
package cn.valririo.www.android_phone_pos.activity.customer

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.squareup.otto.Subscribe
import cn.valririo.www.android_phone_pos.base.BaseFragment
import cn.valririo.www.android_phone_pos.valririo.R
import cn.valririo.www.android_phone_pos.view.EmptyView
import cn.valririo.www.android_phone_pos.view.ParentClickHorizontalScrollView
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.util.DateUtils2
import cn.valririo.www.util.ListUtils
import cn.valririo.www.util.MoneyUtil
import cn.valririo.www.util.QueryDateLimit
import cn.valririo.www.util.StringUtil
import cn.valririo.www.vo.CustomerHistoryResult
import cn.valririo.www.vo.CustomerHistoryResult.CustomerHistoryTicket
import cn.valririo.www.vo.PostBackParameter
import cn.valririo.www.vo.SdkCustomer
import cn.valririo.www.vo.SdkProduct
import com.android.volley.toolbox.NetworkImageView
import com.chanven.lib.cptr.PtrClassicFrameLayout
import com.chanven.lib.cptr.PtrFrameLayout
import com.chanven.lib.cptr.PtrHandler
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF
import app.common.CurrencyConfig
import app.config.ApiConfig
import app.db.ProductTable
import app.display.AppLogger
import app.navigation.ActivityLauncher
import app.navigation.DimenUtil
import refresh.RefreshHeaderView
import selling.SellingManager
import app.weborder.CustomerService

/**
 * Acts as its own click listener for the two date labels, which open the date range picker.
 */
class HistoryOrderFragment : BaseFragment(), View.OnClickListener {

    /**
     * Read from the arguments in onCreateView; its uid is what every history query asks about.
     */
    private lateinit var sdkCustomer: SdkCustomer
    /**
     * Any value other than FRAGMENT_TYPE_ALL hides the date row and skips the automatic first
     * load.
     */
    private var fragmentType = FRAGMENT_TYPE_ALL

    /**
     * Holds all loaded pages in order. It stays null until the first successful response, and
     * OrderAdapter reads it directly.
     */
    private var tickets: ArrayList<CustomerHistoryTicket>? = null
    /**
     * Created in onHttpRespond whenever a response arrives while the list is empty, so code that
     * runs earlier must check isInitialized.
     */
    private lateinit var adapterWithHf: RecyclerAdapterWithHF
    /**
     * The latest page received; its postback parameter drives the next load-more. It is set back
     * to null when the start date gets clamped.
     */
    private var historyResult: CustomerHistoryResult? = null
    /**
     * Defaults to three months before today. It is kept as date-only text and compared as a string
     * with endDate.
     */
    private var startDate: String? = DateUtils2.addMonthsToDateString(DateUtils2.getTodayDate(), -3)
    private var endDate: String? = DateUtils2.getTodayDate()
    /**
     * Set only by filterByProduct and sent unchanged with every query.
     */
    private var productName: String? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // newInstance puts both arguments; if the type is missing, it falls back to
        // FRAGMENT_TYPE_ALL.
        fragmentType = requireArguments().getInt(TYPE, FRAGMENT_TYPE_ALL)
        sdkCustomer = requireArguments().getSerializable(CUSTOMER) as SdkCustomer
        rootView = inflater.inflate(R.layout.fragment_history_order, null, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Shows the default range before any data is loaded.
        requireView().findViewById<TextView>(R.id.start_date_tv).text = startDate
        requireView().findViewById<TextView>(R.id.end_date_tv).text = endDate
        val layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager = layoutManager
        requireView().findViewById<EmptyView>(R.id.empty_view).setEmptyText(
            getString(
                R.string
                    .takeout_order_null
            )
        )
        requireView().findViewById<EmptyView>(R.id.empty_view).setEmptyImageResource(R.drawable.ic_empty_order)
        requireView().findViewById<TextView>(R.id.start_date_tv).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.end_date_tv).setOnClickListener(this)
        // Only the "all" type loads at once. Other types hide the date row and leave the first
        // load to filterByProduct.
        if (fragmentType == FRAGMENT_TYPE_ALL) {
            loadHistory(null)
        } else {
            requireView().findViewById<View>(R.id.date_ll).visibility = View.GONE
        }
        // Pull-to-refresh is not used, only load-more
        requireView().findViewById<PtrClassicFrameLayout>(R.id.swipe_pfl).setPtrHandler(object : PtrHandler {
            // Returning false means the pull gesture never starts a refresh, so onRefreshBegin
            // never has work to do.
            override fun checkCanDoRefresh(frame: PtrFrameLayout?, content: View?, header: View?): Boolean = false

            override fun onRefreshBegin(frame: PtrFrameLayout?) {
            }
        })
        requireView().findViewById<PtrClassicFrameLayout>(R.id.swipe_pfl).setOnLoadMoreListener {
            AppLogger.log("swipePfl loadMore")
            // historyResult is null before any response or after a clamp. A null parameter makes
            // this request fetch the first page again.
            loadHistory(historyResult?.getPostBackParameter())
        }
        requireView().findViewById<PtrClassicFrameLayout>(R.id.swipe_pfl).setLoadingMinTime(2000)
        requireView().findViewById<PtrClassicFrameLayout>(R.id.swipe_pfl).setHeaderView(
            RefreshHeaderView
                (context)
        )
    }

    /**
     * Checks and adjusts the range, then only sends the request; the result is handled later in
     * onHttpRespond.
     */
    private fun loadHistory(postBackParameter: PostBackParameter?) {
        var parameter = postBackParameter
        // clampDateText may move startDate into the allowed query window. Only the first 10
        // characters, the date-only form used in the query, are kept.
        val start = QueryDateLimit.clampDateText(startDate, true)
        val justStart = start.take(10)
        // When clamping changed the start date, the pages already loaded belong to the old range.
        // The list, the last result and the postback parameter are therefore dropped, and the
        // query starts at the first page.
        if (justStart != startDate) {
            startDate = justStart
            requireView().findViewById<TextView>(R.id.start_date_tv).text = startDate
            clearTickets()
            historyResult = null
            parameter = null
        }
        // The dates are compared as text, which orders them correctly only while both share the
        // same zero-padded format.
        endDate?.let {
            if (justStart > it) {
                showToast(R.string.start_end_time_error)
                // Completing load-more here clears the footer's loading state even though no
                // request was sent.
                requireView().findViewById<PtrClassicFrameLayout>(R.id.swipe_pfl).loadMoreComplete(true)
                return
            }
        }
        // Start and end are widened to the first and last second of their days, so the whole end
        // day is included.
        CustomerService.queryCustomerHistoryTickets(
            sdkCustomer.uid, "$startDate 00:00:00", "$endDate 23:59:59", 1, parameter, productName, tagPrefix,
            0, 1
        )
        // onHttpRespond ignores any tag that was not added here.
        addRequestTag(tagPrefix + "history_ticket")
        showLoading()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Result of the date range picker
        if (requestCode == 313 && resultCode == Activity.RESULT_OK) {
            // The new range replaces the old one. The list is emptied, and loadHistory(null)
            // reloads from the first page no matter what historyResult still holds.
            startDate = data!!.getStringExtra("startDate")
            endDate = data.getStringExtra("endDate")
            requireView().findViewById<TextView>(R.id.start_date_tv).text = startDate
            requireView().findViewById<TextView>(R.id.end_date_tv).text = endDate
            tickets?.clear()
            if (::adapterWithHf.isInitialized) adapterWithHf.notifyDataSetChanged()
            loadHistory(null)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.start_date_tv, R.id.end_date_tv -> {
                // Both labels open the same picker, seeded with the current range; its answer
                // returns through onActivityResult.
                ActivityLauncher.startDatePicker(this, startDate, endDate, true)
            }
        }
    }

    /**
     * The adapter exists only after a successful response, hence the check.
     */
    fun clearTickets() {
        tickets?.clear()
        if (::adapterWithHf.isInitialized) adapterWithHf.notifyDataSetChanged()
    }

    /**
     * Emptying the list first makes the next response take the fresh-list branch and install a new
     * adapter.
     */
    fun filterByProduct(productName: String?) {
        this.productName = productName
        clearTickets()
        loadHistory(null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Otto delivers every posted ApiRespondData to this handler, so it must filter out responses
     * meant for other screens.
     */
    @Subscribe
    fun onHttpRespond(data: ApiRespondData<*>) {
        // Responses that arrive while the fragment is inactive, hidden or unable to handle them
        // are dropped before dismissLoading runs.
        if (!(isActive && isVisible && canHandleResponse())) {
            return
        }
        val tag = data.getTag()
        // Only tags this fragment registered through addRequestTag get past this point.
        if (!requestTags.contains(tag)) {
            return
        }
        dismissLoading()
        if (data.isSuccess) {
            when (tag) {
                tagPrefix + "history_ticket" -> {
                    historyResult = data.result as CustomerHistoryResult
                    // A non-empty list means this is a load-more page, so it is appended to the
                    // existing adapter.
                    if (ListUtils.isNotEmpty(tickets)) {
                        tickets!!.addAll(historyResult!!.getCustomerHistoryTickets())
                        adapterWithHf.notifyDataSetChanged()
                    } else {
                        // A null or emptied list starts over: a fresh list and a new
                        // RecyclerAdapterWithHF wrapping OrderAdapter are installed, and load-more
                        // is switched on.
                        tickets = ArrayList()
                        tickets!!.addAll(historyResult!!.getCustomerHistoryTickets())
                        adapterWithHf = RecyclerAdapterWithHF(OrderAdapter())
                        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = adapterWithHf
                        requireView().findViewById<PtrClassicFrameLayout>(R.id.swipe_pfl).setLoadMoreEnable(true)
                    }
                    // An empty result replaces the list area with the empty view.
                    if (tickets.isNullOrEmpty()) {
                        requireView().findViewById<EmptyView>(
                            R.id
                                .empty_view
                        ).visibility = View.VISIBLE
                        requireView().findViewById<PtrClassicFrameLayout>(
                            R.id
                                .swipe_pfl
                        ).visibility = View.GONE
                    } else {
                        requireView().findViewById<EmptyView>(
                            R.id
                                .empty_view
                        ).visibility = View.GONE
                        requireView().findViewById<PtrClassicFrameLayout>(
                            R.id
                                .swipe_pfl
                        ).visibility = View.VISIBLE
                    }
                    // Paging continues only when the total is a whole multiple of the page size
                    // and the latest page was not empty. For example, with a page size of 20, 40
                    // tickets after a full second page keeps load-more on. A total of 45 means a
                    // short page, so there is no more data. If a third request then returns 0
                    // tickets, the total stays at 40, but the empty page ends paging.
                    val pagesize = historyResult!!.getPageSize()
                    // 是否还可以加载
                    val enable = if (tickets!!.size != 0 && tickets!!.size % pagesize == 0) {
                        if (historyResult!!.getCustomerHistoryTickets() != null) {
                            if (historyResult!!.getCustomerHistoryTickets().size < 1) {
                                false
                            } else {
                                true
                            }
                        } else {
                            false
                        }
                    } else {
                        false
                    }
                    if (enable) {
                        requireView().findViewById<PtrClassicFrameLayout>(R.id.swipe_pfl).loadMoreComplete(true)
                    } else {
                        requireView().findViewById<PtrClassicFrameLayout>(R.id.swipe_pfl).setNoMoreData()
                    }
                }
            }
        } else {
            // On failure, only the error messages are shown; the list and historyResult stay as
            // they were.
            showMessage(data.getAllErrorMessage())
        }
    }

    /**
     * Reads the fragment's tickets list directly, so every change to that list must be followed by
     * a notify on adapterWithHf.
     */
    inner class OrderAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            if (viewType == 0) {
                val view = layoutInflater.inflate(R.layout.item_history_order, parent, false)
                SingleViewHolder(view)
            } else {
                val view = layoutInflater.inflate(R.layout.item_history_order_multi, parent, false)
                MultiViewHolder(view)
            }

        /**
         * Type 0 means exactly one item. Any other count, including zero, uses the multi-item
         * layout.
         */
        override fun getItemViewType(position: Int): Int {
            return if (tickets!![position].getTicketItems().size == 1) {
                0
            } else {
                1
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Before opening details, the click checks the ticket's datetime against
            // QueryDateLimit. An out-of-range ticket shows the limit tip instead and reloads from
            // the first page, where loadHistory clamps the start date.
            holder.itemView.setOnClickListener { view ->
                if (!QueryDateLimit.isDateInRange(tickets!![position].getDatetime())) {
                    QueryDateLimit.showLimitTip()
                    clearTickets()
                    loadHistory(null)
                    return@setOnClickListener
                }
                val ticket = tickets!![position]
                ActivityLauncher.openCustomerHistoryOrderDetailNew(context, sdkCustomer, ticket)
            }
            when (holder) {
                is SingleViewHolder -> {
                    holder.bind()
                }
                is MultiViewHolder -> {
                    holder.bind()
                }
            }
        }

        override fun getItemCount(): Int {
            return tickets?.size ?: 0
        }

    }

    /**
     * Fills a one-item row from the ticket's first item and from the matching enabled product in
     * the local ProductTable.
     */
    inner class SingleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind() {
            // The image is reset to the default first; otherwise a recycled holder would keep the
            // previous row's picture when no product is found.
            itemView.findViewById<NetworkImageView>(R.id.img).setDefaultImageResId(DimenUtil.getDefaultImageResId())
            itemView.findViewById<NetworkImageView>(R.id.img).setErrorImageResId(DimenUtil.getDefaultImageResId())
            itemView.findViewById<NetworkImageView>(R.id.img).setImageUrl(null, ManagerApp.getImageLoader())
            val ticket = tickets!![adapterPosition]
            val ticketItem = ticket.getTicketItems()[0]
            val sdkProduct = ProductTable.getInstance().findEnabledByUid(ticketItem.productUid)
            if (sdkProduct != null) {
                loadProductImage(sdkProduct, itemView.findViewById<NetworkImageView>(R.id.img))
                // The attribute line appears only when the product is found and describeProduct
                // returns text.
                val attr = SellingManager.describeProduct(sdkProduct)
                if (attr.isNullOrEmpty()) {
                    itemView.findViewById<TextView>(R.id.attr_tv).visibility = View.GONE
                } else {
                    itemView.findViewById<TextView>(R.id.attr_tv).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.attr_tv).text = attr
                }
            } else {
                itemView.findViewById<TextView>(R.id.attr_tv).visibility = View.GONE
            }
            itemView.findViewById<TextView>(R.id.name_tv).text = ticketItem.name
            itemView.findViewById<TextView>(R.id.symbol_tv).text = CurrencyConfig.symbol
            itemView.findViewById<TextView>(R.id.price_tv).text = MoneyUtil.formatNumber(ticketItem.sellPrice)
            itemView.findViewById<TextView>(R.id.qty_tv).text = MoneyUtil.formatNumber(ticketItem.quantity)
            itemView.findViewById<TextView>(R.id.amount_tv).text = MoneyUtil.formatNumber(ticketItem.totalAmount)
            // All three badges are hidden before the flags are checked, because a recycled row may
            // still show the previous ticket's badges.
            itemView.findViewById<TextView>(R.id.web_order_tv).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.refund_tv).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.reverse_tv).visibility = View.GONE

            // A flag value of 1 shows its badge; any other value leaves the badge hidden.
            if (ticket.getReversed() == 1) {
                itemView.findViewById<TextView>(R.id.reverse_tv).visibility = View.VISIBLE
            }
            if (ticket.getRefund() == 1) {
                itemView.findViewById<TextView>(R.id.refund_tv).visibility = View.VISIBLE
            }
            if (!ticket.getWebOrderNo().isNullOrEmpty()) {
                itemView.findViewById<TextView>(R.id.web_order_tv).visibility = View.VISIBLE
            }
            itemView.findViewById<TextView>(R.id.datetime_tv).text = ticket.getDatetime()
        }
    }

    /**
     * Lays out every item of the ticket side by side. It shows the product image when the enabled
     * product has a cover path, and the item name otherwise.
     */
    inner class MultiViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind() {
            val ticket = tickets!![adapterPosition]
            // Views from the holder's previous ticket are removed first, or recycled rows would
            // pile up items.
            itemView.findViewById<LinearLayout>(R.id.parent_ll).removeAllViews()
            itemView.findViewById<ParentClickHorizontalScrollView>(R.id
                .scrollView).setParentView(itemView)
            for (ticketItem in
            ticket.getTicketItems()) {
                val view = layoutInflater.inflate(
                    R.layout.item_history_order_product_name,
                    itemView.findViewById<LinearLayout>(R.id.parent_ll), false
                )
                val imageIv = view.findViewById<NetworkImageView>(R.id.img)
                val nameTv = view.findViewById<TextView>(R.id.name_tv)

                val sdkProduct =
                    ProductTable.getInstance().findEnabledByUid(ticketItem.productUid)
                // Falls back to the item name when the product is not found locally or has no
                // cover path.
                if (sdkProduct == null || sdkProduct.getCover()?.getPath().isNullOrEmpty()) {
                    imageIv.visibility = View.GONE
                    nameTv.visibility = View.VISIBLE
                    nameTv.text = ticketItem.name
                } else {
                    imageIv.setDefaultImageResId(DimenUtil.getDefaultImageResId())
                    imageIv.setErrorImageResId(DimenUtil.getDefaultImageResId())
                    loadProductImage(sdkProduct, imageIv)
                }
                itemView.findViewById<LinearLayout>(R.id.parent_ll).addView(view)
            }
            // The count is the number of ticket items, not the sum of their quantities.
            itemView.findViewById<TextView>(R.id.cnt_tv).text =
                getString(
                    R.string.takeout_order_total,
                    ticket.getTicketItems().size.toString()
                )
            itemView.findViewById<TextView>(R.id.web_order_tv).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.refund_tv).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.reverse_tv).visibility = View.GONE

            if (ticket.getReversed() == 1) {
                itemView.findViewById<TextView>(R.id.reverse_tv).visibility = View.VISIBLE
            }
            if (ticket.getRefund() == 1) {
                itemView.findViewById<TextView>(R.id.refund_tv).visibility = View.VISIBLE
            }
            if (!ticket.getWebOrderNo().isNullOrEmpty()) {
                itemView.findViewById<TextView>(R.id.web_order_tv).visibility = View.VISIBLE
            }
            itemView.findViewById<TextView>(R.id.datetime_tv).text = ticket.getDatetime()
            // This row shows the ticket's total amount, whereas the single-item row shows the
            // item's own total.
            itemView.findViewById<TextView>(R.id.amount_tv).text = MoneyUtil.formatNumber(ticket.getTotalAmount())
        }
    }

    /**
     * A blank cover path passes a null URL, which makes NetworkImageView show its default image.
     * Otherwise the path is appended to ApiConfig.imageBaseUrl.
     */
    private fun loadProductImage(sdkProduct: SdkProduct, img: NetworkImageView) {
        val path = sdkProduct.cover?.path
        if (StringUtil.isEmpty(path)) {
            img.setImageUrl(null, ManagerApp.getImageLoader())
        } else {
            val imgUrl = ApiConfig.imageBaseUrl + path
            AppLogger.log("MainProductAdapter imgUrl = " + imgUrl)
            img.setImageUrl(imgUrl, ManagerApp.getImageLoader())
        }
    }

    /**
     * FRAGMENT_TYPE_ALL equals newInstance's default type, so callers that leave out the type get
     * the date row and an immediate load.
     */
    companion object Factory {
        private const val CUSTOMER = "customer"
        private const val TYPE = "type"
        private const val FRAGMENT_TYPE_ALL = 1
        fun newInstance(sdkCustomer: SdkCustomer, type: Int = 1): HistoryOrderFragment {
            return HistoryOrderFragment().apply {
                arguments = Bundle().apply {
                    putInt(TYPE, type)
                    putSerializable(CUSTOMER, sdkCustomer)
                }
            }
        }
    }
}
