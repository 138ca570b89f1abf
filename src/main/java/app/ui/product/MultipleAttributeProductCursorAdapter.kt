/*
 * Binds product rows from a database cursor into list items that show a multi-attribute (variant)
 * product's image, name, price and quantity badge. bindView turns the current row into a Product
 * and works out whether it can be sold. For a product with variants, it may swap in the flagged
 * variant before handing off to ViewHolder2.bind. bind then picks the price and count helpers from
 * the global sale mode in RamStatic.sdkUserState, which is read fresh on every bind. newView must
 * tag each inflated view with a ViewHolder2, because bindView casts the tag, and quantity and
 * image taps reach the caller only after setListener.
 */
package app.ui.product

import android.content.Context
import android.database.Cursor
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CursorAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.adapter.ProductQuantityListener
import app.common.AppSettings
import app.common.CurrencyConfig
import app.common.RamStatic
import app.config.ApiConfig
import app.db.ProductImageDao
import db.SyncProductPriceTable
import app.db.ProductTable
import app.navigation.DimenUtil
import app.weborder.StockChecker
import cn.valririo.www.android_phone_pos.valririo.R
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.mo.Product
import cn.valririo.www.util.ClickGuard
import cn.valririo.www.util.ImagePathUtil
import cn.valririo.www.util.ListUtils
import cn.valririo.www.util.MoneyUtil
import cn.valririo.www.util.StringUtil
import cn.valririo.www.vo.SdkProduct
import cn.valririo.www.vo.SdkProductImage
import com.android.volley.toolbox.NetworkImageView
import price.PriceType
import java.math.BigDecimal

/**
 * Multi-attribute product cursor adapter.
 */
