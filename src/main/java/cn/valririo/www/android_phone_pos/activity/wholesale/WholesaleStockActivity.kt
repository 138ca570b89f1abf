/*
 * Stock lookup screen: a category list drives a cursor-backed product list that shows each
 * product's name, price, stock, image, description and stock position. Picking a category, whether
 * by a tap, through the subcategory popup or by the simulated first-row click in handleBack,
 * closes the current product cursor. It then queries products for that single category uid,
 * attaches a new ProductCursorAdapter and re-adds the list footer. ProductCursorAdapter inflates
 * each row and hands the cursor's product to that row's Holder, which fills the views. When stock
 * authority is present, tapping a product runs permission checks and then opens the brother store
 * stock list, possibly after a cashier authorization dialog.
 */
package cn.valririo.www.android_phone_pos.activity.wholesale

import android.content.Context
import android.database.Cursor
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.CursorAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView

import app.common.AppSettings
import app.common.CurrencyConfig
import app.common.RamStatic
import app.config.ApiConfig
import app.db.DbHelper
import app.db.ProductImageDao
import app.db.ProductTable
import app.display.AppLogger
import app.navigation.ActivityLauncher
import app.navigation.DimenUtil
import app.printer.NetworkPrinterDriver
import selling.SellingManager

import cn.valririo.www.android_phone_pos.activity.comm.AuthDialogFragment
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialogFragment
import cn.valririo.www.android_phone_pos.activity.main.CategoryAdapter
import cn.valririo.www.android_phone_pos.valririo.R
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.mo.Product
import cn.valririo.www.otto.InputEvent
import cn.valririo.www.util.FeatureSwitch
import cn.valririo.www.util.ImageUrlUtil
import cn.valririo.www.util.ListUtils
import cn.valririo.www.util.MoneyUtil
import cn.valririo.www.util.StringUtil
import cn.valririo.www.vo.SdkCashier
import cn.valririo.www.vo.SdkCategoryOption
import cn.valririo.www.vo.SdkProduct

import com.android.volley.toolbox.NetworkImageView
import com.squareup.otto.Subscribe


/**
 * 商品库存查询
 */
class WholesaleStockActivity : StockQueryActivity() {
    /**
     * Category whose products are listed; queryProductCursor dereferences it with !!, so it must
     * be set before any query.
     */
    private var selectedCategoryOption: SdkCategoryOption? = null
    /**
     * Cursor owned by this activity and read by the current ProductCursorAdapter; it is closed
     * when the category changes and again in onDestroy.
     */
    private var productCursor: Cursor? = null
    private var topCategory: SdkCategoryOption? = null
    /**
     * Set once in onCreate from hasStockAuth; while it is false, taps on product rows do nothing.
     */
    private var masterMode: Boolean = false

    private lateinit var categoryAdapter: CategoryAdapter
    private lateinit var productCursorAdapter: ProductCursorAdapter
    private lateinit var footerView: View
    private lateinit var footViewTv: TextView

    // Views of the stock query layout
    private val product_ls: ListView
        get() = findViewById(R.id.product_ls)

    private val ctg_ls: ListView
        get() = findViewById(R.id.ctg_ls)

    private val product_ls_header_tv: AppCompatTextView
        get() = findViewById(R.id.product_ls_header_tv)

    /**
     * Switches the product list to the category at ctgPosition in RamStatic.categoryOptions. The
     * old cursor is closed before the new one is queried, and the !! relies on queryProductCursor
     * having just assigned productCursor.
     */
    private fun showCategoryProducts(ctgPosition: Int) {
        selectedCategoryOption = RamStatic.categoryOptions[ctgPosition]
        closeProductCursor()
        queryProductCursor()

        product_ls.adapter = ProductCursorAdapter(this, productCursor!!, false)
    }

    /**
     * Builds a one-element uid list from the selected category, e.g. uid 42 gives [42], and stores
     * the resulting cursor in productCursor.
     */
    private fun queryProductCursor() {
        val condictions = ArrayList<Long>().apply {
            add(selectedCategoryOption!!.sdkCategory.uid)
        }
        productCursor = ProductTable.getInstance().queryCategories(condictions)
    }

