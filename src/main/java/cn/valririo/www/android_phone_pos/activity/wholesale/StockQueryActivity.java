/*
 * Searches the local product table by keyword or by stock position and lists each match with stock
 * figures fetched afterwards. Typing, Enter, scanner input, a scan result and the zero-stock
 * checkbox all lead to searchProduct. searchProduct calls resetSearch, queries ProductTable and
 * passes the matches to showResults. showResults requests stock either from the multi-warehouse
 * endpoint or from ProductStockLoader, after which applyFilter may drop empty items before the
 * adapter redraws. The products list, stockList and adapter are shared across these steps, and
 * requestGeneration ties each asynchronous answer to the search that started it. Subclasses decide
 * through shouldShowCategory whether a category panel is shown.
 */
package cn.valririo.www.android_phone_pos.activity.wholesale;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.config.ApiConfig;
import app.common.AppSettings;
import app.common.CurrencyConfig;
import app.common.RamStatic;
import app.db.CaseProductItemTable;
import app.db.ProductStockManager;
import app.db.ProductImageDao;
import app.db.ProductTable;
import app.navigation.ActivityLauncher;
import app.navigation.DimenUtil;
import app.navigation.KeyboardHelper;
import selling.SellingManager;
import app.weborder.ProductStockLoader;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.activity.comm.AuthDialogFragment;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialogFragment;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.ProductStock;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.ImagePathUtil;
import cn.valririo.www.util.ItemAmountUtil;
import cn.valririo.www.util.KeyCodeUtil;
import cn.valririo.www.util.ListUtils;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.SdkCaseProductItemForRetail;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductImage;
import cn.valririo.www.vo.TotalProductStock;

import com.android.volley.toolbox.NetworkImageView;

import app.display.AppLogger;

import app.http.ApiCallback;
import app.http.ApiClient;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

import json.JsonParser2;

public abstract class StockQueryActivity extends BaseActivity {
    /**
     * Delay in milliseconds before a typed keyword is searched. Each keystroke calls resetSearch,
     * which removes the pending runnable, so typing three letters quickly runs a single search 500
     * ms after the last letter.
     */
    private static final int STOCK_LOADING_TEXT_DELAY = 500;

    @Bind(R.id.keyword_et)
    EditText keywordEt;
    @Bind(R.id.clear_iv)
    ImageView clearIv;
    @Bind(R.id.filter_cb)
    CheckBox filterCb;
    @Bind(R.id.title_bar)
    LinearLayout titleBar;
    @Bind(R.id.search_ls)
    ListView searchLs;
    @Bind(R.id.notice_tv)
    TextView noticeTv;
    @Bind(R.id.stock_position_ll)
    LinearLayout stockPositionLl;
    @Bind(R.id.search_tip_tv)
    TextView searchTipTv;

    /**
     * Inflated from the ViewStub only when shouldShowCategory returns true and null otherwise;
     * isCategoryVisible, showLoading and updateViews all test it for null.
     */
    private View categoryView;
    /**
     * Single status line used for searching, error and result-count messages; setStatusText hides
     * it whenever the text is empty.
     */
    private TextView statusTv;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Kept as one fixed instance so that resetSearch can remove exactly this pending callback from
     * mainHandler.
     */
    private final Runnable searchRunnable = () -> searchProduct();
    /**
     * Computed once in onCreate from hasStockAuth. While it is false, tapping a list row does
     * nothing.
     */
    private boolean canQueryStock = false;
    /**
     * Set when the user taps the keyword field, which hides the category panel even while the
     * field is empty; clearKeyword resets it.
     */
    private boolean keywordClicked;
    /**
     * Raised by searchKeyword around setText so the TextWatcher does not start a second, delayed
     * search for the same text.
     */
    private boolean ignoreTextChange;
    // Bumped on every new search so that stale stock responses are ignored
    private long requestGeneration;
    /**
     * Set in onDestroy so isCurrentRequest rejects callbacks that arrive after teardown.
     */
    private boolean destroyed;
    // 0: default search, 13: search by stock position
    private int searchMode = 0;
    private ProductTable productTable = ProductTable.getInstance();
    /**
     * Current matches. resetSearch replaces this list with a new one, while applyFilter removes
     * items from it in place; the adapter reads whichever list is current.
     */
    private List<SdkProduct> products = new ArrayList<>();
    /**
     * Stock rows from the last successful response. It is null while loading and after an error,
     * and in that state every row shows -- as its stock.
     */
    private List<ProductStock> stockList;
    SearchProductAdapter adapter;

