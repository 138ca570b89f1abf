/*
 * Shows one customer's profile, balances, tags, attributes and held products, and copies the
 * chosen customer and those lists into RamStatic.sdkUserState.sellingData. onCreate resolves the
 * customer from the intent or the current selection and binds the views. reloadOnResume then
 * either reuses the sale's lists, when this customer is selected and was loaded within
 * REFRESH_INTERVAL, or sends network requests. onHttpResponse handles replies whose tag is in
 * validTags and finishes loading once both attached info and promotion times are in, while
 * onActivityResult applies child screens' results. The static lastRefreshTime is shared by all
 * instances, and -1 forces a full reload.
 */
package cn.valririo.www.android_phone_pos.activity.customer

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.db.CustomerPassProductDao
import db.CustomerPassProductItemDao
import db.CustomerTagDao
import app.db.DbHelper
import app.db.SdkGuiderDao
import app.db.UserCustomerAttributeDao

import prepaid.PrepaidCardHelper

import passproduct.PassProductHelper
import cn.valririo.www.android_phone_pos.activity.customer.v2.PassProductItemRenderer

import cn.garravan.valririo.checkout.domain.PassProduct
import cn.garravan.valririo.sync.entity.SyncCustomerPassProduct
import cn.garravan.valririo.sync.entity.SyncCustomerTag
import cn.garravan.valririo.sync.entity.SyncUserCustomerAttribute
import cn.valririo.www.android_phone_pos.valririo.R
import cn.valririo.www.android_phone_pos.activity.comm.AuthDialogFragment
import cn.valririo.www.android_phone_pos.activity.comm.CommWebActivity
import cn.valririo.www.android_phone_pos.activity.comm.NetWarningDialogFragment
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialogFragment
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment
import cn.valririo.www.android_phone_pos.databinding.ActivityCustomerDetailNewBinding
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.mo.CheckedPassProduct
import cn.valririo.www.mo.CustomerAttachedInfo
import cn.valririo.www.mo.CustomerCoupon
import cn.valririo.www.mo.CustomerTagMapping
import cn.valririo.www.mo.PrepaidCard
import cn.valririo.www.mo.UsePromotionRuleDiscountTime
import cn.valririo.www.mo.customerDiscountTime.CustomerDiscountTime
import cn.valririo.www.mo.customerDiscountTime.CustomerDiscountTimeDto
import cn.valririo.www.otto.BusProvider
import cn.valririo.www.otto.CustomerChangeEvent
import cn.valririo.www.otto.CustomerEvent
import cn.valririo.www.util.CommonUtil
import cn.valririo.www.util.CustomerTagSorter
import cn.valririo.www.util.ClickGuard
import cn.valririo.www.util.DeviceTypeUtil
import cn.valririo.www.util.ItemAmountUtil
import cn.valririo.www.util.ListUtils
import cn.valririo.www.util.PointUtil
import cn.valririo.www.util.StringUtil
import cn.valririo.www.view.CircleImageView
import cn.valririo.www.view.NonScrollListView
import cn.valririo.www.view.PredicateLayout
import cn.valririo.www.vo.SdkCashier
import cn.valririo.www.vo.SdkCustomer
import cn.valririo.www.vo.SdkCustomerCategory
import cn.valririo.www.vo.SdkCustomerSearch
import cn.valririo.www.vo.SdkGuider
import cn.valririo.www.vo.SdkShoppingCard
import cn.valririo.www.vo.ValidateCustomerPassProduct

import com.squareup.otto.Subscribe

import app.config.ApiConfig
import app.config.ApiRequest
import app.config.H5UrlBuilder

import app.common.AppSettings
import app.common.CurrencyConfig
import app.common.RamStatic

import app.navigation.ActivityLauncher
import app.navigation.DimenUtil

import app.weborder.CustomerService

import app.http.ApiCallback

import app.display.AppLogger

import java.math.BigDecimal

/**
 * Shows one customer's details and lets the cashier select or unselect them for the current sale
 * in RamStatic.sdkUserState.sellingData. The "target" intent extra sets mode: 1 opens recharge on
 * every reload, 2 hides the page and returns the customer once loading finishes, and 3 hides the
 * choose button.
 */
class CustomerDetailActivityNew : BaseActivity(), View.OnClickListener {
    /**
     * Read from the "target" extra in onCreate and 0 by default. finishLoading, reloadOnResume,
     * the choose button, the pass-product validation reply and result code 31 all branch on it, so
     * a new mode has to be handled in each of those places.
     */
    private var mode: Int = 0
    /**
     * Resolved in onCreate from the "sdkCustomer" extra or the sale's selection, then replaced by
     * server replies and child results. Almost every method dereferences it with !!. That holds
     * because onCreate returns before wiring any listener when it stays null, and reloadOnResume
     * then returns false.
     */
    private var customer: SdkCustomer? = null
    /**
     * Null and empty both show 0 in the summary. The attached-info reply stores null when the
     * server sends no cards, while the fast reload path stores an empty list. The shopping-card
     * click rejects both with a toast.
     */
    private var shoppingCards: MutableList<SdkShoppingCard>? = null
    /**
     * Coupons held by the customer. Null shows 0 in the summary, only coupons that
     * CustomerService.countValidCoupons counts are shown, and the coupon click needs a non-empty
     * list.
     */
    private var coupons: MutableList<CustomerCoupon>? = null
    /**
     * Tag mappings drawn as chips by renderTags. Every writer clears the list and refills it, so
     * the list object stays the same and its contents are replaced, never merged. The writers are
     * the attached-info reply, which sorts them, the fast reload from the sale, and the tag
     * editor's result.
     */
    private var customerTags: MutableList<CustomerTagMapping> = ArrayList()
    /**
     * True when the local customertag table has any row, recomputed by every bindCustomer. It
     * gates the tag section, the tag handling in the attached-info reply, and whether
     * returnSelectedCustomer overwrites the sale's tag mappings.
     */
    private var hasCustomerTags = false
    /**
     * When true, the info list gets the arrears row and the owning-guide row instead of the plain
     * guide row, and onCreate fetches the full customer record at once.
     */
    private var amountInArrearEnabled = false
    /**
     * Guides whose uid matches the customer's guiderUid, read once from the local table in
     * onCreate. Only the first one's name is shown, and a null or empty result shows the null
     * placeholder.
     */
    private var belongToGuiders: ArrayList<SdkGuider>? = null
    /**
     * Ordered row labels for InfoAdapter, filled once in onCreate. Rows are later identified by
     * comparing the label text with string resources. The order here therefore sets the row order,
     * and two resources with the same text would render the same branch.
     */
    private val listHeader: ArrayList<String> = ArrayList(10)
    private var infoAdapter: InfoAdapter? = null
    /**
     * Discount usage counts shown beside the discount rate and copied into the sale on selection.
     * The attached-info reply sets the server's value. Any later bindCustomer, such as from the
     * full-record reply, resets it to the sale's value.
     */
    private var discountTime: CustomerDiscountTimeDto? = null
    /**
     * Set from the attached-info reply only when that reply carries statistics, so an older value
     * survives a reply without them. While it is null, a fast reload re-requests attached info if
     * statistics are enabled, and totalConsume falls back to the customer's own total.
     */
    private var consumeStatistics: CustomerAttachedInfo.ConsumeStatistics? = null
    /**
     * Merged and sorted pass products from the last attached-info reply. Each CheckedPassProduct
     * is built from one of them, and returnSelectedCustomer and result code 33 store them in the
     * sale as customerPassProducts. A later reply without products leaves this value as it was.
     */
    private var originalPassProducts: List<PassProduct>? = null

    //属性详情
    private var attributeAdapter: AttributeAdapter? = null
    /**
     * Read once in onCreate. It adds the partner row, whose right-hand link opens the partner page
     * through openPartnerAuth.
     */
    private var partnerEnabled = false

    /**
     * Inflated in onCreate after the sale-state check. refreshSummary reads it, so refreshSummary
     * may only run once onCreate has passed that point.
     */
    private lateinit var detailBinding: ActivityCustomerDetailNewBinding
    /**
     * Null means not yet loaded and makes the summary show the query hint. fetchAttachedInfo sets
     * it back to null, and the reply sets a list, which is empty when the server sends none.
     */
    private var prepaidCards: List<PrepaidCard>? = null

    /**
     * Set false when attached info is requested. Set true only in the attached-info reply, and
     * only when no pass-product validation is pending.
     */
    private var customerLoaded: Boolean = false
    /**
     * Set false by queryPromotionTimes. Set true when the reply arrives, when the query fails
     * without a network error, or when no request was sent.
     */
    private var promotionTimesLoaded: Boolean = false
    private var promotionTimes: Array<UsePromotionRuleDiscountTime>? = null
    /**
     * Finishes loading only when both replies are in, whichever arrives last. When the
     * attached-info reply starts a pass-product validation, it returns before setting
     * customerLoaded. The validation reply then finishes loading itself, and a later
     * promotion-times reply finds customerLoaded false and does nothing.
     */
    private fun tryFinishLoad() {
        if (customerLoaded && promotionTimesLoaded) {
            finishLoading()
        }
    }

