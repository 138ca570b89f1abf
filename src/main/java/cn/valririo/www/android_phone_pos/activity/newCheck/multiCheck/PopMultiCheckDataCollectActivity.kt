/*
 * Shows a popup where the user enters the counted quantity of one product during a multi-store
 * stock check, then returns the result to the calling screen. onCreate reads the "product",
 * "position" and "canEditQty" extras and calls bindProduct, which fills the labels and loads any
 * case-to-small-item conversion into caseItem and caseProduct. It then attaches the number
 * keyboard and calls setupViews, which reads that conversion state and the original qty, so it has
 * to run after bindProduct. Each edit of the input updates the amount and case labels. A keyboard
 * action calls returnResult, which either adds to or replaces the earlier count, or converts cases
 * into small items, then sets RESULT_OK and finishes.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.multiCheck

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.core.content.ContextCompat
import app.common.AppSettings
import app.common.RamStatic
import app.db.CaseProductItemTable
import app.db.ProductImageDao
import db.ProductStockDao
import app.db.ProductTable
import app.hang.PosSettings
import app.navigation.DimenUtil
import app.config.ApiConfig
import selling.SellingManager
import app.weborder.StockChecker2
import stock.StockCheckUtil
import display.ProductNameUtil
import units.ProductUnitHelper
import app.display.AppLogger
import cn.valririo.www.android_phone_pos.activity.comm.GenNumberKeyboardFragment
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialogFragment
import cn.valririo.www.android_phone_pos.base.PopBaseActivity
import cn.valririo.www.android_phone_pos.databinding.PopMultiCheckDataCollectBinding
import cn.valririo.www.android_phone_pos.valririo.R
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.mo.Product
import cn.valririo.www.mo.ProductStock
import cn.valririo.www.util.FeatureSwitch
import cn.valririo.www.util.ImageUtil
import cn.valririo.www.util.ItemAmountUtil
import cn.valririo.www.util.MoneyUtil
import cn.valririo.www.util.StringUtil
import cn.valririo.www.vo.SdkCaseProductItemForRetail
import cn.valririo.www.vo.SdkProduct
import cn.valririo.www.vo.SdkProductImage
import cn.valririo.www.vo.SdkProductUnit
import java.math.BigDecimal

/**
 * 多盘点时,录入盘点商品数量
 */
class PopMultiCheckDataCollectActivity() : PopBaseActivity(), View.OnClickListener {
    /**
     * Inflated in onCreate before any other method touches a view.
     */
    private lateinit var binding: PopMultiCheckDataCollectBinding

    /**
     * 盘存商品对象
     */
    private var product: Product? = null

    /**
     * 商品
     */
    private lateinit var sdkProduct: SdkProduct

    /**
     * 数字键盘碎片
     */
    private lateinit var keyboardFragment: GenNumberKeyboardFragment

    /**
     * 盘存数量
     */
    private var qty: BigDecimal? = null

    /**
     * 是否有显示商品库存权限
     */
    private var showStock = false

    /**
     * 是否有显示商品成本权限
     */
    private var showBuyPrice = false

    /**
     * 商品的单位列表
     */
    private var unitList: List<SdkProductUnit>? = null

    /**
     * 盘存用的转换单位
     */
    private var checkUnit: SdkProductUnit? = null

    /**
     * 件商品转换配置
     */
    private var caseItem: SdkCaseProductItemForRetail? = null
    /**
     * Small-item product that one case converts into, looked up through caseItem; stays null if
     * that product is not found, which turns case mode off.
     */
    private var caseProduct: SdkProduct? = null

    /**
     * 当前数量在列表中的位置
     */
    private var position = -1

    /**
     * 商品数量是否可编辑
     */
    private var canEditQty = true

    /**
     * 载入商品图片
     */
    private fun loadProductImage(product: Product) {
        // When several cover images have a non-empty path, the last one in query order wins,
        // because the loop overwrites image on each match. Each matching path is resolved in place
        // on the row object.
        var image: SdkProductImage? = null
        val images = ProductImageDao.getInstance().queryWhere(
            "barcode=? AND isCover=?",
            arrayOf(product.sdkProduct.barcode, "1")
        )
        if (images.isNotEmpty()) {
            for (img in images) {
                if (img.path != null && img.path != "") {
                    img.path = ImageUtil.resolvePath(img.path)
                    image = img
                }
            }
        }

        // 设置默认图片
        binding.productIv.setDefaultImageResId(DimenUtil.getDefaultImageResId())
        binding.productIv.setErrorImageResId(DimenUtil.getDefaultImageResId())

        // With no usable path, a null URL is passed, so only the default and error image ids set
        // above apply.
        if (StringUtil.isNullOrEmpty(image?.path)) {
            binding.productIv.setImageUrl(null, ManagerApp.getImageLoader())
        } else {
            // This branch is only reached when the check above found a path, so image is non-null
            // here.
            val imageUrl = ApiConfig.imageBaseUrl + image!!.path
            binding.productIv.setImageUrl(imageUrl, ManagerApp.getImageLoader())
        }
    }

