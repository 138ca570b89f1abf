/*
 * Lets a cashier move a customer to another paid customer category, with payment taken along the
 * way. Categories are loaded once base init is done, and the customer's current category is
 * filtered out. Tapping a row sets selectedCategory. The OK button leads to the guider dialog.
 * Activity results then supply the pay method, a scanned code or a third-party payment outcome,
 * and each is funnelled into submitUpgrade. Server replies and loading-dialog events arrive over
 * the Otto bus and are matched by tag. On success, completeUpgrade posts a print event and logs
 * stats, and the updated customer is returned as the activity result. uid, sdkCustomerPayMethod,
 * guiders, have2Print and resultData are shared state, set in onActivityResult and read later by
 * the submit and completion steps.
 */
package cn.valririo.www.android_phone_pos.activity.customer

import app.common.AppSettings
import cn.valririo.www.app.ManagerApp
import app.config.ApiRequest
import app.config.ApiConfig
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import cn.valririo.www.android_phone_pos.valririo.BuildConfig
import cn.valririo.www.android_phone_pos.activity.RequestHandler
import cn.valririo.www.android_phone_pos.activity.checkout.CheckoutHelper
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialogFragment
import cn.valririo.www.android_phone_pos.activity.comm.NetWarningDialogFragment
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.base.DialogCallbacks
import cn.valririo.www.android_phone_pos.valririo.R
import cn.valririo.www.android_phone_pos.ui.PosDialogs
import app.weborder.PaymentApi
import app.weborder.CustomerService
import cn.valririo.www.api.CustomerStats
import app.common.CurrencyConfig
import app.common.RamStatic
import cn.valririo.www.hardware.payment_equipment.PayResultData
import cn.valririo.www.hardware.printer.job.ConsumeRecordEvent
import cn.valririo.www.hardware.printer.job.CustomerUpgradeEvent
import cn.valririo.www.http.vo.ApiRespondData
import app.display.AppLogger
import cn.valririo.www.mo.CustomerUpgrade
import cn.valririo.www.mo.SaleGuiderType
import cn.valririo.www.mo.SdkSaleGuider
import cn.valririo.www.otto.BusProvider
import cn.valririo.www.otto.LoadingEvent
import cn.valririo.www.util.CollectionUtil
import cn.valririo.www.util.GsonUtil
import cn.valririo.www.util.SystemUtil
import cn.valririo.www.util.Utils
import cn.valririo.www.view.CommonAdapter.CommonAdapter
import cn.valririo.www.view.CommonAdapter.ViewHolder
import cn.valririo.www.vo.SdkCustomer
import cn.valririo.www.vo.SdkCustomerCategory
import cn.valririo.www.vo.SdkCustomerPayMethod
import cn.valririo.www.vo.SdkGuider
import cn.valririo.www.vo.SdkOnlinePayCancelResult
import cn.valririo.www.vo.SdkTicketPayment
import com.squareup.otto.Subscribe
import android.widget.ListView
import android.widget.TextView
import java.io.Serializable

/**
 * Each outgoing request is tagged with this activity's tag plus a suffix and registered through
 * addRequestTag. onHttpRespond ignores any response whose tag is not in pendingTags.
 */
class CustomerUpdateActivity : BaseActivity(), View.OnClickListener {
    private var loadingDialog: LoadingDialog? = null
    /**
     * Passed as the event type in completeUpgrade, and nothing here reassigns it.
     */
    private var TYPE_UPGRADE = 0
    private var requestHandler: RequestHandler? = null
    /**
     * Set only in onActivityResult, as a one-element list or null. buildUpgrade reads only the
     * first entry.
     */
    private var guiders: List<SdkGuider>? = null
    /**
     * Starts false, then takes the "have2Print" extra, which defaults to true when absent.
     * completeUpgrade uses it to choose between the upgrade print event and the consume-record
     * event.
     */
    private var have2Print = false
    private var categoryAdapter: CommonAdapter<SdkCustomerCategory>? = null
/**
 * Holds the code string from request 220/221 so that requestHandler.onSuccess can resend it. It is
 * reset to null on the paths that submit without a code.
 */
private var resultData: String? = null
    /**
     * Once loaded, this holds only the filtered categories, so ListView positions index it
     * directly.
     */
    private var categories: List<SdkCustomerCategory>? = null