    /**
     * Makes this customer the sale's customer in two blocks. The first copies the lists and resets
     * the pass uid and points. The second sets cash type, customer, discount counts and promotion
     * times, and only then is CustomerChangeEvent posted, so listeners read the finished state.
     * Tag mappings are copied as a new list only when the tag table has rows; otherwise the sale
     * keeps its earlier mappings. The page finishes with RESULT_OK and the customer under
     * "sdkCustomer".
     */
    private fun returnSelectedCustomer() {
        val sellingMrg = RamStatic.sdkUserState
        val sellingData = sellingMrg.sellingData

        val customer = this.customer

        sellingData.apply {
            selectedCustomer = customer
            this.prepaidCards = this@CustomerDetailActivityNew.prepaidCards
            // Reads the static companion list, which is null when the customer holds no pass
            // products.
            passProducts = checkedPassProducts
            customerPassProducts = originalPassProducts
            shoppingCards = this@CustomerDetailActivityNew.shoppingCards
            this.coupons = this@CustomerDetailActivityNew.coupons
            if (this@CustomerDetailActivityNew.hasCustomerTags) {
                customerTagMappings = ArrayList(this@CustomerDetailActivityNew.customerTags)
            }
            passUid = null
            pointsValue = 0

            // The sale mode sets the discount start. Mode 13 sets discountIndex to -1 and zeroes
            // balance. Any other mode sets discountIndex to 0 and leaves balance alone.
            if (sellingMrg.saleMode == 13) {
                discountIndex = -1
                balance = BigDecimal.ZERO
            } else {
                discountIndex = 0
            }
        }

        RamStatic.sdkUserState.sellingData.apply {
            cashType = 0
            this.customer = customer
            this.discountTime = this@CustomerDetailActivityNew.discountTime
            this.promotionTimes = this@CustomerDetailActivityNew.promotionTimes
        }


        BusProvider.getInstance().post(CustomerChangeEvent())

        val result = Intent()
        result.putExtra("sdkCustomer", this.customer)
        setResult(RESULT_OK, result)
        finish()
    }

    /**
     * Stamps lastRefreshTime. A resume within REFRESH_INTERVAL can then reuse the sale's cached
     * lists instead of asking the server again. In mode 2 the customer is handed straight back.
     */
    private fun finishLoading() {
        dismissLoading()
        lastRefreshTime = System.currentTimeMillis()
        if (mode == 2) {
            returnSelectedCustomer()
        }
    }

    /**
     * Views looked up by id and kept for the activity's life. Only views that were found are
     * stored, so an id missing from the layout is searched again on every call, and callers using
     * !! or a cast then throw.
     */
    val viewCache: MutableMap<Int, View> = mutableMapOf()

    fun findViewCached(id: Int): View? {
        return viewCache[id] ?: findViewById<View?>(id)?.also {
            viewCache[id] = it
        }
    }

    /**
     * Leaves with RESULT_CANCELED but still puts the current customer under "sdkCustomer", so
     * callers can read it either way. The sale state is not touched.
     */
    override fun exitWithResult() {
        RamStatic.noop()

        val result = Intent()
        result.putExtra("sdkCustomer", customer)
        setResult(RESULT_CANCELED, result)
        finish()
    }

    /**
     * Asks the server for the customer's coupon codes under the tag requestPrefix + "getCoupon".
     * The reply replaces coupons, copies them into the sale when this customer is selected,
     * refreshes the summary and stamps lastRefreshTime.
     */
    private fun requestCoupons(customerUid: Long) {
        //查询会员优惠券
        val url: String = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/promotionCoupon/queryCustomerCouponCode")

        // A copy of the common parameters, so adding customerUid does not change the shared map.
        val params: MutableMap<String, Any?> = HashMap(ApiConfig.commonParams)
        params["customerUid"] = customerUid

        val request = ApiRequest(
            url,
            params,
            Array<CustomerCoupon>::class.java,
            requestPrefix + "getCoupon"
        )
        ManagerApp.getRequestQueue().add(request)

        addRequestTag(requestPrefix + "getCoupon")
    }