    // ========== 按钮选中状态切换 ==========

    private fun setModeSelected(isAddUp: Boolean, saveMode: Boolean) {
        // Both the row and its icon are activated together, so returnResult can test either one to
        // learn the mode. saveMode is false during setup, so restoring the stored choice does not
        // write it back.
        binding.addUpLl.isActivated = isAddUp
        binding.replaceLl.isActivated = !isAddUp
        binding.addUpIv.isActivated = isAddUp
        binding.replaceIv.isActivated = !isAddUp
        if (saveMode) {
            PosSettings.setCollectCheckAddUp(isAddUp)
        }
    }

    // ========== 价格金额更新 ==========

    private fun updatePriceAmounts() {
        // This local qty shadows the field holding the original count and only reflects the typed
        // value. Empty or unparsable input leaves it at zero, so typing "" shows amounts of 0.
        var qty: BigDecimal? = BigDecimal.ZERO
        try {
            if (binding.inputTv.length() > 0) {
                qty = ItemAmountUtil.parseAmount(binding.inputTv.text.toString())
            }
        } catch (_: Exception) {
        }

        // The null branch covers parseAmount returning null. Zero input still goes through the
        // multiply path.
        if (qty != null) {
            // 总金额 = 售价 * 数量
            val totalSellPrice = sdkProduct.sellPrice.multiply(qty)
            binding.sellAmountTv.text = ItemAmountUtil.formatAmount(
                ItemAmountUtil.roundAmount(totalSellPrice)
            )

            // 总成本 = 成本价 * 数量
            if (showBuyPrice) {
                val totalBuyPrice = sdkProduct.buyPrice.multiply(qty)
                binding.buyAmountTv.text = ItemAmountUtil.formatAmount(
                    ItemAmountUtil.roundAmount(totalBuyPrice)
                )
            } else {
                binding.buyAmountTv.text = "***"
            }
        } else {
            binding.sellAmountTv.text = "0"
            binding.buyAmountTv.text = "0"
        }

        // The view is re-enabled first so that a later permission state can show amounts. Without
        // cost permission the final text is "--" and the view is disabled, whatever was set above.
        binding.buyAmountTv.isEnabled = true
        if (!showBuyPrice) {
            binding.buyAmountTv.text = "--"
            binding.buyAmountTv.isEnabled = false
        }
    }

    // ========== 库存刷新 ==========

    private fun refreshStockLabel() {
        // Click handler, underline and color are reset on every call so that warning styling from
        // an earlier refresh does not carry over.
        binding.stockTv.setOnClickListener(null)
        binding.stockTv.isClickable = false
        binding.stockTv.paintFlags = binding.stockTv.paintFlags and Paint.UNDERLINE_TEXT_FLAG.inv()
        binding.stockTv.setTextColor(ContextCompat.getColorStateList(this, R.color.selector_gray02_gray04))

        if (!showStock) {
            binding.stockTv.text = "--"
            binding.stockTv.isEnabled = false
            return
        }

        val unit = sdkProduct.baseUnit
        val unitName = unit?.syncProductUnit?.name ?: ""
        // A warning message from the stock check takes precedence over the plain stock figure.
        val warning = StockCheckUtil.check(this, sdkProduct)
        var text = warning?.message

        if (text == null) {
            if (ProductNameUtil.isFullNameMode()) {
                text = MoneyUtil.format(ProductNameUtil.displayName(sdkProduct)) + unitName
            } else {
                // 查询商品库存
                val stockUid = sdkProduct.uid.toString()
                // The first stored stock row is used if one exists; otherwise the stock on the
                // product object is shown. Example: stock 12 with unit "box" gives "12box" after
                // formatting.
                val stocks = ProductStockDao.instance.queryWhere("productUid=?", arrayOf(stockUid))
                text = if (stocks.isNotEmpty()) {
                    MoneyUtil.format((stocks[0] as ProductStock).stock) + unitName
                } else {
                    MoneyUtil.format(sdkProduct.stock) + unitName
                }
            }
        }

        binding.stockTv.text = text
        binding.stockTv.isEnabled = true

        // Only warnings flagged isWarning get the main color, an underline and a click that opens
        // the dialog.
        if (warning != null && warning.isWarning) {
            binding.stockTv.setTextColor(DimenUtil.getAttrColor(this, R.attr.mainColor))
            binding.stockTv.paintFlags = binding.stockTv.paintFlags or Paint.UNDERLINE_TEXT_FLAG
            binding.stockTv.setOnClickListener { view ->
                showStockWarning(this, warning, view)
            }
        }
    }

