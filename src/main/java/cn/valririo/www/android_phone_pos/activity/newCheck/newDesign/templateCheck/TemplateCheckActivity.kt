/*
 * Runs a stock count against the enabled template whose uid matches the session's current plan,
 * listing that template's products from a cursor that can be narrowed by category and by a
 * three-way tab filter. Row taps and AI-mode recognitions open one product through openProduct,
 * which hands it to the base class's batch-check entry. The fields currentTemplate, categoryOption
 * and checkFilter feed every list query, while includeZero and isChecked are set before submission
 * and read back when committing. Submission runs from the OK button through optional
 * authorisation, the commit screen, onActivityResult and submitCheck to the "product-check" HTTP
 * response. A successful response triggers commitCheck and a LoadingEvent that finishes the
 * activity.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.templateCheck

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView

import app.common.AppConfig
import app.common.RamStatic
import app.db.CheckProductDao
import app.db.DbHelper
import app.db.ProductTable
import app.hang.PosSettings
import app.navigation.ActivityLauncher
import app.navigation.DimenUtil
import app.weborder.ProductStockLoader
import stock.StockSyncHelper

import cn.valririo.www.android_phone_pos.activity.comm.AuthDialogFragment
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog
import cn.valririo.www.android_phone_pos.activity.comm.SimpleWarningDialogFragment
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.BaseCheckActivity
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.CheckCtgProductCursorAdapter
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.checkMode.AICheckFragment
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment
import cn.valririo.www.android_phone_pos.valririo.R
import cn.valririo.www.hardware.printer.oject.StockCheckPrinter
import cn.valririo.www.http.vo.ApiRespondData
import cn.valririo.www.mo.Product
import cn.valririo.www.mo.SdkProductCK
import cn.valririo.www.otto.AiCheckEvent
import cn.valririo.www.otto.BusProvider
import cn.valririo.www.otto.InputEvent
import cn.valririo.www.otto.LoadingEvent
import cn.valririo.www.util.FeatureSwitch
import cn.valririo.www.util.ItemAmountUtil
import cn.valririo.www.vo.SdkCashier
import cn.valririo.www.vo.SdkCategoryOption

import stocktaking.StockTakingSelectionDao
import stocktaking.StockTakingTemplateTable

import com.squareup.otto.Subscribe

import cn.garravan.valririo.sync.entity.SyncStockTakingTemplate

import java.math.BigDecimal
import java.util.LinkedList

import session.AppSession
import session.ProductLoader

/**
 * 新盘点活动：
 * 基于已启用的盘点模板，按模板的商品范围、排序和勾选范围展示待盘点商品，
 * 支持搜索、分类筛选、全部/已盘点/未盘点切换、AI 盘点 / 分类菜单盘点两种模式，
 * 并提交盘点结果。
 */
class TemplateCheckActivity : BaseCheckActivity() {
    companion object

    /**
     * Assigned once in onCreate from the enabled templates; its uid keys every list query, the
     * count queries and the submission.
     */
    private lateinit var currentTemplate: SyncStockTakingTemplate
    /**
     * The cursor currently bound to the list; reloadProductList closes it before replacing it, and
     * onProductUpdated closes the old one through swapCursor's return value.
     */
    private var productCursor: Cursor? = null
    private var productAdapter: CheckCtgProductCursorAdapter? = null
    private var loadingDialog: LoadingDialog? = null
    private var categoryOption: SdkCategoryOption? = null
    /**
     * Tab index passed as the filter argument of queryFullCursor: 0 activates all_qty_tv, 1
     * has_checked_tv and 2 not_checked_tv.
     */
    private var checkFilter = 0
    /**
     * Computed once in onInitDone; updateCounts derives the not-counted tab from it, so with 120
     * products and 45 counted that tab shows 75.
     */
    private var totalCount = 0
    /**
     * Set by submitCheck from the commit screen's result code; commitCheck and the delayed
     * resubmission after error 9010 both read it back.
     */
    private var includeZero = false
    /**
     * Taken from the "checked" extra of the commit screen; when true, commitCheck queues a
     * printout of the counted rows.
     */
    private var isChecked = false
    /**
     * Delay in milliseconds before resubmitting after error code 9010.
     */
    private val sleepMillis = 10000
    /**
     * Which popup entry is active; updateAiFragment shows the AI fragment only when this is
     * ai_mode_tv and allowRecheck is true.
     */
    private var modeViewId = R.id.ctg_menu_mode_tv
    private var menuPopup: PopupWindow? = null
    private val stockManager = ProductTable.getInstance()
    /**
     * Both flags stay true unless the audit feature switch is on; together they choose the OK
     * button label, the empty-list warning and the submission's target status.
     */
    private var canCheck = true
    private var canSubmit = true