    /**
     * Subclass hook. Returning true inflates the category panel, makes back clear the keyword
     * first, and lets clearKeyword restore the default search mode.
     */
    protected boolean shouldShowCategory() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When skipInit is set, the method returns before the layout is set and bound, so none of
        // the view fields are filled.
        if (skipInit) return;
        setContentView(R.layout.activity_wholesale_stocksearch);
        // Must follow setContentView, because the generated binder looks up all eight fields in
        // this layout.
        ButterKnife.bind(this);

        initTitleBar();
        viewsReady = true;
        statusTv = (TextView) findViewById(R.id.stock_query_status);

        if (shouldShowCategory()) {
            categoryView = ((ViewStub) findViewById(R.id.stock_category_stub)).inflate();
        }

        canQueryStock = hasStockAuth();

        keywordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every real edit cancels the previous search. Non-empty text shows the result
                // area and a searching message at once and searches after the delay. Empty text
                // searches immediately, and with an empty keyword that only restores the idle
                // views.
                if (ignoreTextChange) {
                    return;
                }
                resetSearch();
                if (keywordEt.length() > 0) {
                    showLoading();
                    setStatusText(getString(R.string.stock_query_searching));
                    mainHandler.postDelayed(searchRunnable, STOCK_LOADING_TEXT_DELAY);
                } else {
                    searchProduct();
                }
            }
        });

        keywordEt.setOnClickListener(this::onKeywordClick);
        keywordEt.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter and numpad Enter are always consumed so the field receives no line break.
                // Only the first DOWN event, with no repeats, starts a search, so holding the key
                // searches once.
                if ((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER)) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                        searchKeyword(keywordEt.getText().toString());
                    }
                    return true;
                }
                return false;
            }
        });

        DimenUtil.applyListPadding(searchLs, 60);
        searchLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Checks run in order: stock permission, a position inside products, and the
                // chain-store setting. After that the stock list opens either directly or through
                // an authorization dialog.
                if (!canQueryStock) {
                    return;
                }
                if (products.size() == 0 || position >= products.size()) {
                    return;
                }

                if (!AppSettings.canQueryChainStoreStock) {
                    WarningDialogFragment.newInstance(getString(R.string.lack_query_chain_store_stock_auth)).show(thisActivity);
                    return;
                }

                final SdkProduct clickProduct = products.get(position);
                // Outside multi-warehouse mode, a cashier without the permission checked by
                // hasAuth2 sees the dialog. The list then opens only from onAuthorized, and
                // cancelling does nothing.
                if (!FeatureSwitch.isMultiWarehouse() && !RamStatic.hasAuth2(1369619075620859455L)) {
                    AuthDialogFragment authDialogFragment = AuthDialogFragment.newInstance(1369619075620859455L);
                    authDialogFragment.setCallback(new AuthDialogFragment.CashierAuthCallback() {
                        @Override
                        public void onAuthorized(SdkCashier cashier) {
                            Product product = new Product(clickProduct, RamStatic.getMinSaleQty(clickProduct));
                            ActivityLauncher.openBrotherStockList(StockQueryActivity.this, product);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    authDialogFragment.show(StockQueryActivity.this);
                } else {
                    Product product = new Product(clickProduct, RamStatic.getMinSaleQty(clickProduct));
                    ActivityLauncher.openBrotherStockList(StockQueryActivity.this, product);
                }
            }
        });

        filterCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // searchProduct must run before the notice is made visible, because resetSearch
                // hides the notice and clears its animation. The whole search is rerun because an
                // item removed by the filter can only come back from a fresh product query.
                if (isChecked) {
                    noticeTv.setText(getString(R.string.zero_unvisible));
                } else {
                    noticeTv.setText(getString(R.string.zero_visible));
                }

                searchProduct();

                noticeTv.setVisibility(View.VISIBLE);
                // The notice fades out over three seconds and is set to GONE when the animation
                // ends.
                Animation animation = new AlphaAnimation(1.0f, 0f);
                animation.setDuration(3000);
                animation.setFillAfter(false);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        noticeTv.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                noticeTv.setAnimation(animation);
            }
        });

        stockPositionLl.setOnClickListener(this::onStockPositionClick);

        // Puts the screen in its idle state for an empty keyword.
        updateViews();
    }

    protected void onInputEvent2(InputEvent event) {
        String barcode = event.getData();
        // Only events of type 0 with a non-empty payload start a search, and only while
        // scanEnabled is set.
        if (scanEnabled && event.getType() == 0
                && !StringUtil.isNullOrEmpty(barcode)) {
            searchKeyword(barcode);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Scanner keys arriving while the keyword field has focus go to onKeyDown
        if (scanEnabled && keywordEt != null && keywordEt.hasFocus() && event.getDeviceId() != -1) {
            // Keys from a keyboard-class source with a real device id are intercepted when they
            // map to a character through keyMap or are left Shift. Their DOWN goes to onKeyDown
            // and their UP is swallowed, so the edit field never receives them. All other events
            // take the normal dispatch path.
            if ((event.getSource() & InputDevice.SOURCE_KEYBOARD) == InputDevice.SOURCE_KEYBOARD) {
                char val = KeyCodeUtil.toChar(event.getKeyCode(), keyMap);
                if (val != 0 || event.getKeyCode() == KeyEvent.KEYCODE_SHIFT_LEFT) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        // super.onKeyDown is called directly, so this class's back handling in
                        // onKeyDown is bypassed for these keys.
                        super.onKeyDown(event.getKeyCode(), event);
                        return true;
                    }
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        return true;
                    }
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onPause() {
        // Empties keyBuffer so characters gathered before the pause are not carried over after it.
        keyBuffer.setLength(0);
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 58 with RESULT_OK is handled. Its qrCode extra, when non-empty, is
        // searched just like a submitted keyword.
        if (requestCode == 58 && resultCode == Activity.RESULT_OK) {
            String barcode = data == null ? null : data.getStringExtra("qrCode");
            if (!StringUtil.isNullOrEmpty(barcode)) {
                searchKeyword(barcode);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The activity is marked destroyed and the generation is bumped before cancelling. A
        // callback that is already queued therefore fails isCurrentRequest, and pending delayed
        // searches and requests tagged with this activity are dropped.
        destroyed = true;
        requestGeneration++;
        mainHandler.removeCallbacksAndMessages(null);
        ApiClient.cancelRequests(this);
        super.onDestroy();
    }

    @Override
    public void onTitleLeftClick(View view) {
        ClickGuard.hideKeyboard(keywordEt);
        super.onTitleLeftClick(view);
    }

    @Override
    public void onTitleRightClick(View view) {
        KeyboardHelper.startScan(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Both the hardware back key and onBackPressed go through handleBack.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    @Override
    public void handleBack() {
        // When a category panel is configured and currently hidden, back clears the keyword, which
        // brings the panel back, instead of leaving the screen. The base back handling runs only
        // when the panel is already showing or no panel exists.
        if (shouldShowCategory() && !isCategoryVisible()) {
            clearKeyword();
            return;
        }
        super.handleBack();
    }

    @OnClick(R.id.clear_iv)
    public void onViewClicked(View view) {
        // Repeated taps are ignored, as are taps while the activity is finishing.
        if (ClickGuard.isFastDoubleClick()) {
            return;
        }
        if (isFinishing()) {
            return;
        }

        switch (view.getId()) {
            case R.id.clear_iv:
                clearKeyword();
                break;
        }
    }

    private void onKeywordClick(View view) {
        keywordClicked = true;
        // Tapping an empty field refreshes the idle views, which hides the category panel and
        // shows the search tip. With text already in the field, only the flag changes.
        if (keywordEt.length() == 0) {
            updateViews();
        }
    }

    private void onStockPositionClick(View view) {
        // Switches to stock position search (mode 13) by hiding the entry and changing the hint
        // and tip texts. The mode is reset only by clearKeyword, and clearKeyword does that only
        // when shouldShowCategory is true.
        stockPositionLl.setVisibility(View.GONE);
        searchMode = 13;
        keywordEt.setHint("库位查询");
        searchTipTv.setText("扫码库位码或输入库位查询");
    }

    private void clearKeyword() {
        keyBuffer.setLength(0);
        // keywordClicked is cleared before setText(""). setText triggers the TextWatcher, which
        // reruns the empty search and calls updateViews, and that call must already see the flag
        // as false to show the panel again.
        keywordClicked = false;
        if (shouldShowCategory()) {
            searchMode = 0;
            keywordEt.setHint(R.string.menu_stock_search);
            searchTipTv.setText(R.string.acquire_product_search_hint);
        }
        keywordEt.setText("");
        hideKeyboard();
    }

    private boolean isCategoryVisible() {
        // True only when the panel exists, the field has not been tapped and the field is empty.
        return categoryView != null
                && !keywordClicked
                && keywordEt.length() == 0;
    }

    private void hideKeyboard() {
        ClickGuard.hideKeyboard(keywordEt);
        // If the root view accepts focus, keywordEt loses it, and dispatchKeyEvent then stops
        // routing scanner keys to onKeyDown.
        findViewById(R.id.stock_query_root).requestFocus();
    }

    private void resetSearch() {
        // Invalidates everything tied to the previous search. Bumping the generation turns late
        // callbacks into no-ops, the delayed search and tagged network requests are cancelled, and
        // the list view is detached from the old adapter.
        requestGeneration++;
        mainHandler.removeCallbacks(searchRunnable);
        ApiClient.cancelRequests(this);
        stockList = null;
        products = new ArrayList<>();
        adapter = null;
        searchLs.setAdapter(null);
        noticeTv.clearAnimation();
        noticeTv.setVisibility(View.GONE);
    }

    private void searchProduct() {
        // It is reached only from UI callbacks and mainHandler, so the local product query runs on
        // the main thread; only stock figures come from the network.
        resetSearch();
        final String keyword = keywordEt.getText().toString();
        AppLogger.debug("searchProduct keyword = " + keyword);
        String filterKeyword = StringUtil.filterSearchKey(keyword);
        // filterSearchKey may reduce the keyword to nothing, in which case the idle views are
        // shown and no query runs.
        if (StringUtil.isNullOrEmpty(filterKeyword)) {
            updateViews();
            return;
        }

        showLoading();
        List<SdkProduct> searchProducts = productTable.listFiltered(filterKeyword, true, searchMode,
                500, 16, true);
        // A null result from the table is treated as no matches.
        products = searchProducts == null ? new ArrayList<>() : searchProducts;
        if (products.isEmpty()) {
            searchLs.setVisibility(View.GONE);
            // In position mode, an empty result gets one of two messages. One says a stock
            // position containing the keyword exists but has no product; the other says no such
            // position exists.
            if (searchMode == 13) {
                String where = "LOWER(stockPosition) LIKE ?";
                List<?> positionItems = ProductStockManager.getInstance().query(where,
                        new String[]{"%" + filterKeyword + "%"});
                if (ListUtils.isNotEmpty(positionItems)) {
                    setStatusText("库位尚未关联商品");
                } else {
                    setStatusText("查无此库位");
                }
            } else {
                setStatusText(getString(R.string.product_not_found));
            }
            return;
        }

        // When exactly one product matches and findCaseProduct finds a linked product, that
        // product is appended, so one hit produces two rows.
        if (products.size() == 1) {
            SdkProduct caseProduct = findCaseProduct(products.get(0));
            if (caseProduct != null) {
                products.add(caseProduct);
            }
        }
        showResults();
    }

    // Returns the retail item product belonging to a case product, if any
    private SdkProduct findCaseProduct(SdkProduct product) {
        // Only products under minimum-stock management are looked up. The first mapping row is
        // used, and its item is fetched with findEnabledByUid, so the result may still be null.
        if (product.isProductMinStockManage()) {
            List<SdkCaseProductItemForRetail> caseProductItemForRetails =
                    CaseProductItemTable.getInstance().queryWhere("caseProductUid=?",
                            new String[]{product.getUid() + ""});
            if (caseProductItemForRetails.size() == 0) {
                return null;
            }

            SdkCaseProductItemForRetail caseProductItem = caseProductItemForRetails.get(0);
            return ProductTable.getInstance().findEnabledByUid(caseProductItem.getCaseItemProductUid());
        }
        return null;
    }

    private void showResults() {
        // The generation is captured here and compared in every callback.
        final long generation = requestGeneration;
        // A fresh adapter is attached before any stock arrives, so rows render at once with -- as
        // their stock.
        adapter = new SearchProductAdapter();
        searchLs.setAdapter(adapter);
        List<Long> productUIDList = new ArrayList<>();
        for (SdkProduct product : products) {
            productUIDList.add(product.getUid());
        }
        setStatusText(getString(R.string.get_new_stock));
        if (ListUtils.isNotEmpty(productUIDList)) {
            // The chain query, used with multi-warehouse mode and stock permission, posts all uids
            // to the server and reads data.totalProductStockList. Otherwise ProductStockLoader is
            // used. Both paths end in applyFilter or showError.
            if (isChainStockQuery()) {
                String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/product/countStockInAllWareHouseByProductUids");
                Map<String, Object> params = new HashMap<>(ApiConfig.commonParams);
                params.put("productUids", productUIDList);
                ApiClient.post(url, this, params, null, 122, new ApiCallback() {
                    @Override
                    public void success(ApiRespondData data) {
                        if (!isCurrentRequest(generation)) {
                            return;
                        }
                        if (!data.isSuccess()) {
                            showError(data.getAllErrorMessage());
                            return;
                        }

                        TotalProductStock totalProductStock = JsonParser2.parseField(data.getRaw(), "data", TotalProductStock.class);
                        // A response without the expected list is reported with the generic
                        // failure text.
                        if (totalProductStock == null || totalProductStock.getTotalProductStockList() == null) {
                            showError(null);
                            return;
                        }

                        stockList = totalProductStock.getTotalProductStockList();
                        applyFilter();
                    }

                    @Override
                    public void error(ApiRespondData data) {
                        if (!isCurrentRequest(generation)) {
                            return;
                        }
                        showError(data.getAllErrorMessage());
                    }
                });
            } else {
                // The loader takes a Kotlin lambda, so every path must return Unit.INSTANCE.
                ProductStockLoader.loadStocks(productUIDList, (stocks, errorMsg) -> {
                    if (!isCurrentRequest(generation)) {
                        return Unit.INSTANCE;
                    }
                    if (errorMsg == null && stocks != null) {
                        stockList = stocks;
                        applyFilter();
                    } else {
                        showError(errorMsg);
                    }
                    return Unit.INSTANCE;
                });
            }
        }
    }

    private void applyFilter() {
        // An empty stock list is shown as a failure, not as zero stock for every product.
        if (stockList == null || stockList.isEmpty()) {
            showError(null);
            return;
        }

        if (filterCb.isChecked()) {
            // The loop walks from the end so removals do not shift indexes still to be visited. A
            // min-stock product is judged by its case item's uid. A product is removed when a
            // matching row has a non-null stock of zero or less. For example, with stocks A:0 and
            // B:3, A is removed and B stays. Products with no row or a null stock are kept.
            for (int i = products.size() - 1; i >= 0; i--) {
                SdkProduct product = products.get(i);
                if (product.isProductMinStockManage()) {
                    product = product.getCaseProductItem();
                }
                long productUid = product.getUid();

                for (ProductStock productStock : stockList) {
                    if (productStock.getProductUid() == productUid &&
                            productStock.getStock() != null &&
                            productStock.getStock().signum() <= 0) {
                        products.remove(i);
                        break;
                    }
                }
            }
        }

        // Redraws every row now that stockList is set, replacing the -- placeholders with figures.
        adapter.notifyDataSetChanged();
        if (products.isEmpty()) {
            searchLs.setVisibility(View.GONE);
            setStatusText(getString(R.string.stock_query_filtered_empty));
        } else if (products.size() > 1) {
            setStatusText(getString(R.string.stock_query_multiple));
        } else {
            setStatusText(null);
        }
    }

    public void showLoading() {
        // Switches from the idle layout to the result area; it leaves the status text unchanged.
        if (categoryView != null) {
            categoryView.setVisibility(View.GONE);
        }
        clearIv.setVisibility(View.VISIBLE);
        stockPositionLl.setVisibility(View.GONE);
        searchTipTv.setVisibility(View.GONE);
        searchLs.setVisibility(View.VISIBLE);
    }

    private void showError(String errorMsg) {
        // Nulling stockList makes every row fall back to --, while the product rows themselves
        // stay listed.
        stockList = null;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        setStatusText(TextUtils.isEmpty(errorMsg)
                ? getString(R.string.stock_query_failed)
                : getString(R.string.stock_query_failed_reason, errorMsg));
    }

    private void updateViews() {
        // Idle layout: the list is hidden but keeps its space (INVISIBLE). The clear icon shows
        // only after a tap when a category panel is configured, and the tip shows unless the panel
        // does.
        boolean showCategory = isCategoryVisible();
        if (categoryView != null) {
            categoryView.setVisibility(showCategory ? View.VISIBLE : View.GONE);
        }
        clearIv.setVisibility(keywordClicked && shouldShowCategory() ? View.VISIBLE : View.INVISIBLE);
        searchLs.setVisibility(View.INVISIBLE);
        searchTipTv.setVisibility(showCategory ? View.GONE : View.VISIBLE);
        setStatusText(null);
        updateStockPositionVisibility();
    }

    private void setStatusText(String text) {
        statusTv.setText(text);
        statusTv.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    private void searchKeyword(String keyword) {
        // Used for Enter, scans and scan results. It fills the field without triggering the
        // watcher, moves the cursor to the end, hides the keyboard and searches at once with no
        // delay.
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        keyBuffer.setLength(0);
        ignoreTextChange = true;
        keywordEt.setText(keyword);
        keywordEt.setSelection(keywordEt.length());
        ignoreTextChange = false;
        hideKeyboard();
        searchProduct();
    }

    // The stock position entry is only offered to retail supermarket users on an empty default search
    private void updateStockPositionVisibility() {
        // Besides the industry check, the entry is hidden once position mode is on, the field has
        // text, or the category panel is showing.
        boolean show = RamStatic.sdkUser != null &&
                TextUtils.equals(RamStatic.sdkUser.getIndustry(), "零售行业") &&
                TextUtils.equals(RamStatic.sdkUser.getSecondIndustry(), "商超便利") &&
                searchMode == 0 &&
                keywordEt.length() == 0 &&
                !isCategoryVisible();
        stockPositionLl.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private boolean hasStockAuth() {
        // Master accounts always pass; other accounts depend on the stockQueryAllowed setting.
        return RamStatic.valririoAccount.getIsMaster() || AppSettings.stockQueryAllowed;
    }

    private boolean isCurrentRequest(long generation) {
        // For example, a request sent at generation 4 is ignored if the user types again before it
        // answers, because resetSearch raises the generation to 5.
        return !destroyed && !isFinishing() && generation == requestGeneration;
    }

    private boolean isChainStockQuery() {
        return FeatureSwitch.isMultiWarehouse() && hasStockAuth();
    }

    /**
     * Reads products and stockList from the activity each time it is drawn, so it always shows the
     * current list and the latest stock.
     */
    class SearchProductAdapter extends BaseAdapter {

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
            // Recycled row views keep their holder in the view tag, so findViewById runs only once
            // per view.
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.adapter_stock_search_product, null);
            }
            ProductViewHolder viewHolder = (ProductViewHolder) convertView.getTag();
            if (viewHolder == null) {
                viewHolder = new ProductViewHolder(convertView);
                convertView.setTag(viewHolder);
            }
            viewHolder.bind(position);

            // The stock text is reset to -- after binding, so a recycled row never keeps another
            // product's figure while stock is missing.
            viewHolder.allStockTv.setText("--");
            viewHolder.allStockTv.setVisibility(View.VISIBLE);

            SdkProduct sdkProduct = products.get(position);
            boolean isMin = sdkProduct.isProductMinStockManage();
            BigDecimal caseRatio = sdkProduct.getCaseItemProductQuantity();
            long productUid = sdkProduct.getUid();
            // A min-stock product shows its case item's stock divided by the case item quantity,
            // to two decimals with HALF_UP rounding (mode 4). For example, a stock of 25 with a
            // ratio of 12 shows 2.08. A ratio of zero or less shows the raw stock.
            if (sdkProduct.isProductMinStockManage()) {
                productUid = sdkProduct.getCaseProductItem().getUid();
            }
            if (stockList == null || stockList.size() <= 0) {
                return convertView;
            }

            for (ProductStock productStock : stockList) {
                if (productStock.getProductUid() != productUid) {
                    continue;
                }

                BigDecimal totalStock = productStock.getStock();
                if (totalStock == null) {
                    // A matching row with a null stock leaves the -- in place.
                    break;
                }
                BigDecimal stockTag;
                if (isMin && caseRatio.signum() > 0) {
                    stockTag = totalStock.divide(caseRatio, 2, 4);
                } else {
                    stockTag = totalStock;
                }

                viewHolder.allStockTv.setText(MoneyUtil.format(stockTag));
                viewHolder.allStockTv.setVisibility(View.VISIBLE);
                break;
            }
            return convertView;
        }

        private void bindProduct(SdkProduct product, ProductViewHolder holder) {
            SdkProductImage productImage = null;
            String imgPath = null;
            String url = null;
            // Among the cover images with a path, the last one wins. Its raw path is kept for the
            // full-size browse URL, and the converted path is used for the thumbnail.
            List<SdkProductImage> productImages = ProductImageDao.getInstance()
                    .queryWhere("barcode=? AND isCover=?", new String[]{product.getBarcode(), "1"});
            if (productImages.size() > 0) {
                for (SdkProductImage img : productImages) {
                    if (!TextUtils.isEmpty(img.getPath())) {
                        imgPath = img.getPath();
                        img.setPath(ImagePathUtil.convertPath(img.getPath()));
                        productImage = img;
                    }
                }
            }

            // The image view's tag holds the path already loaded, so a new load starts only when
            // the path differs and scrolling back to the same row does not reload. With no path,
            // the image and tag are cleared and a tap shows a toast.
            String imgTag = (String) holder.imageView.getTag();
            holder.imageView.setDefaultImageResId(DimenUtil.getDefaultImageResId());
            holder.imageView.setErrorImageResId(DimenUtil.getDefaultImageResId());
            String path = productImage != null ? productImage.getPath() : null;
            if (StringUtil.isNullOrEmpty(path)) {
                holder.imageView.setImageUrl(null, ManagerApp.getImageLoader());
                holder.imageView.setTag(null);
                holder.imageView.setOnClickListener(this::onNoImageClick);
            } else if (StringUtil.isNullOrEmpty(imgTag) || !imgTag.equals(path)) {
                url = ApiConfig.imageBaseUrl + path;
                holder.imageView.setImageUrl(url, ManagerApp.getImageLoader());
                holder.imageView.setTag(path);
                final String browseUrl = ApiConfig.imageBaseUrl + imgPath;
                holder.imageView.setOnClickListener(view -> onImageClick(browseUrl, view));
            }

            // Builds the extra line from the description and the base unit, joined by a slash. For
            // example, "Red" and "box" give "Red/box". The line is hidden when both are empty.
            holder.extTv.setText("");

            String productDes = SellingManager.getProductDescription(product);
            if (StringUtil.isNotNullOrEmpty(productDes)) {
                holder.extTv.append(productDes);
            }

            String unitName = product.getBaseUnitName();
            if (!TextUtils.isEmpty(unitName)) {
                if (holder.extTv.length() > 0) {
                    holder.extTv.append("/" + unitName);
                } else {
                    holder.extTv.append(unitName);
                }
            }

            if (holder.extTv.length() > 0) {
                holder.extTv.setVisibility(View.VISIBLE);
            } else {
                holder.extTv.setVisibility(View.GONE);
            }

            // In goods-number or style-number mode, attribute4 is shown through a format string.
            // In every other case, including an empty attribute4, the barcode line is hidden.
            if (FeatureSwitch.isGoodsNumberMode() || FeatureSwitch.isStyleNumberMode()) {
                holder.barcodeTv.setText("");
                String attribute4 = product.getAttribute4();
                if (!StringUtil.isNullOrEmpty(attribute4)) {
                    holder.barcodeTv.append(getString(R.string.goods_number_ph, attribute4));
                    holder.barcodeTv.setVisibility(View.VISIBLE);
                } else {
                    holder.barcodeTv.setVisibility(View.GONE);
                }
            } else {
                holder.barcodeTv.setVisibility(View.GONE);
            }

            if (product.getProductCommonAttribute() != null) {
                String stockPosition = product.getProductCommonAttribute().getStockPosition();
                if (!StringUtil.isNullOrEmpty(stockPosition)) {
                    holder.stockPositionTv.setText(stockPosition);
                    holder.stockPositionLl.setVisibility(View.VISIBLE);
                    // The product is stored on the position text so the shared click listener can
                    // recover it.
                    holder.stockPositionTv.setTag(product);
                    holder.stockPositionLl.setOnClickListener(stockPositionClickListener);
                } else {
                    holder.stockPositionLl.setVisibility(View.GONE);
                }
            } else {
                holder.stockPositionLl.setVisibility(View.GONE);
            }
        }

        private View.OnClickListener stockPositionClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView stockPositionTv = (TextView) v.findViewById(R.id.stock_position_tv);
                // The stock position screen opens only when isEllipsized reports the position text
                // as cut off. A fully visible position ignores the click.
                boolean stockSync = ItemAmountUtil.isEllipsized(stockPositionTv);
                if (stockSync) {
                    SdkProduct product = (SdkProduct) stockPositionTv.getTag();
                    ActivityLauncher.openProductStockPosition(StockQueryActivity.this, product);
                }
            }
        };

        private void onNoImageClick(View view) {
            showToast(R.string.product_image_null);
        }

        private void onImageClick(String url, View view) {
            ActivityLauncher.openBrowseImage(thisActivity, url);
        }

        class ProductViewHolder {
            TextView nameTv;
            TextView allStockStrTv;
            TextView allStockTv;
            TextView priceTv;
            NetworkImageView imageView;
            TextView extTv;
            TextView barcodeTv;
            LinearLayout stockPositionLl;
            TextView stockPositionTv;
            /**
             * Records the row last bound; bind sets both this and product.
             */
            int position = -1;
            SdkProduct product;

            public ProductViewHolder(View itemView) {
                product = null;
                nameTv = (TextView) itemView.findViewById(R.id.name_tv);
                allStockStrTv = (TextView) itemView.findViewById(R.id.all_stock_str_tv);
                allStockTv = (TextView) itemView.findViewById(R.id.all_stock);
                priceTv = (TextView) itemView.findViewById(R.id.price_tv);
                imageView = (NetworkImageView) itemView.findViewById(R.id.img);
                extTv = (TextView) itemView.findViewById(R.id.ext_tv);
                barcodeTv = (TextView) itemView.findViewById(R.id.barcode_tv);
                stockPositionLl = (LinearLayout) itemView.findViewById(R.id.stock_position_ll);
                stockPositionTv = (TextView) itemView.findViewById(R.id.stock_position_tv);
            }

            void bind(int position) {
                // Reads products at bind time, so the position must be inside the current list.
                SdkProduct product = this.product = products.get(position);
                this.position = position;
                nameTv.setText(product.getName());
                if(FeatureSwitch.isMultiWarehouse()){
                    allStockStrTv.setText("总库存");
                }else{
                    allStockStrTv.setText(R.string.stock);
                }

                priceTv.setText(CurrencyConfig.symbol + MoneyUtil.format(product.getSellPrice()));
                bindProduct(product, this);
            }
        }
    }
}