    private fun showStockWarning(activity: PopMultiCheckDataCollectActivity, warning: StockCheckUtil.StockWarning, view: View) {
        // The tag lookup keeps repeated taps from stacking several dialogs. The dialog can be
        // dismissed with back, but not by touching outside it.
        if (activity.supportFragmentManager.findFragmentByTag(WarningDialogFragment::class.java.name) == null) {
            val fragment = WarningDialogFragment.newInstance(
                activity.getString(R.string.download_stock),
                warning.message
            )
            fragment.setDialogCancelable(true)
            fragment.setCanceledOnTouchOutside(false)
            fragment.show(activity.supportFragmentManager, WarningDialogFragment::class.java.name)
        }
    }

    // ========== 件商品转换 ==========

    private fun isCaseMode(): Boolean {
        // All three parts are needed: the settings and product flags, the case row, and an enabled
        // small-item product.
        return isBatchCaseEnabled() && caseItem != null && caseProduct != null
    }

    private fun updateCaseQuantity() {
        if (!isCaseMode()) return

        var qty = BigDecimal.ZERO
        try {
            if (binding.inputTv.length() > 0) {
                qty = ItemAmountUtil.parseAmount(binding.inputTv.text.toString())
            }
        } catch (_: Exception) {
        }

        // Example: an input of 3 cases with caseItemProductQuantity 12 shows 36 small items.
        val caseQty = qty.multiply(caseItem!!.caseItemProductQuantity)
        binding.caseQtyTv.text = MoneyUtil.format(caseQty)
    }

    /**
     * Returns true only after it has set the result and finished. It returns false when case data
     * is missing or the stock check fails, and returnResult then goes on with the plain path.
     */
    private fun returnConvertedProduct(qty: BigDecimal): Boolean {
        val product = caseProduct ?: return false
        val item = caseItem ?: return false
        val actualQty = qty.multiply(item.caseItemProductQuantity)

        // The stock check receives the converted small-item quantity and the small-item product.
        // A failed check returns false without finishing the screen.
        if (!StockChecker2.checkStockBeforeSale(actualQty, product)) {
            return false
        }

        val intent = Intent()
        // The result is a new Product for the small item, carrying the converted quantity, not the
        // case product passed in.
        val newProduct = Product(product, actualQty)

        if (product.baseUnit != null) {
            newProduct.productUnitName = product.baseUnit.syncProductUnit.name
            newProduct.productUnitUid = product.baseUnit.syncProductUnit.uid
        }

        intent.putExtra("product", newProduct)
        intent.putExtra("position", position)
        // This flag tells the caller that the returned product differs from the one it sent.
        intent.putExtra("transferProduct", true)
        setResult(RESULT_OK, intent)
        finish()
        return true
    }

    // ========== 返回结果 ==========

    private fun returnResult() {
        val intent = Intent()
        var totalQty = BigDecimal.ZERO

        try {
            if (binding.inputTv.length() > 0) {
                totalQty = ItemAmountUtil.parseAmount(binding.inputTv.text.toString())
            }
        } catch (ignored: Exception) {
        }

        // 根据模式计算总数量
        if (!isQtyNotPositive() && !isCaseMode()) {
            if (binding.addUpLl.isActivated) {
                totalQty = (qty ?: BigDecimal.ZERO).add(totalQty)
            } else if (binding.addUpIv.isActivated) {
                totalQty = (qty ?: BigDecimal.ZERO).add(totalQty)
            }
        }

        AppLogger.log("inputOK totalCheckQty = $totalQty")

        // 件商品模式：换算为小件商品再返回
        if (isBatchCaseEnabled() && caseItem != null && caseProduct != null) {
            if (returnConvertedProduct(totalQty)) {
                return
            }
        }

        // 普通流程
        product!!.qty = totalQty
        AppLogger.log("PopMultiCheckActivityNew qty = $totalQty")

        val unit = sdkProduct.baseUnit
        if (unit != null) {
            AppLogger.log("baseUnit.name = ${unit.syncProductUnit.name}")
            product!!.productUnitName = unit.syncProductUnit.name
            product!!.productUnitUid = unit.syncProductUnit.uid
        }

        intent.putExtra("product", product)
        intent.putExtra("position", position)
        setResult(RESULT_OK, intent)
        finish()
    }

