/*
 * Shows a list of candidate products and returns the one the user picks as the activity result.
 * onCreate reads the query from the intent extras and fills the list in one of two ways: from a
 * supplied product list, or from a database cursor chosen by scale barcode, searchType, target and
 * category. If that cursor is null or empty, the activity closes with RESULT_CANCELED. Both
 * adapters draw rows through ProductViewHolder, which reads the shared showStock flag and the sale
 * mode to choose between showing stock and showing price. Tapping a row resolves the product, runs
 * the scope and stop-supply checks where they apply, and returns it. The activity owns the cursor
 * and closes it in onDestroy.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.db.ProductTable;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.garravan.valririo.sync.entity.SyncStockTakingPlan;
import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.ScaleBarcodeSearchResult;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.util.ListUtils;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.valririo.www.vo.SdkProduct;

import selling.SellingManager;

import app.common.AppSettings;
import app.common.CurrencyConfig;
import app.common.RamStatic;

import java.util.List;

import app.navigation.ScaleBarcodeSearcher;

import session.AppSession;

import app.display.AppLogger;

/**
 * 商品选择界面
 */
public class PopProductSelectActivity extends PopBaseActivity {

    @Bind(R.id.barcode_tv)
    TextView barcodeTv;

    @Bind(R.id.data_ls)
    ListView ls;

    @Bind(R.id.cancel_btn)
    TextView cancelBtn;

    /**
     * Taken once in the constructor; used for every cursor query and for turning cursor rows into
     * products.
     */
    ProductTable productManager;
    /**
     * Backs ProductCursorAdapter and must stay open while the list shows it; clearCursor closes
     * it.
     */
    private Cursor cursor;

    /**
     * Comes from the intent or, in sale mode 3 with a current plan whose type is not 1, from
     * AppSession. When it is non-empty, the cursor adapter disables rows that fail
     * AppSession.isInScope.
     */
    private List<SdkCategoryOption> categories;
    private long categoryUid;

    /**
     * Only assigned in sale mode 3, from a permission check; while false, the stock column shows
     * "***".
     */
    private boolean showStock;

    /**
     * 选择到的商品
     */
    private SdkProduct chooseProduct;

    public PopProductSelectActivity() {
        productManager = ProductTable.getInstance();
    }

    /**
     * Query text for the cursor searches; also shown in the header by the final branch of
     * onCreate.
     */
    private String preBarcode;
    /**
     * Returned with the result. 0 allows the scale barcode search, 2 adds the scope check on
     * click, and 3 switches to searchCursor.
     */
    private int target = 0;
    /**
     * Defaults to 1; 5 and 6 select the category page query and change the header text.
     */
    private int searchType = 1;
    /**
     * When non-null, it replaces the cursor completely and list positions index it directly.
     */
    private List<SdkProduct> products;