    private fun closeProductCursor() {
        // The adapter is detached first so the list stops reading from the cursor that is about to
        // be closed.
        product_ls.adapter = null
        // productCursor is cleared only when it was still open; a cursor that is already closed
        // keeps its reference until it is replaced.
        if (productCursor != null && !productCursor!!.isClosed) {
            productCursor!!.close()
            productCursor = null
        }
    }

    override fun shouldShowCategory(): Boolean {
        return true
    }

    /**
     * Lists the products of a category chosen from the subcategory popup. A categoryUid of 0L runs
     * no query: it marks the first top-level option as topCategory and replays a click on row 0,
     * so the first category's listener runs instead. Any other uid, or a null one, is queried
     * directly.
     */
    private fun selectCategory(categoryOption: SdkCategoryOption) {
        if (categoryOption.categoryUid == null || categoryOption.categoryUid != 0L) {
            topCategory = categoryOption

            selectedCategoryOption = categoryOption
            closeProductCursor()
            queryProductCursor()
            productCursorAdapter = ProductCursorAdapter(this, productCursor!!, false)
            product_ls.adapter = productCursorAdapter
        } else {
            topCategory = RamStatic.categoryOptions[0]
            ctg_ls.performItemClick(null, 0, 0)
        }
    }

    /**
     * After the base class runs, reselects the first category by simulating a click on row 0. With
     * no categories, a warning without a cancel button reports that there are no products. Nothing
     * happens when skipInit is set.
     */
    override fun handleBack() {
        super.handleBack()

        if (skipInit) {
            return
        }

        if (categoryAdapter.count > 0) {
            ctg_ls.performItemClick(null, 0, 0)
        } else {
            WarningDialogFragment.createWithMessageRes(R.string.product_empty_hint).apply {
                setHideCancel(true)
                show(this@WholesaleStockActivity)
            }
        }

        return
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (skipInit) {
            return
        }

        // The footer is inflated against product_ls for its layout params but is not attached
        // here; the category listeners add and remove it.
        footerView = layoutInflater.inflate(R.layout.list_footer, product_ls, false)

        footViewTv = footerView.findViewById(R.id.tv)

        masterMode = hasStockAuth()

        // The cart is reset while saleMode is temporarily 7, and the previous mode is restored
        // right after, so the reset sees that mode but the user's mode stays as it was.
        val saveMode = RamStatic.sdkUserState.saleMode
        RamStatic.sdkUserState.saleMode = 7
        RamStatic.sdkUserState.resetCartWith(true)
        RamStatic.sdkUserState.saleMode = saveMode

        // 分类
        categoryAdapter = CategoryAdapter(this)
        ctg_ls.adapter = categoryAdapter


        val activity = this

        // A category tap hides the subcategory header and opens the subcategory popup when
        // RamStatic.categoryOptionMap has children for the category. It then highlights the row
        // and loads the parent's own products either way.
        ctg_ls.setOnItemClickListener { _, view, position, _ ->
            if (ListUtils.isEmpty(RamStatic.categoryOptions)) {
                return@setOnItemClickListener
            }

            val categoryOption = RamStatic.categoryOptions[position]
            val categoryUid = categoryOption.sdkCategory.uid

            val subCategoryOptions = RamStatic.categoryOptionMap[categoryUid]

            product_ls_header_tv.visibility = View.GONE

            if (ListUtils.isNotEmpty(subCategoryOptions)) {
                AppLogger.log("showSubcategoryPop")

                subcategoryPopup.showPopup(activity, view, categoryOption, subCategoryOptions)
            }

            categoryAdapter.setSelectedPosition(position)
            showCategoryProducts(position)

            // The footer is removed before it is added so it never appears twice. An empty list
            // gets the no-product text and a false flag; a non-empty one gets the list-end text
            // and a true flag.
            if (product_ls.visibility == View.VISIBLE) {
                product_ls.removeFooterView(footerView)
                if (product_ls.adapter.count == 0) {
                    footViewTv.setText(R.string.category_no_product)
                    DimenUtil.addFooter(product_ls, 60, footerView, false)
                } else {
                    footViewTv.setText(R.string.list_end)
                    DimenUtil.addFooter(product_ls, 60, footerView, true)
                }
            }
        }

        // The id passed here is the row id that CursorAdapter reads from the cursor's _id column,
        // and it is looked up as a product uid.
        product_ls.setOnItemClickListener { _, _, _, id ->
            if (!masterMode) {
                return@setOnItemClickListener
            }

            val sdkProduct = ProductTable.getInstance().findEnabledByUid(id)
            if (sdkProduct == null) {
                showToast(R.string.product_not_found)
                return@setOnItemClickListener
            }

            // Checks run in order: the product must be found, chain store stock queries must be
            // allowed, and outside headquarters mode the authority passed to hasAuth2 must be held
            // already or granted through AuthDialogFragment.
            if (!AppSettings.canQueryChainStoreStock) {
                WarningDialogFragment.createWithMessage(getString(R.string.lack_query_chain_store_stock_auth)).show(baseActivity)
                return@setOnItemClickListener
            }

            // stock brother query
            if (!FeatureSwitch.isHeadquarters() && !RamStatic.hasAuth2(1369619075620859455L)) {
                val dialogFragment = AuthDialogFragment.newInstance(1369619075620859455L)
                dialogFragment.setCallback(ProductAuthCallback(sdkProduct, activity))
                dialogFragment.show(baseActivity)
            } else {
                // Product pairs the record with its minimum sale quantity from RamStatic before
                // the brother stock list opens.
                val product = Product(sdkProduct, RamStatic.getMinSaleQty(sdkProduct))
                ActivityLauncher.openBrotherStockList(baseActivity, product)
            }
        }
    }