    // ========== 件商品相关 ==========

    private fun isBatchCaseEnabled(): Boolean {
        // All four conditions are checked on each call, so it reflects the current settings and
        // the bound product.
        return AppSettings.caseModeEnabled
                && AppSettings.caseBatchEnabled
                && "5" == sdkProduct.attribute9
                && !sdkProduct.enableBatch
    }

    private fun loadCaseItem() {
        // Cleared first so that a rebind never keeps conversion data from an earlier product.
        caseItem = null
        caseProduct = null

        if (!isBatchCaseEnabled()) return

        val items = CaseProductItemTable.getInstance().queryWhere(
            "caseProductUid=?",
            arrayOf(sdkProduct.uid.toString())
        )
        // With no rows, case mode stays off. Otherwise only the first row is used.
        if (items.isEmpty()) return

        caseItem = items[0]
        caseProduct = ProductTable.getInstance().findEnabledByUid(caseItem!!.caseItemProductUid)
        // A missing or disabled small item leaves caseProduct null and shows a warning, so the
        // screen falls back to plain counting.
        if (caseProduct == null) {
            showWarning(getString(R.string.unpack_product_fail_warn))
        }
    }

    // ========== 原盘存数量 ==========

    private fun refreshQtyLabel() {
        // The label is enabled only for a positive earlier count. The unit suffix appears only
        // when the unit selector is shown, the same condition bindProduct uses.
        binding.originalQtyTv.isEnabled = (qty ?: BigDecimal.ZERO).compareTo(BigDecimal.ZERO) > 0
        val unitName = if (!unitList.isNullOrEmpty() && !RamStatic.sdkUserState.hideUnitSelect) {
            checkUnit!!.syncProductUnit.name
        } else {
            ""
        }
        binding.originalQtyTv.text = MoneyUtil.format(qty) + unitName
    }

    // ========== UI 初始化 ==========

    private fun setupViews() {
        val showCase = isCaseMode()
        // The add-up/replace row is shown under the same condition returnResult uses to decide
        // whether to add.
        val hasQty = !showCase && !isQtyNotPositive()

        // 件商品相关区域
        binding.caseHintTv.visibility = if (showCase) View.VISIBLE else View.INVISIBLE
        binding.caseHintTv.text = if (showCase) "换算为小件商品数量" else ""

        binding.caseQtyLl.visibility = if (showCase) View.VISIBLE else View.GONE
        binding.checkModeLl.visibility = if (hasQty) View.VISIBLE else View.GONE
        binding.caseUnitLl.visibility = if (showCase) View.VISIBLE else View.GONE

        binding.extraLl.visibility = View.GONE
        binding.extraLl2.visibility = View.GONE

        // The case label is filled here because the text watcher only fires on later edits.
        if (showCase) {
            val baseName = caseProduct?.baseUnit?.syncProductUnit?.name ?: ""
            binding.caseUnitTv.text = baseName
            updateCaseQuantity()
        }

        // 选择模式
        val isAddUp = PosSettings.isCollectCheckAddUp()
        setModeSelected(isAddUp, false)
        binding.addUpLl.setOnClickListener { setModeSelected(true, true) }
        binding.replaceLl.setOnClickListener { setModeSelected(false, true) }
        binding.addUpIv.setOnClickListener { setModeSelected(true, true) }
        binding.replaceIv.setOnClickListener { setModeSelected(false, true) }
    }

    // ========== 初始化商品数据 ==========