    /**
     * Built with the no-argument constructor, so it handles messages on the looper of the thread
     * that creates the activity. Any message, whatever its what value, triggers a coupon query for
     * the current customer. Result codes 31 and 37 send one with a 500 ms delay.
     */
    private val refreshHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            requestCoupons(customer!!.uid)
        }
    }
    /**
     * The what value sent with each delayed refresh; handleMessage does not read it.
     */
    private var refreshMessageWhat = 4396

    /**
     * Picks the total for the total-consume row. With salesTotalMode 8 it uses the statistics'
     * totalPay, otherwise their totalTicketAmount. With no statistics, or a null chosen field, it
     * falls back to customer.totalTicketAmount. For example, mode 8 with totalPay null returns the
     * customer's total, not the statistics' ticket amount.
     */
    private val totalConsume: BigDecimal?
        get() {
            if (consumeStatistics != null) {
                val totalConsume =
                    if (AppSettings.salesTotalMode == 8) consumeStatistics!!.totalPay else consumeStatistics!!.totalTicketAmount
                if (totalConsume != null) {
                    return totalConsume
                }
            }
            return customer?.totalTicketAmount
        }

    /**
     * Requests the full customer record under requestPrefix + "getCustomerFullInfo". A non-null
     * reply replaces customer and rebinds the views and summary. A null customerUid throws on the
     * !!.
     */
    private fun fetchFullInfo(customerUid: Long?) {
        val tag = requestPrefix + "getCustomerFullInfo"

        CustomerService.queryCustomerByUid("" + customerUid!!, tag)
        addRequestTag(tag)

        showLoading()
    }

    /**
     * When CustomerService returns false, no request was sent, so the flag is set true at once and
     * tryFinishLoad does not wait for a reply that was never requested.
     */
    private fun queryPromotionTimes() {
        promotionTimesLoaded = false
        val tag = requestPrefix + "queryUsePromotionTimes"
        if (CustomerService.requestUsePromotionRuleTimes(
                tag,
                customer!!.uid
            )
        ) {
            addRequestTag(requestPrefix + "queryUsePromotionTimes")
        } else {
            promotionTimesLoaded = true
        }
    }

    /**
     * Clears prepaidCards so the summary shows the query hint until the reply arrives. When this
     * customer is the selected one, the sale's prepaid cards are cleared too, so the sale carries
     * no old cards meanwhile. customerLoaded goes false so that tryFinishLoad waits for this
     * reply.
     */
    private fun fetchAttachedInfo(customerUid: Long) {
        prepaidCards = null
        RamStatic.sdkUserState.sellingData.selectedCustomer?.let { selected ->
            if (selected.uid == customerUid) {
                RamStatic.sdkUserState.sellingData.prepaidCards = null
            }
        }
        customerLoaded = false
        CustomerService.queryAttachedInfoAuto(requestPrefix, customerUid)
        addRequestTag(requestPrefix + customerAttachedInfoSuffix)

        showLoading()
    }

    /**
     * Writes the customer's number, name and phone. It creates a fresh InfoAdapter so every row is
     * re-read from the current customer, and sets the tag section from the local tag table. It
     * also resets discountTime to the sale's value, so any caller that needs the server's value
     * must set it afterwards.
     */
    private fun bindCustomer(sdkCustomer: SdkCustomer) {
        (findViewCached(R.id.card_num_tv) as TextView).text = sdkCustomer.number
        (findViewCached(R.id.customer_name_tv) as TextView).text = sdkCustomer.name
        (findViewCached(R.id.customer_tel_tv) as TextView).text = sdkCustomer.tel

        discountTime = RamStatic.sdkUserState.sellingData.discountTime

        infoAdapter = InfoAdapter()
        (findViewCached(R.id.detail_list) as NonScrollListView).adapter = infoAdapter

        // A null or empty archive map detaches the attribute adapter and hides the footer divider.
        // A new AttributeAdapter snapshots the map when it is built, so it has to be rebuilt after
        // customerArchives changes.
        if (sdkCustomer.customerArchives != null && sdkCustomer.customerArchives.size > 0) {
            attributeAdapter = AttributeAdapter()
            (findViewCached(R.id.attr_list) as NonScrollListView).adapter = attributeAdapter

            if (sdkCustomer.customerArchives.size == 0) {
                findViewCached(R.id.footer_v)!!.visibility = View.GONE
            } else {
                findViewCached(R.id.footer_v)!!.visibility = View.VISIBLE
            }
        } else {
            (findViewCached(R.id.attr_list) as NonScrollListView).adapter = null
            findViewCached(R.id.footer_v)!!.visibility = View.GONE
        }

        // compareTo > 0 means money is below zero, so a credit customer holding -50 gets the
        // refund-or-recharge label. The label is not set back if the balance later becomes
        // non-negative.
        if (sdkCustomer.credit == 1 && BigDecimal.ZERO.compareTo(sdkCustomer.money) > 0) {
            (findViewCached(R.id.recharge_tv) as TextView).setText(
                R.string.customer_refund_or_recharge
            )
        }

        // Counts every row of the local customertag table. With none, the tag row and both its
        // dividers are hidden.
        hasCustomerTags = DbHelper.count("customertag", null, null) > 0
        findViewCached(R.id.tag_rl)!!.visibility =
            if (hasCustomerTags) View.VISIBLE else View.GONE
        if (!hasCustomerTags) {
            findViewCached(R.id.tag_dv_1)!!.visibility = View.GONE
            findViewCached(R.id.tag_dv_2)!!.visibility = View.GONE
        }
    }

    /**
     * Refreshes the summary counters. The prepaid line shows the query hint while prepaidCards is
     * null. Otherwise it counts the cards cloned for this customer and sums their balances,
     * treating a missing balance as zero: cards of 10 and 5.5 plus one with no balance give 3
     * cards and 15.5. Coupons count only valid ones, pass products count what filterProducts
     * returns for argument 2, and shopping cards count every entry.
     */
    private fun refreshSummary() {
        val cards = PrepaidCardHelper.cloneCardsForCustomer(
            prepaidCards,
            customer!!.uid
        )
        detailBinding.customerPrepaidSummary.text = if (prepaidCards == null) {
            getString(R.string.customer_prepaid_query_hint)
        } else {
            var totalPrepaidBalance = BigDecimal.ZERO
            for (card in cards) {
                totalPrepaidBalance =
                    totalPrepaidBalance.add(card.balance ?: BigDecimal.ZERO)
            }
            getString(
                R.string.customer_prepaid_bound_summary,
                cards.size,
                CommonUtil.toMoneyString(totalPrepaidBalance)
            )
        }
        (findViewCached(R.id.balance_tv) as TextView).text =
            CurrencyConfig.symbol + CommonUtil.toMoneyString(
                customer!!.money
            )
        (findViewCached(R.id.point_tv) as TextView).text =
            CommonUtil.toMoneyString(customer!!.point)
        if (coupons == null) {
            (findViewCached(R.id.coupon_tv) as TextView).text = "0"
        } else {
            (findViewCached(R.id.coupon_tv) as TextView).text =
                CustomerService.countValidCoupons(coupons).toString()
        }

        if (checkedPassProducts == null) {
            (findViewCached(R.id.pass_product_tv) as TextView).text = "0"
        } else {
            AppLogger.log("devA", "aaaaaaaaaownPassProducts ===" + checkedPassProducts!!.size)

            val validPassProducts =
                PassProductItemRenderer.filterProducts(
                    checkedPassProducts,
                    2
                )
            (findViewCached(R.id.pass_product_tv) as TextView).text =
                validPassProducts.size.toString()
        }

        if (shoppingCards == null) {
            (findViewCached(R.id.shopping_card_tv) as TextView).text = "0"
        } else {
            (findViewCached(R.id.shopping_card_tv) as TextView).text =
                "" + shoppingCards!!.size
        }
    }

    /**
     * Rebuilds the tag chips from customerTags. Each mapping's tag is looked up by uid in the
     * local tag table, and a mapping whose tag is not found gets no chip.
     */
    private fun renderTags() {
        (findViewCached(R.id.tag_pl) as PredicateLayout).removeAllViews()
        if (customerTags.isNotEmpty()) {
            for (mapping in customerTags) {
                val tagItem: View = LayoutInflater.from(this)
                    .inflate(R.layout.adapter_customer_tag_new, null)
                val nameTv: TextView = tagItem.findViewById(R.id.tag_tv)
                val tags: ArrayList<SyncCustomerTag> =
                    CustomerTagDao.instance()
                        .query("uid=?", arrayOf(mapping.customerTagUid.toString()))
                if (tags.size > 0) {
                    nameTv.text = tags.get(0).name
                    (findViewCached(R.id.tag_pl) as PredicateLayout).addView(tagItem)
                }
            }
        }
    }

    /**
     * Needs permission 1635845133418500281. A cashier without it gets the authorization dialog,
     * and the same token request runs once someone authorizes; cancelling does nothing. The token
     * reply in onHttpResponse opens the partner web page for this customer.
     */
    fun openPartnerAuth() {
        if (RamStatic.hasAuth2(1635845133418500281L)) {
            showLoading()
            val tag = requestPrefix + "partner-oauth-token"
            H5UrlBuilder.fetchToken(tag)
            addRequestTag(tag)
        } else {
            val authDialogFragment = AuthDialogFragment.newInstance(1635845133418500281L)
            authDialogFragment.show(baseActivity)
            authDialogFragment.setCallback(object : AuthDialogFragment.CashierAuthCallback {
                override fun onAuthorized(cashier: SdkCashier) {
                    showLoading()
                    val tag = requestPrefix + "partner-oauth-token"
                    H5UrlBuilder.fetchToken(tag)
                    addRequestTag(tag)
                }

                override fun onCancel() {
                }
            })
        }
    }

    /**
     * Chooses between a fast path and a full reload. The fast path needs this customer to equal
     * the sale's selection and the last load to lie within REFRESH_INTERVAL: loaded 4 minutes ago,
     * it copies the sale's lists; loaded 6 minutes ago, it asks the server. With lastRefreshTime
     * at -1 or at its initial 0, the difference always exceeds the interval, so a full reload
     * runs.
     */
    override fun reloadOnResume(): Boolean {
        if (exitFlag) {
            return false
        }

        if (isFinishing) {
            return false
        }

        if (customer == null) {
            return false
        }

        if (customer == RamStatic.sdkUserState.sellingData.selectedCustomer && System.currentTimeMillis() - lastRefreshTime <= REFRESH_INTERVAL) {
            // Statistics are re-requested only when missing; the rest of the fast path does not
            // contact the server.
            if (DeviceTypeUtil.isStatisticsEnabled() && consumeStatistics == null) {
                CustomerService.queryAttachedInfoAuto(requestPrefix, customer!!.uid)
                addRequestTag(requestPrefix + customerAttachedInfoSuffix)
            }

            // Prepaid cards are copied as they are, so a null there shows the query hint. The
            // other lists turn null or empty into empty lists, so the summary shows 0 and the
            // detail clicks show their empty-list toasts.
            val sellingData = RamStatic.sdkUserState.sellingData
            prepaidCards = sellingData.prepaidCards
            checkedPassProducts = if (ListUtils.isNotEmpty(
                    sellingData.passProducts
                )
            ) RamStatic.sdkUserState.sellingData.passProducts else ArrayList(0)
            shoppingCards = if (ListUtils.isNotEmpty(
                    RamStatic.sdkUserState.sellingData.shoppingCards
                )
            ) RamStatic.sdkUserState.sellingData.shoppingCards else ArrayList(0)

            // Copies the sale's coupons into a new list. The local list and the sale's list are
            // then separate objects that share the same coupon items.
            var i = 0
            if (ListUtils.isNotEmpty(RamStatic.sdkUserState.sellingData.coupons)) {
                val count = RamStatic.sdkUserState.sellingData.coupons.size
                coupons = ArrayList(count)
                while (i < count) {
                    val coupon = RamStatic.sdkUserState.sellingData.coupons[i]
                    coupons!!.add(coupon)
                    i++
                }
            } else {
                coupons = ArrayList(0)
            }

            // Tags are replaced only when the sale holds mappings; a null there keeps the tags
            // already shown.
            if (RamStatic.sdkUserState.sellingData.customerTagMappings != null) {
                customerTags.clear()
                customerTags.addAll(RamStatic.sdkUserState.sellingData.customerTagMappings)
                infoAdapter?.notifyDataSetChanged()
            }

            refreshSummary()

            // The attribute adapter is rebuilt whenever archives exist, even an empty map that
            // yields no rows. The footer divider needs at least one entry.
            if (customer!!.customerArchives != null) {
                attributeAdapter = AttributeAdapter()
                (findViewCached(R.id.attr_list) as NonScrollListView).adapter = attributeAdapter
            } else {
                (findViewCached(R.id.attr_list) as NonScrollListView).adapter = null
            }

            if (customer!!.customerArchives != null && customer!!.customerArchives.size != 0) {
                findViewCached(R.id.footer_v)!!.visibility = View.VISIBLE
            } else {
                findViewCached(R.id.footer_v)!!.visibility = View.GONE
            }

            // In mode 2 the fast path returns the customer at once, without any request.
            if (mode == 2) {
                returnSelectedCustomer()
            }
        } else {
            // The full record is fetched when the arrears amount is still unknown or when a reload
            // was forced with -1. Attached info is requested every time, and promotion times
            // whenever the service sends that request.
            if (customer!!.amountInArrear == null || lastRefreshTime == -1L) {
                fetchFullInfo(customer!!.uid)
            }

            fetchAttachedInfo(customer!!.uid)

            queryPromotionTimes()
        }

        // In mode 1, the recharge click runs after every reload, with all its store and permission
        // checks.
        if (mode == 1) {
            val rechargeLl = findViewCached(R.id.recharge_ll) as LinearLayout
            onClick(rechargeLl)
        }

        return super.reloadOnResume()
    }

    /**
     * Dispatches child results by their literal request codes. Most branches update a local field,
     * refresh the summary and copy the value into the sale. The condition for copying differs:
     * some branches need this customer to be the selected one, others only need any customer to be
     * selected.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Accepted only when the returned customer has this customer's uid. The returned
            // cards, which may be null, replace prepaidCards and go to the sale only when this
            // customer is selected.
            427 -> {
                if (resultCode == RESULT_OK) {
                    val customer = data?.getSerializableExtra("sdkCustomer") as? SdkCustomer
                    if (customer?.uid == this.customer?.uid) {
                        val cards = data?.getSerializableExtra("customer_prepaid_cards") as? List<PrepaidCard>
                        prepaidCards = cards
                        if (RamStatic.sdkUserState.sellingData.selectedCustomer?.uid == this.customer?.uid) {
                            RamStatic.sdkUserState.sellingData.prepaidCards = cards
                        }
                        refreshSummary()
                    }
                }
            }

            // Replaces customer with the returned one and writes it back to the sale when it
            // equals the selection. Only bindCustomer runs, not refreshSummary. A missing
            // "sdkCustomer" extra makes the !! throw.
            30 -> {
                if (resultCode == RESULT_OK) {
                    customer = data?.getSerializableExtra("sdkCustomer") as? SdkCustomer
                    if (customer == RamStatic.sdkUserState.sellingData.selectedCustomer) {
                        RamStatic.sdkUserState.sellingData.selectedCustomer = customer
                    }
                    bindCustomer(customer!!)
                }
            }

            // Replaces the tags from the "customerTags" extra and redraws the chips. The sale's
            // mappings are not touched here; returnSelectedCustomer copies them later.
            45 -> {
                if (resultCode == RESULT_OK) {
                    customerTags.clear()
                    customerTags.addAll(data?.getSerializableExtra("customerTags") as MutableList<CustomerTagMapping>)
                    renderTags()
                }
            }

            // The coupon refresh is scheduled 500 ms later. Customer, shopping cards and pass
            // products come from the result, and the sale is updated only when this customer is
            // the selected one.
            31 -> {
                if (resultCode == RESULT_OK) {
                    refreshHandler.sendEmptyMessageDelayed(
                        refreshMessageWhat,
                        500L
                    )
                    // This cast uses as, not as?, so a missing or mistyped "sdkCustomer" extra
                    // throws here. The card and pass-product extras may come back null.
                    customer = data?.getSerializableExtra("sdkCustomer") as SdkCustomer
                    shoppingCards =
                        data?.getSerializableExtra("shoppingCard") as? MutableList<SdkShoppingCard>
                    checkedPassProducts =
                        data?.getSerializableExtra("passProduct") as? MutableList<CheckedPassProduct>
                    bindCustomer(customer!!)
                    AppLogger.info("sdkCustomer.money = " + customer!!.money)
                    refreshSummary()

                    val sellingData = RamStatic.sdkUserState.sellingData
                    if (sellingData.selectedCustomer?.uid == customer!!.uid) {
                        sellingData.selectedCustomer = customer
                        sellingData.shoppingCards = shoppingCards
                        sellingData.passProducts = checkedPassProducts
                    }

                    // After the local update, the full record is fetched again. A successful
                    // reply's customer replaces the current one, and a non-successful reply keeps
                    // the current one. Either way the views and summary are redrawn and the sale's
                    // selection is updated when the uids match. Errors are ignored.
                    CustomerService.queryCustomerFullInfoByUid(
                        baseActivity,
                        customer!!.uid.toString(),
                        object : ApiCallback {
                            override fun success(response: ApiRespondData<*>) {
                                if (response.isSuccess) {
                                    customer = response.result as? SdkCustomer
                                }
                                bindCustomer(customer!!)
                                refreshSummary()

                                val sellingData = RamStatic.sdkUserState.sellingData
                                if (sellingData.selectedCustomer?.uid == customer!!.uid) {
                                    sellingData.selectedCustomer = customer
                                }
                            }

                            override fun error(response: ApiRespondData<*>) {

                            }
                        })
                }
                // In mode 1, any result under code 31, cancelled or not, leads to
                // onTitleLeftClick(null).
                if (mode == 1) {
                    onTitleLeftClick(null)
                }
            }

            // Replaces the checked pass products from the result. They are copied into the sale
            // whenever any customer is selected, not only this one.
            32 -> {
                if (resultCode == RESULT_OK) {
                    checkedPassProducts = data?.getSerializableExtra("passProducts") as? MutableList<CheckedPassProduct>
                    refreshSummary()
                    val sellingData = RamStatic.sdkUserState.sellingData
                    if (sellingData.selectedCustomer != null) {
                        sellingData.passProducts = checkedPassProducts
                    }
                }
            }

            33 -> {
                when (resultCode) {
                    RESULT_OK -> {
                        checkedPassProducts = data?.getSerializableExtra("passProducts") as? MutableList<CheckedPassProduct>
                        refreshSummary()
                        val sellingData = RamStatic.sdkUserState.sellingData
                        if (sellingData.selectedCustomer != null) {
                            sellingData.passProducts = checkedPassProducts
                        }
                    }
                    // Result code 1 takes this customer into the sale directly. It fills the
                    // selection only when it is empty, sets customer, pass products and their
                    // originals every time, and finishes with RESULT_OK. Unlike
                    // returnSelectedCustomer, it posts no CustomerChangeEvent and leaves discount,
                    // coupons and cards as they were.
                    1 -> {
                        val sellingData = RamStatic.sdkUserState.sellingData
                        if (sellingData.selectedCustomer == null) {
                            sellingData.selectedCustomer = customer
                        }
                        sellingData.customer = customer
                        sellingData.passProducts = checkedPassProducts
                        sellingData.customerPassProducts = originalPassProducts
                        setResult(RESULT_OK)
                        finish()
                    }
                }
            }

            // Replaces shopping cards, copies them into the sale when any customer is selected,
            // and schedules a coupon refresh 500 ms later.
            37 -> {
                if (resultCode == RESULT_OK) {
                    refreshHandler.sendEmptyMessageDelayed(
                        refreshMessageWhat,
                        500L
                    )
                    shoppingCards =
                        data?.getSerializableExtra("shoppingCard") as? MutableList<SdkShoppingCard>
                    refreshSummary()
                    val sellingData = RamStatic.sdkUserState.sellingData
                    if (sellingData.selectedCustomer != null) {
                        sellingData.shoppingCards = shoppingCards
                    }
                }
            }

            // Same card update as code 37 but with no coupon refresh; other result codes are
            // ignored.
            38 -> {
                when (resultCode) {
                    RESULT_OK -> {
                        shoppingCards =
                            data?.getSerializableExtra("shoppingCard") as? MutableList<SdkShoppingCard>
                        refreshSummary()
                        val sellingData = RamStatic.sdkUserState.sellingData
                        if (sellingData.selectedCustomer != null) {
                            sellingData.shoppingCards = shoppingCards
                        }
                    }
                }
            }

            // On RESULT_OK, fills the sale with this customer and its lists only when no customer
            // is selected yet, and resets points, discount index and cash type. An existing
            // selection is kept. The page finishes with RESULT_OK in both cases.
            201 -> {
                when (resultCode) {
                    RESULT_OK -> {
                        val sellingData = RamStatic.sdkUserState.sellingData
                        if (sellingData.selectedCustomer == null) {
                            sellingData.selectedCustomer = customer
                            sellingData.passProducts = checkedPassProducts
                            sellingData.shoppingCards = shoppingCards
                            sellingData.coupons = coupons
                            sellingData.pointsValue = 0
                            sellingData.discountIndex = 0
                            sellingData.cashType = 0
                        }
                        setResult(RESULT_OK)
                        finish()
                    }
                }
            }

            // Marks the data stale, so onResume runs a full reload that includes a fresh
            // full-record request.
            241 -> {
                when (resultCode) {
                    RESULT_OK -> lastRefreshTime = -1
                }
            }

            // Accepts RESULT_OK and result code 1. The returned customer's points show at once and
            // the full record is fetched; code 1 also reloads attached info. A missing data intent
            // throws on data!!.
            235 -> {
                if (resultCode == RESULT_OK || resultCode == 1) {
                    customer = data!!.getSerializableExtra("sdkCustomer") as? SdkCustomer
                    (findViewCached(R.id.point_tv) as TextView).text = CommonUtil.toMoneyString(customer!!.point)
                    fetchFullInfo(customer!!.uid)
                    if (resultCode == 1) {
                        fetchAttachedInfo(customer!!.uid)
                    }
                }
            }
            // Same as code 241: the next resume runs a full reload.
            255 -> {
                if (resultCode == RESULT_OK) {
                    lastRefreshTime = -1
                }
            }
        }
    }

    /**
     * Handles every view registered in onCreate, by id. Actions that need a permission check the
     * logged-in cashier first. Otherwise they show AuthDialogFragment and repeat the action in
     * onAuthorized; cancelling leaves the page unchanged.
     */
    @SuppressLint("NonConstantResourceId")
    override fun onClick(v: View) {
        when (v.id) {
            R.id.back_ll -> exitWithResult()

            // Starts the balance screen by class name, so a wrong name shows up only at run time.
            R.id.balance_tv -> {
                val intent = Intent().setClassName(this, "cn.valririo.www.android_phone_pos.activity.customer.BalanceDetailsActivity")
                intent.putExtra("sdkCustomer", customer)
                startActivity(intent)
            }

            R.id.tag_rl -> ActivityLauncher.startCustomerTagEdit(
                this@CustomerDetailActivityNew,
                customer,
                customerTags
            )


            // Passes the customer under the key "customer", while most other screens here receive
            // "sdkCustomer".
            R.id.recharge_record_ll -> {
                val intent = Intent().setClassName(baseActivity, "cn.valririo.www.android_phone_pos.activity.customer.CustomerRechargeRecordActivity")
                intent.putExtra("customer", this.customer)
                startActivity(intent)
            }

            // Two gates apply in order. The store setting editCustomerAuth stops the edit with a
            // toast. The cashier's permission can be granted through the authorization dialog.
            R.id.edit_tv -> {
                if (!AppSettings.editCustomerAuth) {
                    showToast(getString(R.string.has_no_auth))
                    return
                }

                if (RamStatic.cashierData.getLoginCashier()
                        .hasAuth(1369619075620716937L)
                ) {
                    ActivityLauncher.startCustomerEdit(this, customer)
                } else {
                    val authDialog = AuthDialogFragment.newInstance(1369619075620716937L)
                    authDialog.setCallback(object : AuthDialogFragment.CashierAuthCallback {
                        override fun onAuthorized(cashier: SdkCashier) {
                            ActivityLauncher.startCustomerEdit(
                                this@CustomerDetailActivityNew,
                                customer
                            )
                        }

                        override fun onCancel() {
                        }
                    })
                    authDialog.show(this)
                }
            }

            R.id.history_order_ll -> ActivityLauncher.startCustomerHistoryOrderList(
                this,
                customer
            )

            // With storeRechargeCheck on and a creator other than the current user, recharge is
            // refused while the balance is non-zero. A zero or missing balance brings up a warning
            // dialog that offers to move the customer to the current user. Confirming sends the
            // update; its reply sets createUserId locally and calls this click again, which then
            // passes the check.
            R.id.recharge_ll -> {
                if (AppSettings.storeRechargeCheck
                        && customer!!.createUserId.toLong() != RamStatic.sdkUser.id
                ) {
                    if (customer!!.money != null && customer!!.money.compareTo(
                            BigDecimal.ZERO
                        ) != 0
                    ) {
                        //与创建时门店不符的情况下且余额不为0，则不让充值
                        showToast(R.string.customer_recharge_only_in_created_store)
                        return
                    }
                    //与创建时门店不符的情况下且余额为0，则更改门店就充值
                    val warningDialog: BaseDialogFragment =
                        WarningDialogFragment.create(R.string.customer_change_store_to_current_to_recharge_warning)
                    warningDialog.setListener(object : BaseDialogFragment.DialogListener {
                        override fun onConfirm(data: Intent?) {
                            CustomerService.updateCustomerCreator(
                                "updateCreateUserIdToCurrentUserId",
                                customer!!.uid,
                                RamStatic.getLoginCashierUid(),
                                CommonUtil.nowTimestamp()
                            )
                            // Registers the tag so onHttpResponse accepts the reply; unlike the
                            // other tags, it carries no requestPrefix.
                            validTags.add("updateCreateUserIdToCurrentUserId")
                            showLoadingMessage(R.string.customer_change_store_to_current_to_recharge_loading)
                        }

                        override fun onCancel() {
                        }

                        override fun onDismiss() {
                        }
                    })
                    warningDialog.show(this)
                    return
                }

                // A credit customer in debt recharges the owed amount: money of -35.5 is negated
                // to 35.5 and passed as text to the recharge screen. Every other customer goes to
                // recharge with the current shopping cards. Both paths need permission
                // 1376285462371437378 or an authorization.
                if (customer!!.credit == 1 && BigDecimal.ZERO.compareTo(customer!!.money) > 0) {
                    val moneyOwning =
                        CommonUtil.toMoneyString(customer!!.money.negate())
                    if (RamStatic.cashierData.getLoginCashier()
                            .hasAuth(1376285462371437378L)
                    ) {
                        ActivityLauncher.startCustomerRecharge(
                            this,
                            customer,
                            moneyOwning
                        )
                    } else {
                        val authDialogFragment =
                            AuthDialogFragment.newInstance(1376285462371437378L)
                        authDialogFragment.setCallback(object : AuthDialogFragment.CashierAuthCallback {
                            override fun onAuthorized(cashier: SdkCashier) {
                                ActivityLauncher.startCustomerRecharge(
                                    this@CustomerDetailActivityNew,
                                    customer,
                                    moneyOwning
                                )
                            }

                            override fun onCancel() {
                            }
                        })
                        authDialogFragment.show(this)
                    }
                } else {
                    if (RamStatic.cashierData.getLoginCashier().hasAuth(1376285462371437378L)) {
                        ActivityLauncher.startCustomerRechargeWithCards(
                            this,
                            customer,
                            shoppingCards
                        )
                    } else {
                        val authDialogFragment =
                            AuthDialogFragment.newInstance(1376285462371437378L)
                        authDialogFragment.setCallback(object : AuthDialogFragment.CashierAuthCallback {
                            override fun onAuthorized(cashier: SdkCashier) {
                                ActivityLauncher.startCustomerRechargeWithCards(
                                    this@CustomerDetailActivityNew,
                                    customer,
                                    shoppingCards
                                )
                            }

                            override fun onCancel() {
                            }
                        })
                        authDialogFragment.show(this)
                    }
                }
            }

            // Opens the pass-product screen with a copy of the checked list, so that screen's
            // changes come back only through its result. With no products, a toast is shown
            // instead.
            R.id.pass_product_ll -> {
                if (ListUtils.isNotEmpty(checkedPassProducts)) {
                    val intent = Intent(this, PassProductActivity::class.java)
                    intent.putExtra("sdkCustomer", customer)
                    intent.putExtra("passProducts", ArrayList(checkedPassProducts!!))
                    ActivityLauncher.startForResult33(this, intent)
                } else {
                    showToast(R.string.no_pass_product)
                }
            }

            // Buying pass products, and buying shopping cards below, need the same permission as
            // recharge.
            R.id.buy_pass_product_ll -> if (RamStatic.cashierData.getLoginCashier()
                    .hasAuth(1376285462371437378L)
            ) {
                ActivityLauncher.openBuyPassProduct(this, customer)
            } else {
                val authDialog = AuthDialogFragment.newInstance(1376285462371437378L)
                authDialog.setCallback(object : AuthDialogFragment.CashierAuthCallback {
                    override fun onAuthorized(cashier: SdkCashier) {
                        ActivityLauncher.openBuyPassProduct(this@CustomerDetailActivityNew, customer)
                    }

                    override fun onCancel() {
                    }
                })
                authDialog.show(this)
            }

            R.id.buy_shopping_card_ll -> if (RamStatic.cashierData.getLoginCashier()
                    .hasAuth(1376285462371437378L)
            ) {
                ActivityLauncher.openBuyShoppingCard(this, customer)
            } else {
                val authDialog = AuthDialogFragment.newInstance(1376285462371437378L)
                authDialog.setCallback(object : AuthDialogFragment.CashierAuthCallback {
                    override fun onAuthorized(cashier: SdkCashier) {
                        ActivityLauncher.openBuyShoppingCard(this@CustomerDetailActivityNew, customer)
                    }

                    override fun onCancel() {
                    }
                })
                authDialog.show(this)
            }

            // Gift packages have no permission check.
            R.id.buy_gift_bag_ll -> ActivityLauncher.openBuyGiftPackage(this, customer)


            R.id.coupon_ll -> {
                if (ListUtils.isNotEmpty(coupons)) {
                    ActivityLauncher.openCustomerCouponSelect(this, true, coupons)
                } else {
                    showToast(R.string.coupon_none)
                }
            }

            R.id.shopping_card_ll -> {
                if (ListUtils.isNotEmpty(shoppingCards)) {
                    ActivityLauncher.startShoppingCardList(
                        this,
                        customer,
                        shoppingCards
                    )
                } else {
                    showToast(R.string.no_shopping_card)
                }
            }

            // Does nothing when point exchange is off, and shows a toast when PointUtil reports
            // that exchange is not possible now.
            R.id.point_ll -> {
                if (AppSettings.pointExchangeEnabled) {
                    if (PointUtil.canExchange()) {
                        ActivityLauncher.openPointMallMain(this, customer)
                    } else {
                        showToast(R.string.can_not_exchange_point_now)
                    }
                }
            }

            // In mode 2 the button always selects. Otherwise it toggles. When this customer equals
            // the sale's selection, the customer-related sale fields are cleared,
            // CustomerChangeEvent is posted and the page finishes with RESULT_OK. When another
            // customer or none is selected, this one takes its place through
            // returnSelectedCustomer.
            R.id.choose_btn -> {
                if (mode == 2) {
                    returnSelectedCustomer()
                } else {
                    val customer = RamStatic.sdkUserState.sellingData.selectedCustomer
                    if (customer != null && customer == this.customer) {
                        // 已选择，取消选择
                        RamStatic.sdkUserState.sellingData.apply {
                            selectedCustomer = null
                            this.customer = null
                            customerPassProducts = null
                            prepaidCards = null
                            passProducts = null
                            shoppingCards = null
                            coupons = null
                            customerTagMappings = null
                            tagSnapshot = null
                            passUid = null
                            discountTime = null
                            promotionTimes = null
                        }
                        BusProvider.getInstance().post(CustomerChangeEvent())

                        setResult(RESULT_OK)
                        finish()
                    } else {
                        returnSelectedCustomer()
                    }
                }
            }

            // The entry is visible only in special mode, which onCreate checks.
            R.id.deposit_product_ll -> {
                ActivityLauncher.openCustomerDepositList(
                    baseActivity, customer
                )
            }

            else -> {
            }
        }
    }

    /**
     * Order matters here. A missing sale state ends the activity before anything is inflated, and
     * the binding must exist before any view lookup. The customer comes from the intent first and
     * from the sale's selection second; with neither, onCreate returns before any listener is set.
     * The labels must be in listHeader before bindCustomer, because the InfoAdapter it attaches
     * reads them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (exitFlag) {
            return
        }

        if (RamStatic.sdkUserState?.sellingData == null) {
            exitFlag = true
            finishActivity()
            return
        }

        detailBinding = ActivityCustomerDetailNewBinding.inflate(layoutInflater)
        setContentView(detailBinding.root)
        initBaseViews()

        mode = intent.getIntExtra("target", 0)
        customer =
            intent.getSerializableExtra("sdkCustomer") as? SdkCustomer

        if (customer == null) {
            customer = RamStatic.sdkUserState.sellingData.selectedCustomer
        }

        if (customer == null) {
            return
        }

        // Mode 2 keeps the page invisible, so the customer is handed back without the details
        // being seen.
        if (mode == 2) {
            (findViewCached(R.id.root_ll) as LinearLayout).visibility =
                View.INVISIBLE
        }

        if (mode == 3) {
            (findViewCached(R.id.choose_btn) as Button).visibility =
                View.GONE
        }

        (findViewCached(R.id.back_ll) as LinearLayout).setOnClickListener(this)
        // The prepaid entry is shown only when the prepaid setting is on, and it uses its own
        // listener instead of onClick; customer!! is read when the entry is tapped.
        detailBinding.customerPrepaidEntry.visibility =
            if (AppSettings.customerPrepaidEnabled) View.VISIBLE else View.GONE
        detailBinding.customerPrepaidEntry.setOnClickListener { view ->
            ActivityLauncher.startCustomerPrepaidCard(this, customer!!)
        }
        (findViewCached(R.id.history_order_ll) as LinearLayout).setOnClickListener(this)
        (findViewCached(R.id.recharge_record_ll) as LinearLayout).setOnClickListener(this)
        (findViewCached(R.id.edit_tv) as TextView).setOnClickListener(this)
        (findViewCached(R.id.recharge_ll) as LinearLayout).setOnClickListener(this)
        (findViewCached(R.id.buy_pass_product_ll) as LinearLayout).setOnClickListener(this)
        (findViewCached(R.id.buy_shopping_card_ll) as LinearLayout).setOnClickListener(this)
        (findViewCached(R.id.buy_gift_bag_ll) as LinearLayout).setOnClickListener(this)
        (findViewCached(R.id.choose_btn) as Button).setOnClickListener(this)
        (findViewCached(R.id.point_ll) as LinearLayout).setOnClickListener(this)
        (findViewCached(R.id.coupon_ll) as LinearLayout).setOnClickListener(this)
        (findViewCached(R.id.pass_product_ll) as LinearLayout).setOnClickListener(this)
        (findViewCached(R.id.shopping_card_ll) as LinearLayout).setOnClickListener(this)
        (findViewCached(R.id.deposit_product_ll) as LinearLayout).setOnClickListener(this)
        (findViewCached(R.id.tag_rl) as RelativeLayout).setOnClickListener(this)
        (findViewCached(R.id.balance_tv) as TextView).setOnClickListener(this)
        amountInArrearEnabled = DeviceTypeUtil.isAmountInArrearEnabled()
        partnerEnabled = DeviceTypeUtil.isPartnerEnabled()
        //等级
        listHeader.add(getString(R.string.customer_detail_level))
        //伙伴
        if (partnerEnabled) {
            listHeader.add(getString(R.string.menu_partner))
        }
        //折扣率
        listHeader.add(getString(R.string.customer_detail_discount))
        // Arrears mode shows two rows, the arrears amount and the owning guide, in place of the
        // single guide row.
        if (amountInArrearEnabled) {
            //欠款金额
            listHeader.add(getString(R.string.amount_in_arrear))
            //归属导购
            listHeader.add(getString(R.string.belong_guider))
        } else {
            //导购
            listHeader.add(getString(R.string.guider))
        }
        //生日
        listHeader.add(getString(R.string.customer_detail_birthday))
        //信用额度
        listHeader.add(getString(R.string.customer_detail_credit))
        //注册时间
        listHeader.add(getString(R.string.customer_detail_start_date))
        //注册门店
        listHeader.add(getString(R.string.customer_create_user_company))
        //到期时间
        listHeader.add(getString(R.string.customer_detail_end_date))
        // Both consume rows exist only with statistics enabled, which matches the statistics
        // re-request in reloadOnResume.
        if (DeviceTypeUtil.isStatisticsEnabled()) {
            //消费金额(总)
            listHeader.add(getString(R.string.customer_detail_total_consume))
            //消费金额(月)
            listHeader.add(getString(R.string.customer_detail_this_month_consume))
        }
        //邮箱
        listHeader.add(getString(R.string.customer_detail_email))
        //地址
        listHeader.add(getString(R.string.customer_detail_address))
        //备注
        listHeader.add(getString(R.string.remark))
        val customer = customer
        bindCustomer((customer)!!)
        // A customer already selected in the sale turns the choose button into cancel-selection
        // and marks it activated.
        if (RamStatic.sdkUserState.sellingData.selectedCustomer == customer) {
            (findViewCached(R.id.choose_btn) as Button).setText(R.string.cancel_selection)
            (findViewCached(R.id.choose_btn) as Button).isActivated = true
        }

        // Guides are loaded after bindCustomer. The adapter reads belongToGuiders when its rows
        // are drawn, not when it is created, so they still appear.
        if (this.customer != null) {
            belongToGuiders =
                SdkGuiderDao.instance().query("uid=?", arrayOf("" + this.customer!!.guiderUid))
            // Only arrears mode fetches the full record during creation.
            if (amountInArrearEnabled) {
                fetchFullInfo(this.customer!!.uid)
            }
        }

        // The default and error images are set before the URL, so a missing or failing photo shows
        // the customer icon.
        val customerIv = findViewCached(R.id.customer_iv) as CircleImageView
        customerIv.setDefaultImageResId(R.drawable.customer_detail_icon)
        (findViewCached(R.id.customer_iv) as CircleImageView).setErrorImageResId(R.drawable.customer_detail_icon)

        // Only a non-empty photoPath is loaded, prefixed with imageBaseUrl; otherwise a null URL
        // is set and the default image remains.
        if (this@CustomerDetailActivityNew.customer?.photoPath != null && this@CustomerDetailActivityNew.customer?.photoPath!!.isNotEmpty()) {
            val imageUrl: String =
                ApiConfig.imageBaseUrl + this@CustomerDetailActivityNew.customer?.photoPath

            (findViewCached(R.id.customer_iv) as CircleImageView).setImageUrl(
                imageUrl,
                ManagerApp.getImageLoader()
            )
        } else {
            (findViewCached(R.id.customer_iv) as CircleImageView).setImageUrl(
                null,
                ManagerApp.getImageLoader()
            )
        }

        // Special mode shows the deposit entry and its divider; otherwise both keep their layout
        // visibility.
        if (RamStatic.isSpecialMode()) {
            (findViewCached(R.id.deposit_product_ll) as LinearLayout).visibility =
                View.VISIBLE
            findViewCached(R.id.deposit_product_dv)!!.visibility = View.VISIBLE
        }
    }

    /**
     * checkedPassProducts lives in the companion, so it is cleared here to keep it from reaching
     * the next instance. The sale may still refer to the same list object, which this does not
     * touch.
     */
    override fun onDestroy() {
        checkedPassProducts = null
        super.onDestroy()
    }

    /**
     * Receives every ApiRespondData posted on the bus and first drops any reply whose tag is not
     * in validTags. Successful replies are dispatched by tag. Failures show either the network
     * dialog or a toast.
     */
    @Subscribe
    fun onHttpResponse(data: ApiRespondData<*>) {
        val tag = data.tag
        if (!validTags.contains(tag)) {
            return
        }
        AppLogger.info("data.tag = " + tag + ", isSuccess = " + data.isSuccess)

        if (data.isSuccess) {
            // Takes the first search hit as the customer, rebinds the views and posts a
            // CustomerEvent of type 7 that carries it. An empty result only shows a toast.
            if (tag == requestPrefix + "searchCustomers") {
                dismissLoading()
                val result = data.result as SdkCustomerSearch
                if (result.sdkCustomers == null || result.sdkCustomers.size == 0) {
                    dismissLoading()
                    showToast(R.string.search_no_customers)
                    return
                }
                customer = result.sdkCustomers.get(0)
                bindCustomer(customer!!)
                val event = CustomerEvent()
                event.type = 7
                event.sdkCustomer = customer
                BusProvider.getInstance().post(event)
            } else if (tag == requestPrefix + customerAttachedInfoSuffix) {
                // The main reload reply. It sets prepaid cards (empty rather than null, so the
                // summary shows a count), statistics, sorted shopping cards, coupons, discount
                // counts, tags, attributes and pass products. When pass products need validation,
                // it stops early and leaves the summary and customerLoaded to the validation
                // reply.
                val info = data.result as CustomerAttachedInfo
                prepaidCards = info.prepaidCards ?: emptyList()
                val selectedCustomer = RamStatic.sdkUserState.sellingData.selectedCustomer
                val isCurrentCustomer = selectedCustomer != null
                        && selectedCustomer.uid == customer!!.uid
                if (isCurrentCustomer) {
                    RamStatic.sdkUserState.sellingData.prepaidCards = prepaidCards
                }
                if (info.consumeStatistics != null) {
                    consumeStatistics = info.consumeStatistics
                }

                //shopping card
                val shoppingCardResponse = info.sdkShoppingCards
                AppLogger.info("sdkShoppingCards.szie = $shoppingCardResponse")
                if (ListUtils.isNotEmpty(shoppingCardResponse)) {
                    run {
                        CustomerService.sortShoppingCards(shoppingCardResponse)
                        this.shoppingCards = shoppingCardResponse
                    }
                } else {
                    this.shoppingCards = null
                }
                //coupon
                coupons = info.customerCoupons
                // The coupons are also passed to ItemAmountUtil.setCoupons, even when the reply
                // had none.
                ItemAmountUtil.setCoupons(coupons)

                //折扣
                discountTime = info.customerDiscountTimeDto

                //customer tags associated
                if (hasCustomerTags) {
                    customerTags.clear()
                    if (ListUtils.isNotEmpty(info.customerTagMappings)) {
                        customerTags.addAll(info.customerTagMappings)
                        CustomerTagSorter.sort(customerTags)

                        // fill the order tags
                        if (selectedCustomer == null || isCurrentCustomer) {
                            RamStatic.sdkUserState.sellingData.customerTagMappings = ArrayList<CustomerTagMapping>()
                            RamStatic.sdkUserState.sellingData.customerTagMappings.addAll(customerTags)
                        }

                        // add the view to the page
                        renderTags()
                        findViewCached(R.id.tag_pl)!!.visibility = View.VISIBLE
                        findViewCached(R.id.empty_tag_ll)!!.visibility = View.GONE
                    } else {
                        (findViewCached(R.id.tag_pl) as PredicateLayout).removeAllViews()
                        findViewCached(R.id.tag_pl)!!.visibility = View.GONE
                        findViewCached(R.id.empty_tag_ll)!!.visibility =
                            View.VISIBLE
                    }
                }
                // Redraws the info rows so the discount-time text and the statistics rows show the
                // new values.
                infoAdapter?.notifyDataSetChanged()

                // Only string values whose key contains "attribute" are kept. The new map replaces
                // customerArchives entirely, so a reply without attributes clears them and hides
                // the footer divider.
                val archivesMap = HashMap<String, String>(30)
                if (info.customerArchives != null && info.customerArchives.size > 0) {
                    AppLogger.info("attributeMap: ")
                    for ((key, value) in info.customerArchives) {
                        if (key.contains("attribute") && value is String) {
                            archivesMap.put(key, info.customerArchives.get(key) as String)
                        }
                    }
                }
                customer!!.customerArchives = archivesMap

                attributeAdapter = AttributeAdapter()
                (findViewCached(R.id.attr_list) as NonScrollListView).adapter = attributeAdapter
                if (archivesMap.size == 0) {
                    findViewCached(R.id.footer_v)!!.visibility = View.GONE
                } else {
                    findViewCached(R.id.footer_v)!!.visibility = View.VISIBLE
                }

                //customerPassProducts
                val passProducts = info.passProducts
                // The pass-product item table is cleared on every reply. The pass-product table is
                // cleared only when the reply has products, just before its rows are inserted
                // again.
                CustomerPassProductItemDao.instance().clear()
                if (ListUtils.isNotEmpty(passProducts)) {
                    val count = passProducts.size
                    // The array starts full of nulls and is filled in the loop before
                    // mergeCustomerPassProducts reads it.
                    val passProductArray =
                        arrayOfNulls<SyncCustomerPassProduct>(count) as Array<SyncCustomerPassProduct>

                    CustomerPassProductDao.instance().clear()
                    for (i in 0 until count) {
                        val passProduct = passProducts.get(i)
                        passProductArray[i] = passProduct
                        CustomerPassProductDao.instance().insert(passProduct)

                        val passProductItems = passProduct.customerPassProductItems
                        if (ListUtils.isNotEmpty(passProductItems)) {
                            CustomerPassProductItemDao.instance().insertAll(passProductItems)
                        }
                    }

                    RamStatic.initNoop()

                    // Merged and then sorted. Both the loop below and the validation reply walk
                    // this order, so it becomes the order of the checked list.
                    originalPassProducts = CustomerService.mergeCustomerPassProducts(passProductArray)
                    CustomerService.sortPassProducts(originalPassProducts!!)

                    // Starts empty with room for every product. It is filled either just below or
                    // in the validation reply.
                    checkedPassProducts = ArrayList(originalPassProducts!!.size)

                    val uids =
                        CustomerService.collectUsableCustomerPassProductUids(originalPassProducts!!)
                    // When CustomerService finds usable uids, those products are validated first
                    // and the method returns here. refreshSummary, customerLoaded and
                    // tryFinishLoad then wait for the validation reply.
                    if (ListUtils.isNotEmpty(uids)) {
                        // 次卡需先校验，结果回来后再刷新界面
                        CustomerService.validateCustomerPassProducts(
                            requestPrefix, customer!!.uid, uids
                        )
                        addRequestTag(requestPrefix + "VALIDATE_CUSTOMER_PASS_PRODUCT")
                        return
                    }

                    // With nothing to validate, every product is marked usable with canUse 1.
                    for (passProduct in originalPassProducts!!) {
                        val checkedPassProduct = CheckedPassProduct()
                        checkedPassProduct.passProduct = PassProductHelper.toCustomerPassProduct(passProduct)
                        checkedPassProduct.canUse = 1
                        checkedPassProducts!!.add(checkedPassProduct)
                    }
                } else {
                    // No pass products sets the checked list to null, which the summary shows as
                    // 0; originalPassProducts keeps its old value.
                    checkedPassProducts = null
                }

                refreshSummary()
                customerLoaded = true
                tryFinishLoad()
            } else if (tag == requestPrefix + "getCoupon") {
                // Replaces the coupons with a new list built from the reply array. The list is
                // copied into the sale when this customer equals the selection, and
                // lastRefreshTime is stamped.
                val coupons = data.result as Array<CustomerCoupon>

                this.coupons = ArrayList(listOf(*coupons))

                val selectedCustomer = RamStatic.sdkUserState.sellingData.selectedCustomer

                if (selectedCustomer != null && selectedCustomer == this.customer) {
                    RamStatic.sdkUserState.sellingData.coupons = this.coupons
                }

                refreshSummary()
                dismissLoading()
                lastRefreshTime = System.currentTimeMillis()
            } else if (tag == requestPrefix + "getCustomerFullInfo") {
                // A null result is ignored. Otherwise the record replaces customer and the views
                // and summary are rebuilt.
                val sdkCustomer = data.result as SdkCustomer?
                if (sdkCustomer != null) {
                    customer = sdkCustomer
                    bindCustomer(sdkCustomer)
                    refreshSummary()
                }
            } else if (tag.endsWith("VALIDATE_CUSTOMER_PASS_PRODUCT")) {
                val validateCustomerPassProducts: Array<ValidateCustomerPassProduct> =
                    data.result as Array<ValidateCustomerPassProduct>

                for (passProduct in originalPassProducts!!) {
                    val checkedPassProduct = CheckedPassProduct()
                    checkedPassProduct.passProduct = PassProductHelper.toCustomerPassProduct(passProduct)
                    if (passProduct.usageLimitType != null
                        && (passProduct.usageLimitType == 0)
                    ) {
                        checkedPassProduct.canUse = 1
                    } else {
                        for (data in validateCustomerPassProducts) {
                            if (data.customerPassproductUid == passProduct.customerPassProductUid) {
                                checkedPassProduct.canUse = data.canUse
                                checkedPassProduct.countStartTime = data.countStartTime
                                checkedPassProduct.useTimesFromCountStartTime =
                                    data.useTimesFromCountStartTime
                                break
                            }
                        }
                    }

                    checkedPassProducts!!.add(checkedPassProduct)
                }
                refreshSummary()
                dismissLoading()
                lastRefreshTime = System.currentTimeMillis()
                if (mode == 2) {
                    returnSelectedCustomer()
                }
            } else if (tag == requestPrefix + "getCustomerFullInfo") {
                val sdkCustomer = data.result as SdkCustomer
                customer = sdkCustomer
            } else if (tag == "updateCreateUserIdToCurrentUserId") {
                dismissLoading()
                showToast(R.string.customer_change_store_to_current_to_recharge_success)
                customer!!.createUserId = RamStatic.sdkUser.id.toString()
                ClickGuard.reset()
                val rechargeLl = findViewCached(R.id.recharge_ll) as LinearLayout
                onClick(rechargeLl)
            } else if (tag == requestPrefix + "partner-oauth-token") {
                dismissLoading()
                val token = data.result as String
                val partnerUrl = H5UrlBuilder.buildUrl(token, "/ClientFrame/Distributer/Manage")

                val path = partnerUrl + "?customerUid=" + customer!!.uid
                AppLogger.infoWith("devB", "===oauthUrl==", path)
                val intent = Intent(this@CustomerDetailActivityNew, CommWebActivity::class.java)
                intent.putExtra("args_url", path)
                ActivityLauncher.startForResult135(this@CustomerDetailActivityNew, intent)
            } else if (tag == requestPrefix + "queryUsePromotionTimes") {
                promotionTimes = data.result as? Array<UsePromotionRuleDiscountTime>
                promotionTimesLoaded = true
                tryFinishLoad()
            }
        } else {
            // Any failure dismisses loading. A network error shows the warning dialog when it is
            // enabled: confirming retries only an attached-info request and otherwise leaves the
            // page, and cancelling leaves. With the dialog disabled, the page leaves at once.
            // Other errors show their message, and a failed promotion-times query still counts as
            // loaded, so loading can still finish.
            dismissLoading()
            if (data.volleyError != null) {
                if (isNetWarningEnabled) {
                    val warningDialog: BaseDialogFragment = NetWarningDialogFragment.create()
                    warningDialog.setListener(object : BaseDialogFragment.DialogListener {
                        override fun onConfirm(data: Intent?) {
                            if (tag == requestPrefix + customerAttachedInfoSuffix) {
                                fetchAttachedInfo(customer!!.uid)
                            } else {
                                exitWithResult()
                            }
                        }

                        override fun onCancel() {
                            exitWithResult()
                        }

                        override fun onDismiss() {
                        }
                    })
                    warningDialog.show(this)
                } else {
                    exitWithResult()
                }
            } else {
                showToast(data.allErrorMessage)
                if (tag == requestPrefix + "queryUsePromotionTimes") {
                    promotionTimesLoaded = true
                    tryFinishLoad()
                }
            }
        }
    }

    /**
     * A forced reload (-1) runs on every resume until a successful load stamps a new time.
     */
    override fun onResume() {
        super.onResume()
        if (lastRefreshTime == -1L) {
            reloadOnResume()
        }
    }

    /**
     * Puts the currency symbol in front of the formatted amount.
     */
    private fun formatMoney(amount: BigDecimal?): String {
        return CurrencyConfig.symbol + CommonUtil.toMoneyString(amount)
    }

    fun openCustomerLevel() {
        ActivityLauncher.startCustomerLevel(
            this,
            customer
        )
    }


    /**
     * Rows come from listHeader, and each row's value is chosen by its label in
     * InfoItemHolder.bind. bindCustomer creates a new adapter each time it runs.
     */
    inner class InfoAdapter : BaseAdapter() {
        private val inflater: LayoutInflater = getSystemService(
            LAYOUT_INFLATER_SERVICE
        ) as LayoutInflater

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var convertView = convertView
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adapter_customer_data, parent, false)
            }

            // Nothing stores the holder in the view's tag, so a new holder wraps the row on every
            // call and bind runs each time.
            val holder = (convertView!!.tag as? InfoItemHolder) ?: InfoItemHolder(convertView)
            holder.bind(position)

            return convertView
        }

        override fun getCount(): Int {
            return listHeader.size
        }

        override fun getItem(position: Int): Any {
            return listHeader.get(position)
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        inner class InfoItemHolder(private val rowView: View) {
            private var boundPosition = -1

            /**
             * Chooses the value by comparing the label with each resource string in turn, so the
             * labels must stay distinct. Birthday and expiry longer than 10 characters are cut to
             * their first 10, and the start date is cut at its first space. A missing arrears
             * amount shows 0, and a missing level or guide shows the null placeholder.
             */
            fun bind(position: Int) {
                val label = listHeader.get(position)
                val nameView = rowView.findViewById<TextView>(R.id.name_tv)
                nameView.text = label

                // Bind data
                val sdkCustomerCategory = customer!!.sdkCustomerCategory
                if (label == getString(R.string.customer_detail_level)) {
                    //等级
                    rowView.findViewById<TextView>(R.id.value_tv).text =
                        if (sdkCustomerCategory == null)
                            DimenUtil.getString(R.string.null_str)
                        else
                            sdkCustomerCategory!!.name
                } else if (label == getString(R.string.menu_partner)) {
                    //客户伙伴
                    rowView.findViewById<TextView>(R.id.value_tv).text =
                        getString(R.string.menu_partner)
                } else if (label == getString(R.string.customer_detail_discount)) {
                    //折扣率
                    rowView.findViewById<TextView>(R.id.value_tv).text = formatDiscount(
                        sdkCustomerCategory
                    )
                } else if (label == getString(R.string.amount_in_arrear)) {
                    //欠款金额
                    rowView.findViewById<TextView>(R.id.value_tv).text =
                        if (customer!!.amountInArrear == null)
                            "0"
                        else
                            CommonUtil.toMoneyString(customer!!.amountInArrear)
                } else if (label == getString(R.string.belong_guider)
                    || label == getString(R.string.guider)
                ) {
                    //归属导购
                    rowView.findViewById<TextView>(R.id.value_tv).text =
                        if (belongToGuiders != null && belongToGuiders!!.size > 0)
                            belongToGuiders!!.get(0).name
                        else
                            getString(R.string.null_str)
                } else if (label == getString(R.string.customer_detail_birthday)) {
                    //生日
                    var birthday = customer!!.birthday
                    if (StringUtil.hasText(birthday) && birthday.length > 10) {
                        birthday = birthday.substring(0, 10)
                    }
                    rowView.findViewById<TextView>(R.id.value_tv).text = birthday
                } else if (label == getString(R.string.customer_detail_credit)) {
                    //信用额度
                    rowView.findViewById<TextView>(R.id.value_tv).text =
                        DimenUtil.getString(if (customer!!.credit == 1) R.string.allow else R.string.not_allow)
                } else if (label == getString(R.string.customer_detail_start_date)) {
                    //注册时间
                    val createDate = customer!!.createdDate
                    if (createDate != null) {
                        val createDateValueTv = rowView.findViewById<TextView>(R.id.value_tv)
                        createDateValueTv.text =
                            createDate.split(" ".toRegex()).dropLastWhile { it.isEmpty() }
                                .toTypedArray()[0]
                    } else {
                        rowView.findViewById<TextView>(R.id.value_tv).text = ""
                    }
                } else if (label == getString(R.string.customer_create_user_company)) {
                    //注册门店
                    (rowView.findViewById<View>(R.id.value_tv) as TextView).text =
                        customer!!.createUserCompany
                } else if (label == getString(R.string.customer_detail_end_date)) {
                    //到期时间
                    var expiryDate = customer!!.expiryDate
                    if (!StringUtil.isEmpty(expiryDate) && expiryDate.length > 10) {
                        expiryDate = expiryDate.substring(0, 10)
                    }
                    rowView.findViewById<TextView>(R.id.value_tv).text = expiryDate
                } else if (label == getString(R.string.customer_detail_total_consume)) {
                    //消费金额(总)
                    rowView.findViewById<TextView>(R.id.value_tv).text =
                        formatMoney(this@CustomerDetailActivityNew.totalConsume)
                } else if (label == getString(R.string.customer_detail_this_month_consume)) {
                    //消费金额(月)
                    rowView.findViewById<TextView>(R.id.value_tv).text =
                        formatMoney(consumeStatistics?.thisMonthTicketAmount)
                } else if (label == getString(R.string.customer_detail_email)) {
                    //邮箱
                    rowView.findViewById<TextView>(R.id.value_tv).text = customer!!.email
                } else if (label == getString(R.string.customer_detail_address)) {
                    //地址
                    rowView.findViewById<TextView>(R.id.value_tv).text = customer!!.address
                } else if (label == getString(R.string.remark)) {
                    //备注
                    rowView.findViewById<TextView>(R.id.value_tv).text = customer!!.remarks
                }

                boundPosition = position

                // The arrow appears only on the birthday row, and only when a birthday is set.
                if (label == getString(R.string.customer_detail_birthday)) {
                    if (StringUtil.hasText(customer!!.birthday)) {
                        rowView.findViewById<ImageView>(R.id.right_iv).visibility = View.VISIBLE
                    } else {
                        rowView.findViewById<ImageView>(R.id.right_iv).visibility = View.GONE
                    }
                } else {
                    rowView.findViewById<ImageView>(R.id.right_iv).visibility = View.GONE
                }

                // Only the level row and the partner row show the right-hand link, labelled
                // pay-to-update and partner-sign. The click listener is attached on every row, but
                // onItemClick acts only for those two labels.
                if (label != getString(R.string.customer_detail_level)
                    && label != getString(R.string.menu_partner)
                ) {
                    rowView.findViewById<TextView>(R.id.right_tv).visibility = View.GONE
                } else {
                    rowView.findViewById<TextView>(R.id.right_tv).visibility = View.VISIBLE
                    if (label == getString(R.string.menu_partner)) {
                        rowView.findViewById<TextView>(R.id.right_tv)
                            .text = getString(R.string.partner_sign)
                    } else {
                        rowView.findViewById<TextView>(R.id.right_tv)
                            .text = getString(R.string.pay_to_update)
                    }
                }
                rowView.findViewById<TextView>(R.id.right_tv)
                    .setOnClickListener { v -> onItemClick(label, v) }
            }

            private fun onItemClick(label: String, v: View) {
                if (getString(R.string.customer_detail_level) == label) {
                    //等级
                    openCustomerLevel()
                } else if (getString(R.string.menu_partner) == label) {
                    //伙伴
                    openPartnerAuth()
                }
            }
        }

        /**
         * Uses the category's discount when the customer has a category, otherwise the customer's
         * own. The discount-time text is appended after two spaces when there is any.
         */
        private fun formatDiscount(sdkCustomerCategory: SdkCustomerCategory?): String {
            val discount = if (sdkCustomerCategory == null)
                CommonUtil.toMoneyString(customer!!.discount)
            else
                CommonUtil.toMoneyString(sdkCustomerCategory!!.discount)
            val discountText = discountTimeText()
            return if (discountText != null) "$discount  $discountText" else discount
        }

        /**
         * Builds the usage text from discountTime. With a daily maximum, it shows the overall
         * remaining count and today's remaining, which is the daily maximum minus today's used
         * tickets, counting null as 0: a maximum of 3 with 1 used gives 2. A null overall
         * remaining shows 0. Without a daily maximum, only the overall remaining is shown.
         */
        private fun discountTimeText(): String? {
            if (discountTime == null) {
                return null
            }
            val time: CustomerDiscountTime = discountTime!!
            val maxDiscountTimeRemaining: Int? = time.getMaxDiscountTimeRemaining()
            val maxDiscountTimeInDay = discountTime!!.getMaxDiscountTimeInDay()
            return if (maxDiscountTimeInDay != null) {
                val remaining = maxDiscountTimeInDay - (discountTime!!.getTodayDiscountTicketNum()
                    ?: 0)
                getString(
                    R.string.customer_times_with_day_hd,
                    if (maxDiscountTimeRemaining != null) maxDiscountTimeRemaining
                        .toString() else "0",
                    remaining.toString()
                )
            } else {
                getString(
                    R.string.customer_times_hd,
                    maxDiscountTimeRemaining?.toString() ?: "0"
                )
            }
        }
    }

    /**
     * Lists the customer's custom attributes. It snapshots customer.customerArchives when built,
     * keeps only keys that have a definition in the local attribute table and a numeric suffix
     * after "attribute", and orders them by that number.
     */
    inner class AttributeAdapter : BaseAdapter() {
        private val inflater: LayoutInflater = getSystemService(
            LAYOUT_INFLATER_SERVICE
        ) as LayoutInflater

        /**
         * Attribute numbers in ascending order; position n shows keys[n].
         */
        private val keys: ArrayList<Int> = ArrayList<Int>(30)

        private val attributeNames: HashMap<Int, String> = HashMap(30)

        /**
         * The archive map taken from the customer at construction. The attached-info reply assigns
         * a new map to the customer rather than changing this one, which is why that reply builds
         * a new adapter.
         */
        private val attributes: HashMap<String, String>

        init {
            attributes = customer!!.customerArchives
            // For the key "attribute12" the number is 12, and the label is the definition's
            // attributeValue. Sorting by number puts attribute2 before attribute10. Keys without a
            // definition, or with a non-numeric suffix, are skipped.
            for (s in attributes.keys) {
                AppLogger.info(s + "->" + attributes[s])
                val datas: ArrayList<SyncUserCustomerAttribute> =
                    UserCustomerAttributeDao.instance().query("attributeKey=?", arrayOf<String>(s))
                if (ListUtils.isNotEmpty(datas)) {
                    val suffix = datas.get(0).attributeValue
                    try {
                        val key = s.replace("attribute", "").toInt()
                        keys.add(key)
                        attributeNames.put(key, suffix)
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                    }
                }
            }
            keys.sort()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            @SuppressLint("ViewHolder") var convertView = convertView
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adapter_customer_data, parent, false)
            }

            val holder = (convertView!!.tag as? AttributeHolder) ?: AttributeHolder(convertView)

            // boundPosition starts at -1 for each new holder, and holders are not kept in the
            // view's tag, so this check passes on every call.
            if (holder.boundPosition != position) {
                holder.bind(position)
            }

            return convertView
        }

        override fun getCount(): Int {
            return keys.size
        }

        override fun getItem(position: Int): Any? {
            return null
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        inner class AttributeHolder(private val rowView: View) {
            var boundPosition: Int = -1

            fun bind(position: Int) {
                // The label comes from attributeNames and the value from the snapshot, under
                // "attribute" followed by the number.
                rowView.findViewById<TextView>(R.id.name_tv).text =
                    attributeNames.get(keys.get(position))
                rowView.findViewById<TextView>(R.id.value_tv).text =
                    attributes["attribute" + keys.get(position)]
                boundPosition = position
            }
        }
    }

    /**
     * RecyclerView adapter that names each tag mapping by looking up its uid in the local tag
     * table, and shows the not-found text when no tag matches. Its item count is 0 while tags is
     * null.
     */
    inner class CustomerTagAdapter : RecyclerView.Adapter<CustomerTagAdapter.ViewHolder>() {
        private var tags: MutableList<CustomerTagMapping>? = null

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val tag: CustomerTagMapping = tags!!.get(position)

            val tags: ArrayList<SyncCustomerTag> =
                CustomerTagDao.instance().query("uid=?", arrayOf("" + tag.getCustomerTagUid()))
            if (tags.size > 0) {
                holder.nameView.setText(tags.get(0).getName())
            } else {
                holder.nameView.setText(R.string.tag_not_found)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.adapter_customer_tag, parent, false)
            return ViewHolder(itemView)
        }

        override fun getItemCount(): Int {
            return if (tags == null) 0 else tags!!.size
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var nameView: TextView = itemView.findViewById<View>(R.id.tag_name_tv) as TextView
        }

        /**
         * Puts a 6 dp gap to the right of every tag except the one at the last position of its own
         * tags list.
         */
        inner class Decoration : RecyclerView.ItemDecoration() {
            private var tags: MutableList<CustomerTagMapping>? = null

            override fun getItemOffsets(
                outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                if (parent.getChildAdapterPosition(view) == tags!!.size - 1) {
                    outRect.right = 0
                } else {
                    outRect.right = DimenUtil.dp2px(6)
                }
            }

            override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
                super.onDraw(canvas, parent, state)
            }
        }
    }

    companion object {
        /** The request code the screens opening the detail (startForResult28) get its result under. */
        const val REQUEST_CODE = 28
        val requestCode: Int
            get() = REQUEST_CODE

        // 上次加载完成的时间，-1 表示需要重新加载
        private var lastRefreshTime: Long = 0

        /**
         * Static, so every instance shares it, and other classes can read it while only this class
         * can set it. returnSelectedCustomer and several result codes copy it into the sale.
         */
        var checkedPassProducts: MutableList<CheckedPassProduct>? = null
            private set

        val statisticsDays = 28

        /**
         * Five minutes in milliseconds, compared in reloadOnResume with the time elapsed since
         * lastRefreshTime.
         */
        private const val REFRESH_INTERVAL = 300000

        /**
         * Appended to requestPrefix to form the attached-info tag that onHttpResponse, the retry
         * dialog and addRequestTag match on.
         */
        val customerAttachedInfoSuffix = "customerAttachedInfo"
    }
}