    /**
     * Two-step confirmation: the second dialog is created only inside the first one's onConfirm,
     * so cancelling either dialog leaves the count untouched.
     */
    private fun showDeleteConfirm() {
        val dialog = SimpleWarningDialogFragment.newInstance(R.string.check_delete_confirm)
        dialog.setListener(object : BaseDialogFragment.DialogListener {
            override fun onConfirm(data: Intent?) {
                val confirmDialog =
                    SimpleWarningDialogFragment.newInstance(R.string.check_delete_reconfirm)
                confirmDialog.setListener(object : BaseDialogFragment.DialogListener {
                    override fun onConfirm(data: Intent?) {
                        // Drops this check's counts and local plan without committing, as
                        // commitCheck's cleanup does, then leaves.
                        ProductLoader.flush()
                        PosSettings.saveLocalStockTakingPlan(null)
                        ProductStockLoader.pendingCount = 0L
                        AppSession.reset()
                        AppSession.clearCache()
                        finish()
                    }

                    override fun onCancel() {}

                    override fun onDismiss() {}
                })
                confirmDialog.show(this@TemplateCheckActivity)
            }

            override fun onCancel() {}

            override fun onDismiss() {}
        })
        dialog.show(this)
    }

    /**
     * Runs only after the server has accepted the submission. Each saved count row for this plan
     * is converted to a base-unit quantity, using unit uid 0 when the row has none, and written to
     * the local product table.
     */
    private fun commitCheck() {
        val checkDao = CheckProductDao.getInstance()
        val uids = arrayOf(currentTemplate.uid.toString())
        val checked: List<SdkProductCK> =
            checkDao.queryByWhere("planUid=?", uids)
        for (sdk in checked) {
            stockManager.updateStockValue(
                sdk.sdkProduct.uid,
                sdk.sdkProduct.getBaseUnitQty(sdk.updateStock, sdk.productUnitUid ?: 0L)
            )
        }
        // With zeroing chosen on the commit screen, each _id returned by the selection query for
        // this template gets stock 0; these writes follow the counted values.
        if (includeZero) {
            val checkDao1 = StockTakingSelectionDao
            val allProducts =
                checkDao1.queryWithUnitCursor(currentTemplate.uid, null, null, null, 2)
            if (allProducts != null) {
                if (allProducts.count > 0) {
                    allProducts.moveToFirst()
                    while (!allProducts.isAfterLast) {
                        val productUid = allProducts.getLong(allProducts.getColumnIndexOrThrow("_id"))
                        stockManager.updateStockValue(productUid, BigDecimal.ZERO)
                        allProducts.moveToNext()
                    }
                }
                allProducts.close()
            }
        }
        // oldStock is taken from the stock carried on each count row, and the printer job is
        // queued in mode 2 without blocking the commit.
        if (isChecked) {
            val checkProducts = LinkedList<Product>()
            for (sdk in checked) {
                StockSyncHelper.applyToProduct(
                    sdk,
                    includeZero,
                    AppSession.currentPlan,
                    AppSession.currentUid(),
                    AppSession.currentParticipant
                )
                val product = sdk.convertToProduct()
                product.oldStock = sdk.sdkProduct.stock
                checkProducts.add(product)
            }
            val scp = StockCheckPrinter(checkProducts, false)
            scp.setMode(2)
            AppConfig.printManager.addPrintJob(scp)
        }
        // Same cleanup sequence as the delete path in showDeleteConfirm; after it, the session
        // holds no plan, so nothing here may touch AppSession's plan.
        ProductLoader.flush()
        PosSettings.saveLocalStockTakingPlan(null)
        ProductStockLoader.pendingCount = 0L
        AppSession.reset()
        AppSession.clearCache()
    }

