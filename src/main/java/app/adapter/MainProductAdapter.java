/*
 * Fills each row of a product list from a database cursor and shows how much of that product is
 * already in the current sale. bindView turns the cursor row into a Product with stock, and for
 * multi-spec rows it may swap in a sibling product that shares attribute5. It then binds the name,
 * image, badges, price text and the quantity controls. Quantities come from the list given to
 * setProducts, or from the session's group products in RamStatic.sdkUserState when that list is
 * null. Taps on the image, the count and the delete area reach a ProductQuantityListener by
 * product uid; newView must attach the ViewHolder tag that bindView reads.
 */
package app.adapter;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static java.math.BigDecimal.ONE;
import static java.math.BigDecimal.ZERO;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import app.db.ProductImageHelper;
import app.db.ProductTable;
import app.db.SqlQueryHelper;

import app.config.ApiConfig;
import app.common.RamStatic;
import app.common.AppSettings;
import app.common.CurrencyConfig;
import app.display.AppLogger;
import app.navigation.DimenUtil;
import selling.SellingManager;

import cn.garravan.valririo.sync.entity.SyncProductCommonAttribute;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.GroupProduct;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.ItemAmountUtil;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductImage;
import cn.valririo.www.vo.SdkProductSpuImage;

import com.android.volley.toolbox.NetworkImageView;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商品Cursor适配器
 */
public class MainProductAdapter extends CursorAdapter {

    /**
     * When non-null, row quantities are summed from the items in this list that isSameProduct
     * matches; when null, the session's group products are used instead.
     */
    private List<Product> products;
    /**
     * May be null; every click path checks it before calling, so taps do nothing until setListener
     * is called.
     */
    private ProductQuantityListener listener;

    /**
     * Only the value 1 is tested: in that mode a row with no quantity shows the must-select-tags
     * hint when the product needs it.
     */
    private int mode;
    private boolean showStock = false;

    private final Map<Long, String> labelMap = new HashMap<>();

    /**
     * Turns on the category line (together with sale mode 7) and turns off the barcode-prefix
     * match when quantities are summed.
     */
    private boolean discardMode = false;

    /**
     * Shared table helper used to build the row's Product and to look up sibling products by
     * attribute5.
     */
    private ProductTable dataHelper = ProductTable.getInstance();

    /**
     * Kept so the holder and the bind helpers can load strings and drawables.
     */
    private Context context;

    /**
     * Caches one row's child views; newView stores it as the row view's tag and bindView reads it
     * back. product remembers the last SdkProduct passed to bind, so unchanged rows skip that
     * work.
     */
    private class ViewHolder {

        NetworkImageView imgView;

        ImageView discountIv;
        // 缺货
        AppCompatImageView outOfStockIv;
        // 新品
        AppCompatImageView newIv;
        // 商品名称
        TextView nameTv;
        // 拓展信息
        TextView extTv;
        // 分类
        TextView categoryTv;
        TextView stockTv;
        TextView cntTv;
        // 等待称重
        TextView waitWeighTv;
        TextView priceTv;

        LinearLayout delLl;
        ImageView delIv;
        // 是否有整箱售卖库存
        TextView hasCaseTv;
        // cell外框
        RelativeLayout rootRl;
        LinearLayout rootLl;
        // 拍照数量
        TextView photoCountTv;
        // 需选择标签
        TextView tagsTv;

        /**
         * Null until bind first runs; bindView compares it with equals to decide whether to call
         * bind again.
         */
        SdkProduct product = null;


