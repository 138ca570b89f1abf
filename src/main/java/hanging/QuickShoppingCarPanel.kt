/*
 * Drives a cart panel docked to the bottom of a host screen, bound to views looked up in the root
 * view the host passes in. It lists cart rows through a QuickProductAdapter, shows totals, and
 * sends taps to the product detail, combo, checkout, hang and clear flows. All cart data lives in
 * the shared RamStatic.sdkUserState: the panel reads it to draw labels and writes to it when a
 * detail screen returns through handleActivityResult. Call setup once before anything else, and
 * forward onActivityResult to handleActivityResult. Most exits end the host with a result code
 * through the overridable finishWithResult.
 */
package hanging

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import app.common.AppSettings
import app.common.CurrencyConfig
import app.common.RamStatic
import app.db.HangReceiptDao
import app.hang.CouponChecker
import app.display.AppLogger
import app.navigation.ActivityLauncher
import app.navigation.DimenUtil
import selling.SellingManager
import cn.valririo.www.android_phone_pos.activity.checkout.QuickProductAdapter
import cn.valririo.www.android_phone_pos.activity.comm.AuthDialogFragment
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialogFragment
import cn.valririo.www.android_phone_pos.activity.main.ProductDetailActivity
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment
import cn.valririo.www.android_phone_pos.valririo.R
import cn.valririo.www.mo.Product
import cn.valririo.www.otto.RefreshEvent
import cn.valririo.www.util.ClickGuard
import cn.valririo.www.util.ListUtils
import cn.valririo.www.util.MoneyUtil
import cn.valririo.www.vo.SdkCashier
import cn.valririo.www.vo.SdkPromotionComboGroup
import com.squareup.otto.Subscribe
import java.math.BigDecimal

/**
 * 底部贴屏的购物车面板，可由 Activity 传入根 View 直接实例化。
 */