    fun bindProduct(product: Product) {
        // A disabled product only triggers a toast; binding still goes on.
        sdkProduct = product.sdkProduct
        if (sdkProduct.enable == 0) {
            showToast(R.string.product_has_been_disable)
        }

        qty = product.qty

        loadProductImage(product)
        binding.barcodeTv.text = product.sdkProduct.barcode
        binding.nameTv.text = SellingManager.getFullName(product.sdkProduct, true)

        // 加载单位列表
        val units = ProductUnitHelper.loadUnits(product, false)
        unitList = units.first

        // 确定当前盘存单位
        checkUnit = sdkProduct.checkUnit
        if (checkUnit == null) {
            checkUnit = sdkProduct.baseUnit
            if (checkUnit == null) {
                checkUnit = units.second
            }
        }

        // 单位选择器
        if (!unitList.isNullOrEmpty() && !RamStatic.sdkUserState.hideUnitSelect) {
            binding.unitTv.visibility = View.VISIBLE
            binding.unitTv.text = checkUnit!!.syncProductUnit.name
            // The unit is shown but disabled and has no arrow, so it cannot be changed on this
            // screen.
            binding.unitTv.isEnabled = false
            binding.unitLl.visibility = View.VISIBLE
            binding.unitArrowIv.visibility = View.GONE
        } else {
            binding.unitTv.visibility = View.GONE
            binding.unitLl.visibility = View.GONE
            binding.unitArrowIv.visibility = View.GONE
        }

        // 数量初始化
        binding.inputTv.text = MoneyUtil.format(BigDecimal.ZERO)

        // 加载件转换并刷新数据
        loadCaseItem()
        // loadCaseItem runs before these refreshes and before setupViews, because isCaseMode
        // depends on the data it loads.
        refreshStockLabel()
        updatePriceAmounts()
        refreshQtyLabel()
    }

    // ========== 键盘 ==========

    override fun confirmInput(): Boolean {
        // When editing is not allowed, the keyboard is cleared before the input is confirmed.
        if (!canEditQty) {
            keyboardFragment.clear()
        }
        binding.inputTv.performClick()
        return super.confirmInput()
    }

    override fun onClick(v: View) {
        val id = v.id
        // Closing returns RESULT_CANCELED without touching the product.
        if (id == R.id.close_ib) {
            setResult(RESULT_CANCELED)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The app exits before any view is inflated when its global state is unset.
        if (RamStatic.isAppUnset()) {
            exitFlag = true
            exitApp()
            return
        }

        binding = PopMultiCheckDataCollectBinding.inflate(layoutInflater, null, false)
        setContentView(binding.root)

        // 获取传入参数
        product = intent.getSerializableExtra("product") as? Product
        position = intent.getIntExtra("position", -1)
        canEditQty = intent.getBooleanExtra("canEditQty", true)

        // A missing product or product payload ends the screen with a toast and no result set.
        if (product == null || product!!.sdkProduct == null) {
            showToast(R.string.product_not_exist)
            finish()
            return
        }

        // 权限
        showStock = RamStatic.hasAuth2(1369619075620456481L)
        showBuyPrice = RamStatic.hasAuth2(1688440045675165435L)

        // 绑定商品
        bindProduct(product!!)

        // 数字键盘
        keyboardFragment = GenNumberKeyboardFragment.newInstance()
        if (RamStatic.sdkUserState.hideUnitSelect) {
            keyboardFragment.setMode(2)
        }
        addFragment(keyboardFragment, R.id.keyboard_fl, false)
        keyboardFragment.setInputTarget(binding.inputTv)

        if (AppSettings.selfOrderAutoHangAdd && FeatureSwitch.isLargeScreen()) {
            keyboardFragment.setMode(12)
        } else {
            keyboardFragment.setMode(9)
        }
        keyboardFragment.setShowDecimal(false)
        // Every keyboard action submits the result, whatever actionData holds.
        keyboardFragment.setActionListener(object : GenNumberKeyboardFragment.ActionListener {
            override fun onAction(actionData: String) {
                returnResult()
            }
        })

        // 数量变动监听
        binding.inputTv.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Amounts and the case conversion follow each edit of the input.
                updatePriceAmounts()
                updateCaseQuantity()
            }
        })

        // 底部布局适配
        setupBottomLayout(binding.rootLl, R.id.bottom_ll)

        // 关闭按钮
        binding.titleBar.findViewById<View>(R.id.close_ib).setOnClickListener(this)

        // 初始化 UI
        setupViews()
    }

    /**
     * A null original count is treated as zero, so it counts as not positive.
     */
    private fun isQtyNotPositive(): Boolean {
        return (qty ?: BigDecimal.ZERO).compareTo(BigDecimal.ZERO) <= 0
    }

}
