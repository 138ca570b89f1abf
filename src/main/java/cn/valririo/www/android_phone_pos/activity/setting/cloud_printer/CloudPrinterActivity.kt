/*
 * Drives a settings screen where a cloud printer is entered, checked with a test print, saved or
 * deleted for a given uid. onCreate picks the brand names and codes by device type from the
 * intent. selfRefresh fills the form from a printer stored in CloudPrinterDao and shows or hides
 * the required-field marks, and a brand picker reports back through onActivityResult. The test and
 * connect buttons both run validate and then requestPrinter, which sends the form as an
 * SdkCloudPrinter through PrinterClientFactory; each reply is parsed by brand code on the main
 * thread and passed to a brand-specific handler. A successful test goes on to testPrint, while a
 * successful connect saves the record, notifies the setting page and finishes with RESULT_OK;
 * outcomes are reported as LoadingEvents on the bus, tagged like the loading dialog.
 */
package cn.valririo.www.android_phone_pos.activity.setting.cloud_printer

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import cloudprint.PrinterCallback
import cloudprint.PrinterClientFactory
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialogFragment
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment
import cn.valririo.www.android_phone_pos.valririo.R
import cn.valririo.www.mo.SdkCloudPrinter
import cn.valririo.www.otto.BusProvider
import cn.valririo.www.otto.LoadingEvent
import cn.valririo.www.otto.SettingEvent
import cn.valririo.www.util.JsonUtil
import cn.valririo.www.util.KeyboardUtil
import cn.valririo.www.vo.cloudPrint.ChaseResponse
import cn.valririo.www.vo.cloudPrint.FeieAddPrinterResponse
import cn.valririo.www.vo.cloudPrint.FeieResponse
import cn.valririo.www.vo.cloudPrint.XPAddLabelPrinterResponse
import cn.valririo.www.vo.cloudPrint.XPAddPrinterResponse
import cn.valririo.www.vo.cloudPrint.XPLabelPrintResponse
import cn.valririo.www.vo.cloudPrint.XPPrintResponse
import cn.valririo.www.vo.cloudPrint.YlyPrintResponse
import cn.valririo.www.vo.cloudPrint.YlyResponse
import com.google.gson.reflect.TypeToken
import app.db.CloudPrinterDao
import android.widget.EditText
import android.widget.TextView
import app.navigation.ActivityLauncher
import app.navigation.DimenUtil

/**
 * The brand code is the one piece of state every step switches on: the picker, the required
 * fields, the parser chosen for each reply and the test-page markup. A new brand code needs a case
 * in each of those when blocks.
 */
class CloudPrinterActivity : BaseActivity(), View.OnClickListener {
    /**
     * Owner id of the printer record, read from the intent with 1 as default. It is used to query
     * the stored printer, to tag the saved record and to fill the SettingEvent.
     */
    private var uid = 0L
    /**
     * brandNames and brandCodes are parallel: the name at index i is shown for the code at index
     * i. The picker and showModelHint map between them by index.
     */
    private var brandNames: Array<String>? = null
    private var brandCodes: Array<Int>? = null
    private var printer: SdkCloudPrinter? = null
    /**
     * Time in ms of the last accepted request. The test and connect buttons share it, so both are
     * throttled together.
     */
    private var lastTestPrintTime = 0L
    /**
     * Replaced on each accepted request; its tag is the same tag field that every LoadingEvent
     * below carries.
     */
    private var loadingDialog: LoadingDialog? = null
    private var brand = 1 //1:飞蛾，2:易联云，3:驰蛾云，4:芯烨云，5:芯烨云(新版)
    private val tag = "addCloudPrinter"

