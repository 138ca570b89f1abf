/*
 * Shows the usage log of one customer pass product and can offer a button that reports back to the
 * caller. onCreate sets the title, calls requestUsage with the uid extra and shows or hides the
 * action bar. requestUsage adds a tagged request to the shared request queue and records the tag.
 * Responses arrive on the bus through onHttpResponse, which drops tags this screen did not
 * register. It then either fills the list via showUsage or reports the error.
 */
package cn.valririo.www.android_phone_pos.activity.customer.v2

import android.os.Bundle
import android.view.View
import android.widget.ListView
import android.widget.TextView

import app.config.ApiConfig
import app.config.ApiRequest
import cn.valririo.www.util.CollectionUtil

import com.squareup.otto.Subscribe

import cn.valririo.www.android_phone_pos.activity.comm.LoginDialogHelper
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.valririo.R
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.view.CommonAdapter.CommonAdapter
import cn.valririo.www.view.CommonAdapter.ViewHolder
import cn.valririo.www.vo.CustomerPassProductUsage
import cn.valririo.www.vo.QueryCustomerPassUsageResult

import me.grantland.widget.AutofitTextView

public class CustomerPassProductUsageActivity: BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_customer_pass_product_usage)
        findCachedView(R.id.title_bar).findViewById<AutofitTextView>(R.id.title_tv).text = getString(R.string.pass_product_use_log)
        findCachedView(R.id.title_bar).findViewById<TextView>(R.id.right_tv).visibility = View.INVISIBLE
        initBaseViews()

        // The uid travels under the key "passProducts"; the 0 default makes requestUsage skip the
        // network call.
        val cppUid = intent.getLongExtra("passProducts",0L)
        requestUsage(cppUid)

        val showUse = intent.getBooleanExtra("showUseBtn", false)
        if (showUse){
            findCachedView(R.id.action_ll).visibility = View.VISIBLE
        }else {
            findCachedView(R.id.action_ll).visibility = View.GONE
        }
        findCachedView(R.id.use_tv).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                // Result code 1 with no data Intent signals to the calling activity that the use
                // button was pressed.
                setResult(1, null)
                finish()
            }
        })
    }


    private fun requestUsage(cppUid: Long){
        if (cppUid == 0L) return
        val url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/passProduct/queryCardUsagePage")
        // Copies the shared common parameters so the added keys do not change
        // ApiConfig.commonParams.
        val params = java.util.HashMap<String, Any>(ApiConfig.commonParams)
        params["customerPassProductUid"] = cppUid
        params["currPage"] = 1
        // Asks for a single page of up to 1000 records; any usage beyond that is not requested.
        params["pageSize"] = 1000
        val request = ApiRequest(url, params, QueryCustomerPassUsageResult::class.java, tagPrefix+"queryCustomerPassProductUsage")
        ManagerApp.getRequestQueue().add(request)
        // Registering the tag is what lets onHttpResponse accept this response instead of dropping
        // it.
        addRequestTag(tagPrefix+"queryCustomerPassProductUsage")
    }

    private fun showUsage(list: List<CustomerPassProductUsage>) {
        findCachedView(R.id.usage_lv).findViewById<ListView>(R.id.usage_lv).adapter = object : CommonAdapter<CustomerPassProductUsage>(activity, list, R.layout.adapter_pass_product_used_log) {
            override fun convert(vh: ViewHolder?, item: CustomerPassProductUsage?, position: Int) {
                vh?.setText(R.id.use_datetime_tv, item?.costDate)
                vh?.setText(R.id.use_times_tv, item?.useTime.toString())
                vh?.setText(R.id.cashier_tv, PassProductItemRenderer.getCashierName(activity, item?.cashierUid))
                vh?.setText(R.id.guider_tv, PassProductItemRenderer.getGuiderNames(activity, item?.guiderUids))
            }
        }
    }

    @Subscribe
    fun onHttpResponse(data: ApiRespondData<*>) {
        // Responses whose tag this screen did not register are ignored.
        if (!pendingTags.contains(data.tag)) {
            return
        }
        if (data.isSuccess) {
            if (data.tag == (tagPrefix+"queryCustomerPassProductUsage")) {
                dismissLoading()
                val queryCustomerPassProductUsageResult = data.result as QueryCustomerPassUsageResult
                val usages = queryCustomerPassProductUsageResult.result
                // A null or empty result list shows a toast and leaves the list without an
                // adapter.
                if (!CollectionUtil.isNotEmpty(usages)) {
                    showToast(R.string.pass_product_usage_none)
                    return
                }
                showUsage(usages)
            }
        } else {
            dismissLoading()
            // Without a volleyError the failure carries its own messages, which are shown as they
            // are. With one, a login dialog appears when needLogin is set, otherwise a generic
            // network warning.
            if (data.volleyError == null) {
                showErrorMessage(data.allErrorMessage)
            } else {
                if (needLogin) {
                    LoginDialogHelper.getInstance().showLoginDialog(this)
                } else {
                    showToast(R.string.net_error_warning)
                }
            }
        }
    }

    private var viewCache: HashMap<Int, View>? = null

    fun findCachedView(id: Int): View {
        val cache = viewCache ?: HashMap<Int, View>().also { viewCache = it }
        return cache[id] ?: findViewById<View>(id).also { cache[id] = it }
    }
}