    /**
     * Prefers this plan's saved count row, so an earlier count carries over into the editor.
     * Without one, it builds a fresh Product from the product table entry.
     */
    private fun openProduct(productUid: Long) {
        val cursor =
            checkProductDao.queryByWhere(
                "planUid=? AND uid=?",
                arrayOf(
                    currentTemplate.uid.toString(),
                    productUid.toString()
                )
            )
        val product =
            if (cursor.isNotEmpty()) {
                cursor.first().convertToProduct()
            } else {
                val sp = stockManager.findByUid(productUid)
                Product(sp, null)
            }

        // The template rule row for this product with includeType=1 is passed along when present;
        // the first match is used and null is passed when there is none.
        val checkDao = StockTakingSelectionDao
        val items = checkDao.queryRuleItems(
            "templateUid=${currentTemplate.uid} AND entityType='product' AND includeType=1 AND entityKey=$productUid",
            null
        )
        val item = items.firstOrNull()
        addSdkProductWithBatchCheck(product.sdkProduct, true, item)
    }

    /**
     * Exactly one tab is activated for filter values 0 to 2.
     */
    private fun updateTabState() {
        findViewById<TextView>(R.id.all_qty_tv).isActivated = checkFilter == 0
        findViewById<TextView>(R.id.has_checked_tv).isActivated = checkFilter == 1
        findViewById<TextView>(R.id.not_checked_tv).isActivated = checkFilter == 2
    }

    /**
     * The counted figure is the first element of countByStatus for this template; the total is not
     * re-queried here, so it relies on onInitDone having set totalCount.
     */
    private fun updateCounts() {
        val checkDao = CheckProductDao.getInstance()
        val checkCount = checkDao.countByStatus(
            -999L,
            currentTemplate.uid,
            -9996L,
            2,
            null
        )[0].toInt()
        findViewById<TextView>(R.id.all_qty_tv).text = getString(R.string.total_check_ph, totalCount)
        findViewById<TextView>(R.id.has_checked_tv).text =
            getString(R.string.has_checked_ph, checkCount.toInt())
        findViewById<TextView>(R.id.not_checked_tv).text =
            getString(R.string.not_checked_ph, totalCount - checkCount.toInt())
    }

    /**
     * The field must change before reloadProductList, which reads checkFilter to build the new
     * cursor.
     */
    private fun switchFilter(state: Int) {
        checkFilter = state
        updateTabState()
        reloadProductList()
    }

    /**
     * Leaving AI mode, or losing allowRecheck, pops the AI fragment with onBackPressed if it is on
     * top. Entering AI mode returns early when the fragment is already shown, so a second one is
     * never stacked.
     */
    private fun updateAiFragment() {
        if (!allowRecheck || modeViewId != R.id.ai_mode_tv) {
            findViewById<View>(R.id.place_holder).visibility = View.GONE
            if (currentFragment is AICheckFragment) {
                onBackPressed()
            }
        } else {
            if (currentFragment is AICheckFragment) {
                return
            }
            findViewById<View>(R.id.place_holder).visibility = View.VISIBLE
            val fragment = AICheckFragment.create(AICheckFragment.defaultArgs())
            addFragment(fragment, R.id.content_ll, false)
        }
    }

