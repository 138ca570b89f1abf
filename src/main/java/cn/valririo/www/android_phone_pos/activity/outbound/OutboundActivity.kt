/*
 * Collects products into an outbound list from barcode scans, RFID reads and the product search
 * screen, gives each a price and a supplier, and submits the list as one stock-flow request. Input
 * events and activity results feed addProduct or the result handler, which keep the list
 * newest-first and then call updateSummary to refresh totals and button states. The committing
 * flag is shared by every entry point: once commit starts, scans, clicks and results are ignored
 * until the stock check or the request fails. The request's outcome is posted as a LoadingEvent,
 * which onLoadingEvent turns into closing the screen. While open, the screen sets the user's sale
 * mode to 14 and may start a background RFID binding sync whose progress arrives through
 * onProgress.
 */
package cn.valririo.www.android_phone_pos.activity.outbound

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView

import app.db.DbHelper
import app.db.ProductStockManager
import db.ProductSupplierRangeTable
import app.db.ProductTable
import db.SyncProductPriceTable
import app.hang.PosSettings
import app.common.AppConfig
import app.common.AppSettings
import app.common.CurrencyConfig
import app.common.RamStatic
import app.config.ApiConfig
import app.config.ApiRequest
import app.navigation.DimenUtil
import app.navigation.ActivityLauncher
import app.rfid.epcsByProductUid
import app.rfid.productUidByEpc
import app.rfid.unbindProduct
import app.weborder.StockChecker
import app.weborder.StockChecker2

import cn.garravan.valririo.sync.entity.SyncUhfRfidProductBinding
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialogFragment
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.rfid.RfidStatusDialog
import cn.valririo.www.android_phone_pos.activity.product.PopProductBatchCheckActivity
import cn.valririo.www.android_phone_pos.activity.product.PopProductCheckActivity
import cn.valririo.www.android_phone_pos.activity.product.ProductSearchActivity
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment
import cn.valririo.www.android_phone_pos.valririo.R
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.hardware.printer.oject.OutboundReceiptPrinter
import cn.valririo.www.mo.Product
import cn.valririo.www.mo.StockFlowsInItem
import cn.valririo.www.otto.BusProvider
import cn.valririo.www.otto.InputEvent
import cn.valririo.www.otto.LoadingEvent
import cn.valririo.www.otto.ProgressEvent
import cn.valririo.www.util.BarcodeLookup
import cn.valririo.www.util.ClickGuard
import cn.valririo.www.util.DateUtils2
import cn.valririo.www.util.FeatureSwitch
import cn.valririo.www.util.ListUtils
import cn.valririo.www.util.MoneyUtil
import cn.valririo.www.util.ScreenUtil
import cn.valririo.www.util.StringUtil
import cn.valririo.www.vo.SdkProduct
import cn.valririo.www.vo.SdkStockFlowItem
import cn.valririo.www.vo.SdkSupplier

import com.squareup.otto.Subscribe

import app.display.AppLogger

import price.PriceType

import popup.DiscountPopupWindow


import java.io.Serializable
import java.math.BigDecimal
import java.util.ArrayList
import java.util.HashMap

class OutboundActivity : BaseActivity(), View.OnClickListener {

    /**
     * Caches views by id, so repeated lookups of the same id skip the view tree search; entries
     * live as long as the activity.
     */
    val viewCache: MutableMap<Int, View> = LinkedHashMap()

    /**
     * Checks the cache first and falls back to findViewById; a missing view (null) is not cached,
     * so a later call searches again.
     */
    fun findCachedViewById(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }

    /**
     * The outbound list, kept newest first because every add or edit inserts at index 0. It backs
     * ProductAdapter, so each change is followed by notifyDataSetChanged and updateSummary.
     */
    private val products = mutableListOf<Product>()
    /**
     * Read once, when the activity object is built; a permission change made later is not seen by
     * this screen.
     */
    private val canViewBuyPrice = RamStatic.hasAuth(1376879633495704861L)
    private lateinit var adapter: ProductAdapter
    /**
     * 0 is treated as a normal outbound (isNormalOutbound), any other value as the supplier
     * variant. It picks the title, the stockflowTypeNumber sent (17 for 0, otherwise 14) and the
     * typeSupplier passed to the product check screen.
     */
    private var outboundType = 0
    /**
     * Supplier from the intent, possibly null; the fallback supplier for items that have none, and
     * the reference for the mismatch count and the row colours.
     */
    private var supplier: SdkSupplier? = null
    /**
     * The user's sale mode before this screen switched it to 14; written back in onPause when
     * finishing and again in onDestroy.
     */
    private var previousMode = 0

    /**
     * Set to 2 by fun1_btn and to 1 by fun2_btn before the remark input opens. It is sent as
     * transferAddMode, and 2 also makes confirmationRequired true and picks the checked_commit
     * success message.
     */
    private var transferAddMode = 1

    /**
     * Written only by checkSupplierAndCommit, which resets it to 0 before each count.
     */
    private var differentSupplierCount = 0

    /**
     * Recomputes the totals from the list and refreshes the buttons, list visibility and summary
     * texts; called after every list change and each time committing flips.
     */
    private fun updateSummary() {
        var totalAmount = BigDecimal.ZERO
        var totalQty = BigDecimal.ZERO
        for (i in products.indices) {
            val product = products[i]
            // A product without a quantity is counted as 1 and keeps that value, so later code
            // always sees a non-null qty.
            if (product.qty == null) {
                product.qty = BigDecimal.ONE
            }
            totalQty = totalQty.add(product.qty)
            // The amount is the sum of qty × outboundPrice; e.g. 2 × 3.50 plus 1 × 10 gives an
            // amount of 17.00 and a total qty of 3.
            totalAmount = totalAmount.add(product.qty.multiply(product.outboundPrice))
            // With per-product suppliers, products that have none take the selected supplier here,
            // so the mismatch count and the row colours see it afterwards.
            if (AppSettings.supplierPerProduct) {
                if ((product.sdkProduct.sdkSupplier == null) && (supplier != null)) product.sdkProduct.sdkSupplier =
                    supplier
            }
        }

        var amountStr = CurrencyConfig.symbol + MoneyUtil.formatMoney(totalAmount)
        // Totals for purchase and last-buy prices are masked for users without the buy-price
        // permission; totals for other price types are always shown.
        if (((priceType == PriceType.PURCHASE_PRICE.ordinal) || (priceType == PriceType.LAST_BUY_PRICE.ordinal)) && !canViewBuyPrice) {
            amountStr = "***"
        }

        // Both action buttons are off while the list is empty or a submit is running, which keeps
        // the UI from starting a second submit.
        val hasProducts = products.isNotEmpty() && !committing
        (findCachedViewById(R.id.fun1_btn) as Button).isEnabled = hasProducts
        (findCachedViewById(R.id.fun2_btn) as Button).isEnabled = hasProducts
        (findCachedViewById(R.id.list_view) as ListView).visibility =
            if (products.isNotEmpty()) View.VISIBLE else View.INVISIBLE

        (findCachedViewById(R.id.discard_amount_tv) as TextView)
            .text = getString(R.string.outbound_total_amount, amountStr)
        (findCachedViewById(R.id.discard_subtotal_tv) as TextView)
            .text = getString(
            R.string.outbound_cnt,
            products.size.toString(),
            MoneyUtil.formatMoney(totalQty)
        )
    }