class MultipleAttributeProductCursorAdapter(
    context: Context,
    cursor: Cursor?,
    val target: Int,
    private val priceType: Int
) : CursorAdapter(context, cursor, false) {

    private val context: Context = context
    /**
     * Used by bindView both to build the Product for the cursor row and to list the enabled
     * variants that share an attribute5 value.
     */
    private val productDataManager: ProductTable = ProductTable.getInstance()
    private val productImageDao: ProductImageDao = ProductImageDao.getInstance()
    /**
     * Passed to StockChecker.isStockCheckEnabled on every bind, so a change through setSellingMode
     * takes effect on the next bind; it is false until set.
     */
    private var sellingMode: Boolean = false
    /**
     * Null until setListener is called; until then the quantity and image click handlers do
     * nothing, because of the safe calls.
     */
    private var listener: ProductQuantityListener? = null

    /**
     * Converts a time product's quantity into minutes as atLeastMinutes + (qty − atLeastAmount /
     * sellPrice) × minutesForSalePrice; for example 60 + (3 − 10/5) × 30 = 90. The division keeps
     * 9 decimals with half-even rounding, and a zero sellPrice makes divide throw
     * ArithmeticException.
     */
    private fun computeTimeQty(sdkProduct: SdkProduct, qty: BigDecimal): BigDecimal {
        val timeAttribute = sdkProduct.timeAttribute
        val atLeastAmount = timeAttribute.atLeastAmount
        val minutesForSalePrice = timeAttribute.minutesForSalePrice
        val atLeastMinutes = timeAttribute.atLeastMinutes
        return BigDecimal(atLeastMinutes.toInt()).add(qty.subtract(atLeastAmount.divide(sdkProduct.sellPrice, 9, BigDecimal.ROUND_HALF_EVEN)).multiply(BigDecimal(minutesForSalePrice.toInt())))
    }

    /**
     * Used in sale mode 4: it hides the order count and delete controls and shows how many
     * products share this product's attribute5, falling back to "1" when attribute5 is empty.
     */
    private fun bindMoreCount(inflate: View, sdkProduct: SdkProduct) {
        inflate.findViewById<TextView>(R.id.qty_tv).visibility = View.VISIBLE
        inflate.findViewById<TextView>(R.id.cnt).visibility = View.GONE
        inflate.findViewById<LinearLayout>(R.id.del_ll).visibility = View.GONE

        val attribute5 = sdkProduct.attribute5
        if (!TextUtils.isEmpty(attribute5)) {
            val productList = RamStatic.sdkUserState.searchProducts(attribute5, 5)
            inflate.findViewById<TextView>(R.id.qty_tv).text =
                DimenUtil.getString(R.string.total_kuan, productList.size.toString())
        } else {
            inflate.findViewById<TextView>(R.id.qty_tv).text =
                DimenUtil.getString(R.string.total_kuan, "1")
        }
    }

    /**
     * Sums the quantities already in the current order for this row and shows them as a tappable
     * count plus a decrease/delete button. Restaurant mode reads the dirty or clean group list
     * according to dataDirty.
     */
    private fun bindCount(inflate: View, product: Product) {
        inflate.findViewById<TextView>(R.id.qty_tv).visibility = View.GONE
        var total = BigDecimal.ZERO
        val groupList = if (RamStatic.sdkUserState.isRestaurantMode()) {
            if (RamStatic.sdkUserState.dataDirty) {
                RamStatic.sdkUserState.state.dirtyGroupProducts
            } else {
                RamStatic.sdkUserState.state.groupProducts
            }
        } else {
            RamStatic.sdkUserState.groupProducts
        }
        // A line counts when its main product's barcode equals showBarcode. For a multi-attribute
        // row it also counts when the product's attribute5 equals showBarcode, so all variants add
        // up under one row; for example, variants with quantities 1 and 2 show 3.
        for (groupProduct in groupList) {
            val mainProduct = groupProduct.mainProduct
            // Group entries without a main product add nothing to the total.
            if (mainProduct == null) continue
            if (product.showBarcode == mainProduct.sdkProduct.barcode) {
                var qty = mainProduct.qty
                if (mainProduct.sdkProduct.isTimeProduct) {
                    qty = computeTimeQty(mainProduct.sdkProduct, qty)
                }
                total = total.add(qty)
            } else if (product.isHasMore && product.showBarcode == mainProduct.sdkProduct.attribute5) {
                var qty = mainProduct.qty
                if (mainProduct.sdkProduct.isTimeProduct) {
                    qty = computeTimeQty(mainProduct.sdkProduct, qty)
                }
                total = total.add(qty)
            }
        }
        // Only a positive total shows the badge; zero or a negative sum hides both the count and
        // the delete control.
        if (total.signum() > 0) {
            inflate.findViewById<TextView>(R.id.cnt).text = MoneyUtil.format(total)
            inflate.findViewById<TextView>(R.id.cnt).visibility = View.VISIBLE
            // Both click handlers use the uid of the product being bound, which after the variant
            // swap in bindView is the flagged variant rather than the cursor row.
            inflate.findViewById<TextView>(R.id.cnt).setOnClickListener {
                listener?.increaseQty(product.sdkProduct.uid)
            }
            if (RamStatic.sdkUserState.isRestaurantMode()) {
                // In restaurant mode the count is drawn activated only while the order data is not
                // dirty.
                inflate.findViewById<TextView>(R.id.cnt).isActivated = !RamStatic.sdkUserState.dataDirty
                inflate.findViewById<ImageView>(R.id.del).setBackgroundResource(0)
                // A total above one gets the "sub" (minus) icon; one or less, fractions included,
                // gets the "del" icon. The restaurant branch uses the _new drawables and clears
                // the background first.
                if (total.compareTo(BigDecimal.ONE) > 0) {
                    inflate.findViewById<ImageView>(R.id.del).setImageResource(R.drawable.sub_new)
                } else {
                    inflate.findViewById<ImageView>(R.id.del).setImageResource(R.drawable.del_new)
                }
            } else {
                if (total.compareTo(BigDecimal.ONE) > 0) {
                    inflate.findViewById<ImageView>(R.id.del).setImageResource(R.drawable.sub)
                } else {
                    inflate.findViewById<ImageView>(R.id.del).setImageResource(R.drawable.del)
                }
            }
            inflate.findViewById<LinearLayout>(R.id.del_ll).visibility = View.VISIBLE
            inflate.findViewById<LinearLayout>(R.id.del_ll).setOnClickListener {
                listener?.decreaseQty(product.sdkProduct.uid)
            }
        } else {
            inflate.findViewById<TextView>(R.id.cnt).visibility = View.GONE
            inflate.findViewById<LinearLayout>(R.id.del_ll).visibility = View.GONE
        }
    }

    /**
     * Shows "min~max" with the currency symbol when the two bounds differ. Time products always
     * show a single price, because both bounds are set to their minimum charge amount.
     */
    private fun bindPrice(inflate: View, product: Product) {
        var minPrice = product.showMinPrice
        var maxPrice = product.showMaxPrice
        if (product.sdkProduct.isTimeProduct) {
            minPrice = product.sdkProduct.timeAttribute.atLeastAmount
            maxPrice = minPrice
        }
        if (minPrice.compareTo(maxPrice) != 0) {
            inflate.findViewById<TextView>(R.id.price_tv).text =
                CurrencyConfig.symbol + MoneyUtil.format(minPrice) + "~" + CurrencyConfig.symbol + MoneyUtil.format(maxPrice)
        } else {
            // When the price is single and the product is a current product, its sell price is
            // read again from the enabled table row by uid instead of using the cached minimum.
            val price = if (product.sdkProduct.isCurrentProduct)
                ProductTable.getInstance().findEnabledByUid(product.sdkProduct.uid).sellPrice
            else minPrice
            inflate.findViewById<TextView>(R.id.price_tv).text =
                CurrencyConfig.symbol + MoneyUtil.format(price)
        }
    }

    /**
     * Used in sale mode 14: it shows "× qty" from the first salingPlus entry with this product's
     * uid, or hides the count when there is none.
     */
    private fun bindPlusQty(inflate: View, sdkProduct: SdkProduct) {
        inflate.findViewById<LinearLayout>(R.id.del_ll).visibility = View.GONE
        inflate.findViewById<TextView>(R.id.qty_tv).visibility = View.GONE
        val salingPlusList = RamStatic.sdkUserState.state.salingPlus
        val plusProduct = salingPlusList.firstOrNull { it.sdkProduct.uid == sdkProduct.uid }
        if (plusProduct != null) {
            inflate.findViewById<TextView>(R.id.cnt).visibility = View.VISIBLE
            inflate.findViewById<TextView>(R.id.cnt).text =
                "× " + MoneyUtil.format(plusProduct.qty)
        } else {
            inflate.findViewById<TextView>(R.id.cnt).visibility = View.GONE
        }
    }

    /**
     * priceType is compared with PriceType ordinals. Both buy-price types keep the "***"
     * placeholder when showBuyPrice is false, and an ordinal matching none of the three named
     * types shows sellPrice2.
     */
    private fun bindPurchasePrice(inflate: View, sdkProduct: SdkProduct) {
        var priceStr = "***"
        when {
            priceType == PriceType.LAST_BUY_PRICE.ordinal -> {
                if (showBuyPrice) {
                    // The product uid is passed as a string argument. Only the first matching
                    // price record is used, and when there is none the sell price is shown
                    // instead.
                    val lastBuyPriceList = SyncProductPriceTable.getInstance().listByWhere("productUid=?", arrayOf<String>(sdkProduct.uid.toString() + ""))
                    if (ListUtils.isNotEmpty(lastBuyPriceList)) {
                        val lastBuyPrice = lastBuyPriceList[0].lastBuyPrice
                        var baseUnitUid = 0L
                        val sdkProductUnitList = sdkProduct.sdkProductUnits
                        if (!ListUtils.isEmpty(sdkProductUnitList)) {
                            // The first unit marked as base wins; baseUnitUid stays 0 when the
                            // product has no units or none is marked base.
                            for (sdkProductUnit in sdkProductUnitList) {
                                if (sdkProductUnit.isBase) {
                                    baseUnitUid = sdkProductUnit.syncProductUnit.uid
                                    break
                                }
                            }
                        }
                        // With a base unit, the last buy price is converted from unit 0 into that
                        // base unit; otherwise it is shown as stored.
                        val buyPrice = if (baseUnitUid != 0L) {
                            sdkProduct.getConvertUnitBuyPrice(0L, baseUnitUid, lastBuyPrice)
                        } else lastBuyPrice
                        priceStr = CurrencyConfig.symbol + MoneyUtil.format(buyPrice)
                    } else {
                        priceStr = CurrencyConfig.symbol + MoneyUtil.format(sdkProduct.sellPrice)
                    }
                }
            }
            priceType == PriceType.PURCHASE_PRICE.ordinal -> {
                if (showBuyPrice) {
                    priceStr = CurrencyConfig.symbol + MoneyUtil.format(sdkProduct.buyPrice)
                }
            }
            priceType == PriceType.SELL_PRICE.ordinal -> {
                priceStr = CurrencyConfig.symbol + MoneyUtil.format(sdkProduct.sellPrice)
            }
            else -> {
                priceStr = CurrencyConfig.symbol + MoneyUtil.format(sdkProduct.sellPrice2)
            }
        }
        inflate.findViewById<TextView>(R.id.price_tv).text = priceStr
    }

    /**
     * Each bind builds a Product with quantity one from the cursor row. Stock is checked only when
     * target is 1005 and StockChecker enables it for the current selling mode; otherwise every row
     * counts as sellable.
     */
    override fun bindView(inflate: View, context: Context, cursor: Cursor) {
        var product = productDataManager.toProductWithStock(cursor, BigDecimal.ONE)
        val checkStock = target == 1005 && StockChecker.isStockCheckEnabled(sellingMode)
        var canSell = !checkStock || StockChecker.canSell(product.sdkProduct)
        if (product.isHasMore && !TextUtils.isEmpty(product.sdkProduct.attribute5)) {
            val productList = productDataManager.listByWhere("attribute5=? and enable=1", arrayOf<String>(product.sdkProduct.attribute5))
            // With stock checking on, a multi-attribute product is sellable if any of its variants is
            if (checkStock) {
                canSell = productList.any { StockChecker.canSell(it) }
            }
            // Each variant whose attribute7 is "1" replaces the product, so the last such variant
            // wins. It keeps the parent row's price range and display barcode, so bindPrice and
            // bindCount still use the group-wide values.
            if (productList.size > 0) {
                for (moreProduct in productList) {
                    if ("1" == moreProduct.attribute7) {
                        val productWithStock = Product(moreProduct, BigDecimal.ONE)
                        productWithStock.showMinPrice = product.showMinPrice
                        productWithStock.showMaxPrice = product.showMaxPrice
                        productWithStock.showBarcode = product.showBarcode
                        productWithStock.setHasMore(true)
                        product = productWithStock
                    }
                }
            }
        }
        val viewHolder = inflate.getTag() as ViewHolder2
        // The check compares identity, not equality, so any new Product instance causes a full
        // rebind.
        if (viewHolder.product !== product) {
            viewHolder.bind(product, canSell)
        }
    }

    override fun newView(context: Context, cursor: Cursor, parent: ViewGroup): View {
        // The parent is passed only for layout parameters; attach is false because CursorAdapter
        // adds the view to the list itself.
        val inflate = (context.getSystemService("layout_inflater") as LayoutInflater).inflate(R.layout.adapter_multiple_attribute_product, parent, false)
        // The holder is stored as the view's tag; bindView casts the tag, so a view built another
        // way would throw ClassCastException there.
        inflate.setTag(ViewHolder2(inflate))
        return inflate
    }

    fun setSellingMode(sellingMode: Boolean) {
        this.sellingMode = sellingMode
    }

    fun setListener(productCursorAdapterListener: ProductQuantityListener?) {
        listener = productCursorAdapterListener
    }

    private val enableMoreProducts: Boolean = RamStatic.hasAuth2(1369619075620456481L)
    /**
     * Permission flags are read once when the adapter is built; showBuyPrice decides whether
     * bindPurchasePrice shows buy prices.
     */
    private val showBuyPrice: Boolean = RamStatic.hasAuth2(1376879633495704861L)

    /**
     * Remembers the product it last bound so bindView can skip rebinding the same instance.
     */
    inner class ViewHolder2(private val itemView: View) {
        var product: Product? = null
            private set

        // Queries images by barcode and uses the first one as a fallback cover. Any later entry
        // with a non-empty path and isCover equal to 1 replaces it, the last such entry winning,
        // and chosen paths go through ImagePathUtil.resolvePath.
        private fun loadImage(product: Product) {
            var cover: SdkProductImage? = null
            val list = ProductImageDao.getInstance().query("barcode=?", arrayOf<String>(product.sdkProduct.barcode))
            if (list.size > 0) {
                cover = list[0]
                cover.path = ImagePathUtil.resolvePath(cover.path)
                for (next in list) {
                    if (!TextUtils.isEmpty(next.path) && next.isCover == 1) {
                        next.path = ImagePathUtil.resolvePath(next.path)
                        cover = next
                    }
                }
            }
            // The click handler is attached only when image clicks are enabled; ClickGuard drops
            // rapid repeat taps before they reach onImageClick.
            if (AppSettings.imageClickEnabled) {
                this.itemView.findViewById<NetworkImageView>(R.id.img).setOnClickListener {
                    if (ClickGuard.isFastClick()) return@setOnClickListener
                    this@MultipleAttributeProductCursorAdapter.listener?.onImageClick(product.sdkProduct.uid)
                }
            }
            // The image view's tag holds the resolved path it last loaded. A missing path clears
            // both image and tag, an unchanged path leaves the image alone, and a new path is
            // loaded from imageBaseUrl plus that path.
            var path = this.itemView.findViewById<NetworkImageView>(R.id.img).tag as? String
            this.itemView.findViewById<NetworkImageView>(R.id.img).setDefaultImageResId(DimenUtil.getDefaultImageResId())
            this.itemView.findViewById<NetworkImageView>(R.id.img).setErrorImageResId(DimenUtil.getDefaultImageResId())
            if (StringUtil.isNullOrEmpty(cover?.path)) {
                this.itemView.findViewById<NetworkImageView>(R.id.img).setImageUrl(null, ManagerApp.getImageLoader())
                this.itemView.findViewById<NetworkImageView>(R.id.img).tag = null
            } else if (!StringUtil.isNullOrEmpty(path) && path == cover!!.path) {
            } else {
                path = ApiConfig.imageBaseUrl + cover?.path
                this.itemView.findViewById<NetworkImageView>(R.id.img)
                    .setImageUrl(path, ManagerApp.getImageLoader())
                this.itemView.findViewById<NetworkImageView>(R.id.img)
                    .tag = cover?.path
            }
        }

        // Sets the out-of-stock label from canSell, loads the image, and shows the currency symbol
        // only for target 1007. It shows the goods number (attribute5) only when attribute8 is
        // "1", then fills the price and quantity areas.
        fun bind(product: Product, canSell: Boolean) {
            this.product = product
            this.itemView.findViewById<TextView>(R.id.outbound_stock_status_tv).visibility =
                if (canSell) View.GONE else View.VISIBLE
            loadImage(product)
            val sdkProduct = product.sdkProduct
            this.itemView.findViewById<TextView>(R.id.name_tv).text = sdkProduct.name
            itemView.findViewById<TextView>(R.id.symbol_tv).text = CurrencyConfig.symbol
            if (target == 1007) {
                itemView.findViewById<TextView>(R.id.symbol_tv).visibility = View.VISIBLE
            } else {
                itemView.findViewById<TextView>(R.id.symbol_tv).visibility = View.GONE
            }
            if (TextUtils.equals(sdkProduct.attribute8, "1")) {
                this.itemView.findViewById<TextView>(R.id.goods_no_tv).visibility = View.VISIBLE
                this.itemView.findViewById<TextView>(R.id.goods_no_tv).text = DimenUtil.getString(R.string.goods_number_str) + sdkProduct.attribute5
            } else {
                this.itemView.findViewById<TextView>(R.id.goods_no_tv).visibility = View.INVISIBLE
            }
            // Sale mode 14 shows purchase-side prices and plus quantities, mode 4 shows the
            // variant count under the normal price, and every other mode shows order totals.
            val nowSaleType = RamStatic.sdkUserState.saleMode
            if (nowSaleType == 14) {
                bindPurchasePrice(itemView, sdkProduct)
            } else {
                bindPrice(itemView, product)
            }
            if (nowSaleType == 4) {
                bindMoreCount(itemView, sdkProduct)
            } else if (nowSaleType == 14) {
                bindPlusQty(itemView, sdkProduct)
            } else {
                bindCount(itemView, product)
            }
        }
    }
}