    /**
     * Closes the previous cursor first and then builds a new adapter on each call. A template
     * without productOrderBy passes an empty string to convertOrderBy.
     */
    private fun reloadProductList() {
        val checkDao = StockTakingSelectionDao
        DbHelper.closeCursor(productCursor)
        productCursor = checkDao.queryFullCursor(
            currentTemplate.uid,
            checkDao.convertOrderBy(currentTemplate.productOrderBy ?: ""),
            checkDao::fullProductSelectSql,
            null,
            categoryOption?.categoryUid,
            null,
            checkFilter,
            0
        )
        productAdapter = CheckCtgProductCursorAdapter(this, productCursor, true)
        findViewById<ListView>(R.id.lv).adapter = productAdapter
    }

    /**
     * Sets both title margins to 105dp. The list is loaded before the counts, and totalCount must
     * be assigned before updateCounts because the not-counted figure is derived from it.
     */
    override fun onInitDone(): Boolean {
        val lp = findViewById<AppCompatTextView>(R.id.title_tv).layoutParams as RelativeLayout.LayoutParams
        lp.leftMargin = DimenUtil.dp2px(105f)
        lp.rightMargin = DimenUtil.dp2px(105f)
        findViewById<AppCompatTextView>(R.id.title_tv).layoutParams = lp
        this.reloadProductList()
        updateTabState()
        val checkDao = StockTakingSelectionDao
        totalCount = checkDao.countFilteredProducts(currentTemplate.uid, null, null)
        updateCounts()
        updateAiFragment()
        return super.onInitDone()
    }

    /**
     * Request codes 408 and 286 are handled identically: RESULT_OK submits without zeroing, result
     * code 1 submits with zeroing, and any other code submits nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 408) {
            // With no data Intent, isChecked becomes true; with an Intent that lacks the extra, it
            // becomes false.
            isChecked = data?.getBooleanExtra("checked", false) ?: true
            when (resultCode) {
                Activity.RESULT_OK -> submitCheck(false)
                1 -> submitCheck(true)
            }
            return
        } else if (requestCode == 286) {
            isChecked = data?.getBooleanExtra("checked", false) ?: true
            when (resultCode) {
                Activity.RESULT_OK -> submitCheck(false)
                1 -> submitCheck(true)
            }
            return
        } else if (requestCode == 305 && resultCode == Activity.RESULT_OK) {
            categoryOption = if (data != null) {
                val cityLevelJson = data.getSerializableExtra("selectedCategoryOption")
                if (cityLevelJson is SdkCategoryOption) {
                    cityLevelJson
                } else {
                    null
                }
            } else {
                null
            }
            if (categoryOption == null) {
                findViewById<TextView>(R.id.ctg_name_tv).setText(R.string.all_category)
            } else {
                // Builds a breadcrumb: if flattenCategories returns entries named A and B for a
                // selected option C, the label reads "A/B/C".
                val categoryNames = ItemAmountUtil.flattenCategories(categoryOption!!)
                if (categoryNames.isNotEmpty()) {
                    val categoryNamesStr = StringBuilder(128)
                    // The loop variable shadows the categoryOption field, so inside the loop it is
                    // the list element; the field is read again after the loop.
                    for (categoryOption in categoryNames) {
                        categoryNamesStr.append(categoryOption.eShopDisplayName).append('/')
                    }
                    findViewById<TextView>(R.id.ctg_name_tv).text =
                        categoryNamesStr.toString() + categoryOption!!.eShopDisplayName
                } else {
                    findViewById<TextView>(R.id.ctg_name_tv).text = categoryOption!!.eShopDisplayName
                }
            }
            this.reloadProductList()
        }
    }

    /** A scanner's barcode goes through the check's barcode lookup (in scope: counted; else the out-of-scope popup). */
    @Subscribe
    fun onInputEvent(event: InputEvent) {
        if (event.type == 0 && !event.data.isNullOrEmpty()) {
            handleBarcodeInput(event.data, 0)
        }
    }