        /**
         * Looks each child up once per inflated row, so rebinding a recycled row does no view-tree
         * searches.
         */
        void findViews(View v) {
            rootRl = (RelativeLayout) v.findViewById(R.id.root_rl);
            rootLl = (LinearLayout) v.findViewById(R.id.root_ll);

            cntTv = (TextView) v.findViewById(R.id.cnt);
            waitWeighTv = (TextView) v.findViewById(R.id.wait_weigh_tv);
            imgView = (NetworkImageView) v.findViewById(R.id.img);
            nameTv = (TextView) v.findViewById(R.id.name_tv);
            priceTv = (TextView) v.findViewById(R.id.price_tv);
            delLl = (LinearLayout) v.findViewById(R.id.del_ll);
            delIv = (ImageView) v.findViewById(R.id.del);
            outOfStockIv = (AppCompatImageView) v.findViewById(R.id.out_of_store_iv);
            newIv = (AppCompatImageView) v.findViewById(R.id.new_iv);
            discountIv = (ImageView) v.findViewById(R.id.discount_iv);
            extTv = (TextView) v.findViewById(R.id.ext_tv);
            categoryTv = (TextView) v.findViewById(R.id.category_tv);
            stockTv = (TextView) v.findViewById(R.id.stock_tv);
            hasCaseTv = (TextView) v.findViewById(R.id.has_case_product_store_tv);
            photoCountTv = v.findViewById(R.id.photo_count_tv);
            tagsTv = v.findViewById(R.id.tags_have_to_select_tv);
        }

        /**
         * Binds only the parts that depend on the product itself: name, image, description,
         * category and stock text. bindView calls it only when the product differs from the last
         * one bound.
         */
        void bind(SdkProduct product) {
            nameTv.setText(product.getName());

            AppLogger.info("MainProductCursorAdapter mainProduct = " + product.getName());
            loadImage(product, this);

            String ext = SellingManager.getProductDescription(product);
            if (!TextUtils.isEmpty(ext)) {
                extTv.setText(ext);
                extTv.setVisibility(View.VISIBLE);
            } else {
                extTv.setVisibility(View.GONE);
            }

            // The category line needs both discard mode and sale mode 7; a null, empty or blank
            // category name hides it, because getCategoryName trims the name.
            if (discardMode && RamStatic.sdkUserState.saleMode == 7) {
                String category = getCategoryName(product);
                if (!TextUtils.isEmpty(category)) {
                    categoryTv.setText(context.getString(R.string.discard_product_category, category));
                    categoryTv.setVisibility(View.VISIBLE);
                } else {
                    categoryTv.setVisibility(View.GONE);
                }
            } else {
                categoryTv.setVisibility(View.GONE);
            }

            // The stock text is set only while the stock display switch is on; this method never
            // hides it.
            if (FeatureSwitch.isStockDisplayMode()) {
                stockTv.setVisibility(View.VISIBLE);
                stockTv.setText(DimenUtil.getString(R.string.stock_str, MoneyUtil.format(product.getStock())));
            }

            // Stored after binding so the equals check in bindView can skip the next bind of the
            // same product.
            this.product = product;
        }
    }