    /**
     * Null until a row is tapped. onClick stops while it is null, and later steps dereference it
     * with !!.
     */
    private var selectedCategory: SdkCustomerCategory? = null
    
private var sdkCustomer: SdkCustomer? = null
private var sdkGuider: SdkGuider? = null    
    /**
     * Used as paymentId, as the id in cancelOnlinePay and in CustomerStats. It is regenerated on
     * each row tap, each pay-method result, each failed payment and cancel callback 1, so a new
     * attempt gets a fresh id.
     */
    private var uid : Long = 0

    private val defaultType = 1
    /**
     * Starts as the first configured pay method; get(0) throws if RamStatic.customerPayMethods is empty
     * when the activity is created.
     */
    private var sdkCustomerPayMethod = RamStatic.customerPayMethods.get(0)

    /**
     * onLoadingEvent matches this suffix with contains, without the tag prefix.
     */
    private val posScanTag = "posScanClient"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_customer_update)

        initBase()

        findViewById<TextView>(R.id.title_tv).setText(R.string.customer_update_title)

        findViewById<TextView>(R.id.ok_update_tv).visibility = View.VISIBLE

        // Non-null cast: the caller must pass a SdkCustomer under "sdkCustomer", otherwise this
        // throws.
        sdkCustomer = intent.getSerializableExtra("sdkCustomer") as SdkCustomer

        // convert compares rows to selectedCategory by identity, so notifyDataSetChanged is needed
        // to move the check mark.
        findViewById<ListView>(R.id.update_ls).setOnItemClickListener { adapterView, view, position, l ->
            selectedCategory = categories!!.get(position)
            categoryAdapter!!.notifyDataSetChanged()
            uid = Utils.generateUid()
        }

        // On success the processing flag is cleared and the upgrade is resent with the stored
        // resultData. On failure the completion step runs directly.
        requestHandler = object : RequestHandler(this) {
            override fun onSuccess(respondTag: String) {
                processing = false
                submitUpgrade(resultData)
            }

            override fun onFailure(respondTag: String) {
                completeUpgrade()
            }
        }

        findViewById<TextView>(R.id.ok_update_tv).setOnClickListener(this)
    }

    /**
     * Categories are requested only after base init reports done.
     */
    override fun onInitDone(): Boolean {
        loadCategories()
        return super.onInitDone()
    }

    /**
     * An earlier chosen guider, if any, is passed as a one-element list for preselection;
     * otherwise null is passed.
     */
    private fun showGuiderDialog() {
        var guiders: MutableList<SdkGuider>? = null
        if (sdkGuider != null) {
            guiders = ArrayList(1)
            guiders.add(sdkGuider!!)
        }

        PosDialogs.showGuiders(this, selectedCategory!!.purchaseAmount, 5, true, guiders)
    }

    /**
     * Runs after the double-click guard and the selection check. If the current category's
     * discount value is lower than the selected one, for example 0.8 against 0.9, a warning is
     * shown first. Only confirming it continues to the guider dialog; cancel and dismiss do
     * nothing. A customer with no category goes straight to the guider dialog.
     */
    override fun onClick(view: View?) {
        if (SystemUtil.isDoubleClick()) {
            return
        }

        if (selectedCategory == null) {
            showToast(R.string.please_select_customer_level)
            return
        }

        val currentCategory = sdkCustomer!!.sdkCustomerCategory
        if (currentCategory != null) {
            if (currentCategory.discount < selectedCategory!!.discount) {
                val dialog = WarningDialogFragment.newInstance(getString(R.string.current_discount_better))
                dialog.show(this)
                dialog.setListener(object : DialogCallbacks.Listener {
                    override fun onDataResult(data: Intent?) {
                        showGuiderDialog()
                    }

                    override fun onCancel() {}
                    override fun onDismiss() {}
                })
                return
            }
        }

        showGuiderDialog()
}

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Request 39 carries the pay method, guider and print flag. A new uid is made here so that
        // any later payment uses a fresh id.
        if (requestCode == 39) {
            if (resultCode == Activity.RESULT_OK) {
                sdkCustomerPayMethod = data!!.getSerializableExtra("payType") as SdkCustomerPayMethod
                uid = Utils.generateUid()
                sdkGuider = data.getSerializableExtra("singleGuider") as? SdkGuider
                guiders = if (sdkGuider != null) listOf(sdkGuider!!) else null
                have2Print = data.getBooleanExtra("have2Print", true)
                val payMethodCode = sdkCustomerPayMethod.code
                // Third-party payment applies when code is 3 and the company is not "sunmi", or
                // when the code is in thirdPartyCodes, and only if the build flag is set. In that
                // case the method returns even when payment is disabled, so nothing is submitted.
                // For example, code 3 on "sunmi" that is not in thirdPartyCodes falls through to
                // the direct submit.
                if ((payMethodCode == 3 && AppSettings.company != "sunmi") || RamStatic.thirdPartyCodes.contains(payMethodCode)) {
                    if (BuildConfig.HAS_THIRD_PARTY_PAY) {
                        if (isPayEnabled) {
                            CheckoutHelper.startPay(this, uid, selectedCategory!!.purchaseAmount, sdkCustomerPayMethod, null, null, 16845)
                        }
                        return
                    }
                }
                // A null code makes submitUpgrade either show the pay-method dialog (codes 11/13
                // or open pay) or send the plain upgrade request.
                resultData = null
                requestHandler!!.processing = true
                submitUpgrade(null)
            }
        } else if (requestCode == 220 || requestCode == 221) {
            if (resultCode == Activity.RESULT_OK) {
                // The code comes back under "data" and is stored so requestHandler can replay it.
                resultData = data!!.getStringExtra("data")
                requestHandler!!.processing = true
                submitUpgrade(resultData)
            }
        } else if (requestCode == 16841 || requestCode == 16845) {
            AppLogger.log("resultCode = $resultCode")
            // Read before the result code is checked, and data!! throws if no intent was returned.
            val payResultData = data!!.getSerializableExtra("payResultData") as PayResultData
            if (Activity.RESULT_OK == resultCode) {
                showToast(R.string.pay_success)
                val sdkTicketPayment = data.getSerializableExtra("pay_type") as SdkTicketPayment
                // The pay method is replaced by the configured method whose code matches the
                // returned payment; if there is no match, the current one stays.
                selectPayMethod(sdkTicketPayment)
                resultData = null
                requestHandler!!.processing = true
                submitUpgrade(null)
            } else {
                showErrorMessage(payResultData.errorMsg)
                // A fresh uid makes the retry use a new payment id.
                uid = Utils.generateUid()
            }
        }

    }

    /**
     * There are three routes. Codes 11/13 or open pay with no code open the pay-method dialog and
     * return. With no code, the plain upgrade request is sent under upgradeTag. With a code, a
     * PosScanClient request is sent under scanTag, with the upgrade DTO serialized as extraData.
     */
    private fun submitUpgrade(payCode: String?) {
        val payMethodCode = sdkCustomerPayMethod.code
        if ((payMethodCode == 11 || payMethodCode == 13 || sdkCustomerPayMethod.isGeneralOpenPay)) {
            if (payCode == null) {
                PosDialogs.showPayMethodDialog(this, sdkCustomerPayMethod, selectedCategory!!.purchaseAmount, false)
                return
            }
        }

        val upgradeTag = tag + "upgradeCustomerCategory"

        if (payCode == null) {
            showLoading(payMethodCode, sdkCustomerPayMethod, upgradeTag)
            CustomerService.requestPayUpgradeCategory(buildUpgrade(), upgradeTag)
            addRequestTag(upgradeTag)
            return
        }

        val scanTag = tag + posScanTag

        showLoading(payMethodCode, sdkCustomerPayMethod, scanTag)

        // This copy of commonParams plus the upgrade DTO becomes the JSON extraData of the scan
        // request.
        val paramMap = HashMap<String, Any>(ApiConfig.commonParams)
        paramMap["payUpGradeCategoryDto"] = buildUpgrade()
        var parameters: ApiRequest<Any>? = null
        if (payMethodCode != 11 && payMethodCode != 13) {
            if (!sdkCustomerPayMethod.isGeneralOpenPay) {
                ManagerApp.getRequestQueue().add(parameters)

                addRequestTag(scanTag)

                return
            }
        }
        val businessType = "customerupgradecategory"
        val paymentMethod = sdkCustomerPayMethod.name

        val url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/UnifiedPayment/PosScanClient")
        AppLogger.log("DDDDDD url = $url")
        val requestMap = HashMap<String, Any>(ApiConfig.commonParams)
        // This is the same uid that cancelOnlinePay later uses, so the payment and its cancel
        // refer to one id.
        val paymentId = "" + uid
        val totalAmount = selectedCategory!!.purchaseAmount
        requestMap["totalAmount"] = totalAmount //选中金额
        requestMap["paymentId"] = paymentId
        requestMap["paymethod"] = paymentMethod
        requestMap["code"] = payCode
        val extraData = GsonUtil.getInstance().toJson(paramMap)
        requestMap["extraData"] = extraData
        requestMap["businessType"] = businessType
        // cashierNumber is added only when a logged-in cashier exists.
        if (RamStatic.cashierData != null && RamStatic.cashierData.loginCashier != null) {
            val jobNumber = RamStatic.cashierData.loginCashier.jobNumber
            requestMap["cashierNumber"] = jobNumber
        }
        // The device serial number is sent as remark.
        val remark = SystemUtil.getSerialNumber()
        requestMap["remark"] = remark
        parameters = ApiRequest(url, requestMap, null, scanTag)

        parameters!!.setRetryPolicy(ApiRequest.defaultRetryPolicy())
        ManagerApp.getRequestQueue().add(parameters)

        addRequestTag(scanTag)
    }

    /**
     * Each call makes a new record uid, separate from the activity's payment uid. Only the first
     * guider is attached, with type RANDOM and appendMode 0.
     */
    private fun buildUpgrade(): CustomerUpgrade {
        val data = CustomerUpgrade()
        data.uid = Utils.generateUid()
        data.customerUid = sdkCustomer!!.getUid()
        data.upgradePayAmount = selectedCategory!!.purchaseAmount
        data.payMethodCode = sdkCustomerPayMethod.code
        data.datetime = SystemUtil.getDatetime()
        data.customerCategoryUid = selectedCategory!!.uid

        val cashierData = RamStatic.cashierData
        // Assumes RamStatic.cashierData and its loginCashier are set.
        val loginCashierUid = cashierData.loginCashier.uid
        data.cashierUid = loginCashierUid

        if (CollectionUtil.isNotEmpty(guiders)) {
            val mGuider = SdkSaleGuider()
            mGuider.guiderUid = guiders!![0].getUid()
            mGuider.guiderType = SaleGuiderType.RANDOM.toString()
            mGuider.appendMode = 0
            data.guider = mGuider
        }
        return data
    }

    /**
     * Loading type is 1 for codes 11/13 or open pay, and 0 otherwise. A null method with a code
     * outside 11/13 gives 0. The new dialog replaces the loadingDialog reference.
     */
    private fun showLoading(payMethodCode: Int, sdkCustomerPayMethod: SdkCustomerPayMethod?, tag: String) {
        val loadingType = if (payMethodCode == 11 || payMethodCode == 13
                || sdkCustomerPayMethod != null && sdkCustomerPayMethod.isGeneralOpenPay) 1 else 0
        loadingDialog = LoadingDialog.newInstance(tag, getString(R.string.customer_upgrade), loadingType)
        loadingDialog!!.show(this)
    }

    /**
     * Called on upgrade success, on requestHandler failure and on cancel callback 4. When
     * have2Print is false, only pay code 1 posts a consume record. The stats are logged in both
     * cases.
     */
    private fun completeUpgrade() {
        if (have2Print) {
            val type = TYPE_UPGRADE
            val cashierData = RamStatic.cashierData
            val event = CustomerUpgradeEvent(type, cashierData.loginCashier, sdkCustomer, selectedCategory)
            event.setPayType(sdkCustomerPayMethod.displayName)
            BusProvider.getInstance().post(event)
        } else {
            val payMethodCode = sdkCustomerPayMethod.code
            if (payMethodCode != null && payMethodCode == 1) {
                val event = ConsumeRecordEvent.create()
                BusProvider.getInstance().post(event)
            }
        }
        CustomerStats.log(selectedCategory!!.purchaseAmount, sdkCustomerPayMethod, uid,
                "\u4f1a\u5458\u4ed8\u8d39\u5347\u7ea7")
    }

    /**
     * Ignores tags that are not pending. Only the cancel reply removes its tag here.
     */
    @Subscribe
    fun onHttpRespond(data: ApiRespondData<*>) {
        val apiTag = data.tag
        if (pendingTags.contains(apiTag)) {
            if (data.isSuccess) {
                // Paid gives status 3. Not paid or a null result gives status 1. The tag, status
                // and message are set only when loadingDialog exists, but the event is posted
                // either way.
                if (apiTag == tag + "onlinePayCancel") {
                    pendingTags.remove(apiTag)
                    val mCancelResult = data.result as SdkOnlinePayCancelResult
                    AppLogger.log("cancelResult = $mCancelResult")
                    val event = LoadingEvent()
                    if (mCancelResult != null) {
                        if (mCancelResult.isPayed) {
                            if (loadingDialog != null) {
                                event.setTag(apiTag)
                                event.setStatus(3)
                                event.setMsg(getString(R.string.pay_success_already))
                            }
                        } else {
                            if (loadingDialog != null) {
                                event.setTag(apiTag)
                                event.setStatus(1)
                                event.setMsg(getString(R.string.pay_cancel_already))
                            }
                        }
                    } else {
                        if (loadingDialog != null) {
                            event.setTag(apiTag)
                            event.setStatus(1)
                            event.setMsg(getString(R.string.pay_cancel_already))
                        }
                    }
                    BusProvider.getInstance().post(event)
                } else {
                    // Keeps categories with payUpgrade == 1 that differ by uid from the customer's
                    // current one. For example, A (payUpgrade 1, current), B (1) and C (0) leave
                    // only B.
                    if (apiTag.contains(tag + "getCustomerCategories")) {
                        dismissLoading()

                        val serverCategories = data.result as Array<SdkCustomerCategory>
                        categories = serverCategories.toMutableList()

                        val filteredCategories = ArrayList<SdkCustomerCategory>()
                        for (category in categories!!) {
                            var include = false
                            if (category.payUpgrade == 1) {
                                include = sdkCustomer!!.getSdkCustomerCategory() == null || sdkCustomer!!.getSdkCustomerCategory().getUid() != category.getUid()
                            }
                            if (include) {
                                filteredCategories.add(category)
                            }
                        }

                        categories = filteredCategories

                        buildCategoryAdapter()
                        findViewById<ListView>(R.id.update_ls).setAdapter(categoryAdapter)
                    } else if (apiTag == tag + posScanTag || apiTag == tag + "upgradeCustomerCategory") {
                        completeUpgrade()

                        val event = LoadingEvent()
                        event.setTag(apiTag)
                        event.setStatus(1)
                        event.setType(0)
                        event.setMsg(getString(R.string.customer_upgrade_success))
                        BusProvider.getInstance().post(event)
                    }
                }
            } else {
                // A network error closes both the base loading and loadingDialog, then shows
                // either the warning dialog or a toast.
                if (data.volleyError != null) {
                    dismissLoading()
                    if (loadingDialog != null) {
                        loadingDialog!!.dismissAllowingStateLoss()
                    }
                    if (isNetWarningEnabled) {
                        val dialog = NetWarningDialogFragment.newInstance()
                        dialog.setListener(NetWarningCallback())
                        dialog.show(this)
                    } else {
                        showToast(R.string.net_error_warning)
                    }
                } else if (apiTag.contains(tag + "getCustomerCategories")) {
                    dismissLoading()
                } else if (apiTag.contains(tag + "upgradeCustomerCategory") || apiTag.contains(tag + posScanTag)) {
                    val event = LoadingEvent()
                    event.setTag(apiTag)
                    event.setStatus(2)
                    event.setType(0)
                    event.setMsg(data.allErrorMessage)
                    BusProvider.getInstance().post(event)
                }
            }
        }
    }

    /**
     * Callback code 1 on an upgrade tag writes the new category into the customer, returns it with
     * RESULT_OK and finishes. Action code 1 starts an online-pay cancel for the current uid under
     * its own tag.
     */
    @Subscribe
    fun onLoadingEvent(data: LoadingEvent) {
        val apiTag = data.getTag()
        if (apiTag.contains("upgradeCustomerCategory") || apiTag.contains(posScanTag)) {
            if (data.getCallBackCode() == 1) {
                sdkCustomer!!.sdkCustomerCategory = selectedCategory
                val intent = Intent()
                intent.putExtra("sdkCustomer", sdkCustomer as Serializable?)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
            if (data.getActionCode() == 1) {
                loadingDialog = LoadingDialog.newInstance("$tag" + "onlinePayCancel", getString(R.string.cancel))
                loadingDialog!!.show(this)
                PaymentApi.cancelOnlinePay(uid, null, tag)
                addRequestTag("$tag" + "onlinePayCancel")
            }
        } else {
            // For cancel events, callback 1 renews uid and callback 2 does nothing. Callback 4
            // runs the same completion and success event as a server success, under the upgrade
            // tag.
            if (apiTag == tag + "onlinePayCancel") {
                AppLogger.log("TAG_ONLINE_PAY_CANCEL = $data")
                when (data.getCallBackCode()) {
                    1 -> {
                        uid = Utils.generateUid()
                    }
                    2 -> {
                    }
                    4 -> {
                        showLoading(1, null, "$tag" + "upgradeCustomerCategory")
                        completeUpgrade()
                        val event = LoadingEvent()
                        event.setTag("$tag" + "upgradeCustomerCategory")
                        event.setStatus(1)
                        event.setType(0)
                        event.setMsg(getString(R.string.customer_upgrade_success))
                        BusProvider.getInstance().post(event)
                    }
                }
            }
        }
    }

    /**
     * A linear search takes the first configured method whose code matches. A null payment or no
     * match leaves the method unchanged.
     */
    private fun selectPayMethod(payment: SdkTicketPayment?) {
        if (payment != null) {
            val payMethodCode = payment.getPayMethodCode()
            for (payMethod in RamStatic.customerPayMethods) {
                if (payMethodCode == payMethod.code) {
                    sdkCustomerPayMethod = payMethod
                    AppLogger.logWithTag("chl", " sdkCustomerPayMethod name = " + sdkCustomerPayMethod.name)
                    break
                }
            }
        }
    }

    private fun loadCategories() {
        showLoading(R.string.get_customer_category)

        val requestTag = tag + "getCustomerCategories"
        CustomerService.queryCustomerCategories(requestTag)
        addRequestTag(requestTag)
    }

    /**
     * The check mark compares by identity, so selectedCategory must be an element of categories,
     * which row taps guarantee. The price is the currency symbol plus the formatted
     * purchaseAmount.
     */
    private fun buildCategoryAdapter() {
        categoryAdapter = object : CommonAdapter<SdkCustomerCategory>(this, categories, R.layout.adapter_customer_update) {
            override fun convert(customerHolder: ViewHolder, sdkCustomerCategory: SdkCustomerCategory, position: Int) {
                customerHolder.setSelect(R.id.check_iv, sdkCustomerCategory === selectedCategory)
                customerHolder.setText(R.id.name_tv, sdkCustomerCategory.name)
                val discountStr = getString(R.string.customer_ctg_discount,
                        Utils.formatAmount(sdkCustomerCategory.discount))
                customerHolder.setText(R.id.info_msg_tv, discountStr)
                val costText = CurrencyConfig.symbol + Utils.formatAmount(sdkCustomerCategory.purchaseAmount)
                customerHolder.setText(R.id.price_tv, costText)
            }
        }
    }

    companion object

}
