/*
 * Lists the products of one category, or the result of queryForEShop when the category uid is
 * -999, so the user can pick one to edit. loadProducts reads rows from ProductTable into
 * allProducts. refreshList then builds displayProducts from allProducts, keeping only the first
 * product of each merge group when mergeEnabled is on. The title's right icon opens a popup that
 * flips mergeEnabled and re-runs refreshList without querying again. Tapping a row either refuses
 * a tagged product or opens one of two editors, and an OK result under either checked request code
 * reloads the list and scrolls back to the tapped row.
 */
package cn.valririo.www.android_phone_pos.activity.product

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.valririo.R
import cn.valririo.www.android_phone_pos.view.EmptyView
import cn.valririo.www.android_phone_pos.view.RecyclerViewItemDecoration
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.mo.Product
import cn.valririo.www.util.DeviceTypeUtil
import cn.valririo.www.util.ItemAmountUtil
import cn.valririo.www.util.StringUtil
import cn.valririo.www.view.BaseRecyclerViewAdapter
import cn.valririo.www.vo.SdkCategoryOption
import com.android.volley.toolbox.NetworkImageView
import app.config.ApiConfig
import app.db.ProductTable
import app.db.ProductTagDao
import me.grantland.widget.AutofitTextView
import app.navigation.ActivityLauncher
import app.navigation.DimenUtil
import selling.SellingManager
import app.common.RamStatic
import java.math.BigDecimal

// 编辑产品的选择界面
class EditProductSelectActivity : BaseActivity() {
    
    /**
     * Filled lazily by findViewCached and kept for the activity's lifetime, so each id is looked
     * up with findViewById at most once after it is found.
     */
    val viewCache: MutableMap<Int, View> = LinkedHashMap()
    
    /**
     * Set from the intent in readIntentExtras. initViews and loadProducts both read it, so it must
     * be set before either runs.
     */
    private lateinit var categoryOption: SdkCategoryOption
    private lateinit var productAdapter: ProductAdapter
    
    // 聚合合并开关：开启后，goodNo相同的商品合并展示（仅保留第一条）
    private var mergeEnabled = false

    // 编码展示开关：开启时依次取 attribute4、attribute5，都为空时用商品条码；关闭时仅用商品条码；同时控制右上角菜单
    private var showCodeAlternatives = false

    // 有该权限且库存>=1时以库存作为商品数量，否则数量取 1
    private val stockBelowZeroAllowed = RamStatic.hasAuth2(1369619075620456481L)

    // 原始全量商品列表（加载后保留，用于切换合并开关时重新分组）
    private val allProducts = mutableListOf<Product>()

    // 当前展示的商品列表（合并开启时每组保留第一条，关闭时等于 allProducts）
    private val displayProducts = mutableListOf<Product>()

    // 合并开启时，按 goodNo 判定为重复的分组（goodNo 非空且组内商品数 >= 2）
    private val mergedGoodNos = HashSet<String>()

    // 最近一次点击的列表位置：编辑返回并重新加载后滚动到该位置
    private var lastClickedPosition: Int = -1
    