    /**
     * Detaches the adapter before closing, so the list never reads from a closed cursor.
     */
    private void clearCursor() {
        ls.setAdapter((CursorAdapter) null);
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
            cursor = null;
        }
    }

    /**
     * Cancel returns no data, so the caller gets a plain RESULT_CANCELED.
     */
    @OnClick(R.id.cancel_btn)
    public void onClick() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_selector);
        ButterKnife.bind(this);

        Intent intent = getIntent();
        preBarcode = intent.getStringExtra("preBarcode");
        String scaleBarcode = intent.getStringExtra("scaleBarcode");
        // Missing extras fall back to searchType 1 and categoryUid -999.
        searchType = intent.getIntExtra("searchType", 1);
        categoryUid = intent.getLongExtra("categoryUid", -999);
        categories = (List<SdkCategoryOption>) intent.getSerializableExtra("categories");
        products = (List<SdkProduct>) intent.getSerializableExtra("products");

        // Fallback for when the caller passes no categories, used only in sale mode 3 with a plan.
        if (categories == null) {
            if (RamStatic.sdkUserState.saleMode == 3) {
                SyncStockTakingPlan currentPlan = AppSession.currentPlan;
                if (currentPlan != null && currentPlan.getPlanType() != 1) {
                    categories = AppSession.categories;
                }
            }
        }

        chooseProduct = (SdkProduct) intent.getSerializableExtra("chooseProduct");
        target = intent.getIntExtra("target", 0);
        // In list mode, position indexes products because getItemId returns the position. In
        // cursor mode, id is the row id that CursorAdapter reports, and findEnabledByUid may
        // return null, in which case the click does nothing.
        ls.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> {
            SdkProduct product;

            if (products != null) {
                product = products.get(position);
            } else {
                product = productManager.findEnabledByUid(id);
            }

            if (product != null) {
                // For target 2, an out-of-scope product shows a toast that depends on the plan
                // type and keeps the activity open.
                if (target == 2) {
                    if (!AppSession.isInScope(new Product(product, null))) {
                        if (AppSession.currentPlan.getPlanType() == -9998) {
                            showToast(R.string.product_not_in_brand);
                        } else {
                            showToast(R.string.product_not_in_scope);

                        }
                        return;
                    }
                }

                returnProduct(product);
            }
        });

        // Header text for the supplied list and for searchType 6.
        String barcodeInfo = intent.getStringExtra("attribute5");

        if (products != null) {
            if (RamStatic.sdkUserState.saleMode == 3) {
                showStock = RamStatic.hasAuth2(1369619075620456481L);
            }
            ProductListAdapter adapter = new ProductListAdapter();
            ls.setAdapter(adapter);
        } else {
            // Scale barcodes are only searched for target 0; a null search result leaves cursor
            // null, which is handled as "no product".
            if (target == 0 && !TextUtils.isEmpty(scaleBarcode)) {
                ScaleBarcodeSearchResult result = ScaleBarcodeSearcher.search(scaleBarcode, this);
                cursor = result == null ? null : result.getCursor();
            } else {
                if (searchType == 5) {
                    barcodeInfo = intent.getStringExtra("attribute5");
                    cursor = productManager.searchCategoryPage(barcodeInfo, searchType, RamStatic.sdkUserState.saleMode);
                } else if (searchType == 6) {
                    barcodeInfo = intent.getStringExtra("attribute5");
                    cursor = productManager.searchCategoryPage(barcodeInfo, searchType, RamStatic.sdkUserState.saleMode);
                } else {
                    // target 3 searches by preBarcode alone and ignores categoryUid and
                    // searchType.
                    if (target == 3) {
                        cursor = productManager.searchCursor(preBarcode, 1);
                    } else {
                        cursor = productManager.queryByCategory(preBarcode, searchType, categoryUid, RamStatic.sdkUserState.saleMode);
                    }
                }
            }

            //检查权限决定是否显示库存
            if (RamStatic.sdkUserState.saleMode == 3) {
                showStock = RamStatic.hasAuth2(1369619075620456481L);
            }

            //没有商品
            if (cursor == null || cursor.getCount() == 0) {
                if (cursor != null) {
                    cursor.close();
                }

                showToast(R.string.product_not_exist);
                setResult(RESULT_CANCELED);
                finish();
                return;
            }

            // autoRequery is false, so the list does not refresh itself when the underlying data
            // changes.
            ProductCursorAdapter pCursorAdapter = new ProductCursorAdapter(this, cursor, false);
            ls.setAdapter(pCursorAdapter);
        }


        //条码板显示
        if (products != null && !TextUtils.isEmpty(barcodeInfo)) {
            barcodeTv.setText(getString(R.string.goods_number) + ": " + barcodeInfo);
        } else if (searchType == 5) {
            // Moves to the first row so toSdkProduct reads the first match.
            cursor.moveToFirst();
            SdkProduct mp = productManager.toSdkProduct(cursor);
            barcodeTv.setText(mp.getName());
        } else if (searchType == 6) {
            barcodeTv.setText(getString(R.string.goods_number) + ": " + barcodeInfo);
        } else {
            barcodeTv.setText(getString(R.string.barcode_str, preBarcode));
        }

    }

    @Override
    protected void onDestroy() {
        // Releases the adapter and cursor before the base class tears the activity down.
        clearCursor();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Input mode 4 is applied again on every resume, not just once in onCreate.
        if (AppSettings.inputMode == 4) {
            applyInputMode();
        }

    }

    private void returnProduct(SdkProduct product) {
        // In direct sale modes, a product that has stopped supply only triggers a warning, and the
        // activity stays open for another choice.
        if (SellingManager.isDirectSaleType(RamStatic.sdkUserState.saleMode) && product.isStopSupply()) {
            showWarning(getString(R.string.product_has_stopped_supply, product.getName()));
            return;
        }

        // The caller reads "chooseProduct" and gets back the same "target" it sent.
        Intent intent = new Intent();
        intent.putExtra("chooseProduct", product);
        intent.putExtra("target", target);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Caches a row's four text views. product remembers the last bound item so a rebind can be
     * skipped when it is equal.
     */
    class ProductViewHolder {
        TextView barcodeView;
        TextView nameView;
        TextView attrView;
        TextView priceView;
        SdkProduct product;

        ProductViewHolder(View view) {
            barcodeView = (TextView) view.findViewById(R.id.barcode_tv);
            nameView = (TextView) view.findViewById(R.id.name_tv);
            attrView = (TextView) view.findViewById(R.id.attr_tv);
            priceView = (TextView) view.findViewById(R.id.sell_price_tv);
        }

        void bindProduct(SdkProduct product) {
            this.product = product;

            barcodeView.setText(product.getBarcode());
            nameView.setText(product.getName());

            // The attribute line is cleared and set to GONE when the description is empty, so
            // recycled rows don't show old text.
            String description = SellingManager.getProductDescription(product);
            if (!TextUtils.isEmpty(description)) {
                attrView.setText(description);
                attrView.setVisibility(View.VISIBLE);
            } else {
                attrView.setText("");
                attrView.setVisibility(View.GONE);
            }

            // Sale mode 3 shows stock, masked unless showStock is true; every other mode shows the
            // currency symbol followed by the sell price.
            if (RamStatic.sdkUserState.saleMode == 3) {
                if (showStock) {
                    priceView.setText(getString(R.string.adapter_stock, MoneyUtil.format(product.getStock())));
                } else {
                    priceView.setText(getString(R.string.adapter_stock, "***"));
                }
            } else {
                priceView.setText(CurrencyConfig.symbol + MoneyUtil.format(product.getSellPrice()));
            }
        }
    }


    /**
     * Serves the supplied products list; getItemId returns the position, which is what the click
     * listener uses to index products.
     */
    class ProductListAdapter extends BaseAdapter {

        LayoutInflater inflater;

        ProductListAdapter() {
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }


        @Override
        public int getCount() {
            return products.size();
        }

        @Override
        public Object getItem(int position) {
            return products.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows keep their holder in the view tag; new rows get a holder on first use.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adapter_select_product, parent, false);
            }

            SdkProduct p = products.get(position);

            ProductViewHolder holder = (ProductViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new ProductViewHolder(convertView);
                convertView.setTag(holder);
            }
            // Rebinds only when the row now shows a different product, going by equals.
            if (holder.product == null || !holder.product.equals(p)) {
                holder.bindProduct(p);
            }

            return convertView;
        }
    }

    /**
     * Data Adpater============================================================
     */
    class ProductCursorAdapter extends CursorAdapter {

        /**
         * Rows come from the activity's cursor; the activity closes that cursor, not this adapter.
         */
        public ProductCursorAdapter(Context context, Cursor c, boolean autoRequery) {
            super(context, c, autoRequery);
        }

        /**
         * Converts the current row into a Product, updates the holder from the tag that newView
         * set, then sets the row's enabled state.
         */
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ProductViewHolder holder;

            Product product = productManager.toProduct(cursor);
            SdkProduct p = product.getSdkProduct();
            AppLogger.debug("holder.img click = " + p.getName() + ", hasMore = " + product.isHasMore());

            holder = (ProductViewHolder) view.getTag();
//            如果商品有变化则显示新商品
            if (holder.product == null || !holder.product.equals(p)) {
                holder.bindProduct(p);
            }

            // With a non-empty category list, a row is enabled only when AppSession.isInScope
            // accepts the product; with a null or empty list, every row is enabled.
            if (ListUtils.isNotEmpty(categories)) {
                boolean bl = false;
                for (SdkCategoryOption option : categories) {
                    if (AppSession.isInScope(product)) {
                        bl = true;
                        break;
                    }
                }

                if (bl) {
                    view.setEnabled(true);
                } else {
                    view.setEnabled(false);
                }
            } else {
                view.setEnabled(true);
            }
        }

        /**
         * Inflates the row and stores its holder in the tag, which bindView relies on.
         */
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.adapter_select_product, viewGroup, false);
            ProductViewHolder holder = new ProductViewHolder(view);
            view.setTag(holder);
            return view;
        }
    }
}