    /**
     * Any value other than DEVICE_TYPE_NORMAL is treated as label printing when printType and the
     * test content are built.
     */
    private var deviceType = 1 // 1 : 普通云打印， 2 : 标签打印
    // The screen's views (they were reached through the retired kotlin-android-extensions).
    private val printer_sn_et by lazy { findViewById<EditText>(R.id.printer_sn_et) }
    private val printer_key_et by lazy { findViewById<EditText>(R.id.printer_key_et) }
    private val remark_et by lazy { findViewById<EditText>(R.id.remark_et) }
    private val card_no_et by lazy { findViewById<EditText>(R.id.card_no_et) }
    private val test_btn by lazy { findViewById<View>(R.id.test_btn) }
    private val del_btn by lazy { findViewById<View>(R.id.del_btn) }
    private val connect_btn by lazy { findViewById<View>(R.id.connect_btn) }
    private val cloud_brand_ll by lazy { findViewById<View>(R.id.cloud_brand_ll) }
    private val label_hint_tv by lazy { findViewById<TextView>(R.id.label_hint_tv) }
    private val printer_brand_tv by lazy { findViewById<TextView>(R.id.printer_brand_tv) }
    private val name_sign_tv by lazy { findViewById<TextView>(R.id.name_sign_tv) }
    private val key_sign_tv by lazy { findViewById<TextView>(R.id.key_sign_tv) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cloud_printer)
        // Read first, because the brand arrays, the label hint and later the print type all depend
        // on it.
        deviceType = intent.getIntExtra("deviceType", DEVICE_TYPE_DEFAULT)
        brandNames = if (deviceType == DEVICE_TYPE_LABEL) {
            DimenUtil.getStringArray(R.array.label_cloud_printer_brand)
        } else {
            DimenUtil.getStringArray(R.array.cloud_printer_brand)
        }
        brandCodes = if (deviceType == DEVICE_TYPE_LABEL) {
            // Label mode offers codes 1, 2, 4 and 5, and normal mode offers 1, 2, 3 and 4. So code
            // 3 is never picked for labels and code 5 is never picked for normal printing.
            arrayOf(1, 2, 4, 5)
        } else {
            arrayOf(1, 2, 3, 4)
        }
        uid = intent.getLongExtra("uid", 1L)

        if (deviceType == DEVICE_TYPE_LABEL) {
            label_hint_tv.visibility = View.VISIBLE
        } else {
            label_hint_tv.visibility = View.GONE
        }