    /**
     * The order matters: readIntentExtras sets categoryOption and both switches, initViews reads
     * them and creates the adapter, and only then does loadProducts fill the list.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_product_select)
        
        readIntentExtras()
        initViews()
        loadProducts()
    }

    override fun reloadData(): Boolean {
        loadProducts()
        return super.reloadData()
    }
    
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads only when the editor returns RESULT_OK under one of these two request codes. Any
        // other result keeps the current list as it is.
        if ((requestCode == 183 || requestCode == 184) && resultCode == Activity.RESULT_OK) {
            loadProducts()
            runOnUiThread {
                if (displayProducts.isNotEmpty()) {
                    val rv = (findViewCached(R.id.productRv) as RecyclerView)
                    // coerceIn clamps the saved position into the current range. If nothing was
                    // tapped (-1), it scrolls to 0. If 7 was tapped and the reload left 5 rows, it
                    // scrolls to 4. The isNotEmpty check avoids clamping into an empty range,
                    // which would throw.
                    rv.smoothScrollToPosition(lastClickedPosition.coerceIn(displayProducts.indices))
                }
            }
        }
    }
    
    private fun readIntentExtras() {
        intent?.let {
            // If the extra is missing or has another type, the cast throws here, before any view
            // is set up.
            categoryOption = it.getSerializableExtra("productCategory") as SdkCategoryOption
        }

        // 编码展示与合并开关取相同的初始值
        showCodeAlternatives = DeviceTypeUtil.isGoodsNoMergeSupported()
        mergeEnabled = showCodeAlternatives
    }
    
    private fun initViews() {
        (findViewCached(R.id.title_tv) as AutofitTextView).text = categoryOption.sdkCategory.name

        (findViewCached(R.id.right_iv) as ImageView).setImageResource(R.drawable.check_pop_menu_icon)
        (findViewCached(R.id.right_iv) as ImageView).visibility = if (showCodeAlternatives) View.VISIBLE else View.INVISIBLE
        
        (findViewCached(R.id.emptyView) as EmptyView).setEmptyText(getString(R.string.no_product_list))
        
        val layoutManager = LinearLayoutManager(this@EditProductSelectActivity)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        (findViewCached(R.id.productRv) as RecyclerView).layoutManager = layoutManager
        (findViewCached(R.id.productRv) as RecyclerView).addItemDecoration(
            RecyclerViewItemDecoration(LinearLayoutManager.VERTICAL, DimenUtil.getDimen(R.dimen.product_select_item_divider_margin))
        )
        
        // The adapter is built over displayProducts itself. refreshList only clears and refills
        // that same list and never reassigns it.
        productAdapter = ProductAdapter(displayProducts, findViewCached(R.id.productRv) as RecyclerView)
        productAdapter.setOnItemClickListener { position ->
            // 最近一次点击位置：编辑返回重载后需滚到该位置
            lastClickedPosition = position
            // position indexes displayProducts, so with merging on it points at the kept first
            // product of a group, not at a row of allProducts.
            val product = displayProducts[position]
            // 检查商品是否带有禁止子门店编辑的标签
            val chainProductTags = ProductTagDao.getInstance().query("productUid=? AND productTagUid=?", 
                arrayOf(product.sdkProduct.uid.toString(), "10002"))
            
            // Any ProductTagDao row linking this product uid to tag uid "10002" blocks editing.
            // The toast is shown and neither editor opens.
            if (chainProductTags.isNotEmpty()) {
                showToast(R.string.child_store_forbid_edit_product)
                return@setOnItemClickListener
            }
            
            // 合并展示的商品与普通商品走不同的编辑入口
            if (isMergeable(product)) {
                // isMergeable reads the current mergeEnabled and mergedGoodNos, so the same
                // product opens openProductDefault when merging is on and startSingleProductEdit
                // when it is off.
                ActivityLauncher.openProductDefault(this@EditProductSelectActivity, product)
            } else {
                ActivityLauncher.startSingleProductEdit(this@EditProductSelectActivity, product)
            }
        }
        (findViewCached(R.id.productRv) as RecyclerView).adapter = productAdapter
    }
    
    private fun loadProducts() {
        allProducts.clear()

        // Any other uid queries that category together with every uid returned by
        // listCategoryTree, so products of subcategories appear too.
        val cursor = if (categoryOption.sdkCategory.uid == -999L) {
            ProductTable.getInstance().queryForEShop(true, false)
        } else {
            val productUids = arrayListOf(categoryOption.sdkCategory.uid)
            // The category queries its own uid and the uids returned by listCategoryTree.
            val children = ProductTable.getInstance().listCategoryTree(productUids[0])
            productUids.addAll(children)
            ProductTable.getInstance().queryCategoryEnabled(productUids, false)
        }

        // An empty cursor fails moveToFirst and leaves allProducts empty, which refreshList then
        // shows as the empty view.
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                val sdkProduct = ProductTable.getInstance().cursorToSdkProduct(cursor, true)
                val productStock = sdkProduct.stock

                // 有权限且库存>=1时以库存作为数量，否则数量取 1
                if (stockBelowZeroAllowed && productStock != null && productStock >= BigDecimal.ONE) {
                    allProducts.add(Product(sdkProduct, productStock))
                } else {
                    allProducts.add(Product(sdkProduct, BigDecimal.ONE))
                }
                cursor.moveToNext()
            }
        }
        cursor.close()

        // Rebuilding from the freshly filled allProducts keeps the merge grouping in step with the
        // reloaded data.
        refreshList()
    }

    /**
     * 条码口径：未开启时仅用商品条码；开启时 attribute4 → attribute5 → 商品条码兜底
     */
    private fun getDisplayCode(product: Product): String {
        val sdkProduct = product.sdkProduct
        // Example with the switch on: attribute4 empty and attribute5 "S1" returns "S1". With both
        // empty it falls back to the barcode.
        if (!showCodeAlternatives) {
            return sdkProduct.barcode
        }
        val goodNo = sdkProduct.attribute4
        if (!goodNo.isNullOrEmpty()) return goodNo
        val stockCode = sdkProduct.attribute5
        if (!stockCode.isNullOrEmpty()) return stockCode
        return sdkProduct.barcode
    }