    /**
     * Scans the template's list under the current category, ignoring the tab filter (argument 0),
     * for a row matching the recognised product by uid or by barcode. A match opens that row's
     * uid; no match, or an empty cursor, shows the out-of-scope popup. Products outside the
     * selected category are therefore treated as out of scope.
     */
    @Subscribe
    fun onAiCheckEvent(event: AiCheckEvent) {
        if (event.product != null) {
            val checkDao = StockTakingSelectionDao
            val products = checkDao.queryFullCursor(
                currentTemplate.uid,
                checkDao.convertOrderBy(currentTemplate.productOrderBy ?: ""),
                checkDao::fullProductSelectSql,
                null,
                categoryOption?.categoryUid,
                null,
                0,
                0
            )
            if (products != null && products.count > 0) {
                var isFind = false
                var calUid: Long = 0
                products.moveToFirst()
                val idIndex = products.getColumnIndex("_id")
                val codeIndex = products.getColumnIndex("_barcode")
                calUid = event.product!!.sdkProduct.uid
                while (!products.isAfterLast) {
                    // A missing _id or _barcode column yields 0 or null, so a match can then come
                    // only from the other field.
                    val uid = if (idIndex >= 0) {
                        products.getLong(idIndex)
                    } else {
                        0L
                    }
                    val code = if (codeIndex >= 0) {
                        products.getString(codeIndex)
                    } else {
                        null
                    }
                    if (uid == event.product!!.sdkProduct.uid || code != null && code == event.product!!.sdkProduct.barcode) {
                        calUid = uid
                        isFind = true
                        break
                    }
                    products.moveToNext()
                }
                // The cursor is closed before either branch opens another screen.
                DbHelper.closeCursor(products)
                if (isFind) {
                    this.openProduct(calUid)
                } else {
                    ActivityLauncher.startPopProductNotInScope(
                        this,
                        event.product,
                        AppSession.currentPlan!!.planType
                    )
                }
            } else {
                DbHelper.closeCursor(products)
                ActivityLauncher.startPopProductNotInScope(
                    this,
                    event.product,
                    AppSession.currentPlan!!.planType
                )
            }
        }
    }