    /**
     * With per-product suppliers, counts the products whose supplier differs from the
     * selected one and shows a notice instead of continuing.
     */
    private fun checkSupplierAndCommit() {
        @Suppress("NAME_SHADOWING") val supplier = this.supplier
        // The check runs only with per-product suppliers on, a non-empty list and a chosen
        // supplier; in every other case the remark input opens at once.
        if (AppSettings.supplierPerProduct && products.isNotEmpty() && (supplier != null)) {
            differentSupplierCount = 0
            val it = products.iterator()
            while (it.hasNext()) {
                val supplier2 = it.next().sdkProduct?.sdkSupplier
                // Products with no supplier do not count as different; e.g. items with suppliers
                // A, B and none, with A selected, give a count of 1 and the warning.
                if ((supplier2 != null) && (supplier2.uid != supplier.uid)) {
                    differentSupplierCount++
                }
            }
            if (differentSupplierCount > 0) {
                val dialog = WarningDialogFragment.newInstance(
                    getString(
                        R.string.product_is_the_same_supplier,
                        differentSupplierCount,
                        supplier.name
                    ), false
                )
                // Every button of the warning does nothing, so it only informs; the user must
                // change the list and tap again.
                dialog.setListener(object : BaseDialogFragment.DialogListener {
                    override fun onConfirm(data: Intent?) {}
                    override fun onCancel() {}
                    override fun onDismiss() {}
                })
                dialog.show(this)
                return
            }
            openNormalOutbound()
            return
        }
        openNormalOutbound()
    }

    /**
     * Set when commit starts; clicks, scans, results and adds all return early while it is true.
     * Only a failed stock check or a failed request clears it; after a success it stays set until
     * the screen closes.
     */
    private var committing = false

    /**
     * Submits the outbound; for a normal outbound the stock is checked first and the
     * submit only goes on when no error message comes back.
     */
    private fun commit(remark: String) {
        // Ignores a second call while one is running and does nothing for an empty list.
        if (committing || products.isEmpty()) return
        // Set before any async work so scans or results that arrive meanwhile are dropped;
        // updateSummary then disables the buttons.
        committing = true
        updateSummary()
        if (!StockChecker.isStockCheckEnabled(isNormalOutbound)) {
            submitStockFlowReturn(remark)
            return
        }
        showLoading(R.string.outbounding)
        // The callback is ignored once the screen is finishing or destroyed; a null message means
        // the stock is enough and the submit goes on.
        StockChecker.checkStocksAsync(products, requestTag) { errorMessage ->
            if (!isFinishing && !isDestroyed) {
                dismissLoading()
                if (errorMessage == null) {
                    submitStockFlowReturn(remark)
                    return@checkStocksAsync
                }
                // A stock error releases the lock and re-enables the buttons, so the user can edit
                // the list and retry.
                committing = false
                updateSummary()
                showToast(errorMessage)
            }
        }
    }

    /**
     * Kept so the popup's own click listener can dismiss it; replaced each time the popup opens.
     */
    private var popupWindow: PopupWindow? = null

    /**
     * Created on the first RFID read and reused afterwards; rfidSwitchEnable checks whether it is
     * showing.
     */
    private var rfidStatusDialog: RfidStatusDialog? = null

    /**
     * Set when progress 100 arrives and read at progress 666 to choose the toast; only ever set to
     * true in this class.
     */
    private var syncSuccess = false

    /**
     * True from the start of a sync until progress 666; onProgress drops every event while it is
     * false.
     */
    private var syncing = false

    /**
     * Asked only when the list has products; confirming clears the list and closes with
     * RESULT_CANCELED, with nothing submitted.
     */
    private fun confirmExit() {
        val msg = getString(R.string.outbound_exit)
        val fragment = WarningDialogFragment.newInstance(msg)
        fragment.setListener(object : BaseDialogFragment.DialogListener {
            override fun onConfirm(data: Intent?) {
                products.clear()
                adapter.notifyDataSetChanged()
                setResult(Activity.RESULT_CANCELED)
                finish()
            }

            override fun onCancel() {}
            override fun onDismiss() {}
        })
        fragment.show(this)
    }

    /**
     * Looks at supplier ranges with sourceType 1 and a non-zero supplier first; only when the
     * product has none of those does its own sdkSupplier count.
     */
    private fun findSupplierForProduct(product: SdkProduct): SdkSupplier? {
        val ranges = ProductSupplierRangeTable.getInstance().listByWhere(
            "productUid=? AND sourceType=? AND supplierUid <>0",
            arrayOf("" + product.uid, "1")
        )
        if (ListUtils.isNotEmpty(ranges)) {
            for (range in ranges) {
                if (range.isDefault == 1) {
                    // Returns the matching instance from the cached supplier list rather than
                    // building one; with no cached list the result is null.
                    val suppliers = RamStatic.suppliers ?: return null
                    for (supplier in suppliers) {
                        if (supplier.uid == range.supplierUid) return supplier
                    }
                    return null
                }
            }
            // When ranges exist but none is marked default, the result is null and the product's
            // own supplier is not tried.
            return null
        }
        // Fallback: the product's supplier counts only if its uid is found in the cached list.
        val productSupplier = product.sdkSupplier
        if (productSupplier != null) {
            val suppliers2 = RamStatic.suppliers ?: return null
            for (supplier in suppliers2) {
                if (supplier.uid == productSupplier.uid) return supplier
            }
        }
        return null
    }

    /**
     * Shows the loading indicator and queues the supplier request; the caller attaches onSuccess
     * and onError to the returned request and dismisses the indicator there.
     */
    private fun requestSuppliers(): ApiRequest<Array<SdkSupplier>> {
        showLoading()
        val url = ApiConfig.buildUrl("auth/suppliers/get/")
        val headers = HashMap(ApiConfig.commonParams)
        val request = ApiRequest<Array<SdkSupplier>>(
            url,
            headers,
            Array<SdkSupplier>::class.java,
            activityTag + "getSupplier"
        )
        ManagerApp.getRequestQueue().add(request)
        return request
    }