        // All four views route to onClick, which switches on the view id.
        cloud_brand_ll.setOnClickListener(this@CloudPrinterActivity)
        del_btn.setOnClickListener(this@CloudPrinterActivity)
        test_btn.setOnClickListener(this@CloudPrinterActivity)
        connect_btn.setOnClickListener(this@CloudPrinterActivity)

    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            75 -> {
                // A cancelled pick leaves the brand unchanged.
                if (resultCode != Activity.RESULT_OK) return
                // The picker's reply carries the chosen row as defaultPosition, and that row
                // indexes brandCodes.
                val defaultPosition = data!!.getIntExtra("defaultPosition", -1)
                // Example: in label mode row 2 gives brand 4. A row of -1, or one past the end,
                // falls back to DEFAULT_BRAND through getOrNull.
                brand = brandCodes?.getOrNull(defaultPosition) ?: DEFAULT_BRAND
                selfRefresh()
            }
        }
    }

    override fun onInitDone(): Boolean {
        // Once the screen is made, the form is filled from the stored printer.
        selfRefresh()
        return super.onInitDone()
    }

    /**
     * Loads the stored printer only once. After printer is set, later calls skip the query and
     * only repaint the form and labels for the current brand.
     */
    private fun selfRefresh() {
        if (printer == null) {
            // Only the first record for this uid is used if several exist.
            val printers = CloudPrinterDao.getInstance().query("uid=?", arrayOf("$uid"))
            if (printers.isNotEmpty()) {
                printer = printers[0]
                brand = printer!!.brand
                // 品牌码已在新集合中，保持；否则落到首项(飞蛾)
                if (brandCodes?.contains(brand) != true) {
                    // Example: a stored brand 3 on the label screen is not in [1, 2, 4, 5], so
                    // brand becomes 1.
                    brand = DEFAULT_BRAND
                }
            }
        }

        // This runs on every refresh. So picking a new brand while a printer is stored also writes
        // the stored values back into the text fields.
        if (printer != null) {
            printer_sn_et.setText(printer!!.serverId)
            printer_sn_et.setSelection(printer_sn_et.length())
            printer_key_et.setText(printer!!.serverSecretKey)
            remark_et.setText(printer!!.serverName ?: "")
            card_no_et.setText(printer!!.cardNo ?: "")
        }

        // These marks mirror validate: the key is not required for brands 3, 4 and 5, and the
        // remark (name) is required for brands 4 and 5.
        key_sign_tv.visibility = if (brand == 3 || brand == 4 || brand == 5) View.GONE else View.VISIBLE
        name_sign_tv.visibility = if (brand == 4 || brand == 5) View.VISIBLE else View.GONE
        // Any unknown code shows the same label as brand 1.
        printer_brand_tv.text = when (brand) {
            2 -> getString(R.string.yly_printer)
            3 -> getString(R.string.cs_cloud_printer)
            4 -> getString(R.string.xp_cloud_printer)
            5 -> getString(R.string.xp_cloud_printer_new)
            1 -> getString(R.string.feie_printer)
            else -> getString(R.string.feie_printer)
        }
        // 标签打印选芯烨时提示对应机型
        showModelHint()
    }

    /**
     * Shows a one-button warning dialog only on the label screen and only for brands 4 and 5. It
     * runs on every refresh, so it also appears when a stored printer loads with one of those
     * brands.
     */
    private fun showModelHint() {
        if (deviceType != DEVICE_TYPE_LABEL) return
        val modelHint = when (brand) {
            4 -> "对应机型：XP-T271U、XP-320"
            5 -> "对应机型：XP-420B、XP-D81、XP-460B、XP-470E、XP-T451B、XP-T451E"
            else -> return
        }
        // The title comes from the parallel name list. On the label screen brand 5 sits at index
        // 3, so brandNames[3] is the title; a missing name skips the dialog.
        val idx = brandCodes?.indexOf(brand) ?: -1
        val title = brandNames?.getOrNull(idx) ?: return
        WarningDialogFragment.newInstance(title, modelHint).apply {
            setHideCancelButton(true)
        }.show(baseActivity)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.cloud_brand_ll -> {
                // indexOf gives -1 when the current brand is not in the list, and that is turned
                // into row 0 below.
                val selectedValueIndex = brandCodes?.indexOf(brand) ?: 0
                ActivityLauncher.openItemSelectorDefault(this, getString(R.string.cloud_printer), brandNames, if (selectedValueIndex >= 0) selectedValueIndex else 0)
            }
            // Test and connect differ only in the flag passed to requestPrinter; both are
            // validated first.
            R.id.test_btn -> {
                if (!validate()) return
                requestPrinter(true)
            }
            R.id.connect_btn -> {
                if (!validate()) return
                requestPrinter(false)
            }
            R.id.del_btn -> {
                // Delete works only when a stored printer was loaded; otherwise the click does
                // nothing.
                printer?.run {
                    WarningDialogFragment.newInstance(R.string.printer_delete).apply {
                        setListener(object : BaseDialogFragment.DialogListener {
                            override fun onConfirm(data: Intent?) {
                                // this@run is the loaded record, not one built from the form.
                                CloudPrinterDao.getInstance().delete(this@run)
                                this@CloudPrinterActivity.toast(R.string.delete_success)
                                KeyboardUtil.hideKeyboard(this@CloudPrinterActivity.printer_sn_et)
                                finishWithResult()
                            }

                            override fun onCancel() {}

                            override fun onDismiss() {}
                        })
                    }.show(baseActivity)
                }
            }
        }
    }

    private fun finishWithResult() {
        // The caller gets RESULT_OK with an empty Intent and no extras.
        setResult(Activity.RESULT_OK, Intent())
        finish()
    }

    /**
     * Example: brand 4 with an empty key but a filled serial and remark passes. Brand 1 with an
     * empty key fails on the key check.
     */
    private fun validate(): Boolean {
        if (printer_sn_et.length() == 0) {
            toast(R.string.input_printer_sn)
            return false
        }

        if (brand != 3 && brand != 4 && brand != 5 && printer_key_et.length() == 0) {
            toast(R.string.input_printer_key)
            return false
        }

        if ((brand == 4 || brand == 5) && remark_et.length() == 0) {
            toast(R.string.input_printer_name)
            return false
        }

        return true
    }


    /**
     * Throttles clicks, builds the request from the form, shows the loading dialog and sends a
     * connect call. The reply is later routed by brand to a handler that either test-prints or
     * saves, depending on isTest.
     */
    private fun requestPrinter(isTest: Boolean) {
        // Example: an accepted click at 10000 ms and another at 12500 ms gives 2500 < 3000, so the
        // second is refused. The time is not updated on a refusal, so a click at 13001 ms goes
        // through.
        if (System.currentTimeMillis() - lastTestPrintTime < 3000) {
            toast(R.string.print_test_warning)
            return
        }
        lastTestPrintTime = System.currentTimeMillis()

        // The request object carries no uid. savePrinter builds a separate record from the form
        // fields that does.
        val cloudPrinter = SdkCloudPrinter().apply {
            serverName = remark_et.text.toString()
            serverId = printer_sn_et.text.toString()
            serverSecretKey = printer_key_et.text.toString()
            brand = this@CloudPrinterActivity.brand
            cardNo = card_no_et.text.toString()
            printType = if (deviceType != DEVICE_TYPE_NORMAL) PRINT_TYPE_LABEL else PRINT_TYPE_NORMAL
        }

        // Each outcome below posts a LoadingEvent with this same tag, with status 1 for success
        // and 2 for failure.
        loadingDialog = LoadingDialog.newInstance(tag)
        loadingDialog!!.show(this@CloudPrinterActivity)

        // When the factory returns null, connect is not called and no LoadingEvent follows.
        PrinterClientFactory.create(cloudPrinter)?.connect(cloudPrinter, null, object : PrinterCallback {
            override fun onSuccess(result: String) {
                // Replies are moved onto the main thread before any view, dialog or bus work. The
                // parser is chosen by the activity's brand field as it stands when the reply
                // arrives.
                runOnUiThread {
                    // Codes outside 1 to 5 match no branch, so nothing is posted for them.
                    when (brand) {
                        2 -> handleYlyAddResponse(cloudPrinter, JsonUtil.getInstance().fromJson(result, object : TypeToken<YlyResponse<Any>>() {}.type), isTest)
                        1 -> handleFeieAddResponse(cloudPrinter, JsonUtil.getInstance().fromJson(result, object : TypeToken<FeieResponse<FeieAddPrinterResponse?>>() {}.type), isTest)
                        3 -> handleChaseAddResponse(cloudPrinter, JsonUtil.getInstance().fromJson(result, ChaseResponse::class.java), isTest)
                        4 -> handleXpAddPrinterResponse(cloudPrinter, JsonUtil.getInstance().fromJson(result, XPAddPrinterResponse::class.java), isTest)
                        5 -> handleXpLabelAddResponse(cloudPrinter, JsonUtil.getInstance().fromJson(result, XPAddLabelPrinterResponse::class.java), isTest)
                    }
                }
            }

            override fun onError(exp: Exception?, errorMsg: String?) {
                runOnUiThread {
                    BusProvider.getInstance().post(LoadingEvent().apply {
                        tag = this@CloudPrinterActivity.tag
                        type = 0
                        // A null or empty errorMsg falls back to a generic interface-error text.
                        msg = if (errorMsg?.isNotEmpty() == true) {
                            errorMsg
                        } else {
                            "接口出现错误"
                        }
                        status = 2
                    })
                }
            }
        })
    }


    /**
     * Handles the connect reply for brand 5. In test mode a success goes on to testPrint, and a
     * failure posts toLabelAddResult's message with status 2.
     */
    private fun handleXpLabelAddResponse(cloudPrinter: SdkCloudPrinter, response: XPAddLabelPrinterResponse, isTest: Boolean) {
        val loadingEvent = LoadingEvent().apply {
            tag = this@CloudPrinterActivity.tag
            type = 0
        }
        val (successFlag, errorMsg) = toLabelAddResult(response)
        if (isTest) {
            if (successFlag == 1) {
                testPrint(cloudPrinter)
            } else {
                BusProvider.getInstance().post(loadingEvent.apply {
                    msg = errorMsg
                    status = 2
                })
            }
        } else {
            // On success the record is saved, the setting page notified, the keyboard hidden and
            // finishWithResult called. The success event is posted only after that.
            if (successFlag == 1) {
                savePrinter()
                loadingEvent.apply {
                    msg = "添加打印机成功"
                    status = 1
                }
                notifyPrinterAdded()
                KeyboardUtil.hideKeyboard(printer_sn_et)
                finishWithResult()
                BusProvider.getInstance().post(loadingEvent)
            } else {
                BusProvider.getInstance().post(loadingEvent.apply {
                    this.msg = errorMsg
                    this.status = 2
                })
            }
        }
    }

    /**
     * Example: code 0 gives (1, null), and code 7 gives (0, a failure text ending in "code=7").
     */
    private fun toLabelAddResult(response: XPAddLabelPrinterResponse) = if (response.code == 0) {
        1 to null
    } else {
        0 to "添加打印设备失败，code=${response.code}"
    }

    /**
     * Same shape as handleXpLabelAddResponse but with toXpAddResult's rules. On a test success,
     * the message from toXpAddResult is dropped, because testPrint does the reporting.
     */
    private fun handleXpAddPrinterResponse(cloudPrinter: SdkCloudPrinter, xpPrintResponse: XPAddPrinterResponse, isTest: Boolean) {
        val loadingEvent = LoadingEvent().apply {
            tag = this@CloudPrinterActivity.tag
            type = 0
        }
        val (successFlag, errorMsg) = toXpAddResult(xpPrintResponse)
        if (isTest) {
            if (successFlag == 1) {
                testPrint(cloudPrinter)
            } else {
                BusProvider.getInstance().post(loadingEvent.apply {
                    msg = errorMsg
                    status = 2
                })
            }
        } else {
            if (successFlag == 1) {
                savePrinter()
                loadingEvent.apply {
                    msg = "添加打印机成功"
                    status = 1
                }
                notifyPrinterAdded()
                KeyboardUtil.hideKeyboard(printer_sn_et)
                finishWithResult()
                BusProvider.getInstance().post(loadingEvent)
            } else {
                BusProvider.getInstance().post(loadingEvent.apply {
                    this.msg = errorMsg
                    this.status = 2
                })
            }
        }
    }

    /**
     * Checks run in this order: a non-zero code fails; a non-empty success list succeeds; an empty
     * or missing failure list fails; otherwise the first failure entry decides.
     */
    private fun toXpAddResult(xpPrintResponse: XPAddPrinterResponse): Pair<Int, String?> {
        if (xpPrintResponse.code != 0) {
            return 0 to "添加打印设备失败！"
        }
        val successList = xpPrintResponse.data?.success
        if (!successList.isNullOrEmpty()) {
            return 1 to null
        }
        val failList = xpPrintResponse.data?.failMsg
        if (failList.isNullOrEmpty()) {
            return 0 to "添加打印设备失败！"
        }
        // Only the first failure entry is inspected. Example: code 0, an empty success list and
        // failMsg ["x:1011"] give (1, "添加打印设备成功！（x:1011）"), which counts as success.
        val tip = failList[0]
        if (tip.contains(":1010")) {
            return 0 to "打印机设备编号无效!"
        } else if (tip.contains(":1011")) {
            return 1 to "添加打印设备成功！（$tip）"
        }
        return 0 to "添加打印设备失败（$tip）"
    }

    /**
     * Handles the connect reply for brand 2, where an error field of "0" means success.
     */
    private fun handleYlyAddResponse(cloudPrinter: SdkCloudPrinter, addPrinterResponse: YlyResponse<Any>, isTest: Boolean) {
        val loadingEvent = LoadingEvent().apply {
            tag = this@CloudPrinterActivity.tag
            type = 0
        }

        if (isTest) {
            if (addPrinterResponse.error == "0") {
                testPrint(cloudPrinter)
            } else {
                BusProvider.getInstance().post(loadingEvent.apply {
                    // In test mode the whole parsed reply is serialized back to JSON as the
                    // message, while a failed connect shows only error_description.
                    msg = JsonUtil.getInstance().toJson(addPrinterResponse)
                    status = 2
                })
            }
        } else {
            if (addPrinterResponse.error == "0") {
                savePrinter()//保存打印机信息
                BusProvider.getInstance().post(loadingEvent.apply {
                    msg = "添加打印机成功"
                    status = 1
                })
                notifyPrinterAdded()
                KeyboardUtil.hideKeyboard(printer_key_et)
                finishWithResult()
            } else {
                BusProvider.getInstance().post(loadingEvent.apply {
                    msg = addPrinterResponse.error_description
                    status = 2
                })
            }
        }
    }

    private fun notifyPrinterAdded() {
        // 仅普通云打印时通知设置页
        if (deviceType != DEVICE_TYPE_NORMAL) return
        // The event carries this screen's uid and the cloud printer title string.
        val event = SettingEvent().apply {
            type = 64
            uid = this@CloudPrinterActivity.uid
            valueString = getString(R.string.cloud_printer)
        }
        BusProvider.getInstance().post(event)
    }

    /**
     * Builds a fresh record from the current form rather than reusing the loaded printer or the
     * request object, and adds uid.
     */
    private fun savePrinter() {
        CloudPrinterDao.getInstance().insert(SdkCloudPrinter().apply {
            serverName = remark_et.text.toString()
            serverId = printer_sn_et.text.toString()
            serverSecretKey = printer_key_et.text.toString()
            brand = this@CloudPrinterActivity.brand
            cardNo = card_no_et.text.toString()
            printType  = if (deviceType != DEVICE_TYPE_NORMAL) PRINT_TYPE_LABEL else PRINT_TYPE_NORMAL
            uid = this@CloudPrinterActivity.uid
        })
    }

    /**
     * Handles the connect reply for brand 1, which counts as bound only when ret is 0 and the
     * reply lists the printer as added or already added.
     */
    private fun handleFeieAddResponse(cloudPrinter: SdkCloudPrinter, addPrinterResponse: FeieResponse<FeieAddPrinterResponse>, isTest: Boolean) {
        val loadingEvent = LoadingEvent().apply {
            tag = this@CloudPrinterActivity.tag
            type = 0
        }
        //判断是否绑定成功
        val isCorrectBind = if (addPrinterResponse.ret == 0) {
            // Example: ret 0 with an empty ok list and no = ["SN已被添加过"] counts as bound, so an
            // already-registered printer can still be saved.
            if (!addPrinterResponse.data?.ok.isNullOrEmpty()) {
                true
            } else {
                addPrinterResponse.data?.no?.get(0)?.contains("已被添加过") == true
            }
        } else {
            false
        }
        //绑定失败时取失败原因作为提示
        var addPrinterMsg = if (isCorrectBind) {
            addPrinterResponse.msg
        } else {
            // The first no entry replaces msg only when the printer is not bound, no has entries
            // and msg is "ok".
            if (!addPrinterResponse.data?.no.isNullOrEmpty() && "ok" == addPrinterResponse.msg) {
                addPrinterResponse.data?.no?.get(0) ?: "添加打印机失败"
            } else {
                addPrinterResponse.msg
            }
        }

        if (isTest) {
            if (isCorrectBind) {
                testPrint(cloudPrinter)
            } else {
                BusProvider.getInstance().post(loadingEvent.apply {
                    msg = addPrinterMsg
                    status = 2
                })
            }
        } else {
            if (isCorrectBind) {
                savePrinter()
                BusProvider.getInstance().post(loadingEvent.apply {
                    msg = "添加打印机成功"
                    status = 1
                })
                notifyPrinterAdded()
                KeyboardUtil.hideKeyboard(printer_sn_et)
                finishWithResult()
            } else {
                BusProvider.getInstance().post(loadingEvent.apply {
                    msg = addPrinterMsg
                    status = 2
                })
            }
        }
    }

    /**
     * Handles the connect reply for brand 3, where a code of "0" means success.
     */
    private fun handleChaseAddResponse(cloudPrinter: SdkCloudPrinter, addPrinterResponse: ChaseResponse, isTest: Boolean) {
        val loadingEvent = LoadingEvent().apply {
            tag = this@CloudPrinterActivity.tag
            type = 0
        }

        if (isTest) {
            // In test mode a successful add goes straight to showChaseTestResult with the add
            // reply itself. So no test page is printed for brand 3, and success is reported from
            // the add.
            if (addPrinterResponse.code == "0") {
                showChaseTestResult(addPrinterResponse)
            } else {
                BusProvider.getInstance().post(loadingEvent.apply {
                    msg = addPrinterResponse.msg
                    status = 2
                })
            }
        } else {
            if (addPrinterResponse.code == "0") {
                savePrinter()//保存打印机信息
                BusProvider.getInstance().post(loadingEvent.apply {
                    msg = "添加打印机成功"
                    status = 1
                })
                notifyPrinterAdded()
                KeyboardUtil.hideKeyboard(printer_key_et)
                finishWithResult()
            } else {
                BusProvider.getInstance().post(loadingEvent.apply {
                    msg = addPrinterResponse.msg
                    status = 2
                })
            }
        }
    }

    /**
     * Also used for brand 3's print replies in testPrint, so both paths share one success rule.
     */
    private fun showChaseTestResult(result: ChaseResponse) {
        val loadingEvent = LoadingEvent().apply {
            tag = this@CloudPrinterActivity.tag
            type = 0
        }

        if (result.code == "0") {
            BusProvider.getInstance().post(loadingEvent.apply {
                msg = "打印机测试成功"
                status = 1
            })
        } else {
            BusProvider.getInstance().post(loadingEvent.apply {
                msg = result.msg
                status = 2
            })
        }
    }

    /**
     * Called only after a successful add. The content depends on both device type and brand, and
     * isNormalPrint is passed on to print.
     */
    private fun testPrint(cloudPrinter: SdkCloudPrinter) {
        val isNormalPrint = deviceType == DEVICE_TYPE_NORMAL
        val content = if (!isNormalPrint) {
            when (brand) {
                1 -> "<DIRECTION>1</DIRECTION><TEXT x='9' y='10' font='12' w='1' h='2' r='0'>${getString(R.string.printer_test)}</TEXT>"
                2 -> "<center>${getString(R.string.printer_test)}</center>"
                // Label page size comes from LABEL_MM_WIDTH and LABEL_MM_LENGTH, 40 by 30.
                4 -> buildString {
                    append("<PAGE l=\"2\"><SIZE>$LABEL_MM_WIDTH,$LABEL_MM_LENGTH</SIZE>")
                    append("<TEXT x=\"9\" y=\"10\" xw=\"1\" yh=\"2\">${getString(R.string.printer_test)}</TEXT>")
                    append("</PAGE>")
                }
                5 -> buildString {
                    append("<PAGE w=\"$LABEL_MM_WIDTH\" l=\"$LABEL_MM_LENGTH\">")
                    append("<LABEL id=\"1\"><TEXT x=\"9\" y=\"10\" xw=\"1\" yh=\"2\">${getString(R.string.printer_test)}</TEXT></LABEL>")
                    append("</PAGE>")
                }
                else -> getString(R.string.printer_test)
            }
        } else {
            // Normal test lines end with a per-brand break: <BR> for 1 and 4, a newline for 2 and
            // <LF> for 3.
            when (brand) {
                1 -> "${getString(R.string.printer_test)}<BR>"
                2 -> "${getString(R.string.printer_test)}\n"
                3 -> "${getString(R.string.printer_test)}<LF>"
                4 -> "${getString(R.string.printer_test)}<BR>"
                else -> getString(R.string.printer_test)
            }
        }

        // Same null-factory and main-thread handling as requestPrinter, with replies routed by the
        // brand field.
        PrinterClientFactory.create(cloudPrinter)?.print(cloudPrinter, content, isNormalPrint, object : PrinterCallback {
            override fun onSuccess(result: String) {
                runOnUiThread {
                    when (brand) {
                        2 -> showYlyTestResult(JsonUtil.getInstance().fromJson(result, object : TypeToken<YlyResponse<YlyPrintResponse>>() {}.type))
                        1 -> showFeieTestResult(JsonUtil.getInstance().fromJson(result, object : TypeToken<FeieResponse<String>>() {}.type))
                        3 -> showChaseTestResult(JsonUtil.getInstance().fromJson(result, ChaseResponse::class.java))
                        4 -> showXpTestResult(JsonUtil.getInstance().fromJson(result, XPPrintResponse::class.java))
                        5 -> showXpLabelTestResult(JsonUtil.getInstance().fromJson(result, XPLabelPrintResponse::class.java))
                    }
                }
            }

            override fun onError(exp: Exception?, errorMsg: String?) {
                runOnUiThread {
                    BusProvider.getInstance().post(LoadingEvent().apply {
                        tag = this@CloudPrinterActivity.tag
                        type = 0
                        msg = if (errorMsg?.isNotEmpty() == true) {
                            errorMsg
                        } else {
                            "接口出现错误"
                        }
                        status = 2
                    })
                }
            }
        })
    }

    private fun showYlyTestResult(ylyResponse: YlyResponse<YlyPrintResponse>) {
        val loadingEvent = LoadingEvent().apply {
            tag = this@CloudPrinterActivity.tag
            type = 0
        }

        if (ylyResponse.error == "0") {
            BusProvider.getInstance().post(loadingEvent.apply {
                msg = "打印机测试成功"
                status = 1
            })
        } else {
            BusProvider.getInstance().post(loadingEvent.apply {
                msg = ylyResponse.error_description
                status = 2
            })
        }
    }

    /**
     * A code 0 reply whose msg is PRINTER_OFFLINE still posts status 1, with an offline text
     * instead of the success text.
     */
    private fun showXpTestResult(xpTestResult: XPPrintResponse) {
        val loadingEvent = LoadingEvent().apply {
            tag = this@CloudPrinterActivity.tag
            type = 0
        }
        if (xpTestResult.code == 0) {
            BusProvider.getInstance().post(loadingEvent.apply {
                msg = if ("PRINTER_OFFLINE" == xpTestResult.msg) {
                    "打印机离线"
                } else {
                    "打印机测试成功"
                }
                status = 1
            })
        } else {
            BusProvider.getInstance().post(loadingEvent.apply {
                msg = xpTestResult.msg
                status = 2
            })
        }
    }

    /**
     * Same rule as showXpTestResult, applied to brand 5's label print reply.
     */
    private fun showXpLabelTestResult(xpTestResult: XPLabelPrintResponse) {
        val loadingEvent = LoadingEvent().apply {
            tag = this@CloudPrinterActivity.tag
            type = 0
        }
        if (xpTestResult.code == 0) {
            BusProvider.getInstance().post(loadingEvent.apply {
                msg = if ("PRINTER_OFFLINE" == xpTestResult.msg) {
                    "打印机离线"
                } else {
                    "打印机测试成功"
                }
                status = 1
            })
        } else {
            BusProvider.getInstance().post(loadingEvent.apply {
                msg = xpTestResult.msg
                status = 2
            })
        }
    }

    /**
     * A ret of 0 means success; otherwise the reply's msg is shown with status 2.
     */
    private fun showFeieTestResult(feieTestResult: FeieResponse<String>) {
        val loadingEvent = LoadingEvent().apply {
            tag = this@CloudPrinterActivity.tag
            type = 0
        }
        if (feieTestResult.ret == 0) {
            BusProvider.getInstance().post(loadingEvent.apply {
                msg = "打印机测试成功"
                status = 1
            })
        } else {
            BusProvider.getInstance().post(loadingEvent.apply {
                msg = feieTestResult.msg
                status = 2
            })
        }
    }


    /**
     * Codes used for the brand fallback, the intent's deviceType, the printType field and the test
     * label size.
     */
    companion object {
        // 默认品牌：飞蛾
        private const val DEFAULT_BRAND = 1

        //1:普通打印机，2:标签打印机
        private const val DEVICE_TYPE_NORMAL = 1
        private const val DEVICE_TYPE_LABEL = 2
        private const val DEVICE_TYPE_DEFAULT = DEVICE_TYPE_NORMAL

        //1:普通打印  2:标签打印
        private const val PRINT_TYPE_NORMAL = 1
        /**
         * Written into both the request object and the saved record, chosen from deviceType.
         */
        private const val PRINT_TYPE_LABEL = 2

        // 测试打印用的标签宽高(mm)
        private const val LABEL_MM_WIDTH = 40
        private const val LABEL_MM_LENGTH = 30
    }
}