    /**
     * autoRequery is passed straight to CursorAdapter.
     */
    public MainProductAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        this.context = context;
    }

    /**
     * 计时商品数量计算
     */
    private BigDecimal timeProductQty(SdkProduct product, BigDecimal amount) {
        // Converts a time product's sale amount into minutes: atLeastMinutes + (amount −
        // atLeastAmount / sellPrice) × minutesForSalePrice, with the division kept to 9 decimal
        // places, half-even. Example: 60 minimum minutes, at-least amount 20, price 10, 30 minutes
        // per sale price, amount 3 gives 20/10 = 2, 3 − 2 = 1, 1 × 30 = 30, 30 + 60 = 90. A zero
        // sell price makes divide throw ArithmeticException.
        SyncProductCommonAttribute timeAttribute = product.getTimeAttribute();
        BigDecimal atLeast = timeAttribute.getAtLeastAmount();
        BigDecimal minsPerSale = timeAttribute.getMinutesForSalePrice();
        return new BigDecimal(timeAttribute.getAtLeastMinutes()).add(amount.subtract(atLeast.divide(product.getSellPrice(), 9, BigDecimal.ROUND_HALF_EVEN)).multiply(minsPerSale));
    }

    /**
     * Returns "" when the product, its category or the category name is null; otherwise returns
     * the trimmed name.
     */
    private String getCategoryName(SdkProduct product) {
        String category = "";
        if (product != null && product.getSdkCategory() != null) {
            String name = product.getSdkCategory().getName();
            if (name != null) {
                category = name.trim();
            }
        }
        return category;
    }

    /**
     * 点击增加数量事件
     */
    private void onIncreaseClick(Product product, View v) {
        // Reports the uid of the wrapped SdkProduct; the view argument is not used.
        if (listener != null) {
            listener.increaseQty(product.getSdkProduct().getUid());
        }
    }

    /**
     * 点击减少数量事件
     */
    private void onDecreaseClick(Product product, View v) {
        if (listener != null) {
            listener.decreaseQty(product.getSdkProduct().getUid());
        }
    }

    /**
     * 加载商品图片
     */
    private void loadImage(SdkProduct product, ViewHolder holder) {
        // 属性8决定是否支持Spu图
        String imgPath = null;

        // When attribute8 is "1" the SPU image is tried first and the cover is the fallback;
        // otherwise only the cover is used. Either path can leave imgPath null.
        if ("1".equals(product.getAttribute8())) {
            SdkProductSpuImage spuImg = ProductImageHelper.getInstance().findSpuImage(product);

            if (spuImg != null) {
                imgPath = spuImg.getPath();
            } else {
                SdkProductImage cover = product.getCover();
                imgPath = cover != null ? cover.getPath() : null;
            }

        } else {
            SdkProductImage cover = product.getCover();
            imgPath = cover != null ? cover.getPath() : null;
        }

        // The tag holds the image path last requested for this view, so rebinding the same row
        // does not request the same URL again.
        String imgTagPath = (String) holder.imgView.getTag();

        holder.imgView.setDefaultImageResId(DimenUtil.getDefaultImageResId());
        holder.imgView.setErrorImageResId(DimenUtil.getDefaultImageResId());
        // Each call sets a new listener that captures this product, so a tap reports the uid of
        // the product now shown; ClickGuard drops taps that come too fast. No listener is set here
        // while clickEnabled is false.
        if (AppSettings.clickEnabled) {
            holder.imgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickGuard.isFastClick()) {
                        return;
                    }
                    if (listener != null) {
                        listener.onImageClick(product.getUid());
                    }
                }
            });
        }
        // An empty path clears both the image and the tag, so a recycled view does not keep the
        // previous product's picture, and the next real path always loads.
        if (StringUtil.isEmpty(imgPath)) {
            holder.imgView.setImageUrl(null, ManagerApp.getImageLoader());
            holder.imgView.setTag(null);
            return;
        }
        // Loads only when the path differs from the tagged one; the URL is ApiConfig.imageBaseUrl
        // followed by the relative path.
        if (StringUtil.isEmpty(imgTagPath) || !imgTagPath.equals(imgPath)) {
            String imgUrl = ApiConfig.imageBaseUrl + imgPath;
            AppLogger.info("MainProductAdapter imgUrl = " + imgUrl);
            holder.imgView.setImageUrl(imgUrl, ManagerApp.getImageLoader());
            holder.imgView.setTag(imgPath);
        }
    }

    /**
     * 设置价格 和 数量
     */
    private void bindPriceAndQty(Product product, ViewHolder holder) {
        // First writes the price or stock text, then adds up this product's quantity in the sale
        // and shows either the count, a waiting-to-weigh label, or nothing.
        BigDecimal showMaxPrice = product.getShowMaxPrice();
        BigDecimal showMinPrice = product.getShowMinPrice();

        // 库存的特殊情况
        if (RamStatic.sdkUserState.saleMode == 4) {
            if (RamStatic.hasAuth2(1369619075620456481L)) {
                holder.priceTv.setText(context.getString(R.string.adapter_stock, MoneyUtil.format(product.getSdkProduct().getStock())));
            } else {
                holder.priceTv.setText(context.getString(R.string.adapter_stock, "**"));
            }
        } else {
            // 价格范围
            String unitName = "";
            // In stock or unit display mode a "/unit" suffix is added; an empty base unit name
            // adds nothing.
            if (FeatureSwitch.isStockDisplayMode() || FeatureSwitch.isUnitDisplayMode()) {
                unitName = product.getSdkProduct().getBaseUnitName();
                if (!unitName.isEmpty()) {
                    unitName = "/" + unitName;
                }
            }

            // Time products show their at-least amount as a single price, so they never take the
            // range branch.
            if (product.getSdkProduct().isTimeProduct()) {
                showMinPrice = showMaxPrice = product.getSdkProduct().getTimeAttribute().getAtLeastAmount();
            }

            // Unequal min and max give a range such as symbol+5/kg~symbol+8/kg (values as
            // MoneyUtil formats them); equal values give one price.
            if (showMaxPrice.compareTo(showMinPrice) != 0) {
                holder.priceTv.setText(CurrencyConfig.symbol + MoneyUtil.format(showMinPrice) + unitName + "~" + CurrencyConfig.symbol + MoneyUtil.format(showMaxPrice) + unitName);
            } else {
                BigDecimal sellPrice = showMinPrice;
                // Current products show the sell price of the enabled record with the same uid,
                // not the stored show price.
                if (product.getSdkProduct().isCurrentProduct()) {
                    sellPrice = ProductTable.getInstance().findEnabledByUid(product.getSdkProduct().getUid()).getSellPrice();
                }
                holder.priceTv.setText(CurrencyConfig.symbol + MoneyUtil.format(sellPrice) + unitName);
            }
        }

        // productQty is the summed quantity; sameCount counts the entries that added to it;
        // waitCnt counts the entries counted as waiting; isWait comes from the last entry that
        // added to the sum.
        BigDecimal productQty = ZERO;
        int sameCount = 0;
        int waitCnt = 0;
        boolean isWait = false;

        List<GroupProduct> groupProducts;
        // Each matching item from the given list adds to all counters, but isWait stays false
        // here, so this path always shows the plain count.
        if (products != null) {
            for (Product item : products) {
                if (product.isSameProduct(item)) {
                    productQty = productQty.add(item.getQty());
                    sameCount += 1;
                    waitCnt += 1;
                }
            }
        } else {
            groupProducts = RamStatic.sdkUserState.groupProducts;
            // In restaurant mode the group products come from the session state: the dirty copy
            // while dataDirty is set, otherwise the saved list.
            if (RamStatic.sdkUserState.isRestaurantMode()) {
                groupProducts = !RamStatic.sdkUserState.dataDirty ? RamStatic.sdkUserState.state.groupProducts : RamStatic.sdkUserState.state.dirtyGroupProducts;
            }

            for (GroupProduct groupProduct : groupProducts) {
                Product mainProduct = groupProduct.getMainProduct();
                BigDecimal newQty = ZERO;
                if (mainProduct != null) {

                    String productBarcode;
                    // The row's own barcode is used only in stock display mode for a single-spec
                    // row; otherwise the show barcode is used, which may be a prefix ending in "-"
                    // or an attribute5 value.
                    if (FeatureSwitch.isStockDisplayMode() && !product.isHasMore()) {
                        productBarcode = product.getSdkProduct().getBarcode();
                    } else {
                        productBarcode = product.getShowBarcode();
                    }

                    String barcode = mainProduct.getSdkProduct().getBarcode();

                    // 主商品数量
                    BigDecimal groupProductQty = mainProduct.getQty();

                    // Three rules are tried in order: an exact barcode match; a show barcode
                    // ending in "-" (not in discard mode) matched by prefix or attr5, so "A-"
                    // matches "A-01" and "A-02"; or a multi-spec row whose show barcode equals the
                    // entry's attribute5. Time products are converted to minutes in the first and
                    // third rules only.
                    if (barcode.equals(productBarcode)) {
                        //相等时，则为普通商品

                        if (mainProduct.getSdkProduct().isTimeProduct()) {
                            groupProductQty = timeProductQty(mainProduct.getSdkProduct(), groupProductQty);
                        }
                        newQty = newQty.add(groupProductQty);
                    } else if (productBarcode.endsWith("-") && !discardMode) {
                        if (barcode.startsWith(productBarcode) || mainProduct.isAttr5Equals(product)) {
                            //按条码前缀或属性5查找
                            newQty = newQty.add(groupProductQty);
                        }
                    } else if (product.isHasMore() && productBarcode.equals(mainProduct.getSdkProduct().getAttribute5())) {
                        //按属性5匹配

                        if (mainProduct.getSdkProduct().isTimeProduct()) {
                            groupProductQty = timeProductQty(mainProduct.getSdkProduct(), groupProductQty);
                        }

                        newQty = newQty.add(groupProductQty);
                    }

                    // An entry that matched nothing adds zero and is not counted.
                    productQty = productQty.add(newQty);

                    if (newQty.compareTo(ZERO) > 0) {
                        sameCount += 1;
                    }

                    // 由最后一个计入的商品决定是否显示待称重
                    if (newQty.compareTo(ZERO) > 0) {
                        // Entries that are not weighed, or that are flagged as waiting, add to
                        // waitCnt; a weighed entry that is not waiting, if it is the last match,
                        // sets isWait back to false.
                        boolean weighting = mainProduct.getSdkProduct().isWeighting();
                        isWait = mainProduct.getIsWaitWeigh() == 1;
                        if (!weighting || isWait) {
                            waitCnt += 1;
                        }
                    }
                }
            }
        }

        // The background is reset on every bind so a recycled row starts from the default cell
        // background.
        holder.rootRl.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.main_product_item_bg));

        // With a positive total, the row shows either the waiting label or the formatted quantity.
        // The waiting label gets a newline and waitCnt with a count suffix only when more than one
        // entry matched.
        if (productQty.signum() > 0) {
            if (isWait) {
                holder.cntTv.setVisibility(GONE);
                holder.waitWeighTv.setVisibility(VISIBLE);
                if (sameCount > 1) {
                    holder.waitWeighTv.setText(DimenUtil.getString(R.string.wait_weigh) + "\n" + waitCnt + DimenUtil.getString(R.string.cnt_fen));
                } else {
                    holder.waitWeighTv.setText(DimenUtil.getString(R.string.wait_weigh));
                }
            } else {

                holder.cntTv.setText(MoneyUtil.format(productQty));
                holder.cntTv.setVisibility(VISIBLE);
                holder.waitWeighTv.setVisibility(GONE);
            }

            // Tapping the count asks the listener to add one; the listener is made again on each
            // bind so it captures this row's product.
            holder.cntTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onIncreaseClick(product, v);
                }
            });

            // In restaurant mode the count is activated only while the data is not dirty. In both
            // modes quantities above 1 show a minus icon, and 1 or less (0.5, for example) show a
            // delete icon.
            if (RamStatic.sdkUserState.isRestaurantMode()) {
                holder.cntTv.setActivated(!RamStatic.sdkUserState.dataDirty);
                holder.delIv.setBackgroundResource(0);
                if (productQty.compareTo(ONE) > 0) {
                    holder.delIv.setImageResource(R.drawable.sub_new);
                } else {
                    holder.delIv.setImageResource(R.drawable.del_new);
                }
            } else {
                if (productQty.compareTo(ONE) > 0) {
                    holder.delIv.setImageResource(R.drawable.sub);
                } else {
                    holder.delIv.setImageResource(R.drawable.del);
                }
            }

            holder.delLl.setVisibility(VISIBLE);
            holder.delLl.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onDecreaseClick(product, v);
                }

            });
            // A product already in the sale never shows the tag-selection hint.
            holder.tagsTv.setVisibility(View.GONE);
        } else {
            // Only mode 1 changes the hint here, showing it when ItemAmountUtil reports that tags
            // must be chosen.
            if (mode == 1) {
                if (ItemAmountUtil.needsTagSelection(product.getSdkProduct())) {
                    holder.tagsTv.setVisibility(View.VISIBLE);
                } else {
                    holder.tagsTv.setVisibility(View.GONE);
                }
            }
            holder.cntTv.setVisibility(GONE);
            holder.delLl.setVisibility(GONE);
            holder.waitWeighTv.setVisibility(GONE);
        }
    }

    /**
     * Sets the sold-out icon for a product that lacks stock for its minimum sell quantity. A
     * positive sibling stock total still hides the icon. totalStock stays zero for rows without
     * siblings, so those rows go to the inner checks: case stock shows the has-case label;
     * otherwise a missing option or stockBelowZero of 0 hides the icon, and the sell-state check
     * can show it again.
     */
    private void updateStockState(SdkProduct productParam, ViewHolder holder, BigDecimal totalStock) {
        holder.hasCaseTv.setVisibility(GONE);

        SdkProduct product = productParam;

        if (!RamStatic.sdkUserState.hasStock(product, product.getSellMiniQty())) {

            if (totalStock.compareTo(ZERO) > 0) {
                ItemAmountUtil.setIconRes(holder.outOfStockIv, 0);
            } else {
                ItemAmountUtil.setIconRes(holder.outOfStockIv, R.drawable.ic_sold_out);

                if (RamStatic.sdkUserState.hasCaseStock(product)) {
                    holder.hasCaseTv.setVisibility(View.VISIBLE);
                } else {
                    if (RamStatic.userOption == null || RamStatic.userOption.getStockBelowZero() == 0) {
                        ItemAmountUtil.setIconRes(holder.outOfStockIv, 0);
                    }

                    // Looks for a row with this productUid and sellState 1; both values are bound
                    // as strings.
                    if (FeatureSwitch.isSellStateCheckEnabled() && SqlQueryHelper.getInstance().exists("productUid=? AND sellState=?", new String[]{product.getUid() + "", "1"})) {
                        ItemAmountUtil.setIconRes(holder.outOfStockIv, R.drawable.ic_sold_out);
                    }
                }

            }
        } else {
            ItemAmountUtil.setIconRes(holder.outOfStockIv, 0);
        }
    }

    /**
     * The photo-count label is shown only for AI-count products and hidden for all others,
     * including a null SdkProduct.
     */
    private void updateAiCount(Product mainProduct, ViewHolder holder) {
        if (mainProduct.getSdkProduct() != null && mainProduct.getSdkProduct().isAiCountProduct()) {
            holder.photoCountTv.setVisibility(View.VISIBLE);
        } else {
            holder.photoCountTv.setVisibility(GONE);
        }
    }

    /**
     * Clears both badge icons first because the row may be recycled. A missing or null isNewly
     * column skips both the stop-selling and new badges.
     */
    private void bindBadges(Cursor cursor, ViewHolder holder, SdkProduct product, BigDecimal totalStock) {
        ItemAmountUtil.setIconRes(holder.outOfStockIv, 0);
        holder.newIv.setVisibility(View.GONE);

        int isNewlyIndex = cursor.getColumnIndex("isNewly");
        if (isNewlyIndex > -1 && !cursor.isNull(isNewlyIndex)) {
            int isNewly = cursor.getInt(isNewlyIndex);

            // 3：停售
            if (AppSettings.stopSellingFlag && isNewly == 3) {
                ItemAmountUtil.setIconRes(holder.outOfStockIv, R.drawable.ic_stop_selling);
            }

            // The new badge needs both isNewly 1 and isNewProduct; API 24 and above use a separate
            // drawable.
            if (isNewly == 1 && product.isNewProduct()) {
                // 新品角标
                if (Build.VERSION.SDK_INT >= 24) {
                    ItemAmountUtil.setIconRes(holder.newIv, R.drawable.ic_new_product_v24);
                } else {
                    ItemAmountUtil.setIconRes(holder.newIv, R.drawable.ic_new_product);
                }
            }
        }

        // Stock state is checked only while the out-of-stock icon is still gone, so a stop-selling
        // icon set above is not overwritten.
        if (holder.outOfStockIv.getVisibility() == View.GONE) {
            updateStockState(product, holder, totalStock);
        }
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Builds the row's Product from the current cursor position with quantity one.
        Product mainProduct = dataHelper.toProductWithStock(cursor, BigDecimal.ONE);
        BigDecimal stock = ZERO;

        // For a multi-spec row it loads the enabled products with the same attribute5. The last
        // one with attribute7 "1" becomes the displayed product, keeping the row's show prices,
        // show barcode and hasMore flag. Stock is summed over every sibling whatever its
        // attribute7, so stocks 3, 0 and 2 give 5.
        if (mainProduct.isHasMore() && !TextUtils.isEmpty(mainProduct.getSdkProduct().getAttribute5())) {
            List<SdkProduct> sdkProducts = dataHelper.listByWhere("attribute5=? and enable=1", new String[]{mainProduct.getSdkProduct().getAttribute5()});
            if (sdkProducts.size() > 0) {
                for (SdkProduct product : sdkProducts) {
                    if ("1".equals(product.getAttribute7())) {
                        Product siblingProduct = new Product(product, ONE);
                        siblingProduct.setShowMinPrice(mainProduct.getShowMinPrice());
                        siblingProduct.setShowMaxPrice(mainProduct.getShowMaxPrice());
                        siblingProduct.setShowBarcode(mainProduct.getShowBarcode());
                        siblingProduct.setHasMore(true);

                        mainProduct = siblingProduct;
                    }
                    stock = stock.add(product.getStock());
                }
            }
        }

        SdkProduct product = mainProduct.getSdkProduct();

        AppLogger.info("holder.img click = " + product.getName() + ", hasMore = " + mainProduct.isHasMore());

        ViewHolder holder = (ViewHolder) view.getTag();
        // bind runs only when the product changes; images, badges, price and quantity are
        // refreshed on every call because they depend on the sale and on settings.
        if (holder.product == null || !holder.product.equals(product)) {
            holder.bind(product);
        }
        // Called again after bind; the image-path tag check keeps repeat calls from requesting the
        // image again.
        loadImage(product, holder);
        bindBadges(cursor, holder, product, stock);
        bindPriceAndQty(mainProduct, holder);
        updateAiCount(mainProduct, holder);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup group) {
        // Inflates without attaching to the parent, then stores the holder as the tag that
        // bindView reads.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.adapter_main_product, group, false);
        ViewHolder holder = new ViewHolder();
        holder.findViews(view);
        view.setTag(holder);
        return view;
    }

    /**
     * A non-null list replaces the session group products as the quantity source on later binds;
     * passing null switches back.
     */
    public void setProducts(List<Product> products) {
        this.products = products;
    }

    /**
     * Takes effect on the next bind; only 1 has special handling.
     */
    public void setDisplayMode(int displayModel) {
        this.mode = displayModel;
    }

    /**
     * Takes effect on the next bind; it changes the category display and the barcode matching.
     */
    public void setDiscardMode(boolean discardMode) {
        this.discardMode = discardMode;
    }

    /**
     * Replaces any earlier listener; click handlers read the field when tapped, so a change also
     * reaches listeners already attached.
     */
    public void setListener(ProductQuantityListener listener) {
        this.listener = listener;
    }

    public void setShowStock(boolean showStock) {
        this.showStock = showStock;
    }
}