    /**
     * 合并分组key：attribute8 为 "1" 且 goodNo(attribute4) 非空时返回 goodNo，否则为 null
     */
    private fun getMergeKey(product: Product): String? {
        val sdkProduct = product.sdkProduct
        // A product joins a group only when attribute8 is exactly "1" and attribute4 is non-empty.
        // Any other product returns null and is never merged.
        if (sdkProduct.attribute8 == "1" && !sdkProduct.attribute4.isNullOrEmpty()) {
            return sdkProduct.attribute4
        }
        return null
    }

    /**
     * 按当前开关状态刷新展示列表并更新空态
     */
    private fun refreshList() {
        // Both collections are rebuilt from scratch, so isMergeable only reflects the most recent
        // refresh.
        displayProducts.clear()
        mergedGoodNos.clear()

        if (mergeEnabled) {
            // 统计各 goodNo 的组内商品数量，>=2 视为重复分组
            val counts = HashMap<String, Int>()
            allProducts.forEach { p ->
                val key = getMergeKey(p)
                if (key != null) counts[key] = (counts[key] ?: 0) + 1
            }
            // A key seen once is not a group, so a lone product with a merge key still shows
            // normally and is not treated as mergeable.
            counts.filter { it.value > 1 }.keys.forEach { mergedGoodNos.add(it) }

            // 同 goodNo 仅保留第一条展示，保持原始排序
            val firstSeen = HashSet<String>()
            allProducts.forEach { p ->
                val key = getMergeKey(p)
                // Example: A(key X), B(null), C(key X), D(key Y) gives counts X=2 and Y=1, so
                // mergedGoodNos is {X}. A is kept because firstSeen.add(X) is true, B has no key,
                // C is dropped because add returns false, and D's key is not grouped. The result
                // is A, B, D in their original order.
                if (key == null || !mergedGoodNos.contains(key) || firstSeen.add(key)) {
                    displayProducts.add(p)
                }
            }
        } else {
            displayProducts.addAll(allProducts)
        }

        (findViewCached(R.id.emptyView) as EmptyView).visibility = if (displayProducts.isEmpty()) View.VISIBLE else View.GONE
        (findViewCached(R.id.productRv) as RecyclerView).visibility = if (displayProducts.isEmpty()) View.GONE else View.VISIBLE

        // loadProducts can run before initViews has created the adapter. This guard skips the
        // notify in that case.
        if (::productAdapter.isInitialized) {
            productAdapter.notifyDataSetChanged()
        }
    }

    private fun showMergeMenu() {
        val inflater = getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val popupView = inflater.inflate(R.layout.pop_edit_product_select_menu, window.decorView as ViewGroup, false)

        val mergeGoodNoTv = popupView.findViewById<TextView>(R.id.merge_goods_no_tv)
        // The activated state shows the current switch value each time the popup opens.
        mergeGoodNoTv.isActivated = mergeEnabled

        val popup = PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        popup.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popup.isOutsideTouchable = true
        // Being focusable and touchable outside lets a tap outside dismiss the popup, so the
        // dismiss listener restores the background in that case too.
        popup.isFocusable = true
        popup.elevation = 10f

        mergeGoodNoTv.setOnClickListener {
            mergeEnabled = !mergeEnabled
            refreshList()
            (findViewCached(R.id.productRv) as RecyclerView).scrollToPosition(0)
            popup.dismiss()
        }

        popup.showAsDropDown(findViewCached(R.id.right_iv) as ImageView, -10, -25)
        // The background is dimmed while the popup is open. Every dismissal path, including the
        // item click, runs the listener below that undims it.
        setBackgroundAlpha(0.7f)
        popup.setOnDismissListener {
            setBackgroundAlpha(1f)
        }
    }

    /**
     * 判断商品是否属于合并展示的分组
     */
    private fun isMergeable(product: Product): Boolean {
        // A product with no merge key is never mergeable, whatever the switch says.
        val key = getMergeKey(product) ?: return false
        return mergeEnabled && mergedGoodNos.contains(key)
    }