open class QuickShoppingCarPanel(
    private val activity: BaseActivity,
    rootView: View
) : View.OnClickListener {

    /**
     * Each view is resolved once, at construction, so the root view must contain every one of
     * these ids.
     */
    private val currencyTv: TextView = rootView.findViewById(R.id.quick_currency_tv)
    private val dataList: ListView = rootView.findViewById(R.id.data_ls)
    private val checkoutTv: TextView = rootView.findViewById(R.id.checkout_tv)
    private val clearTv: TextView = rootView.findViewById(R.id.clear_tv)
    private val hangTv: TextView = rootView.findViewById(R.id.hang_tv)
    private val amountTv: TextView = rootView.findViewById(R.id.quick_amount_tv)
    private val qtyTv: TextView = rootView.findViewById(R.id.quick_qty_tv)
    private val quickCheckoutLayout: LinearLayout = rootView.findViewById(R.id.quick_checkout_rl)
    private val cartInfoLayout: RelativeLayout = rootView.findViewById(R.id.cart_info_rl)
    private val hangLayout: RelativeLayout = rootView.findViewById(R.id.hang_rl)
    private val carLayout: LinearLayout = rootView.findViewById(R.id.car_ll)
    private val rootLayout: ConstraintLayout = rootView.findViewById(R.id.root_cl)

    private var layoutId: Int = R.layout.pop_quick_shopping_car
    /**
     * Created in setup and replaced in initAdapter. onItemClick reads its items, so setup must run
     * before any list tap.
     */
    private lateinit var quickProductAdapter: QuickProductAdapter
    private var pendingTag: String? = null
    /**
     * Gates both onItemClick and onClick. setClickable is the only way it changes.
     */
    private var clickable = true

    /** 设置结果码并关闭 Activity */
    protected open fun finishWithResult(code: Int) {
        // The result is set before finish so that it is delivered to the caller.
        activity.setResult(code)
        activity.finish()
    }

    /** The screen that hosts the panel. */
    fun getActivity(): BaseActivity = activity

    /** Called when the panel is closed; subclasses tell their host. The panel itself holds nothing to release. */
    open fun onDismissed() {
    }

    /** 子类可覆写以调整底部面板高度等 */
    open fun adjustBottomHeight() {
        // The panel's height is bounded relative to the screen. For a 2000 px screen, bottom_ll
        // gets at least 1000 px and at most 1600 px.
        val screenHeight = ClickGuard.getScreenHeight(activity)
        val constraintSet = ConstraintSet()
        constraintSet.clone(rootLayout)
        // In a ConstraintSet, a height of 0 means the view matches its constraints, so the min and
        // max bounds set below decide the final height.
        constraintSet.constrainHeight(R.id.bottom_ll, 0)
        constraintSet.constrainMaxHeight(R.id.bottom_ll, (0.8 * screenHeight).toInt())
        constraintSet.constrainMinHeight(R.id.bottom_ll, (0.5 * screenHeight).toInt())
        // The cloned and edited set only takes effect once it is applied back onto rootLayout.
        constraintSet.applyTo(rootLayout)
    }

    /**
     * A fresh adapter makes the list redraw from the current shared cart state. The totals and
     * buttons are then redrawn to match.
     */
    private fun initAdapter() {
        AppLogger.log("onCaculateEvent show")
        quickProductAdapter = QuickProductAdapter(activity)
        dataList.adapter = quickProductAdapter
        refreshButtons()
    }

    @Subscribe
    open fun onCaculateEvent(event: RefreshEvent) {
        // Only refresh events of type 19 rebuild the list. post queues the rebuild on the list's
        // message queue, so it runs on the UI thread after the current work.
        if (event.type == 19) {
            dataList.post { initAdapter() }
        }
    }

    private fun onItemClick(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
        if (!clickable) return
        val dataList = quickProductAdapter.items
        // Taps outside the adapter's items are ignored. With 3 items, position 3 fails the check
        // because 3 > 2.
        if (ListUtils.isEmpty(dataList) || position > dataList.size - 1) return

        val groupProduct = dataList[position]
        val product = groupProduct.mainProduct
        // A row with a main product opens the detail screen with from = 1 and its row position.
        // The edit comes back through handleActivityResult.
        if (product != null) {
            openProduct(position, product, 1)
            return
        }
        // 组合商品（行本身就是 PROMOTION_COMBO）
        if (groupProduct.groupType == "PROMOTION_COMBO") {
            val comboUid = groupProduct.groupUid
            var comboGroup: SdkPromotionComboGroup? = null
            for (i in RamStatic.sdkUserState.comboGroups.indices) {
                val cg = RamStatic.sdkUserState.comboGroups[i]
                val uid = cg.uid
                if (comboUid != null && uid == comboUid) {
                    comboGroup = cg
                    break
                }
            }
            if (comboGroup == null) {
                activity.showToast(R.string.combo_not_exist)
                return
            }
            AppLogger.log("comboGroup = $comboGroup")
            // The chosen group is stored in shared state before the combo screen opens with its
            // name, price range and row position.
            RamStatic.sdkUserState.state.promotionComboGroup = comboGroup
            ActivityLauncher.openPromotionComboWithInteger(activity, comboGroup!!.comboName, null, comboGroup!!.comboPrice, comboGroup!!.comboPriceMax, position, null)
        }
    }

    /**
     * This is a no-op unless the shared state asks for a refresh and at least one hang receipt
     * exists.
     */
    private fun syncCart(tag: String) {
        if (!RamStatic.sdkUserState.needsRefresh) return
        if (ListUtils.isEmpty(RamStatic.sdkUserState.hangReceipts)) return
        HangReceiptDao.getInstance().syncCart(tag)
    }

    /**
     * Returns true only when syncPromotionPassUids reports true and no customer is set. In that
     * case a warning is shown, and the caller must not continue to checkout. When a customer is
     * present the result is reset to false, so checkout goes on.
     */
    private fun checkCustomerSet(): Boolean {
        var result = RamStatic.sdkUserState.syncPromotionPassUids()
        if (result) {
            if (RamStatic.sdkUserState.state.customer == null) {
                val warningDialog = WarningDialogFragment.newInstance(R.string.passproduct_customer_set_title, R.string.passproduct_customer_set_desc)
                warningDialog.okText = activity.getString(R.string.set_now)
                warningDialog.setDialogListener(object : BaseDialogFragment.DialogListener {
                    override fun onPositiveClick(data: Intent?) {
                        // Confirming closes the host with result code 998.
                        finishWithResult(998)
                    }

                    override fun onNegativeClick() {
                        // Declining or cancelling closes the host only when a refresh is pending.
                        // Otherwise the panel stays open.
                        if (RamStatic.sdkUserState.needsRefresh) finishWithResult(Activity.RESULT_OK)
                    }

                    override fun onCancel() {
                        if (RamStatic.sdkUserState.needsRefresh) finishWithResult(Activity.RESULT_OK)
                    }
                })
                warningDialog.show(activity)
            } else result = false
        }
        return result
    }

    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Request codes 9, 283 and 295 share one path. Results other than RESULT_OK are
            // ignored.
            9, 283, 295 -> if (resultCode == Activity.RESULT_OK) {
                val extras = data!!
                val product = extras.getSerializableExtra("product") as Product

                val tag = extras.getSerializableExtra("giftProduct")
                // The gift extra is kept only when it is a Product. Any other type, or a missing
                // extra, gives null.
                val giftProduct: Product? = if (tag != null && tag is Product) tag else null

                val position = extras.getIntExtra("position", -1)
                val groupPosition = extras.getIntExtra("groupPosition", -1)
                // A positive quantity updates the cart and a zero or negative one removes the row.
                // For example, qty 2 updates and qty 0 removes.
                if (product.qty.signum() > 0) {
                    // Position -1 marks a new item. It is added, and the early return skips the
                    // gift handling below.
                    if (position == -1) {
                        RamStatic.sdkUserState.tryAddProduct(product)
                        return
                    } else {
                        // A groupPosition of -1 or lower addresses a plain row by position.
                        // Anything higher addresses an item inside that group.
                        if (groupPosition > -1) {
                            RamStatic.sdkUserState.setGroupProduct(product, groupPosition, position)
                        } else {
                            RamStatic.sdkUserState.checkGroupProduct(product, position)
                        }
                    }
                } else {
                    if (groupPosition > -1) {
                        RamStatic.sdkUserState.removeGroupProduct(groupPosition, position)
                    } else {
                        RamStatic.sdkUserState.clearSendState(position)
                    }
                    // After a removal the cart is synced, but only while no coupons are applied.
                    if (ListUtils.isEmpty(RamStatic.sdkUserState.state.appliedCoupons)) syncCart("QuickShoppingCarList onActivityResult")
                }
                RamStatic.sdkUserState.addOrUpdateProduct(giftProduct)
            }

            // The trace-code result carries a list under "data" and the row index under
            // "position".
            402 -> if (resultCode == Activity.RESULT_OK) {
                var traceCodes: ArrayList<String>? = null
                if (data != null) traceCodes = data.getStringArrayListExtra("data")

                var groupIndex: Int? = null
                if (data != null) groupIndex = data.getIntExtra("position", -1)

                // Stops when the list is null or empty, or the index is outside groupProducts.
                // With 3 groups, index 3 is rejected.
                if (!ListUtils.isNotEmpty(traceCodes) || groupIndex == null || groupIndex < 0 || groupIndex >= RamStatic.sdkUserState.groupProducts.size) return
                // Rows without a main product are skipped. The product is then re-checked at its
                // own groupIndex, not at the returned position.
                val product = RamStatic.sdkUserState.groupProducts[groupIndex].mainProduct ?: return
                product.traceCodeList = traceCodes
                RamStatic.sdkUserState.checkGroupProduct(product, product.groupIndex)
            }
        }
    }

    // ================================================================
    //  setup / 按键与清空
    // ================================================================

    fun setup(savedInstanceState: Bundle?) {
        // The height is fixed first. The adapter must exist before refreshButtons and any list
        // tap.
        adjustBottomHeight()
        currencyTv.text = CurrencyConfig.symbol
        dataList.onItemClickListener = AdapterView.OnItemClickListener { adapterView, view, position, id -> onItemClick(adapterView, view, position, id) }
        quickProductAdapter = QuickProductAdapter(activity)
        dataList.adapter = quickProductAdapter
        refreshButtons()
        checkoutTv.setOnClickListener(this)
        clearTv.setOnClickListener(this)
        carLayout.setOnClickListener(this)
        hangTv.setOnClickListener(this)
    }

    override fun onClick(view: View) {
        // Clicks are dropped while the panel is disabled, when taps come too quickly, or once the
        // host is finishing.
        if (!clickable || ClickGuard.isTooFrequent() || activity.isFinishing) return
        when (view.id) {
            // Checkout runs its checks in order: a third-party coupon in sale mode 6 is refused, a
            // serial-number product with a wrong quantity raises a warning, and a promotion that
            // needs a missing customer raises the customer warning. Only when all pass does
            // onCheckout run.
            R.id.checkout_tv -> {
                // 结算
                if (RamStatic.sdkUserState.saleMode == 6
                    && CouponChecker.hasThirdPartyCoupon(RamStatic.sdkUserState.state)
                ) {
                    activity.showToast(R.string.duplicate_third_party_coupon_hang_order)
                    return
                }
                val invalidProduct = SellingManager.findSnProductWithQty()
                if (invalidProduct == null) {
                    if (!checkCustomerSet()) {
                        onCheckout()
                    }
                } else {
                    WarningDialogFragment.newInstance(activity.getString(R.string.product_sn_qty_error, invalidProduct.sdkProduct.name)).show(activity)
                }
            }
            // With no coupons applied, the host closes at once with result code 176. With coupons,
            // a third-party coupon blocks the hang, and otherwise the remark entry screen opens.
            R.id.hang_tv -> {
                if (ListUtils.isEmpty(RamStatic.sdkUserState.state.appliedCoupons)) {
                    finishWithResult(176)
                    return
                }
                // 第三方券 + 挂单档 → 同一券只能挂单一次，挂单重复
                if (CouponChecker.hasThirdPartyCoupon(RamStatic.sdkUserState.state)) {
                    activity.showToast(R.string.duplicate_third_party_coupon_hang_order)
                    return
                }
                //挂单
                ActivityLauncher.startRemarkEntry(activity, pendingTag)
            }
            // In sale mode 1, a cashier without this permission must pass the auth dialog first.
            // Cancelling it clears nothing.
            R.id.clear_tv -> {
                // 清空
                if (RamStatic.sdkUserState.saleMode == 1
                    && !RamStatic.hasAuth2(1533391464052506157L)
                ) {
                    val authDialog = AuthDialogFragment.newInstance(1533391464052506157L)
                    authDialog.setCallback(object : AuthDialogFragment.CashierAuthCallback {
                        override fun onAuthorized(sdkCashier: SdkCashier) {
                            onClearShoppingCarClick()
                        }

                        override fun onCancel() {

                        }
                    })
                    authDialog.show(activity)
                } else onClearShoppingCarClick()
            }
            R.id.car_ll -> {
                // Tapping the cart area closes the host with result code 0, the value of
                // Activity.RESULT_CANCELED.
                finishWithResult(0)
            }
        }
    }

    /**
     * With a member set, the dialog names the customer and its buttons become "continue to
     * consume" and "exit the member". Confirming closes with 999 in sale mode 13, and otherwise
     * syncs and closes with RESULT_OK. Declining acts only when a customer is set: 1000 in sale
     * mode 13, or sync and result 1 otherwise. Without a customer it just dismisses.
     */
    private fun onClearShoppingCarClick() {
        var alertTitle = activity.getString(R.string.clear_product_warning)
        var cancelText = activity.getString(R.string.cancel)
        var okText = activity.getString(R.string.ok)
        val customer = RamStatic.sdkUserState.state.customer
        if (customer != null) {
            alertTitle = activity.getString(R.string.clear_shopping_car_warning, customer.name)
            cancelText = activity.getString(R.string.continue_to_consume)
            okText = activity.getString(R.string.exit_the_member)
        }
        val warningDialog = WarningDialogFragment.newInstance(alertTitle)
        warningDialog.cancelText = cancelText
        warningDialog.okText = okText
        warningDialog.setDialogListener(object : BaseDialogFragment.DialogListener {
            override fun onPositiveClick(data: Intent?) {
                if (RamStatic.sdkUserState.saleMode == 13) {
                    finishWithResult(999)
                    return
                }
                syncCart("QuickShoppingCarList clearShoppingCar doPositiveClick")
                finishWithResult(Activity.RESULT_OK)
            }

            override fun onNegativeClick() {
                if (RamStatic.sdkUserState.state.customer != null) {
                    if (RamStatic.sdkUserState.saleMode == 13) {
                        finishWithResult(1000)
                        return
                    }
                    syncCart("QuickShoppingCarList clearShoppingCar doNegativeClick")
                    finishWithResult(1)
                }
            }

            override fun onCancel() {

            }
        })
        warningDialog.show(activity)
    }

    /**
     * Later rules override earlier ones, and checkOutOnly wins over every other rule. For example,
     * in sale mode 6 with checkOutOnly, the hang area is hidden and the label reads "check out".
     * This always returns true.
     */
    fun updateCheckoutButton(): Boolean {
        if (RamStatic.sdkUserState.saleMode == 6) {
            hangLayout.visibility = View.GONE
            checkoutTv.setText(R.string.hang_add)
        } else if (AppSettings.hangMode == 0 || AppSettings.quickCheckoutDisabled) {
            hangLayout.visibility = View.VISIBLE
            checkoutTv.setText(R.string.quick_checkout)
        } else {
            hangLayout.visibility = View.GONE
            checkoutTv.setText(R.string.hang)
        }
        if (AppSettings.checkOutOnly) {
            hangLayout.visibility = View.GONE
            checkoutTv.setText(R.string.check_out)
        }
        return true
    }

    /**
     * A positive total quantity gives the active, bold look. An empty cart shows the count of
     * saved hang receipts instead, and the hang button is enabled only when that count is above
     * zero. Sale mode 13 hides the hang button after either branch.
     */
    private fun refreshButtons() {
        amountTv.text = MoneyUtil.formatMoney(RamStatic.sdkUserState.remainingAmount)
        qtyTv.text = MoneyUtil.formatMoney(RamStatic.sdkUserState.state.totalQty)
        if (RamStatic.sdkUserState.state.totalQty.compareTo(BigDecimal.ZERO) > 0) {
            qtyTv.text = MoneyUtil.formatMoney(RamStatic.sdkUserState.state.totalQty)
            qtyTv.visibility = View.VISIBLE
            quickCheckoutLayout.isSelected = true
            amountTv.typeface = Typeface.DEFAULT_BOLD
            currencyTv.typeface = Typeface.DEFAULT_BOLD
            checkoutTv.typeface = Typeface.DEFAULT_BOLD
            hangTv.typeface = Typeface.DEFAULT_BOLD
            hangTv.isEnabled = true
            hangTv.setText(R.string.hang)
            hangTv.setTextColor(DimenUtil.getColor(R.color.white))
        } else {
            qtyTv.visibility = View.GONE
            quickCheckoutLayout.isSelected = false
            amountTv.typeface = Typeface.DEFAULT
            currencyTv.typeface = Typeface.DEFAULT
            checkoutTv.typeface = Typeface.DEFAULT
            hangTv.typeface = Typeface.DEFAULT
            hangTv.text = activity.getString(R.string.get_hang_ph, RamStatic.hangReceipts.size)
            if (RamStatic.hangReceipts.size > 0) {
                hangTv.isEnabled = true
                hangTv.setTextColor(DimenUtil.getColor(R.color.grayNull))
            } else {
                hangTv.isEnabled = false
                hangTv.setTextColor(DimenUtil.getColor(R.color.cart_checkout_btn_tv))
            }
        }

        if (RamStatic.sdkUserState.saleMode == 13) {
            hangTv.visibility = View.GONE
        }
    }

    /** 结算入口，默认不做处理，由子类实现 */
    protected open fun onCheckout() {
    }

    // ================================================================
    //  商品打开 / 详情 / 组合
    // ================================================================

    fun openProduct(index: Int, product: Product, from: Int) {
        // No quantity limit is passed, so max_qty travels as null.
        startProductDetail(index, product, from, null)
    }

    fun startProductDetail(index: Int, product: Product, from: Int, productLimit: BigDecimal?) {
        val intent = Intent(activity, ProductDetailActivity::class.java)
        // These extra keys are the ones handleActivityResult reads back, apart from from and
        // max_qty.
        intent.putExtra("position", index)
        intent.putExtra("product", product)
        intent.putExtra("from", from)
        intent.putExtra("max_qty", productLimit)
        ActivityLauncher.startForResult9(activity, intent)
    }

    // ================================================================
    //  工具
    // ================================================================

    fun getDataList(): ListView {
        // Exposes the list so the host can work with it directly.
        return dataList
    }

    fun setClickable(clickable: Boolean) {
        // While false, both list taps and button clicks are ignored.
        this.clickable = clickable
    }
}