    /**
     * When no enabled template matches the current plan's uid, it warns, resets the session and
     * returns before any listener is attached.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_template_check)
        initTitleBar()
        currentTemplate = StockTakingTemplateTable.getEnabledTemplates()
            .find { it.uid == AppSession.currentPlan.uid }
            ?: run {
                showWarning(R.string.template_check_not_found)
                AppSession.reset()
                finish()
                return
            }
        AppSession.currentUser = currentTemplate
        findViewById<AppCompatTextView>(R.id.title_tv).text = AppSession.currentPlan.planName
        if (FeatureSwitch.isAuditEnabled()) {
            canCheck = RamStatic.hasAuth2(1604401588414652841L)
            canSubmit = RamStatic.hasAuth2(1604401832021562101L)
        }
        // A user who may submit but not count sees the audit label on the OK button.
        if (!canCheck && canSubmit) {
            findViewById<Button>(R.id.ok_btn).setText(R.string.audit)
        }
        // The adapter's item id is passed as the product uid to openProduct.
        findViewById<ListView>(R.id.lv).setOnItemClickListener { parent, view, firstVisibleItem, id ->
            this.openProduct(id)
        }
        findViewById<Button>(R.id.ok_btn).setOnClickListener {
            if (!canCheck && !canSubmit) {
                showWarning(R.string.check_commit_auth_warning)
                return@setOnClickListener
            }
            val checkDao = StockTakingSelectionDao
            // This is the same figure exitCheck shows in its message. When it is zero, exit is
            // blocked with a warning chosen by canCheck.
            if (checkDao.countFilteredProducts(currentTemplate.uid, null, null, 1) == 0) {
                if (canCheck) {
                    showWarning(R.string.check_car_empty)
                } else {
                    showWarning(R.string.audit_car_empty)
                }
            } else {
                // When hasAuth2 returns true for this id, an authorisation dialog for the same id
                // must succeed before exitCheck; otherwise exitCheck runs directly.
                if (RamStatic.hasAuth2(1473430314500210940L)) {
                    val authDialog =
                        AuthDialogFragment.newInstance(1473430314500210940L)
                    authDialog.setCallback(object : AuthDialogFragment.CashierAuthCallback {
                        override fun onAuthorized(c: SdkCashier) {
                            exitCheck()
                        }

                        override fun onCancel() {}
                    })
                    authDialog.show(this)
                } else {
                    this.exitCheck()
                }
            }
        }
        findViewById<TextView>(R.id.all_qty_tv).setOnClickListener {
            this.switchFilter(0)
        }
        findViewById<TextView>(R.id.has_checked_tv).setOnClickListener {
            this.switchFilter(1)
        }
        findViewById<TextView>(R.id.not_checked_tv).setOnClickListener {
            this.switchFilter(2)
        }
        findViewById<ImageView>(R.id.search_iv).setOnClickListener {
            ActivityLauncher.startProductSearch(this, 3)
        }
        findViewById<LinearLayout>(R.id.ctg_select_ll).setOnClickListener {
            ActivityLauncher.openProductCategoryTreeSelector(
                this,
                1,
                currentTemplate.uid,
                categoryOption
            )
        }
        findViewById<ImageView>(R.id.right_iv).setOnClickListener {
            this.showModePopup()
        }
    }

    /**
     * Only responses tagged "product-check" are handled. Success commits locally and then posts
     * status 1. Other error codes post status 2 with the server's message. A set volleyError only
     * dismisses the loading dialog.
     */
    @Subscribe
    fun onHttpRespond(data: ApiRespondData<*>) {
        if (data.tag == "product-check") {
            if (data.isSuccess) {
                this.commitCheck()
                val event = LoadingEvent()
                event.setTag(data.tag)
                event.setStatus(1)
                event.setMsg(getString(R.string.checked_finish))
                BusProvider.getInstance().post(event)
            } else {
                if (data.volleyError == null) {
                    if (data.errorCode != null && data.errorCode == 9010) {
                        // 该错误码下等待一段时间后重新提交
                        Thread {
                            SystemClock.sleep(sleepMillis.toLong())
                            this.submitCheck(includeZero)
                        }.start()
                    } else {
                        val event = LoadingEvent()
                        event.setTag(data.tag)
                        event.setStatus(2)
                        event.setMsg(data.allErrorMessage)
                        BusProvider.getInstance().post(event)
                    }
                } else {
                    loadingDialog!!.dismissAllowingStateLoss()
                }
            }
        }
    }

    /**
     * Only a "product-check" event with callBackCode 1 resets the session and closes the activity;
     * other codes are ignored.
     */
    @Subscribe
    fun onLoadingEvent(event: LoadingEvent) {
        if (event.tag == "product-check" && event.callBackCode == 1) {
            AppSession.reset()
            finish()
        }
    }

    override fun onTitleRightClick(view: View) {
        showDeleteConfirm()
    }

    /**
     * Rebuilds the cursor with the same arguments as reloadProductList but swaps it into the
     * existing adapter, closing the cursor swapCursor returns. Counts are refreshed even when no
     * adapter exists yet.
     */
    override fun onProductUpdated(product: Product?, updateSubclass: Boolean) {
        if (productAdapter != null) {
            val checkDao = StockTakingSelectionDao
            val c = checkDao.queryFullCursor(
                currentTemplate.uid,
                checkDao.convertOrderBy(currentTemplate.productOrderBy ?: ""),
                checkDao::fullProductSelectSql,
                null,
                categoryOption?.categoryUid,
                null,
                checkFilter,
                0
            )
            productCursor = c
            productAdapter?.swapCursor(productCursor)?.close()
            productAdapter?.notifyDataSetChanged()
        }
        updateCounts()
    }