    /**
     * 右上角按钮：开关开启时弹出合并菜单，否则关闭合并
     */
    override fun onTitleRightClick(view: View?) {
        // When the feature is off the icon is invisible. A click that still arrives only forces
        // merging off and does not refresh the list.
        if (!showCodeAlternatives) {
            mergeEnabled = false
            return
        }
        showMergeMenu()
    }
    
    /**
     * Only successful lookups are cached. An id that findViewById cannot find is searched again on
     * every call.
     */
    fun findViewCached(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById<View>(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }
    
    // 产品列表适配器
    inner class ProductAdapter(
        dataList: List<Product>, 
        recyclerView: RecyclerView
    ) : BaseRecyclerViewAdapter<Product>(dataList, recyclerView) {
        
        /**
         * Every row uses the same layout, so a single constant view type is enough.
         */
        override fun getViewType(position: Int): Int = 1
        
        override fun createHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(this@EditProductSelectActivity)
                .inflate(R.layout.adapter_edit_product_select, parent, false)
            return ProductHolder(view)
        }
        
        override fun bindHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is ProductHolder) {
                // mDataList is read from the base adapter, not from displayProducts directly.
                val product = mDataList[position]
                holder.bindProduct(product)
            }
        }
        
        // 产品项ViewHolder
        inner class ProductHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val imageView: NetworkImageView = itemView.findViewById(R.id.img)
            private val barcodeTv: TextView = itemView.findViewById(R.id.barcodeTv)
            private val nameTv: TextView = itemView.findViewById(R.id.nameTv)
            private val stockPositionTv: TextView = itemView.findViewById(R.id.stockPositionTv)
            private val stockTv: TextView = itemView.findViewById(R.id.stockTv)
            
            fun bindProduct(product: Product) {
                val sdkProduct = product.sdkProduct
                loadImage(product)

                // 合并商品只展示商品名，普通商品展示完整名称
                nameTv.text = if (isMergeable(product)) sdkProduct.name
                              else SellingManager.getFullName(sdkProduct, true)
                barcodeTv.text = getDisplayCode(product)

                if (DeviceTypeUtil.isStockPositionEnabled()) {
                    stockPositionTv.visibility = View.VISIBLE
                    val attribute = sdkProduct.productCommonAttribute
                    if (attribute != null && !StringUtil.isEmpty(attribute.stockPosition)) {
                        stockPositionTv.text = DimenUtil.getString(R.string.stock_position, attribute.stockPosition)
                    } else {
                        stockPositionTv.text = DimenUtil.getString(R.string.stock_position, "-")
                    }
                } else {
                    stockPositionTv.visibility = View.GONE
                }

                // Stock is shown only when the user option stockBelowZero is 1, the same
                // permission as stockBelowZeroAllowed is held, and either stock display flag is
                // on. It shows sdkProduct.stock, not the row's quantity.
                if (RamStatic.userOption.stockBelowZero == 1 && RamStatic.hasAuth2(1369619075620456481L) &&
                    (DeviceTypeUtil.isStockDisplayEnabled() || DeviceTypeUtil.isStockDisplayAllowed())
                ) {
                    stockTv.text = getString(R.string.stock_str, ItemAmountUtil.format(sdkProduct.stock))
                    stockTv.visibility = View.VISIBLE
                } else {
                    stockTv.visibility = View.GONE
                }
            }
            
            private fun loadImage(product: Product) {
                val productImage = product.sdkProduct.cover

                // The tag holds the image path last requested for this recycled view.
                val tagImagePath = imageView.tag as String?
                
                imageView.setDefaultImageResId(DimenUtil.getDefaultImageResId())
                imageView.setErrorImageResId(DimenUtil.getDefaultImageResId())
                
                // With no cover, the URL and tag are cleared so a recycled view does not keep the
                // previous product's picture.
                if (productImage == null || productImage.path.isNullOrEmpty()) {
                    imageView.setImageUrl(null, ManagerApp.getImageLoader())
                    imageView.tag = null
                } else {
                    // Returning early when the tag matches the path skips a new request when the
                    // same product is rebound.
                    if (!StringUtil.isEmpty(tagImagePath) && tagImagePath == productImage.path) {
                        return
                    }
                    val imageUrl = "${ApiConfig.imageBaseUrl}${productImage.path}"
                    imageView.setImageUrl(imageUrl, ManagerApp.getImageLoader())
                    imageView.tag = productImage.path
                }
            }
        }
    }

    companion object
}