    /**
     * Shows the popup that switches the scan mode between manual and automatic adding.
     */
    private fun showScanModePopup(anchor: View?) {
        // Without an anchor view the popup has nothing to drop down from, so nothing is shown.
        if (anchor == null) return
        val view =
            layoutInflater.inflate(R.layout.pop_scan_mode, null as ViewGroup?)
        val autoAddContainer = view.findViewById<LinearLayout>(R.id.auto_add_ll)
        val manualContainer = view.findViewById<LinearLayout>(R.id.manual_ll)
        val autoAddIcon = view.findViewById<ImageView>(R.id.auto_add_iv)
        val manualIcon = view.findViewById<ImageView>(R.id.manual_iv)
        // Picking a mode stores it with PosSettings, mirrors it in AppSettings and swaps the
        // toolbar icon; a click on any other id changes nothing, and the popup closes either way.
        val listener = View.OnClickListener { v ->
            val id = v.id
            if (id != R.id.auto_add_ll) {
                if (id == R.id.manual_ll) {
                    PosSettings.setOutboundScanMode(0)
                    AppSettings.scanMode = 0
                    (findCachedViewById(R.id.scan_mode_iv) as ImageView)
                        .setImageResource(R.drawable.ic_scan_mode_manual)
                }
            } else {
                PosSettings.setOutboundScanMode(1)
                AppSettings.scanMode = 1
                (findCachedViewById(R.id.scan_mode_iv) as ImageView)
                    .setImageResource(R.drawable.ic_scan_mode_auto_add)
            }
            val popup = popupWindow
            if ((popup != null) && popup.isShowing) {
                popup.dismiss()
            }
        }
        autoAddContainer.setOnClickListener(listener)
        manualContainer.setOnClickListener(listener)
        // Tablets always add automatically: scan mode is forced to 1 in AppSettings only, without
        // storing it, and the manual entry is disabled.
        if (isTablet) {
            AppSettings.scanMode = 1
            autoAddContainer.isActivated = true
            manualContainer.isEnabled = false
            autoAddIcon.setImageResource(R.drawable.ic_scan_mode_auto_add_main_color)
            manualIcon.setImageResource(R.drawable.ic_scan_mode_manual_gray)
        } else if (AppSettings.scanMode == 1) {
            autoAddContainer.isActivated = true
            manualContainer.isActivated = false
            autoAddIcon.setImageResource(R.drawable.ic_scan_mode_auto_add_main_color)
            manualIcon.setImageResource(R.drawable.ic_scan_mode_manual_gray)
        } else {
            autoAddContainer.isActivated = false
            manualContainer.isActivated = true
            autoAddIcon.setImageResource(R.drawable.ic_scan_mode_auto_add_gray)
            manualIcon.setImageResource(R.drawable.ic_scan_mode_manual_main_color)
        }
        val popup = DiscountPopupWindow(
            view,
            DimenUtil.getDimen(R.dimen.pop_scan_mode_width),
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        popupWindow = popup
        popup.setBackgroundDrawable(ColorDrawable(DimenUtil.getColor(android.R.color.transparent)))
        popup.isOutsideTouchable = true
        // The transparent background together with outside touch lets a tap outside the popup
        // close it.
        popup.showAsDropDown(anchor, 0, 0)
    }

    /**
     * True after a product is added or edited; the adapter highlights row 0 while it is set.
     */
    private var productChanged = false
    /**
     * A default only until onCreate reads priceType from the intent; compared against PriceType
     * ordinals everywhere.
     */
    private var priceType = PriceType.LAST_BUY_PRICE.ordinal
    /**
     * Position of the intent supplier in RamStatic.suppliers, or -1 when there is none or the list
     * is not loaded yet.
     */
    private var supplierIndex = -1
    private var isTablet = false

    /** The tablet uses the same layout. */
    private fun initTabletLayout() {}

    /** An RFID tag bound to no product: nothing to add. */
    private fun searchBarcode(epc: String?) {
        ClickGuard.release()
        showToast(R.string.product_not_found)
    }

    /**
     * Allows the RFID switch while a read is running; otherwise only when the status dialog is not
     * currently added.
     */
    override fun rfidSwitchEnable(): Boolean {
        AppLogger.debug("rfidSwitchEnable isRFIDReading = " + isRFIDReading + ", rfidStatusDialog = " + rfidStatusDialog)
        if (rfidStatusDialog != null) {
            AppLogger.debug("rfidStatusDialog.isAdded() = " + rfidStatusDialog!!.isAdded)
        }
        if (isRFIDReading) return true
        return !(rfidStatusDialog?.isAdded == true)
    }

    /**
     * Called on every pause as well. While reading, the status dialog is shown, created once with
     * an empty close listener and refreshed on later calls; when not reading, it is closed if
     * added.
     */
    override fun refreshRfidState() {
        if (isRFIDReading) {
            var dialog = rfidStatusDialog
            if (dialog == null) {
                dialog = RfidStatusDialog.newInstance().also {
                    rfidStatusDialog = it
                }
                dialog.setOnCloseListener { }
            } else {
                dialog.refreshStatus()
            }
            dialog.show(this)
        } else {
            val dialog = rfidStatusDialog
            if (dialog?.isAdded == true) {
                dialog.closeDialog()
            }
        }
    }

    fun isRfidEnabled(): Boolean = true

    /**
     * Opens the product edit screen, or its batch variant when enableBatch is set. Position -1
     * marks a product not yet in the list; the result handler then inserts it instead of replacing
     * a row. typeSupplier is 1 for a normal outbound and 2 otherwise.
     */
    fun openProductCheck(product: Product, position: Int, enableBatch: Boolean) {
        val type = if (outboundType == 0) 1 else 2
        val intent = Intent(this,
            if (!enableBatch) PopProductCheckActivity::class.java
            else PopProductBatchCheckActivity::class.java
        )
        intent.putExtra("product", product as Serializable)
        intent.putExtra("typeSupplier", type)
        intent.putExtra("tag_from", "outboundProduct")
        intent.putExtra("priceType", priceType)
        intent.putExtra("outboundType", outboundType)
        intent.putExtra("position", position)
        intent.putExtra("supplierUid", supplier?.uid as Serializable?)
        ActivityLauncher.startForResult22(this, intent)
    }

    /**
     * Runs after base setup: shows the empty summary and starts the RFID binding sync when it is
     * due.
     */
    override fun onInitDone(): Boolean {
        updateSummary()
        startRfidSyncIfNeeded()
        return super.onInitDone()
    }

    /**
     * Every result is dropped while a submit is running, so the list cannot change under a request
     * in flight.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (committing) return
        // Request code 19 is the one the search screen is started with; a batch list adds each
        // product at its own outbound price, a single product goes through addScannedProduct and
        // gets a price from priceType.
        if ((resultCode == Activity.RESULT_OK) && (requestCode == 19)) {
            if (data!!.hasExtra("colorSizeBatchProducts")) {
                @Suppress("UNCHECKED_CAST")
                val selected = data.getSerializableExtra("colorSizeBatchProducts") as ArrayList<Product>
                if (selected.isNotEmpty()) {
                    for (selectedProduct in selected) {
                        addProduct(selectedProduct, selectedProduct.outboundPrice)
                    }
                }
                return
            }
            addScannedProduct(data.getSerializableExtra("product") as Product)
            return
        }
        // Results for request code 22 carry an edited product and its list position; only
        // RESULT_OK changes anything.
        if (requestCode == 22) {
            if (resultCode == Activity.RESULT_OK) {
                val updated = data!!.getSerializableExtra("product") as Product
                val qty = updated.qty
                val position = data.getIntExtra("position", -1)
                // A negative position (a new entry) or one still inside the list passes; e.g.
                // position 3 with 3 products means the list shrank meanwhile, so the toast shows
                // and nothing changes.
                if ((position <= -1) || (position < products.size)) {
                    // BigDecimal.compareTo gives 1, 0 or -1: a positive quantity updates the list,
                    // zero or a negative quantity removes the row.
                    when (qty.compareTo(BigDecimal.ZERO)) {
                        1 -> {
                            // With stock checks on, a failing check shows its error and leaves the
                            // list as it was.
                            if (StockChecker.isStockCheckEnabled(isNormalOutbound)
                                && !StockChecker.checkAndShowError(products, updated, position, true)
                            ) return
                            productChanged = true
                            if (position > -1) {
                                // The edited row moves to the top; if the edited product has no
                                // supplier or one with uid 0, it keeps the old row's supplier.
                                val old = products.removeAt(position)
                                products.add(0, updated)
                                if ((updated.sdkProduct.sdkSupplier == null) || (updated.sdkProduct.sdkSupplier.uid == 0L)) {
                                    updated.sdkProduct.sdkSupplier = old.sdkProduct.sdkSupplier
                                }
                                adapter.notifyDataSetChanged()
                                updateSummary()
                            } else {
                                products.add(0, updated)
                                adapter.notifyDataSetChanged()
                                updateSummary()
                            }
                        }

                        -1 -> {
                            // Removes the row and calls unbindProduct for it; with position -1 (a
                            // new product edited down) nothing changes.
                            if (position > -1) {
                                products.removeAt(position)
                                unbindProduct(updated, true)
                                adapter.notifyDataSetChanged()
                                updateSummary()
                            }
                        }

                        // Zero is handled the same way as a negative quantity.
                        0 -> {
                            if (position > -1) {
                                products.removeAt(position)
                                unbindProduct(updated, true)
                                adapter.notifyDataSetChanged()
                                updateSummary()
                            }
                        }
                    }
                } else {
                    showToast(R.string.hang_order_has_changed)
                    return
                }
            }
            return
        }
        // A result with request code 277 carries the remark and is what starts commit.
        if ((requestCode == 277) && (resultCode == Activity.RESULT_OK)) {
            val remark = data!!.getStringExtra("remark")
            commit(remark!!)
            return
        }
    }

    /**
     * Shared by scans, RFID reads and search results. Rejects the product when submitting, when
     * stock checks forbid it or when it is a combination product, then sets supplier and price and
     * either opens the edit screen or merges it into the list directly.
     */
    private fun addProduct(addPlu: Product, defOutboundPrice: BigDecimal?) {
        if (committing) return
        val sdk = addPlu.sdkProduct
        // With stock checks on, a product that canSell rejects is never added.
        if (StockChecker.isStockCheckEnabled(isNormalOutbound) && !StockChecker.canSell(sdk)) {
            showToast(R.string.stock_below_zero_not_allow_outbound)
            return
        }
        // isCombComplex and isCombPackage products are never added; a single-button dialog lists
        // their component names instead.
        val isCombComplex = "1" == sdk.attribute9
        val isCombPackage = "3" == sdk.attribute9
        if (isCombComplex || isCombPackage) {
            val title = if (isCombComplex) getString(R.string.is_comb_product_title, sdk.name)
            else getString(R.string.product_pack_sale, sdk.name)
            val combCount = sdk.combSdkProducts
            val names = StringBuilder(64)
            for (c in combCount) {
                names.append(c.name).append(", ")
            }
            // Drops the trailing ", " after the last name; e.g. "A, B, " becomes "A, B".
            if (names.isNotEmpty()) {
                names.deleteCharAt(names.length - 1)
                names.deleteCharAt(names.length - 1)
            }
            val dialog = WarningDialogFragment.newInstance(title, names.toString())
            dialog.setSingleButton(true)
            dialog.show(this)
            return
        }
        // A normal outbound or per-product supplier mode looks the supplier up per product;
        // otherwise the intent supplier is used, even when null. This is written before the
        // duplicate search.
        addPlu.sdkProduct.sdkSupplier = if ((outboundType == 0) || AppSettings.supplierPerProduct) {
            findSupplierForProduct(sdk)
        } else supplier
        // An existing entry is matched by sdkProduct equality; the first match wins.
        val index = products.indexOfFirst { it.sdkProduct == sdk }
        val product = if (index == -1) addPlu else products[index]
        // A price is chosen only for a new entry; a listed entry keeps its price. An explicit
        // defOutboundPrice wins over priceType.
        if (index == -1) {
            product.outboundPrice = defOutboundPrice ?: when (priceType) {
                PriceType.LAST_BUY_PRICE.ordinal -> {
                    // The first sync row's last buy price is converted to the base unit when the
                    // product has one with a non-zero uid; with no sync row the product's buyPrice
                    // is used.
                    val lastBuyPrices = SyncProductPriceTable.getInstance().listByWhere(
                        "productUid=?", arrayOf("" + sdk.uid)
                    )
                    if (ListUtils.isNotEmpty(lastBuyPrices)) {
                        val lastBuyPrice = lastBuyPrices[0].lastBuyPrice
                        val sdkProductUnits = sdk.sdkProductUnits
                        val baseUnitUid = if (ListUtils.isEmpty(sdkProductUnits)) 0L
                        else sdkProductUnits.firstOrNull { it.isBase }?.let { it.syncProductUnit.uid } ?: 0L
                        if (baseUnitUid != 0L)
                            sdk.getConvertUnitBuyPrice(0L, baseUnitUid, lastBuyPrice)
                        else lastBuyPrice
                    } else product.sdkProduct.buyPrice
                }
                PriceType.PURCHASE_PRICE.ordinal -> product.sdkProduct.buyPrice
                PriceType.SELL_PRICE.ordinal -> product.sdkProduct.sellPrice
                else -> product.sdkProduct.sellPrice2
            }
        }

        val isBatchEnabled = AppSettings.batchManageEnabled
                && ProductStockManager.getInstance().hasBatch(product.sdkProduct.uid)
        // In manual scan mode, or when the product has batches, the edit screen opens instead and
        // nothing is added here; the list changes only from that screen's result.
        if ((AppSettings.scanMode != 1) || isBatchEnabled) {
            openProductCheck(product, -1, isBatchEnabled)
            return
        }

        // Works on a deep copy so a rejected stock check leaves the listed entry untouched; for an
        // existing entry the quantities add up, e.g. 2 listed plus 1 scanned gives 3.
        val candidate = product.deepCopy().also {
            it.setHasEditOutboundPrice(product.hasEditOutboundPrice())
            it.qty = if (index > -1) product.qty.add(addPlu.qty) else product.qty
        }
        // Normal outbounds with stock checks use checkAndShowError; other outbounds check only
        // merged entries, through StockChecker2, and a brand-new entry is not checked there.
        if (StockChecker.isStockCheckEnabled(isNormalOutbound)) {
            if (!StockChecker.checkAndShowError(products, candidate, index, true)) return
        } else if (!isNormalOutbound && (index > -1)) {
            if (!StockChecker2.checkStockBeforeSale(candidate.qty, candidate.sdkProduct)) return
        }
        productChanged = true
        if (index > -1) {
            // With the attribute feature on, a merged entry takes the incoming product's price
            // when it has one.
            if (FeatureSwitch.isAttributeEnabled() && (addPlu.outboundPrice != null)) {
                candidate.outboundPrice = addPlu.outboundPrice
            }
            // The merged copy replaces the old entry and moves to the top.
            products.removeAt(index)
            products.add(0, candidate)
        } else {
            products.add(0, candidate)
        }
        adapter.notifyDataSetChanged()
        updateSummary()
    }

    /**
     * Builds one stockFlowReturn request from the whole list, merging rows of the same product,
     * queues it and shows a loading dialog; its outcome is posted as a LoadingEvent with this
     * request's tag.
     */
    private fun submitStockFlowReturn(remark: String) {
        val url = ApiConfig.buildUrl(
            ApiConfig.baseUrl,
            "pos/v1/stockflow/stockFlowReturn"
        )
        val params = HashMap<String, Any?>(ApiConfig.commonParams)
        params["operatorUserId"] = RamStatic.sdkUser.id
        params["toUserId"] = RamStatic.sdkUser.id
        params["remarks"] = remark
        params["paid"] = BigDecimal.ZERO
        params["confirmationRequired"] = (transferAddMode == 2)
        params["nextStockFlowUserId"] = 0
        params["uid"] = MoneyUtil.generateUid()
        params["cashierUid"] = RamStatic.cashierData.loginCashier.uid
        params["stockflowTypeNumber"] = if (outboundType == 0) 17 else 14
        val items = ArrayList<SdkStockFlowItem>()
        // The map holds a reference to this list, so the items added below are part of the
        // request.
        params["stockFlowItems"] = items
        params["transferAddMode"] = transferAddMode

        // Rows of one product become one item; e.g. rows with qty 2 and 3 become one item with
        // updateStock 5.
        for (product in products) {
            val pUid = product.sdkProduct.uid
            val exists = items.find { it.productUid == pUid }
            if (exists != null) {
                // A missing or zero supplier on the merged item is filled from the first later row
                // whose supplier uid is non-zero.
                if ((exists.supplierUid == null) || (exists.supplierUid == 0L)) {
                    val sp = product.sdkProduct.sdkSupplier
                    if ((sp != null) && (sp.uid != 0L)) {
                        exists.supplierUid = sp.uid
                    }
                }
                exists.updateStock = exists.updateStock.add(product.qty)
                val batchList = product.productBatches
                if (!batchList.isNullOrEmpty()) {
                    if (exists.stockFlowItemBatchs == null) {
                        exists.stockFlowItemBatchs = ArrayList()
                    }
                    for (b in batchList) {
                        // Batches are matched by batch number ignoring case; "b1" with qty 1 and
                        // "B1" with qty 2 become one batch of 3, while a new number adds a batch.
                        val matched = exists.stockFlowItemBatchs!!.find {
                            b.productBatch.batchNo.equals(it.batchNo, ignoreCase = true)
                        }
                        if (matched == null) {
                            exists.stockFlowItemBatchs!!.add(
                                StockFlowsInItem.StockFlowItemBatch(
                                    b.productBatch.batchNo,
                                    b.qty
                                )
                            )
                        } else {
                            matched.updateStock = matched.updateStock.add(b.qty)
                        }
                    }
                }
                continue
            }

            val newItem = SdkStockFlowItem()
            items.add(newItem)
            newItem.productUid = product.sdkProduct.uid
            newItem.productName = product.sdkProduct.name
            newItem.barcode = product.sdkProduct.barcode
            newItem.updateStock = product.qty
            newItem.sellPrice = product.sdkProduct.sellPrice
            newItem.sellPrice2 = product.sdkProduct.sellPrice2
            // The outbound price is sent as the item's buyPrice.
            newItem.buyPrice = product.outboundPrice
            newItem.customerPrice = product.sdkProduct.customerPrice
            newItem.categoryUid = product.sdkProduct.categoryUid
            val sp = product.sdkProduct.sdkSupplier
            // Uses the row's supplier when its uid is non-zero, otherwise the selected supplier's
            // uid, which may be null.
            newItem.supplierUid = if ((sp == null) || (sp.uid == 0L)) {
                supplier?.uid
            } else {
                sp.uid
            }
            newItem.isCustomerDiscount = product.sdkProduct.isCustomerDiscount
            val nowDt = DateUtils2.getNowDateTime()
            // Production and expiry dates are both set to the current time.
            newItem.productionDate = nowDt
            newItem.expiryDate = nowDt
            newItem.productUnitName = product.productUnitName
            // With RFID on, the EPCs bound to the product are passed through the card reader's
            // filter and attached only if any remain.
            if (AppSettings.rfidEnabled) {
                val epc = epcsByProductUid(product.sdkProduct.uid)
                val epcList = RamStatic.cardReaderFactory.filterEpcs(epc)
                if (ListUtils.isNotEmpty(epcList)) {
                    newItem.rfidCardEpcs = epcList
                }
            }
            val batchList = product.productBatches
            if (!batchList.isNullOrEmpty()) {
                val bl = ArrayList<StockFlowsInItem.StockFlowItemBatch>()
                newItem.stockFlowItemBatchs = bl
                for (b in batchList) {
                    bl.add(
                        StockFlowsInItem.StockFlowItemBatch(
                            b.productBatch.batchNo,
                            b.qty
                        )
                    )
                }
            }
        }

        // The same tag goes on the request, every posted LoadingEvent and the loading dialog;
        // onLoadingEvent recognises this request by it.
        val tag = activityTag + "pos/v1/stockflow/stockFlowReturn"
        val request: ApiRequest<*> =
            ApiRequest<Any>(
                url,
                params,
                null,
                tag
            )
                .onSuccess { data ->
                    if (isFinishing || isDestroyed) return@onSuccess
                    // A non-success response releases the lock and posts status 2 with the
                    // server's messages; the list stays for another try.
                    if (!data.isSuccess) {
                        committing = false
                        updateSummary()
                        val successEvent = LoadingEvent()
                        successEvent.tag = tag
                        successEvent.status = 2
                        successEvent.msg = data.allErrorMessage
                        BusProvider.getInstance().post(successEvent)
                    } else {
                        // On success a receipt print job for the list is queued and status 1
                        // posted; committing stays true, so the list stays locked until the screen
                        // closes.
                        val p = OutboundReceiptPrinter(
                            products, remark, outboundType, supplier, priceType
                        )
                        AppConfig.printManager.addPrintJob(p)
                        val successEvent = LoadingEvent()
                        successEvent.tag = tag
                        successEvent.status = 1
                        successEvent.msg =
                            if (transferAddMode == 2) DimenUtil.getString(R.string.checked_commit)
                            else DimenUtil.getString(R.string.outbound_success)
                        BusProvider.getInstance().post(successEvent)
                    }
                }
                .onError { error ->
                    if (isFinishing || isDestroyed) return@onError
                    // A failed request releases the lock and posts status 2, with the generic
                    // network message when no error object is given.
                    committing = false
                    updateSummary()
                    val errorEvent = LoadingEvent()
                    errorEvent.tag = tag
                    errorEvent.status = 2
                    errorEvent.msg =
                        if (error == null) getString(R.string.net_error_warning)
                        else error.message
                    BusProvider.getInstance().post(errorEvent)
                }
        ManagerApp.getRequestQueue().add(request)
        // The dialog is shown after the request is queued and carries the same tag as the events
        // above.
        LoadingDialog.newInstance(tag, DimenUtil.getString(R.string.outbounding), 0, 0).show(this)
    }

    // Re-syncs the RFID product bindings when the last sync is at least 10 minutes old.
    private fun startRfidSyncIfNeeded() {
        val lastDt = PosSettings.getQuerySyncUhfRfidBindingDatetime()
        val lastMillis = DateUtils2.parseDateTimeToEpochSeconds(lastDt)
        // Skipped when RFID is off or the stored time, parsed as epoch seconds, is under 600 s
        // old; e.g. 300 s ago skips, 700 s ago runs.
        if (!AppSettings.rfidEnabled ||
            ((System.currentTimeMillis() / 1000) - lastMillis < 600L)
        ) return
        // The time is stored before the sync begins, so a run that fails also waits the full
        // interval before the next try.
        PosSettings.setQuerySyncUhfRfidBindingDatetime(DateUtils2.getNowDateTime())
        // Limits this sync to the RFID binding table.
        DbHelper.syncTables.clear()
        DbHelper.syncTables.add(
            SyncUhfRfidProductBinding::class.java
        )
        syncing = true
        runOnUiThread { showToast(R.string.start_sync) }
        // The sync runs on a new background thread; its progress comes back as ProgressEvents to
        // onProgress.
        Thread {
            PosSettings.setSyncDataSuccess(false)
            DbHelper.resetSync()
            DbHelper.runSync()
        }.start()
    }

    override fun onClick(v: View?) {
        // No click does anything while a submit is running.
        if (committing) return
        val id = v?.id
        // Back asks for confirmation only when products would be lost; an empty list closes at
        // once.
        if (id == R.id.left_iv) {
            if (products.isNotEmpty()) {
                confirmExit()
                return
            }
            setResult(Activity.RESULT_CANCELED)
            finish()
            return
        }
        if (id == R.id.search_iv) {
            val i = Intent(this, ProductSearchActivity::class.java)
            i.putExtra("underCategory", -999L)
            i.putExtra("target", 1005)
            i.putExtra("priceType", priceType)
            i.putExtra("outboundType", outboundType)
            // Search results return with request code 19, handled in onActivityResult.
            startActivityForResult(i, 19)
            return
        }
        if (id == R.id.next_btn) {
            checkSupplierAndCommit()
            return
        }
        // fun1 submits with transferAddMode 2 and fun2 with 1; both then go through the remark
        // input.
        if (id == R.id.fun1_btn) {
            transferAddMode = 2
            openSupplierOutbound()
            return
        }
        if (id == R.id.fun2_btn) {
            transferAddMode = 1
            openSupplierOutbound()
            return
        }
        if (id == R.id.scan_mode_iv) {
            showScanModePopup(findCachedViewById(R.id.scan_mode_iv) as ImageView)
        }
    }

    /**
     * Sets up the screen from the intent extras (price type, outbound type, supplier), restores
     * the stored scan mode, wires the list and buttons, and loads suppliers when they are not
     * cached.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_outbound)
        // With no cashier data the screen closes before any setup, and exitFlag is set.
        if (RamStatic.cashierData == null) {
            exitFlag = true
            finish()
            return
        }
        // The base setup comes only after the cashier check, so an early finish skips it.
        initBase()
        viewsReady = true
        isTablet = ScreenUtil.isTablet()
        // Sale mode 14 is kept while this screen is open and restored when it closes.
        val userState = RamStatic.sdkUserState
        previousMode = userState.saleMode
        userState.saleMode = 14
        // Both extras default to 0 when the caller omits them.
        priceType = intent.getIntExtra("priceType", 0)
        outboundType = intent.getIntExtra("outboundType", 0)
        supplier = intent.getSerializableExtra("supplier") as? SdkSupplier
        if (outboundType == 1) {
            val title =
                findCachedViewById(R.id.title_tv) as AppCompatTextView
            title.text =
                getString(R.string.refund_to_supplier, supplier?.name)
        } else {
            val title =
                findCachedViewById(R.id.title_tv) as AppCompatTextView
            title.text = getString(R.string.outbound_type_normal)
        }
        // supplierIndex is found only when suppliers are already cached; a later supplier load
        // does not update it.
        if (supplier != null) {
            val suppliers = RamStatic.suppliers
            if (suppliers != null) {
                for (i in suppliers.indices) {
                    if (suppliers[i].uid == supplier!!.uid) {
                        supplierIndex = i
                        break
                    }
                }
            }
        }
        // The stored scan mode is read on every open, so a tablet's forced mode lasts only until
        // the popup is shown.
        AppSettings.scanMode = PosSettings.getOutboundScanMode()
        if (AppSettings.scanMode == 1) {
            (findCachedViewById(R.id.scan_mode_iv) as ImageView)
                .setImageResource(R.drawable.ic_scan_mode_auto_add)
        } else {
            (findCachedViewById(R.id.scan_mode_iv) as ImageView)
                .setImageResource(R.drawable.ic_scan_mode_manual)
        }
        val footer = layoutInflater.inflate(
            R.layout.list_footer,
            findCachedViewById(R.id.list_view) as ListView, false
        )
        DimenUtil.addFooter(
            findCachedViewById(R.id.list_view) as ListView,
            110,
            footer,
            true
        )
        // A row tap opens the edit screen with the row's real position, so its result replaces
        // that row.
        adapter = ProductAdapter()
        (findCachedViewById(R.id.list_view) as ListView).adapter = adapter
        (findCachedViewById(R.id.list_view) as ListView).setOnItemClickListener { _, _, position, _ ->
            if (committing) return@setOnItemClickListener
            val product = products[position]
            val batchEnabled = AppSettings.batchManageEnabled
                    && ProductStockManager.getInstance().hasBatch(product.sdkProduct.uid)
            openProductCheck(product, position, batchEnabled)
        }
        // The supplier list is fetched only when none is cached, and the result is stored globally
        // for later lookups.
        if (RamStatic.suppliers == null) {
            showLoading()
            requestSuppliers()
                .onSuccess { data ->
                    dismissLoading()
                    @Suppress("UNCHECKED_CAST")
                    RamStatic.suppliers = data.result as Array<SdkSupplier>
                }
                .onError { error ->
                    dismissLoading()
                    if (error == null) showToast(R.string.net_error_warning)
                    else showToast(error.message)
                }
        }
        (findCachedViewById(R.id.left_iv) as ImageView).setOnClickListener(this)
        (findCachedViewById(R.id.search_iv) as ImageView).setOnClickListener(this)
        (findCachedViewById(R.id.scan_mode_iv) as ImageView).setOnClickListener(this)
        (findCachedViewById(R.id.fun1_btn) as Button).setOnClickListener(this)
        (findCachedViewById(R.id.fun2_btn) as Button).setOnClickListener(this)
        (findCachedViewById(R.id.fun1_btn) as Button).text = getString(R.string.outbound_commit)
        (findCachedViewById(R.id.fun2_btn) as Button).visibility = View.VISIBLE
        (findCachedViewById(R.id.fun2_btn) as Button).text = getString(R.string.outbound_direct)
        if (isTablet) initTabletLayout()
    }

    override fun onDestroy() {
        // Cancels pending stock-check requests by their tag and gives the sale mode back.
        ManagerApp.getRequestQueue().cancelAll(requestTag)
        RamStatic.sdkUserState.saleMode = previousMode
        super.onDestroy()
    }

    /**
     * Adds the product found for a scanned barcode or, with RFID enabled, a read RFID tag.
     */
    @Subscribe
    fun onKeyboardEvent(event: InputEvent) {
        // Input is used only while the screen is resumed and no submit is running.
        if (resumed && !committing) {
            var found: SdkProduct? = null
            // An event of type 9 with RFID on is resolved through its EPC binding among enabled
            // products; a uid of 0 or less means no binding.
            if (AppSettings.rfidEnabled && event.type == 9) {
                val uid = productUidByEpc(event)
                if (uid > 0L) {
                    found = ProductTable.getInstance().findEnabledByUid(uid)
                }
            } else if (!TextUtils.isEmpty(event.data)) {
                found = ProductTable.getInstance().findByBarcode(event.data)
            }
            // A found product is added with quantity 1.
            if (found != null) {
                ClickGuard.release()
                addScannedProduct(Product(found, BigDecimal.ONE))
            } else if (event.type == 9) {
                ClickGuard.lock()
                searchBarcode(event.data)
            } else {
                // A barcode not in the local table goes to BarcodeLookup; several matches are
                // handled the same as no match.
                BarcodeLookup.lookup(event.data, object : BarcodeLookup.LookupListener {
                    override fun onFound(productOut: Product) {
                        ClickGuard.release()
                        addScannedProduct(productOut)
                    }

                    override fun onNotFound() {
                        ClickGuard.lock()
                        showToast(R.string.product_not_found)
                    }

                    override fun onMultiple(matchedProducts: List<SdkProduct>) {
                        onNotFound()
                    }
                })
            }
        }
    }

    @Subscribe
    fun onLoadingEvent(event: LoadingEvent?) {
        // A LoadingEvent without a tag would throw here.
        val tag: String = event!!.tag
        // The screen closes with RESULT_OK only for this request's tag with callBackCode 1.
        if (tag.contains("pos/v1/stockflow/stockFlowReturn") && event.callBackCode == 1) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun onPause() {
        // The mode is restored here only when the screen is finishing; refreshRfidState then
        // closes or updates the status dialog.
        if (isFinishing) RamStatic.sdkUserState.saleMode = previousMode
        super.onPause()
        refreshRfidState()
    }

    @Subscribe
    fun onProgress(event: ProgressEvent) {
        // Progress from any sync not started here is ignored while syncing is false.
        if (syncing) dispatchProgress(event)
    }

    /**
     * Tag for the stock-check requests; onDestroy cancels requests by it.
     */
    private val requestTag: String get() = activityTag + ":outbound-stock-check"

    private val isNormalOutbound: Boolean get() = (outboundType == 0)

    private fun addScannedProduct(product: Product) {
        addProduct(product, null)
    }

    /**
     * Opens the remark input; the remark reaches commit through the request code 277 result.
     */
    private fun openSupplierOutbound() {
        ActivityLauncher.startRemarkInputNew(this@OutboundActivity, null, 14)
    }

    private fun openNormalOutbound() {
        ActivityLauncher.startRemarkInputNew(this@OutboundActivity, null, 14)
    }

    private fun dispatchProgress(event: ProgressEvent) {
        // Runs on the UI thread because it updates dialogs and toasts while the sync runs on a
        // background thread.
        runOnUiThread {
            val progress = event.progress
            AppLogger.debug("XXXXXX progress = " + event.progress)
            showLoadingText(getString(R.string.data_synchronizing, progress) + "%")
            when (progress) {
                // 666 ends the run here: syncing goes off, loading closes and the toast reports
                // success only if 100 was seen.
                666 -> {
                    syncing = false
                    dismissLoading()
                    showToast(if (syncSuccess) R.string.sync_success else R.string.sync_fail)
                }

                // 100 completes the sync, turns further syncing off and marks the data as synced.
                100 -> {
                    syncSuccess = true
                    DbHelper.completeSync()
                    DbHelper.setSyncEnabled(false)
                    DbHelper.syncTables.clear()
                    PosSettings.setSyncDataSuccess(true)
                }

                -1 -> {
                    // -1 turns syncing back on, clears the table list and still marks the data as
                    // synced.
                    DbHelper.setSyncEnabled(true)
                    DbHelper.syncTables.clear()
                    PosSettings.setSyncDataSuccess(true)
                }

                else -> {}
            }
        }
    }

    /**
     * Shows the outbound list; it reads products directly, so it reflects every change after
     * notifyDataSetChanged.
     */
    inner class ProductAdapter : BaseAdapter() {
        override fun getCount(): Int = products.size
        override fun getItem(position: Int): Any = products[position]
        /**
         * The id is the position, which changes whenever a row moves to the top.
         */
        override fun getItemId(position: Int): Long = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val view = convertView ?: layoutInflater.inflate(R.layout.item_outbound, parent, false)
            val holder = view.tag as? ViewHolder2 ?: ViewHolder2(view).also { view.tag = it }
            val product = products[position]
            // Row 0 stays highlighted while productChanged is set; binding any other row clears
            // the flag, so the highlight ends once other rows are drawn.
            if (productChanged && (position == 0)) holder.itemView.isActivated = true else {
                holder.itemView.isActivated = false
                productChanged = false
            }
            holder.bind(product)
            return view
        }

        /**
         * Stored in the row's tag and reused with recycled views; child views are looked up again
         * on each bind.
         */
        inner class ViewHolder2(val itemView: View) {
            fun bind(product: Product) {
                val sp = product.sdkProduct
                itemView.findViewById<TextView>(R.id.barcode_tv)!!.text = sp.barcode
                itemView.findViewById<TextView>(R.id.name_tv)!!.text = sp.name
                val spp = sp.sdkSupplier
                if (spp != null) {
                    itemView.findViewById<TextView>(R.id.supplier_tv)!!.text = spp.name
                    // With per-product suppliers, the supplier name is red when it differs from
                    // the selected supplier or none is selected, gray when they match.
                    if (AppSettings.supplierPerProduct) {
                        val current = supplier
                        itemView.findViewById<TextView>(R.id.supplier_tv)!!
                            .setTextColor(
                                DimenUtil.getColor(
                                    if ((current != null) && (spp.uid == current.uid)) R.color.pp_gray
                                    else R.color.themeRed
                                )
                            )
                    }
                } else {
                    itemView.findViewById<TextView>(R.id.supplier_tv)!!.text =
                        this@OutboundActivity.getString(R.string.null_str)
                }
                // Purchase and last-buy prices are masked without the permission, unless the
                // outbound price was edited by hand.
                if (!canViewBuyPrice && ((priceType == PriceType.PURCHASE_PRICE.ordinal) ||
                        (priceType == PriceType.LAST_BUY_PRICE.ordinal)) &&
                    !product.hasEditOutboundPrice()
                ) {
                    itemView.findViewById<TextView>(R.id.price_tv)!!.text = "***"
                } else {
                    itemView.findViewById<TextView>(R.id.price_tv)!!.text =
                        CurrencyConfig.symbol + MoneyUtil.formatMoney(product.outboundPrice)
                }
                itemView.findViewById<TextView>(R.id.cnt_tv)!!.text =
                    "\u00D7 " + MoneyUtil.formatMoney(product.qty)
                // An empty or null unit name clears the text, so a recycled row never shows a
                // previous unit.
                if (product.productUnitName.isNullOrEmpty()) {
                    itemView.findViewById<TextView>(R.id.unit_tv)!!.text = ""
                } else {
                    itemView.findViewById<TextView>(R.id.unit_tv)!!.text = product.productUnitName
                }
                if (FeatureSwitch.isAttributeEnabled()) {
                    itemView.findViewById<TextView>(
                        R.id.attr_tv
                    )!!.visibility = View.VISIBLE
                    val attrStr = buildAttributeText(product.sdkProduct)
                    if (!TextUtils.isEmpty(attrStr)) {
                        itemView.findViewById<TextView>(R.id.attr_tv)!!.text = attrStr
                    } else {
                        itemView.findViewById<TextView>(
                            R.id.attr_tv
                        )!!.visibility = View.GONE
                    }
                } else {
                    itemView.findViewById<TextView>(R.id.attr_tv)!!.visibility = View.GONE
                }
                renderBatches(product)
            }

            /**
             * Builds the color/size and art number text; falls back to attribute6 when empty.
             */
            fun buildAttributeText(product: SdkProduct): String {
                val skuId = product.attribute6
                var color = product.attribute1
                var size = product.attribute2
                // Values y or n, in any case, are treated as no colour or size.
                if ((color == null) || color.equals("y", ignoreCase = true) ||
                    color.equals("n", ignoreCase = true)
                ) color = null
                if ((size == null) || size.equals("y", ignoreCase = true) ||
                    size.equals("n", ignoreCase = true)
                ) size = null
                val artNo = product.attribute4
                val artCode = product.attribute5
                val sb = StringBuilder()
                if (!StringUtil.isEmpty(color) || !StringUtil.isEmpty(size) ||
                    !TextUtils.isEmpty(artNo) || !TextUtils.isEmpty(artCode)
                ) {
                    var appended = false
                    if (!StringUtil.isEmpty(color)) {
                        sb.append(color)
                        appended = true
                    }
                    if (!StringUtil.isEmpty(size)) {
                        if (appended) sb.append(",")
                        sb.append(size)
                    }
                    // The art code wins over the art number; e.g. colour Red, no size and art
                    // number A12 give "Red," then the art_no label, ": " and "A12".
                    if (!TextUtils.isEmpty(artCode) || !TextUtils.isEmpty(artNo)) {
                        if (sb.isNotEmpty()) {
                            sb.append(",")
                                .append(ManagerApp.getContext().getString(R.string.art_no))
                                .append(": ")
                        } else {
                            sb.append(ManagerApp.getContext().getString(R.string.art_no))
                                .append(": ")
                        }
                        sb.append(if (!TextUtils.isEmpty(artCode)) artCode else artNo)
                    }
                }
                // When nothing was built, attribute6 is shown if present, otherwise an empty
                // string, which hides the attribute view.
                return when {
                    sb.isNotEmpty() -> sb.toString()
                    !StringUtil.isEmpty(skuId) -> skuId
                    else -> ""
                }
            }

            fun renderBatches(product: Product) {
                // Old batch rows are cleared first because row views are recycled.
                itemView.findViewById<LinearLayout>(R.id.batch_ll)!!.removeAllViews()
                val productBatches = product.productBatches
                // A null batch list hides the container; an empty list leaves it visible with no
                // rows.
                if (productBatches != null) {
                    itemView.findViewById<LinearLayout>(
                        R.id.batch_ll
                    )!!.visibility = View.VISIBLE
                    for (batch in productBatches) {
                        val root = LayoutInflater.from(itemView.findViewById<LinearLayout>(R.id.batch_ll).context)
                            .inflate(
                                R.layout.item_batch_select,
                                itemView.findViewById<LinearLayout>(R.id.batch_ll), false
                            )
                        val bn = root.findViewById<TextView>(R.id.batch_tv)
                        val bq = root.findViewById<TextView>(R.id.qty_tv)
                        bn.text = batch.productBatch.batchNo
                        bq.text = "\u00D7 " + MoneyUtil.formatMoney(batch.qty)
                        itemView.findViewById<LinearLayout>(
                            R.id.batch_ll
                        )!!.addView(root)
                    }
                } else {
                    itemView.findViewById<LinearLayout>(
                        R.id.batch_ll
                    )!!.visibility = View.GONE
                }
            }
        }
    }
}