    /**
     * Continues a product tap once a cashier authorizes, opening the brother stock list for the
     * captured product through the activity's baseActivity. Cancelling leaves the screen
     * unchanged.
     */
    internal class ProductAuthCallback(private val product: SdkProduct, private val activity: WholesaleStockActivity) : AuthDialogFragment.CashierAuthCallback {
        override fun onAuthorized(cashier: SdkCashier) {
            val product = Product(product, RamStatic.getMinSaleQty(product))
            ActivityLauncher.openBrotherStockList(activity.baseActivity, product)
        }

        override fun onCancel() {}
    }


    override fun onDestroy() {
        // Closes the product cursor before the base teardown so the cursor does not outlive the
        // activity.
        DbHelper.closeCursor(productCursor)
        super.onDestroy()
    }

    /**
     * Invoked through itemClickListener on the stock position layout; the SdkProduct comes from
     * the tag that bindProductViews put on stock_position_tv.
     */
    private fun onStockPositionClick(v: View) {
        val sdkProduct = v.findViewById<TextView>(R.id.stock_position_tv).tag as SdkProduct
        ActivityLauncher.openProductStockPosition(this, sdkProduct)
    }


    /**
     * Row view holder stored as the row's tag by newView; it caches the row's views and remembers
     * the product it last bound.
     */
    inner class Holder(rootView: View) {
        private val nameTv: TextView = rootView.findViewById(R.id.name_tv)
        private val priceTv: TextView = rootView.findViewById(R.id.price_tv)
        private val extTv: TextView = rootView.findViewById(R.id.ext_tv)
        private val barcodeTv: TextView = rootView.findViewById(R.id.barcode_tv)
        private val stockPositionLayout: LinearLayout = rootView.findViewById(R.id.stock_position_ll)
        private val stockPositionTv: TextView = rootView.findViewById(R.id.stock_position_tv)
        private val productImage: NetworkImageView = rootView.findViewById(R.id.img)
        private val allStockStrTv: TextView = rootView.findViewById(R.id.all_stock_str_tv)
        private val allStockTv: TextView = rootView.findViewById(R.id.all_stock)
        private var position = -1

        /**
         * Compared by identity in bindView, so a row already showing the same instance is not
         * bound again.
         */
        var product: SdkProduct? = null
            private set

        fun bindProduct(sdkProduct: SdkProduct) {
            this.product = sdkProduct
            this.position = position


            nameTv.text = sdkProduct.getName()

            // On headquarters the label reads as total stock; transferStock is shown formatted, or
            // as "--" when formatOrDefault falls back.
            allStockStrTv.text = if (FeatureSwitch.isHeadquarters()) "总库存" else getString(R.string.stock)
            allStockTv.text = MoneyUtil.formatOrDefault(sdkProduct.transferStock, "--")

            priceTv.text = CurrencyConfig.symbol + MoneyUtil.formatMoney(sdkProduct.getSellPrice())

            bindProductViews(sdkProduct, this)
        }


        /**
         * Fills the image, description, goods number and stock position of one row.
         */
        private fun bindProductViews(product: SdkProduct, holder: Holder) {
            var imgp: String? = null
            var oimgp: String? = null
            // Scans cover images for this barcode. For each one with a path, oimgp keeps the full
            // path and imgp its thumbnail, so the last non-empty path wins.
            for (productImage in ProductImageDao.getInstance()
                .query("barcode=? AND isCover=?", arrayOf(product.barcode, "1"))) {
                if (!TextUtils.isEmpty(productImage.path)) {
                    oimgp = productImage.path
                    productImage.path = ImageUrlUtil.getThumbnailPath(productImage.path)
                    imgp = productImage.path
                }
            }

            // The view tag holds the thumbnail path currently loaded. With no image, the loader is
            // cleared and a tap shows a hint. With a new path, both URLs are built from
            // ApiConfig.imageBaseUrl, the thumbnail is loaded and a tap previews the original.
            // When the path equals the tag, the image and its listener are left as they are.
            val oldTag = holder.productImage.tag
            val oldPath = if (oldTag is String) oldTag else null
            holder.productImage.setDefaultImageResId(DimenUtil.getDefaultImageResId())
            holder.productImage.setErrorImageResId(DimenUtil.getDefaultImageResId())
            if (StringUtil.isEmpty(imgp)) {
                holder.productImage.setImageUrl(null, ManagerApp.getImageLoader())
                holder.productImage.tag = null
                holder.productImage.setOnClickListener { v -> showImageNullHint(v) }
            } else if (StringUtil.isEmpty(oldPath) || oldPath != imgp) {
                val imageUrl = ApiConfig.imageBaseUrl + imgp
                holder.productImage.setImageUrl(imageUrl, ManagerApp.getImageLoader())
                holder.productImage.tag = imgp
                val finalOriginalImgUrl = ApiConfig.imageBaseUrl + oimgp
                holder.productImage.setOnClickListener { v -> openImagePreview(finalOriginalImgUrl, v) }
            }

            // Description and base unit are joined with a slash, e.g. "500ml" and "bottle" give
            // "500ml/bottle"; the view is hidden when both are empty.
            holder.extTv.text = ""
            val ext1 = SellingManager.getProductDescription(product)
            if (StringUtil.isNotEmpty(ext1)) {
                holder.extTv.append(ext1)
            }

            val extBaseUnitName = product.baseUnitName
            if (!TextUtils.isEmpty(extBaseUnitName)) {
                if (holder.extTv.length() > 0) {
                    holder.extTv.append("/" + extBaseUnitName)
                } else {
                    holder.extTv.append(extBaseUnitName)
                }
            }

            if (holder.extTv.length() > 0) {
                holder.extTv.visibility = View.VISIBLE
            } else {
                holder.extTv.visibility = View.GONE
            }

            // The goods number from attribute4 is shown only when a goods-number feature switch is
            // on and the value is not empty.
            if (!FeatureSwitch.isGoodsNumberIndustry() && !FeatureSwitch.isGoodsNumberVariant()) {
                holder.barcodeTv.visibility = View.GONE
            } else {
                holder.barcodeTv.text = ""
                val goodsNumber = product.attribute4
                if (!StringUtil.isEmpty(goodsNumber)) {
                    holder.barcodeTv.append(getString(R.string.goods_number_ph, goodsNumber))
                    holder.barcodeTv.visibility = View.VISIBLE
                } else {
                    holder.barcodeTv.visibility = View.GONE
                }
            }

            // The stock position row is shown only when a non-empty stockPosition exists; the
            // product goes into the tag that onStockPositionClick reads.
            if (product.productCommonAttribute != null) {
                val stockPosition = product.productCommonAttribute.stockPosition
                if (!StringUtil.isEmpty(stockPosition)) {
                    holder.stockPositionTv.text = stockPosition
                    holder.stockPositionLayout.visibility = View.VISIBLE
                    holder.stockPositionTv.tag = product
                    holder.stockPositionLayout.setOnClickListener(itemClickListener)
                } else {
                    holder.stockPositionLayout.visibility = View.GONE
                }
            } else {
                holder.stockPositionLayout.visibility = View.GONE
            }
        }

        private fun openImagePreview(finalOriginalImgUrl: String, v: View) {
            ActivityLauncher.openBrowseImage(baseActivity, finalOriginalImgUrl)
        }

        private fun showImageNullHint(v: View) {
            ManagerApp.getInstance().showToast(R.string.product_image_null)
        }
    }