    /**
     * Target status trace: with getNeedAudit returning 0 it stays AUDIT_COMMIT. Otherwise, with
     * the audit switch on, canCheck gives AUDIT_COMMIT, submit-only gives SUBMIT and neither gives
     * null; with the switch off it is null.
     */
    private fun submitCheck(isZero: Boolean) {
        includeZero = isZero
        var targetStatus: String? = "AUDIT_COMMIT"
        if (StockTakingTemplateTable.getNeedAudit(currentTemplate.uid) != 0) {
            targetStatus = if (FeatureSwitch.isAuditEnabled()) {
                if (canCheck) {
                    "AUDIT_COMMIT"
                } else if (canSubmit) {
                    "SUBMIT"
                } else null
            } else null
        }
        ProductStockLoader.submitStockTaking(
            "",
            currentTemplate, isZero, AppSession.currentPlan, AppSession.currentParticipant.uid, targetStatus
        )
        // The request tag and the loading dialog both use "product-check", the tag that
        // onHttpRespond and onLoadingEvent filter on.
        addRequestTag("product-check")
        loadingDialog = LoadingDialog.create("product-check", getString(R.string.check_ing))
        loadingDialog!!.show(this)
    }

    /**
     * Opens the commit screen with a message carrying the count from countFilteredProducts with
     * argument 1, the same figure the OK button checks for zero.
     */
    private fun exitCheck() {
        ActivityLauncher.startCheckCommit(this, getString(R.string.check_commit_msg,
            StockTakingSelectionDao.countFilteredProducts(currentTemplate.uid, null, null, 1)))
    }

    /**
     * A new popup is inflated on each call; the AI entry is made visible only when allowRecheck is
     * true and otherwise keeps the layout's own visibility.
     */
    fun showModePopup() {
        val layoutInflater =
            getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val contentView = layoutInflater.inflate(
            R.layout.pop_template_check_menu,
            window.decorView as ViewGroup,
            false
        )
        val ctgMenuModeTv = contentView.findViewById<TextView>(R.id.ctg_menu_mode_tv)
        val aiMenuModeDv = contentView.findViewById<View>(R.id.ai_mode_dv)
        val aiMenuModeTv = contentView.findViewById<View>(R.id.ai_mode_tv) as TextView
        if (allowRecheck) {
            aiMenuModeTv.visibility = View.VISIBLE
            aiMenuModeDv.visibility = View.VISIBLE
        }
        ctgMenuModeTv.isActivated = false
        aiMenuModeTv.isActivated = false
        when (modeViewId) {
            R.id.ctg_menu_mode_tv -> ctgMenuModeTv.isActivated = true
            R.id.ai_mode_tv -> aiMenuModeTv.isActivated = true
        }
        // Either entry records the chosen mode, lets updateAiFragment add or pop the fragment,
        // then closes the popup.
        val mOnClickListener = View.OnClickListener { v ->
            when (v.id) {
                R.id.ai_mode_tv -> {
                    modeViewId = R.id.ai_mode_tv
                    updateAiFragment()
                }

                R.id.ctg_menu_mode_tv -> {
                    modeViewId = R.id.ctg_menu_mode_tv
                    updateAiFragment()
                }
            }
            if (menuPopup != null && menuPopup!!.isShowing) {
                menuPopup!!.dismiss()
            }
        }
        aiMenuModeTv.setOnClickListener(mOnClickListener)
        ctgMenuModeTv.setOnClickListener(mOnClickListener)

        menuPopup = PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        menuPopup?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        menuPopup?.isOutsideTouchable = true
        menuPopup?.isFocusable = true
        menuPopup?.elevation = 10F
        menuPopup?.showAsDropDown(findViewById<ImageView>(R.id.right_iv), -10, -25)
        // The window is dimmed to 0.7 while the popup shows, and the dismiss listener restores
        // full opacity whichever way the popup closes.
        setWindowAlpha(0.7f)
        menuPopup?.setOnDismissListener { setWindowAlpha(1f) }
    }
}