    /**
     * Adapts productCursor to rows. newView inflates a row with a Holder tag, and bindView reads
     * the SdkProduct at the cursor's current position and hands it to that Holder.
     */
    inner class ProductCursorAdapter(context: Context, c: Cursor, autoRequery: Boolean) : CursorAdapter(context, c, autoRequery) {
        private val productService = ProductTable.getInstance()

        override fun bindView(view: View?, context: Context?, cursor: Cursor?) {
            val sdkProduct = productService.readProduct(cursor)
            val holder = view!!.tag as Holder

            if (holder.product !== sdkProduct) {
                holder.bindProduct(sdkProduct)
            }
        }

        override fun newView(context: Context?, cursor: Cursor?, parent: ViewGroup?): View {
            val view = layoutInflater.inflate(R.layout.adapter_stock_search_product, parent, false)
            view.tag = Holder(view)
            return view
        }
    }


    /**
     * Receives child category picks from the subcategory popup. The header shows "parent > child",
     * then on the UI thread the child category is loaded and the footer is refreshed the same way
     * as for a top-level tap.
     */
    private val subcategoryPopup = object : NetworkPrinterDriver() {
        override fun onChildCategorySelected(parentCategoryName: String, childCategoryOption: SdkCategoryOption) {
            val subCategoryName = getCategoryName(childCategoryOption)
            product_ls_header_tv.text = parentCategoryName + " > " + subCategoryName
            product_ls_header_tv.visibility = View.VISIBLE
            runOnUiThread {
                selectCategory(childCategoryOption)

                if (product_ls.visibility == View.VISIBLE) {
                    product_ls.removeFooterView(footerView)
                    if (product_ls.adapter.count == 0) {
                        footViewTv.setText(R.string.category_no_product)
                        DimenUtil.addFooter(product_ls, 60, footerView, false)
                    } else {
                        footViewTv.setText(R.string.list_end)
                        DimenUtil.addFooter(product_ls, 60, footerView, true)
                    }
                }
            }
        }
    }

    /**
     * Otto event handler; each event is forwarded unchanged to onInputEvent2.
     */
    @Subscribe
    fun onInputEvent(event: InputEvent) {
        onInputEvent2(event)
    }

    /**
     * True for a master account or when the stock authority setting is enabled.
     */
    private fun hasStockAuth(): Boolean {
        return RamStatic.valririoAccount.isMaster || AppSettings.stockAuthEnabled
    }

    /**
     * One listener shared by the stock position layout of every row.
     */
    private val itemClickListener = View.OnClickListener { v -> onStockPositionClick(v) }

    companion object
}
