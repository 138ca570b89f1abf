/*
 * Product search screen for a sales app. A keyword that is typed, scanned or returned by a child
 * screen is debounced and queried into a cursor. The cursor fills a list whose adapter depends on
 * the launch target code, and a single match is selected automatically. The target int from the
 * launch intent decides what a selection does: return the product to the caller, open label
 * printing or a spec selector, or push it through the StockActionChain into the shared cart held
 * in RamStatic.sdkUserState. When the plain query finds nothing, the screen falls back to serial
 * numbers, scale barcodes and an exact barcode check, and the not-found dialog blocks scan input
 * until it closes.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import app.evvovel.orderadapter.CombinedAreaItem;
import app.adapter.MainProductAdapter;
import app.adapter.ProductQuantityListener;
import db.CategoryAuthManager;
import app.db.CustomerSearchCache;
import app.db.ProductQueryHelper;
import app.db.ProductTable;
import app.navigation.ActivityLauncher;
import app.navigation.DimenUtil;
import app.navigation.KeyboardHelper;
import app.navigation.ScaleBarcodeSearcher;
import selling.SellingManager;
import app.ui.product.MultipleAttributeProductCursorAdapter;
import app.ui.product.ProductSearchCursorAdapter;
import app.weborder.BarcodeUtil;
import app.weborder.StockChecker;
import app.common.AppSettings;
import app.common.RamStatic;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;


import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.garravan.valririo.sync.entity.SyncProductCommonAttribute;
import cn.garravan.valririo.sync.entity.SyncProductSN;
import cn.garravan.valririo.sync.entity.SyncProductUnit;
import cn.valririo.www.android_phone_pos.activity.comm.NumberKeyboardFragment;
import cn.valririo.www.android_phone_pos.activity.comm.SimpleWarningDialogFragment;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialogFragment;
import cn.valririo.www.android_phone_pos.activity.comm.ProductActionChain;
import cn.valririo.www.android_phone_pos.activity.comm.StockActionChain;
import cn.valririo.www.android_phone_pos.activity.main.LabelPrintProductCursorAdapter;
import cn.valririo.www.android_phone_pos.activity.main.PopProductSelectActivity;
import cn.valririo.www.android_phone_pos.activity.main.ProductDetailActivity;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.ScaleBarcodeSearchResult;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.util.AsyncTaskRunner;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.ScaleWeightUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.util.ListUtils;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.vo.SdkCurrentPrice;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductUnit;

import app.display.AppLogger;

import chain.StockCheckStep;

import stock.OutboundProductCursorAdapter;
import price.PriceType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The fields annotated with Bind are filled by the generated ViewBinder during onCreate and are
 * null before ButterKnife.bind runs.
 */
public class ProductSearchActivity extends BaseActivity {

    @Bind(R.id.title_bar)
    LinearLayout titleBar;
    @Bind(R.id.keyword_et)
    EditText keywordEt;
    @Bind(R.id.clear_iv)
    ImageView clearIv;
    @Bind(R.id.list_view)
    ListView listView;
    @Bind(R.id.main_car_iv)
    ImageView mainCarIv;
    @Bind(R.id.amount_symbol_tv)
    TextView amountSymbolTv;
    @Bind(R.id.amount_tv)
    TextView amountTv;
    @Bind(R.id.shopping_card_ll)
    LinearLayout shoppingCardLl;
    @Bind(R.id.right_iv)
    ImageView rightIv;
    @Bind(R.id.system_keyboard_ll)
    LinearLayout systemKeyboardLl;

    @Bind(R.id.cnt_tv)
    TextView cntTv;

    @Bind(R.id.cnt_dv)
    View cntDv;

    private NumberKeyboardFragment numberKeyboard;
    /**
     * This activity owns searchCursor: closeSearchCursor detaches the list adapter and closes the
     * cursor before each new query, so an adapter never reads a closed cursor.
     */
    private Cursor searchCursor;
    private CursorAdapter searchResultAdapter;
    /**
     * Stays null unless initSearchCallback ran, which happens for targets 1000, 1010 and 1011 and
     * in retail mode. Adapters built for other targets receive null.
     */
    private ProductQuantityListener itemActionListener;

    /**
     * The keyword that produced the last automatic single-result selection. Together with
     * pendingProduct it lets a later keyword that contains it undo that earlier add (see
     * decrementMatchingProduct).
     */
    private String lastKeyword;
    private Product pendingProduct;

    /**
     * Set by searchScaleBarcode. When several products match it stays set, so the later result
     * under request code 8 can turn the chosen product into a weighed one.
     */
    private ScaleBarcodeSearchResult scaleSearchResult;
    /**
     * Launch mode code from the intent's "target" extra, 1000 when absent; most branching in this
     * class keys on it.
     */
    private int target = 1000;
    private long associatedTableUid = 0;
    private boolean isOutboundMode;
    /**
     * With target 1009, acquiringType 3 switches to sales-search mode (see isSalesSearchMode) and
     * to the acquiring detail screen on selection.
     */
    private int acquiringType = 0;
    /**
     * When true, label printing for a product with stock of at least one prints as many labels as
     * the stock instead of one.
     */
    private boolean labelPrintByStock = false;

    private int priceType = PriceType.SELL_PRICE.ordinal();

    /**
     * The refresh handler clears this just before it empties the keyword box, so that one
     * empty-text change skips its search. The text watcher then sets it back to true.
     */
    private boolean searchEnabled = true;

    private CombinedAreaItem combinedAreaItem;
    /**
     * Number of items in combinedAreaItem, or 1 when there is none. calcSelectQuantity multiplies
     * every computed quantity by it.
     */
    private BigDecimal multiplier = BigDecimal.ONE;
    /**
     * Supplier type passed on to the spec selector; read from the intent only when target is 1002,
     * otherwise 0.
     */
    private int type;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 58 returns a scanned code. URL trace codes go to handleUrlInput. Anything else
        // is placed in the keyword box with searchImmediately set, so the search started by the
        // text watcher may show the not-found dialog even while the IME is active.
        if (requestCode == 58) {
            if (resultCode == RESULT_OK) {
                String keyword = data.getStringExtra("qrCode");
                if (!StringUtil.isBlank(keyword)) {
                    if (handleUrlInput(keyword)) {
                        return;
                    }
                    searchImmediately = true;
                    keywordEt.setText(keyword);
                    keywordEt.setSelection(keywordEt.length());
                }
            }
        } else if (requestCode == 9 || requestCode == 295) {
            if (resultCode == RESULT_OK) {
                if (!SellingManager.isRetailMode2()) {
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    boolean colorSizeBatchSelect = data.getBooleanExtra("colorSizeBatchSelect", false);
                    // A batch colour/size selection carries a list, and each product in it is
                    // processed as a separate selection.
                    if (colorSizeBatchSelect) {
                        List<Product> productList = (List<Product>) data.getSerializableExtra("colorSizeBatchProducts");
                        for (Product p : productList) {
                            productSelectHandler.process(p);
                        }
                    } else {
                        int position = data.getIntExtra("position", -1);
                        Product p = (Product) data.getSerializableExtra("product");

                        Product pGift = (Product) data.getSerializableExtra("giftProduct");

                        // A position other than -1 refers to the cart. The first cart line with an
                        // equal SdkProduct is looked up. When there is no such line, the product
                        // goes through the selection chain. When there is one, its quantity is
                        // added if the returned quantity is positive, and its send state is
                        // cleared otherwise.
                        if (position != -1) {
                            int index = -1;
                            for (int i = 0; i < RamStatic.sdkUserState.state.products.size(); i++) {
                                Product item = RamStatic.sdkUserState.state.products.get(i);
                                if (item.getSdkProduct().equals(p.getSdkProduct())) {
                                    index = i;
                                    break;
                                }
                            }

                            if (index == -1) {
                                productSelectHandler.process(p);
                            } else {
                                if (p.getQty().signum() > 0) {
                                    RamStatic.sdkUserState.addProductQty(p, index);
                                } else {
                                    RamStatic.sdkUserState.clearSendState(index);
                                }
                            }
                        } else {
                            if (SellingManager.isRetailMode()) {
                                checkAndSelectProduct(p);
                            } else {
                                productSelectHandler.process(p);
                            }
                        }

                        // Whichever branch ran above, the gift product from the result is then
                        // passed to addOrUpdateProduct.
                        RamStatic.sdkUserState.addOrUpdateProduct(pGift);
                    }
                }
            }
        } else if (requestCode == 8) {
            if (resultCode == RESULT_OK) {
                // Request 8 is a product picked from the multi-match selector. In the second
                // retail mode its quantity comes from calcSelectQuantity; otherwise it is 1.
                SdkProduct sdkProduct = (SdkProduct) data.getSerializableExtra("chooseProduct");
                BigDecimal qty = BigDecimal.ONE;
                if (SellingManager.isRetailMode2()) {
                    qty = calcSelectQuantity(sdkProduct);
                }

                Product product = new Product(sdkProduct, qty);
                product.setDisableMergeAndSplit(product.getSdkProduct().ignoreMergeOrSplit() ? 1 : 0);

                // If the selector was opened for a scale barcode, the picked product becomes a
                // weighed product. The pending scale result is cleared first, so a later pick is
                // not treated as weighed.
                if (scaleSearchResult != null) {
                    Product scaleProduct = ScaleWeightUtil.createScaleProduct(scaleSearchResult, product.getSdkProduct());
                    String code = scaleSearchResult.getCode();

                    scaleSearchResult = null;

                    if (scaleProduct != null) {
                        // A scale code that extends the previously auto-selected keyword first
                        // removes one unit of the earlier add, then the weighed product is added
                        // or returned.
                        decrementMatchingProduct(code, scaleProduct);

                        addOrReturnProduct(scaleProduct);
                    }
                } else {
                    if (FeatureSwitch.isWeightEnabled() && sdkProduct.isWeighting()) {
                        product.setIsWaitWeigh(1);
                    }

                    productSelectHandler.process(product);
                }
            }
        } else if (requestCode == 11) {
            if (resultCode == RESULT_OK) {
                // Request 11 carries a price entered for a product. The new sell price is saved to
                // the product table and recorded in currentPrices together with the old price. It
                // is then mirrored into RamStatic.products, and only after that is the product
                // selected, so the cart line uses the new price.
                Product product = (Product) data.getSerializableExtra("sdkProduct");
                BigDecimal currentPrice = (BigDecimal) data.getSerializableExtra("currentPrice");
                AppLogger.log("XXXXXXXX currentPrice = " + currentPrice);
                SdkProduct p = product.getSdkProduct();
                BigDecimal oldPrice = p.getSellPrice();
                p.setSellPrice(currentPrice);

                ProductTable.getInstance().saveProductOnly(p, 0);

                SdkCurrentPrice sdkCurrentPrice = new SdkCurrentPrice();
                sdkCurrentPrice.setProductUid(p.getUid());
                sdkCurrentPrice.setProductBarcode(p.getBarcode());
                sdkCurrentPrice.setOldPrice(oldPrice);
                sdkCurrentPrice.setCurrentPrice(currentPrice);
                RamStatic.sdkUserState.currentPrices.add(sdkCurrentPrice);
                updateCurrentPrice(sdkCurrentPrice);

                productSelectHandler.process(product);
            }
        } else if (requestCode == 14) {
            if (resultCode == RESULT_OK) {
                Product product = (Product) data.getSerializableExtra("product");
                productSelectHandler.process(product);
            }
        } else if (requestCode == 84) {
            if (resultCode == RESULT_OK) {
                Product product = (Product) data.getSerializableExtra("product");
                // changedProducts is replaced with just this product before the label template
                // selector opens, and the current search results are dropped.
                List<Product> changedProducts = new ArrayList<>(1);
                changedProducts.add(product);
                RamStatic.sdkUserState.changedProducts.clear();
                RamStatic.sdkUserState.changedProducts.addAll(changedProducts);

                ActivityLauncher.openLabelPrintTemplateSelect(this, false);

                closeSearchCursor();
                searchCursor = null;
                listView.setAdapter(null);
            }
        } else if (requestCode == 162) {
            // Request 162: changedProducts is cleared whatever the result; on OK this screen also
            // closes with OK.
            RamStatic.sdkUserState.changedProducts.clear();
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        } else if (requestCode == 20) {
            if (resultCode == RESULT_OK) {
                // Request 20 is a product just created on the add-product screen. fromProductAdd
                // is set so that results for targets 1002, 1007 and 1008 report it, and the
                // product then takes the same dispatch as a list tap.
                fromProductAdd = true;
                SdkProduct sdkProduct = (SdkProduct) data.getSerializableExtra("sdkProduct");
                dispatchProductByTarget(sdkProduct);
            }
        }
    }

    /**
     * Routes a selected product by target. 1001 opens label printing. 1004, 1006 and 1009 return
     * the product with its base unit. 1002, 1007 and 1008 open a spec selector or return the
     * product. 1005 returns it after a stock check. Other targets add it to the cart or return it,
     * depending on the sale mode.
     */
    private void dispatchProductByTarget(SdkProduct sdkProduct) {
        if (target == 1001) {
            if (sdkProduct != null) {
                Intent intent = new Intent(this, PopProductLabelPrintActivity.class);
                BigDecimal qty = BigDecimal.ONE;
                BigDecimal stock = sdkProduct.getStock();
                // Example: with labelPrintByStock and a stock of 5, the label product gets
                // quantity 5. A stock of 0.5 or null keeps quantity 1.
                if (labelPrintByStock && stock != null && stock.compareTo(BigDecimal.ONE) >= 0) {
                    qty = stock;
                }
                Product product = new Product(sdkProduct, qty);
                intent.putExtra("product", product);
                intent.putExtra("intentType", 1);
                ActivityLauncher.startLabelPrintProduct(this, intent);
            }
        } else if (target == 1004 || target == 1006 || target == 1009) {
            if (sdkProduct != null) {
                Intent intent = new Intent();
                Product product = new Product(sdkProduct, BigDecimal.ONE);

                SdkProductUnit sdkProductUnit = sdkProduct.getBaseUnit();
                if (sdkProductUnit != null) {
                    SyncProductUnit unit = sdkProductUnit.getSyncProductUnit();
                    if (unit != null) {
                        product.setProductUnitName(unit.getName());
                        product.setProductUnitUid(unit.getUid());
                    }
                }

                // With target 1009 and acquiringType 3 the product opens the acquiring detail
                // screen instead of being returned, and this screen stays open.
                if (target == 1009 && acquiringType == 3) {
                    ActivityLauncher.openAcquiringDetail(this, product, acquiringType);
                    return;
                }

                intent.putExtra("product", product);
                setResult(RESULT_OK, intent);
                finish();
            }
        } else if (target == 1002 || target == 1007 || target == 1008) {
            // A product with attribute5 set goes to the spec selector. The exception is target
            // 1007 when the product's barcode equals lastKeyword, ignoring case; then the product
            // is returned directly with its base unit.
            if (sdkProduct != null) {
                // 有规格的商品扫码后选择规格
                if (!TextUtils.isEmpty(sdkProduct.getAttribute5())
                        && !(target == 1007
                        && sdkProduct.getBarcode().equalsIgnoreCase(lastKeyword))) {
                    Product product = new Product(sdkProduct, BigDecimal.ONE);
                    ActivityLauncher.openProductSelectorWithTarget(activityContext, product, target, type);
                } else {
                    Intent intent = new Intent();
                    Product product = new Product(sdkProduct, BigDecimal.ONE);

                    SdkProductUnit sdkProductUnit = sdkProduct.getBaseUnit();
                    if (sdkProductUnit != null) {
                        SyncProductUnit unit = sdkProductUnit.getSyncProductUnit();
                        if (unit != null) {
                            product.setProductUnitName(unit.getName());
                            product.setProductUnitUid(unit.getUid());
                        }
                    }

                    intent.putExtra("product", product);
                    // Tells the caller whether the product came from the add-product flow of
                    // request 20.
                    intent.putExtra("fromProductAddResult", fromProductAdd);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        } else if (target == 1005) {
            // In touch mode, target 1005 uses the spec-aware path and skips the outbound stock
            // check below.
            if (FeatureSwitch.isTouchMode()) {
                selectProductOrAttribute(sdkProduct);
                return;
            }

            Product product = new Product(sdkProduct, BigDecimal.ONE);
            // In outbound mode StockChecker decides, and only while its check is enabled;
            // otherwise the cart's isStockEnough decides. Either failure shows the toast and keeps
            // the screen open.
            if (isOutboundMode
                    ? StockChecker.isStockCheckEnabled(true) && !StockChecker.canSell(sdkProduct)
                    : !RamStatic.sdkUserState.isStockEnough(product)) {
                showToast(R.string.stock_below_zero_not_allow_outbound);
                return;
            }

            SdkProductUnit sdkProductUnit = sdkProduct.getBaseUnit();
            if (sdkProductUnit != null) {
                SyncProductUnit unit = sdkProductUnit.getSyncProductUnit();
                if (unit != null) {
                    product.setProductUnitName(unit.getName());
                    product.setProductUnitUid(unit.getUid());
                }
            }

            Intent intent = new Intent();
            intent.putExtra("product", product);
            setResult(RESULT_OK, intent);
            finish();
        } else if (sdkProduct != null) {
            // Touch mode with sale mode 1, or restaurant mode, takes the spec-aware path; every
            // other case builds the product here.
            if ((FeatureSwitch.isTouchMode() && RamStatic.sdkUserState.saleMode == 1) || RamStatic.sdkUserState.isRestaurantMode()) {
                selectProductOrAttribute(sdkProduct);
            } else {
                List<String> traceCodeList = new ArrayList<>();
                // When URL scanning is on and the search produced exactly one row for a keyword
                // starting with http, that keyword is attached as the product's trace code.
                if (searchCursor != null && searchCursor.getCount() == 1) {
                    if (FeatureSwitch.isUrlScanEnabled() && lastKeyword.toLowerCase().startsWith("http")) {
                        traceCodeList.add(lastKeyword);
                    }
                }

                BigDecimal qty = calcSelectQuantity(sdkProduct);

                Product product = new Product(sdkProduct, qty);
                if (ListUtils.isNotEmpty(traceCodeList)) {
                    product.setTraceCodeList(traceCodeList);
                }

                // A serial number found by searchProduct's serial fallback is attached once and
                // then cleared, so the next product does not reuse it.
                if (pendingSn != null) {
                    product.setEnableSn(1);
                    product.setProductSn(pendingSn.getSn());
                    pendingSn = null;
                }

                int saleMode = RamStatic.sdkUserState.saleMode;
                // The same sale modes as isSalesOperation, plus target 1011. The keyboard is
                // hidden before the screen finishes.
                if (saleMode == 3 || saleMode == 7 || saleMode == 8 || saleMode == 4 || saleMode == 9 || saleMode == 12
                        || target == 1011) {
                    // 这些销售模式及规则选品时直接返回所选商品
                    ClickGuard.hideSoftInput(systemKeyboardLl);
                    Intent intent = new Intent();
                    intent.putExtra("product", product);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    if (FeatureSwitch.isWeightEnabled() && sdkProduct.isWeighting()) {
                        product.setIsWaitWeigh(1);
                    }

                    // showBarcode is the first part of the barcode. Either attribute5 or a dash in
                    // it marks a product family that may need a choice.
                    String showBarcode = sdkProduct.getFirstPartBarcode();
                    product.setShowBarcode(showBarcode);

                    // Example: if attribute5 is set, search type 5 looks up by attribute5. If the
                    // barcode has a dash, type 1 looks up by showBarcode. More than one row opens
                    // the selector, exactly one row adds the product, and zero rows adds nothing.
                    // A product with neither marker is added directly.
                    int serachType = 1;
                    Cursor cursor = null;
                    if (!TextUtils.isEmpty(sdkProduct.getAttribute5())) {
                        serachType = 5;
                        cursor = ProductTable.getInstance().searchCategoryPage(sdkProduct.getAttribute5(), serachType, 1);
                    } else {
                        if (showBarcode.contains("-")) {
                            serachType = 1;
                            cursor = ProductTable.getInstance().searchCategoryPage(showBarcode, serachType, 1);
                        }
                    }

                    if (cursor != null) {
                        if (cursor.getCount() > 1) {
                            Intent intent = new Intent(activityContext, PopProductSelectActivity.class);
                            intent.putExtra("preBarcode", showBarcode);
                            intent.putExtra("attribute5", sdkProduct.getAttribute5());
                            intent.putExtra("searchType", serachType);
                            ActivityLauncher.startProductSelect(activityContext, intent);
                        } else if (cursor.getCount() == 1) {
                            productSelectHandler.process(product);
                        }
                        cursor.close();
                    } else {
                        productSelectHandler.process(product);
                    }

                    // Remembers this product so a later keyword that extends lastKeyword can undo
                    // it. It is stored even when the selector opened instead of adding.
                    if (lastKeyword != null) {
                        pendingProduct = product;
                    }
                }
            }
        } else {
            Product product = sdkProduct != null ? RamStatic.sdkUserState.findProductInAll(sdkProduct.getUid()) : null;
            if (product != null) {
                productSelectHandler.process(product);
            }
        }
    }

    private boolean fromProductAdd = false;

    /**
     * Chooses between the spec selector and a direct selection using the trimmed, normalized text
     * of the keyword box.
     */
    private void selectProductOrAttribute(SdkProduct sdkProduct) {
        if (sdkProduct != null) {
            String keyword = keywordEt.getText().toString().trim();

            keyword = StringUtil.normalizeKeyword(keyword);

            // If the typed keyword equals the product's barcode exactly, that specific variant was
            // scanned and is selected directly; otherwise a product with attribute5 opens the
            // selector. Only sale mode 1 uses calcSelectQuantity for the selector's quantity.
            if (!TextUtils.isEmpty(sdkProduct.getAttribute5()) && !TextUtils.equals(sdkProduct.getBarcode(), keyword)) {
                BigDecimal qty;

                if (RamStatic.sdkUserState.saleMode == 1) {
                    qty = calcSelectQuantity(sdkProduct);
                } else {
                    qty = BigDecimal.ONE;
                }

                Product product = new Product(sdkProduct, qty);
                ActivityLauncher.openProductSelectorWithTarget(activityContext, product, target, type);
            } else {
                selectSdkProduct(sdkProduct);
            }
        }
    }

    private ProductTable productDatabase;

    private ProductQueryHelper productQueryHelper;

    /**
     * Used only when target is 1011 and selectionRuleUid is 0.
     */
    @Nullable
    private List<Long> selectionRuleUids;

    private long selectionRuleUid;

    /**
     * Fills searchCursor for the keyword. Target 1011 limits results to the selection rule or
     * rules; every other target uses the product table's keyword search. Both callers close the
     * previous cursor before calling this.
     */
    private void queryProducts(String keyword) {
        if (target == 1011) {
            if (selectionRuleUid != 0) {
                searchCursor = productQueryHelper.queryByRuleUid(selectionRuleUid, keyword);
            } else {
                searchCursor = productQueryHelper.queryByRuleUids(selectionRuleUids, keyword);
            }
        } else {
            if (FeatureSwitch.isCustomSearch() && target != 1004) {
                searchCursor = productDatabase.searchCursor(keyword, 0);
            } else {
                searchCursor = productDatabase.searchCursor(keyword, 0);
            }
        }
    }

    /**
     * Quantity one selection adds. For a time-priced product it is the at-least amount divided by
     * the sell price to 9 decimal places, for example amount 30 and price 10 give 3.000000000; a
     * zero price makes the division throw ArithmeticException. For other products it is the larger
     * of the global minimum sale quantity and the product's own minimum, for example 1 and 0.5
     * give 1. The result is then multiplied by multiplier, so with 3 combined items 1 becomes 3.
     */
    private BigDecimal calcSelectQuantity(SdkProduct sdkProduct) {
        BigDecimal qty = RamStatic.getMinSaleQty(sdkProduct);

        SyncProductCommonAttribute timeAttribute = sdkProduct.getTimeAttribute();
        if (timeAttribute != null) {
            qty = timeAttribute.getAtLeastAmount().divide(sdkProduct.getSellPrice(), 9, BigDecimal.ROUND_HALF_EVEN);
        } else {
            BigDecimal sellMiniQty = sdkProduct.getSellMiniQty();

            if (qty.compareTo(sellMiniQty) < 0) {
                qty = sellMiniQty;
            }
        }

        qty = qty.multiply(multiplier);
        return qty;
    }

    /**
     * Created in onCreate; every selection bound for the cart goes through its process method.
     */
    private StockActionChain productSelectHandler;

    /**
     * Time of the last accepted scan event, used by the 500 ms throttle in onKeyboardEvent.
     */
    private long lastScanTime = 0;

    /**
     * Package-visible so the not-found dialog callback can switch scan input back on. It is false
     * while that dialog is showing.
     */
    boolean inputEnabled = true;
    private boolean scanBlocked;
    private boolean initialized;

    /**
     * Runs before onCreate, so only state that does not involve views is set here.
     * labelPrintByStock comes from a permission check made at construction.
     */
    public ProductSearchActivity() {
        labelPrintByStock = RamStatic.hasAuth2(1369619075620456481L);
        type = 0;
        productDatabase = ProductTable.getInstance();
        productQueryHelper = ProductQueryHelper.getInstance();
        lastScanTime = 0;
        fromProductAdd = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This flag keeps the system IME from taking focus for the keyword box while the built-in
        // number keyboard is in use. It is cleared for physical keyboards and when the user
        // switches to the system keyboard.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        setContentView(R.layout.activity_product_search);
        ButterKnife.bind(this);

        Intent intent = getIntent();
        if (intent != null) {
            target = intent.getIntExtra("target", 1000);
            // An outboundType of 0 means outbound mode; a missing extra reads as -1, which is not
            // outbound.
            isOutboundMode = intent.getIntExtra("outboundType", -1) == 0;
            acquiringType = intent.getIntExtra("acquiringType", 0);
            priceType = intent.getIntExtra("priceType", PriceType.SELL_PRICE.ordinal());
            associatedTableUid = intent.getLongExtra("associated_table_uid", 0);
            combinedAreaItem = (CombinedAreaItem) intent.getSerializableExtra("combinedAreaItem");
            // Example: a combinedAreaItem with 3 items makes every selected quantity three times
            // larger.
            if (combinedAreaItem != null) {
                multiplier = new BigDecimal(combinedAreaItem.getItems().size());
            }
        }

        if (target == 1002) {
            type = getIntent().getIntExtra("typeSupplier", 0);
        }

        // Target 1011 reads its rule ids from the intent and builds the item callbacks.
        if (target == 1011) {
            selectionRuleUid = getIntent().getLongExtra("productSelectionRuleUid", 0);
            selectionRuleUids = (List<Long>) getIntent().getSerializableExtra(ActivityLauncher.productUidsKey);
            initSearchCallback();
        }

        if (target == 1000 || target == 1010 || SellingManager.isRetailMode()) {
            initSearchCallback();
        } else if (target == 1001) {
            rightIv.setVisibility(View.VISIBLE);
        }

        // For target 1010 a step is added to the chain that calls tryAddProduct for each processed
        // product, from both handle and onAddProductAsync.
        if (target == 1010) {
            productSelectHandler = ProductActionChain.create(this);
            productSelectHandler.addStep(new StockCheckStep() {
                @Override
                public boolean handle(Product product) {
                    RamStatic.sdkUserState.tryAddProduct(product);
                    return false;
                }

                public boolean onAddProductAsync(Product product) {
                    handle(product);
                    return false;
                }
            });
        } else {
            productSelectHandler = ProductActionChain.create(this);
        }

        // The on-screen number keyboard types into keywordEt, and its OK key starts an immediate
        // search.
        numberKeyboard = new NumberKeyboardFragment();
        numberKeyboard.setKeyboardMode(0);
        numberKeyboard.setInputListener(key -> { if (NumberKeyboardFragment.KEY_OK.equals(key)) ProductSearchActivity.this.onKeyboardConfirm(keywordEt.getText().toString()); });
        numberKeyboard.setInputView(keywordEt);
        // With a physical keyboard the number keyboard fragment is never added and its toggle is
        // hidden.
        if (FeatureSwitch.isPhysicalKeyboard()) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            systemKeyboardLl.setVisibility(View.GONE);
        } else {
            addFragment(numberKeyboard, R.id.keyboard_fl, false);
            keywordEt.setOnTouchListener((v, event) -> onKeywordTouch(v, event));
        }

        keywordEt.setOnKeyListener((view, keyCode, event) -> ProductSearchActivity.this.onEnterKey(view, keyCode, event));

        keywordEt.setOnEditorActionListener((v, actionId, event) -> ProductSearchActivity.this.onEditorAction(v, actionId, event));

        // A cancelled Timer cannot schedule again, so the watcher replaces it on every text
        // change.
        searchTimer = new Timer("timer-search");

        keywordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                AppLogger.log("afterTextChanged = " + s);
                // Debounce. Any pending search is cancelled first. A keyword of two or more
                // characters searches on the UI thread 200 ms after the last change, and a single
                // character never searches. An empty box searches at once, which resets the list,
                // unless searchEnabled was cleared to skip that one change.
                searchTimer.cancel();

                searchTimer = new Timer("timer-search");

                if (keywordEt.length() > 0) {
                    // Keeps the caret at the end, including after setText from a scan.
                    keywordEt.setSelection(keywordEt.length());

                    // 输入超过一个字符时延迟搜索
                    if (keywordEt.length() > 1) {
                        searchTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        searchProduct();
                                    }
                                });
                            }
                        }, 200);
                    }
                } else {
                    if (searchEnabled) {
                        searchProduct();
                    } else {
                        searchEnabled = true;
                    }
                }
            }
        });

        DimenUtil.applyListPadding(listView, 60);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppLogger.log("productLs onItemClick id = " + id);
                ClickGuard.hideSoftInput(keywordEt);
                // The row id is the cursor's _ID value, which is passed as the product uid to
                // reload the enabled product.
                selectProductByUid(id);
            }
        });

        initialized = true;

        if (RamStatic.sdkUserState.saleMode == 4) {
            rightIv.setVisibility(View.INVISIBLE);
        }

        if (FeatureSwitch.isConvenienceStore()) {
            keywordEt.setHint(R.string.product_name_query_convenient_store);
        }

        // Held for searchProduct, which checks isActive to decide whether the not-found dialog may
        // show.
        inputMethodManager = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
    }

    private boolean searchImmediately;
    private Timer searchTimer;

    /**
     * For the IME search action, an empty box clears the list and the undo state. Otherwise it
     * searches at once with searchImmediately set. Any other action is not consumed.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            keywordEt.requestFocus();

            if (TextUtils.isEmpty(keywordEt.getText().toString())) {
                listView.setAdapter(null);

                lastKeyword = null;
                pendingProduct = null;
            } else {
                searchImmediately = true;
                searchProduct();
            }
            return true;
        }

        return false;
    }

    /**
     * On key-down, Enter, numpad Enter and D-pad centre force an immediate search that skips the
     * 200 ms watcher delay. Other keys and key-up events are not consumed.
     */
    private boolean onEnterKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_NUMPAD_ENTER:
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    searchImmediately = true;
                    searchProduct();
                    return true;
            }
        }

        return false;
    }

    /**
     * Returns false so the edit text still handles the touch normally.
     */
    private static boolean onKeywordTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * Same effect as pressing Enter: the search reads the keyword box itself.
     */
    private void onKeyboardConfirm(String keywordStr) {
        searchImmediately = true;
        searchProduct();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Builds a cart product from the given product. Sale mode 1 uses calcSelectQuantity and may
     * attach an http trace code when the search returned one row; other modes use quantity 1. Sale
     * mode 14 also copies the base unit's name and uid. checkAndSelectProduct then decides what
     * happens.
     */
    private void selectSdkProduct(SdkProduct sdkProduct) {
        if (sdkProduct == null) {
            return;
        }

        BigDecimal qty = BigDecimal.ONE;
        List<String> traceCodeList = new ArrayList<>();

        if (RamStatic.sdkUserState.saleMode == 1) {
            qty = calcSelectQuantity(sdkProduct);

            if (searchCursor != null && searchCursor.getCount() == 1) {
                if (FeatureSwitch.isUrlScanEnabled() && lastKeyword.toLowerCase().startsWith("http")) {
                    traceCodeList.add(lastKeyword);
                }
            }
        }

        Product product = new Product(sdkProduct, qty);
        if (ListUtils.isNotEmpty(traceCodeList)) {
            product.setTraceCodeList(traceCodeList);
        }

        if (RamStatic.sdkUserState.saleMode == 14) {
            SdkProductUnit baseProductUnit = sdkProduct.getBaseUnit();
            if (baseProductUnit != null) {
                SyncProductUnit productUnit = baseProductUnit.getSyncProductUnit();
                if (productUnit != null) {
                    product.setProductUnitName(productUnit.getName());
                    product.setProductUnitUid(productUnit.getUid());
                }
            }
        }

        checkAndSelectProduct(product);
    }

    /**
     * Stock gate, then dispatch. Outbound target 1005 blocks through StockChecker. In every other
     * case a shortage shows the toast, but only sale mode 1 stops there. Modes 1 and 2 attach any
     * pending serial number and run the chain, mode 14 returns the product to the caller, and
     * other modes do nothing further.
     */
    private void checkAndSelectProduct(Product product) {
        if (target == 1005 && isOutboundMode) {
            if (StockChecker.isStockCheckEnabled(true) && !StockChecker.canSell(product.getSdkProduct())) {
                showToast(R.string.stock_below_zero_not_allow_outbound);
                return;
            }
        } else {
            if (!RamStatic.sdkUserState.isStockEnough(product)) {
                showToast(R.string.stock_below_zero_not_allow_outbound);

                if (RamStatic.sdkUserState.saleMode == 1) {
                    return;
                }
            }
        }

        if (RamStatic.sdkUserState.saleMode == 1 || RamStatic.sdkUserState.saleMode == 2) {
            if (pendingSn != null) {
                product.setEnableSn(1);
                product.setProductSn(pendingSn.getSn());
                pendingSn = null;
            }

            productSelectHandler.process(product);
        } else if (RamStatic.sdkUserState.saleMode == 14) {
            Intent intent = new Intent();
            intent.putExtra("product", product);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Used for weighed products: sales operation modes return them to the caller, and other modes
     * add them through the chain.
     */
    private void addOrReturnProduct(Product product) {
        if (isSalesOperation()) {
            Intent intent = new Intent();
            intent.putExtra("product", product);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            productSelectHandler.process(product);
        }
    }

    /**
     * Sale modes 3, 4, 7, 8, 9 and 12 are the modes in which this screen returns scale products
     * instead of adding them.
     */
    private boolean isSalesOperation() {
        int saleMode = RamStatic.sdkUserState.saleMode;
        return saleMode == 3 || saleMode == 7 || saleMode == 12 || saleMode == 8 || saleMode == 4 || saleMode == 9;
    }

    /**
     * Only enabled products are looked up; a uid with no enabled product shows a toast and selects
     * nothing.
     */
    private void selectProductByUid(long uid) {
        SdkProduct sdkProduct = productDatabase.findEnabledByUid(uid);

        if (sdkProduct == null) {
            showToast(R.string.product_not_exist);
            return;
        }

        dispatchProductByTarget(sdkProduct);
    }

    @OnClick({R.id.clear_iv, R.id.shopping_card_ll, R.id.right_iv, R.id.system_keyboard_ll})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.right_iv:
                ClickGuard.hideSoftInput(keywordEt);
                KeyboardHelper.startScan(this);
                break;

            // Switching to the system keyboard lets the IME take focus again, clears the text and
            // hides both the toggle and the number keyboard fragment before opening the IME.
            // commitAllowingStateLoss avoids the exception a plain commit throws after state is
            // saved.
            case R.id.system_keyboard_ll:
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                keywordEt.setText("");
                systemKeyboardLl.setVisibility(View.INVISIBLE);
                getSupportFragmentManager().beginTransaction().hide(numberKeyboard).commitAllowingStateLoss();
                ClickGuard.showSoftInput(keywordEt);
                break;
            case R.id.clear_iv:
                // Clearing the text runs the watcher's empty branch, which resets the list and the
                // undo state.
                keywordEt.setText("");
                break;
        }
    }

    private InputMethodManager inputMethodManager;

    /**
     * Picks the list adapter in this order: sales-search mode, label printing (1001), retail mode,
     * targets 1007 to 1009, outbound 1005, and otherwise the main adapter with stock shown and the
     * item callbacks.
     */
    private void showSearchResults(String keyword) {
        if (isSalesSearchMode()) {
            searchResultAdapter = new ProductSearchCursorAdapter(this, searchCursor, false, target, true);
            listView.setAdapter((ProductSearchCursorAdapter) searchResultAdapter);
        } else {
            if (target == 1001) {
                searchResultAdapter = new LabelPrintProductCursorAdapter(this, searchCursor, false);
                listView.setAdapter((LabelPrintProductCursorAdapter) searchResultAdapter);
            } else if (SellingManager.isRetailMode()) {
                searchResultAdapter = new MultipleAttributeProductCursorAdapter(this, searchCursor, target, priceType);
                ((MultipleAttributeProductCursorAdapter) searchResultAdapter).setSellingMode(isOutboundMode);
                ((MultipleAttributeProductCursorAdapter) searchResultAdapter).setListener(itemActionListener);
                listView.setAdapter((MultipleAttributeProductCursorAdapter) searchResultAdapter);
            } else if (target == 1007 || target == 1008 || target == 1009) {
                searchResultAdapter = new ProductSearchCursorAdapter(this, searchCursor, false, target);
                listView.setAdapter((ProductSearchCursorAdapter) searchResultAdapter);
            } else if (target == 1005) {
                searchResultAdapter = new OutboundProductCursorAdapter(this, searchCursor, priceType, isOutboundMode);
                listView.setAdapter((OutboundProductCursorAdapter) searchResultAdapter);
            } else {
                searchResultAdapter = new MainProductAdapter(this, searchCursor, false);
                ((MainProductAdapter) searchResultAdapter).setShowStock(true);
                ((MainProductAdapter) searchResultAdapter).setDiscardMode(true);
                ((MainProductAdapter) searchResultAdapter).setListener(itemActionListener);
                listView.setAdapter((MainProductAdapter) searchResultAdapter);
            }
        }

        // 只有一个结果时自动选中
        if (!isSalesSearchMode() && (searchCursor != null && searchCursor.getCount() == 1)) {
            // A keyword that contains the previously auto-selected one is not selected again; for
            // example, lastKeyword 2001 followed by 200112 shows the row without clicking it.
            if (lastKeyword != null && keyword.contains(lastKeyword)) {
                return;
            }

            // Posted so that the click runs after the adapter is set. lastKeyword records this
            // keyword for the containment check, and the first row's _ID becomes the uid for
            // selectProductByUid.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    lastKeyword = keyword;
                    searchCursor.moveToFirst();
                    listView.performItemClick(null, 0, searchCursor.getLong(searchCursor.getColumnIndex(BaseColumns._ID)));
                }
            });
        } else {
            // Zero or several results, or sales-search mode, clear the undo state.
            lastKeyword = null;
            pendingProduct = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (FeatureSwitch.isPhysicalKeyboard()) {
            keywordEt.requestFocus();
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the cursor and stops the timer thread, so no pending search runs after the views
        // are gone.
        closeSearchCursor();

        searchTimer.cancel();
        searchTimer = null;

        super.onDestroy();
    }

    @com.squareup.otto.Subscribe
    public void onKeyboardEvent(InputEvent inputEvent) {
        // Input events from the event bus are ignored while the not-found dialog has input
        // disabled.
        if (!inputEnabled) {
            return;
        }

        String barCode = inputEvent.getData();
        int type = inputEvent.getType();

        // Only input types 0, 1 and 5 are handled.
        if (type == 1
                || type == 5
                || type == 0) {

            if (scanBlocked) {
                return;
            }

            // Throttle: an event less than 500 ms after the last accepted one is dropped. For
            // example, scans at 0 ms and 300 ms keep only the first, and a scan at 600 ms is
            // accepted.
            if (System.currentTimeMillis() - lastScanTime >= 500) {
                lastScanTime = System.currentTimeMillis();
            } else {
                return;
            }

            if (barCode != null && !barCode.equals("")) {
                if (handleUrlInput(barCode)) {
                    return;
                }
                // Setting the text hands the code to the watcher, which starts the debounced
                // search.
                keywordEt.setText(barCode);
            }
        }
    }

    private boolean handleUrlInput(String value) {
        // When URL scanning is on and the value starts with http in any case, the keyword is
        // cleared through the clear button and a trace-code search runs 500 ms later. Returning
        // true tells callers to skip the normal keyword search.
        if (FeatureSwitch.isUrlScanEnabled() && value.toLowerCase().startsWith("http")) {
            searchImmediately = true;
            clearIv.performClick();
            AsyncTaskRunner.postDelayed(() -> searchByTraceCode(value), 500);
            return true;
        }

        return false;
    }

    @com.squareup.otto.Subscribe
    public void onRefrushEvent(RefreshEvent event) {
        // Refresh type 19 redraws the list. With a physical keyboard it also empties the box and
        // refocuses it for the next scan, clearing searchEnabled first so that emptying does not
        // run a search.
        if (event.getType() == 19) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (searchResultAdapter != null) {
                        searchResultAdapter.notifyDataSetChanged();
                    }

                    if (FeatureSwitch.isPhysicalKeyboard() && keywordEt != null) {
                        searchEnabled = false;
                        keywordEt.setText("");
                        keywordEt.requestFocus();
                    }
                }
            });
        }
    }

    @Override
    public void onTitleLeftClick(View titleLeftClickArea) {
        // Leaving through the title bar reports RESULT_CANCELED to the caller.
        setResult(RESULT_CANCELED);
        ClickGuard.hideSoftInput(titleLeftClickArea);
        finish();
    }

    @Override
    public void onTitleRightClick(View titleRightClickArea) {
        super.onTitleRightClick(titleRightClickArea);
        KeyboardHelper.startScan(this);
    }

    private void initSearchCallback() {
        // Callbacks for the list adapters; only decreaseQty and onImageClick do any work.
        itemActionListener = new ProductQuantityListener() {
            @Override
            public void animateAdd(long productUid, ImageView sourceView, ImageView targetView) {

            }

            @Override
            public void setQuantity(long productUid, BigDecimal itemQty) {

            }

            @Override
            public void increaseQty(long productUid) {

            }

            @Override
            public void decreaseQty(long productUid) {
                // Adds the product to the cart. A product already in the cart by uid has its
                // SdkProduct added again. Otherwise the matching cart lines are gathered, one
                // match is added, and several matches open the same-product picker. Rapid repeat
                // taps are ignored.
                if (ClickGuard.isRapidClick()) {
                    return;
                }

                Product product = RamStatic.sdkUserState.findProductInAll(productUid);
                if (product != null) {
                    RamStatic.sdkUserState.addProductToCart(product.getSdkProduct());
                } else {
                    if (ClickGuard.isRapidClick()) {
                        return;
                    }

                    SdkProduct sdkProduct = RamStatic.sdkUserState.findSdkProduct(productUid);
                    if (sdkProduct == null) {
                        showToast(R.string.product_has_changed);
                    } else {
                        String barcode = sdkProduct.getBarcode();
                        // Example: barcode 6901-02 becomes the prefix 6901-, which matches 6901-05
                        // in the cart. A barcode without a dash is used whole.
                        int index = barcode.indexOf("-");
                        if (index > -1) {
                            barcode = barcode.substring(0, index + 1);
                        }

                        // 收集购物车中同条码前缀、同商品或同规格的商品
                        List<Product> products = new ArrayList<>(4);
                        for (Product item : RamStatic.sdkUserState.state.products) {
                            if (item.getSdkProduct().getBarcode().contains(barcode) || sdkProduct.equals(item.getSdkProduct())) {
                                products.add(item);
                                continue;
                            }

                            String attribute5 = item.getSdkProduct().getAttribute5();
                            if (!TextUtils.isEmpty(attribute5) && attribute5.equals(sdkProduct.getAttribute5())) {
                                products.add(item);
                            }
                        }

                        if (products.size() == 1) {
                            RamStatic.sdkUserState.addProductToCart(products.get(0).getSdkProduct());
                        } else if (products.size() > 1) {
                            ActivityLauncher.openSameShoppingCartProduct(activityContext, products.get(0));
                        }
                    }
                }
            }

            @Override
            public void onImageClick(long productUid) {
                // Opens the detail screen for the tapped product, passing its cart index as
                // "position" (-1 when it is not in the cart). That is the same extra the 9/295
                // branch of onActivityResult reads.
                SdkProduct p = ProductTable.getInstance().findEnabledByUid(productUid);
                if (p == null) {
                    showToast(R.string.product_not_found);
                } else {
                    String showBarcode = p.getFirstPartBarcode();
                    Product product = new Product(p, calcSelectQuantity(p));
                    product.setShowBarcode(showBarcode);

                    if (target == 1011) {
                        ClickGuard.hideSoftInput(systemKeyboardLl);
                        Intent i = new Intent();
                        i.putExtra("product", product);
                        // Target 1011 finishes with result code 1 (Activity.RESULT_FIRST_USER)
                        // rather than RESULT_OK.
                        setResult(1, i);
                        finish();
                        return;
                    }

                    int items = -1;
                    for (int i = 0; i < RamStatic.sdkUserState.state.products.size(); i++) {
                        Product item = RamStatic.sdkUserState.state.products.get(i);
                        if (item.getSdkProduct().getUid() == productUid) {
                            items = i;
                            break;
                        }
                    }

                    Intent intent = new Intent();
                    intent.setClass(ProductSearchActivity.this, ProductDetailActivity.class);
                    intent.putExtra("product", product);
                    intent.putExtra("position", items);
                    if (target == 1010) {
                        // From 1010 the detail screen is told its source with the value 4.
                        intent.putExtra("from", 4);
                    }
                    ActivityLauncher.startProductDetail(ProductSearchActivity.this, intent);
                }
            }
        };
    }

    /**
     * Tried when a keyword finds nothing, and only where isDiscountQrRequired holds. One matching
     * product becomes a weighed product and is added or returned at once. Several matches open the
     * selector and keep scaleSearchResult for the result under request code 8. In both cases the
     * list shows the scale cursor and true is returned. False means the caller moves on to the
     * not-found handling.
     */
    public boolean searchScaleBarcode(String keyword) {

        if (!isDiscountQrRequired(keyword)) {
            return false;
        }

        scaleSearchResult = ScaleBarcodeSearcher.search(keyword, this);

        // The old search cursor is closed here, because the scale result's cursor replaces it.
        closeSearchCursor();

        if (scaleSearchResult != null) {
            searchCursor = scaleSearchResult.getCursor();

            if (searchCursor != null) {
                if (searchCursor.getCount() == 1) {
                    searchCursor.moveToFirst();
                    SdkProduct sdkProduct = ProductTable.getInstance().cursorToProduct(searchCursor);
                    Product product = ScaleWeightUtil.createScaleProduct(scaleSearchResult, sdkProduct);
                    scaleSearchResult = null;

                    if (product == null) {
                        // A weighed product that cannot be built counts as no scale match.
                        return false;
                    } else {
                        decrementMatchingProduct(keyword, product);

                        addOrReturnProduct(product);
                    }
                } else {
                    Intent intent = new Intent(this, PopProductSelectActivity.class);
                    intent.putExtra("preBarcode", scaleSearchResult.getBarcode());
                    intent.putExtra("searchType", 1);
                    ActivityLauncher.startProductSelect(this, intent);
                }

                MainProductAdapter adapter = new MainProductAdapter(this, searchCursor, false);
                adapter.setDiscardMode(true);
                adapter.setShowStock(true);
                adapter.setListener(itemActionListener);
                searchResultAdapter = adapter;
                listView.setAdapter((MainProductAdapter) searchResultAdapter);

                return true;
            }
        }

        return false;
    }

    /**
     * In the second retail mode with target 1000 or 1010 the scale path is always tried. Sales
     * operation modes try it unless the keyword parses as a non-discount QR code. Every other case
     * skips it.
     */
    private boolean isDiscountQrRequired(String keyword) {
        if (SellingManager.isRetailMode2()
                && (target == 1000 || target == 1010)) {
            return true;
        } else if (isSalesOperation()) {
            return BarcodeUtil.parseQrCode(keyword).getQrType() != BarcodeUtil.QrCodeType.NOT_DISCOUNT_QR;
        } else {
            return false;
        }
    }

    private void closeSearchCursor() {
        // The adapter is detached before the cursor closes, so the list never reads a closed
        // cursor.
        listView.setAdapter(null);
        if (searchCursor != null && !searchCursor.isClosed()) {
            searchCursor.close();
            searchCursor = null;
        }
    }

    /**
     * Serial number found by the serial fallback. It is attached to the next product built in sale
     * modes 1 or 2, or by the generic dispatch, and then cleared.
     */
    private SyncProductSN pendingSn = null;

    /**
     * Main search. It normalizes the keyword and queries it, then updates the result count for
     * some targets and shows the results. When nothing is found it tries a serial-number match,
     * then a scale barcode. After that, an exact barcode lookup reports category-permission or
     * disabled-product problems, and finally the not-found dialog is offered.
     */
    private void searchProduct() {
        String keyword = keywordEt.getText().toString().trim();

        AppLogger.log("searchProduct keyword = " + keyword);

        keyword = StringUtil.normalizeKeyword(keyword);

        if (!StringUtil.isBlank(keyword)) {
            clearIv.setVisibility(View.VISIBLE);

            listView.setAdapter(null);

            closeSearchCursor();

            if (FeatureSwitch.isConvenienceStore() && !isSalesSearchMode()) {
                // Convenience stores try a category query first and fall back to the keyword query
                // when it returns no rows.
                searchCursor = productDatabase.queryCategoryPaged(keyword, false, 11, 0, RamStatic.sdkUserState.saleMode);

                if (searchCursor == null || searchCursor.getCount() == 0) {
                    closeSearchCursor();
                    queryProducts(keyword);
                }
            } else {
                queryProducts(keyword);
            }


            if (target == 1007 || target == 1008 || SellingManager.isRetailMode()
                    || target == 1009) {
                cntTv.setVisibility(View.VISIBLE);
                cntDv.setVisibility(View.VISIBLE);
                // Example: 3 rows show the count text with 3, and a null cursor shows 0.
                cntTv.setText(getString(R.string.search_cnt, searchCursor != null ? searchCursor.getCount() : 0));
            }

            if (searchCursor == null || searchCursor.getCount() == 0) {
                // 按序列号查找商品
                if (FeatureSwitch.isSnSearchEnabled()) {
                    pendingSn = CustomerSearchCache.getInstance().findBySn(keyword);
                    if (pendingSn != null) {
                        closeSearchCursor();
                        // The product found by its serial number is then searched by uid as the
                        // keyword.
                        searchCursor = productDatabase.searchCursor("" + pendingSn.getProductUid(), 0);
                    }
                }
                if (searchCursor == null || searchCursor.getCount() == 0) {
                    if (!searchScaleBarcode(keyword)) {
                        // Targets 1005 and 1010 stop with a plain toast and get no add-product
                        // offer.
                        if (target == 1005 || target == 1010) {
                            showToast(R.string.product_not_exist);
                            return;
                        }

                        // An exact barcode match means the product exists; it is checked for
                        // category permission and disabled state. If it passes both, the not-found
                        // dialog is still offered below.
                        SdkProduct searchOneProduct = ProductTable.getInstance().searchOneRow("barcode=?", new String[]{keyword});
                        if (searchOneProduct != null) {

                            Integer limitProductAuth = null;

                            if (RamStatic.cashierData.getLoginCashier() != null) {
                                limitProductAuth = RamStatic.cashierData.getLoginCashier().getLimitProductAuth();
                            }

                            int saleMode = RamStatic.sdkUserState.saleMode;
                            // In sale modes 4, 9, 12 and 16, a cashier whose limitProductAuth is 1
                            // can only reach products in authorized categories.
                            if ((saleMode == 9
                                    || saleMode == 4
                                    || saleMode == 12
                                    || saleMode == 16)
                                    && limitProductAuth != null && limitProductAuth == 1) {

                                if (!CategoryAuthManager.getInstance().isAuthorized(searchOneProduct.getCategoryUid())) {
                                    showToast(R.string.cashier_not_ctg_auth_hint);
                                    return;
                                }
                            }

                            if (searchOneProduct.getEnable() == 0) {
                                showDisabledProductDialog(searchOneProduct.getName(), searchOneProduct);
                                return;
                            }
                        }

                        // The dialog shows when the input method is not active, or when the search
                        // was forced by Enter, the IME action, the keyboard OK key or request 58.
                        // The flag is consumed here.
                        if (!inputMethodManager.isActive() || searchImmediately) {
                            searchImmediately = false;
                            showBarcodeNotFoundDialog(keyword);
                        }

                        // Even when nothing is found, a keyword that extends the last
                        // auto-selected one undoes that earlier add.
                        decrementMatchingProduct(keyword, pendingProduct);
                    }
                } else {
                    showSearchResults(keyword);
                }
            } else {
                showSearchResults(keyword);
            }
        } else {
            // Empty keyword: hide the clear button, empty the list and drop the undo state.
            clearIv.setVisibility(View.INVISIBLE);

            listView.setAdapter(null);
            listView.setVisibility(View.VISIBLE);

            lastKeyword = null;
            pendingProduct = null;

            if (target == 1007 || target == 1008 || SellingManager.isRetailMode()
                    || target == 1009) {
                cntTv.setVisibility(View.GONE);
                cntDv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Undo of an earlier automatic selection. When isSameScaleProduct holds, the first cart line
     * with pendingProduct's SdkProduct loses one unit, or is removed when its quantity is 1 or
     * less, and pauseSale is called. The undo state is cleared only after such a match. Example:
     * lastKeyword 123, keyword 1234 and a cart quantity of 3 leave 2.
     */
    private void decrementMatchingProduct(String keyword, Product product) {
        if (!isSameScaleProduct(keyword, lastKeyword, pendingProduct, product)) {
            return;
        }

        for (Product item : RamStatic.sdkUserState.state.products) {
            if (item.getSdkProduct().equals(pendingProduct.getSdkProduct())) {
                if (item.getQty().compareTo(BigDecimal.ONE) > 0) {
                    item.setQty(item.getQty().subtract(BigDecimal.ONE));
                } else {
                    RamStatic.sdkUserState.state.products.remove(item);
                }

                RamStatic.sdkUserState.pauseSale();
                break;
            }
        }

        lastKeyword = null;
        pendingProduct = null;
    }

    /**
     * Static and has no side effects. It returns true only when the keyword contains a non-empty
     * lastKeyword and both products have equal, non-null SdkProducts; any null input gives false.
     * Example: keyword 200123, lastKeyword 2001 and the same product give true.
     */
    static boolean isSameScaleProduct(String keyword, String lastKeyword, Product pendingProduct, Product product) {
        if (keyword == null || lastKeyword == null || lastKeyword.length() == 0 || !keyword.contains(lastKeyword)
                || pendingProduct == null || product == null || pendingProduct.getSdkProduct() == null || product.getSdkProduct() == null) {
            return false;
        }

        return product.getSdkProduct().equals(pendingProduct.getSdkProduct());
    }

    /**
     * Looks up products by trace code and shows the row count as a message; a null cursor shows a
     * failure toast. A non-null cursor goes through showSearchResults, so a single row may be
     * auto-selected.
     */
    private void searchByTraceCode(String keyword) {
        listView.setAdapter(null);

        closeSearchCursor();

        searchCursor = ProductTable.getInstance().queryByTraceCode(keyword);
        showMessage("搜素数量：" + (searchCursor != null ? searchCursor.getCount() : 0));
        if (searchCursor != null) {
            showSearchResults(keyword);
        } else {
            showToast(R.string.scan_trace_code_fail);
        }
    }

    private boolean isSalesSearchMode() {
        // In this mode the list uses the sales adapter, automatic selection is skipped and the
        // convenience-store category query is bypassed.
        return target == 1009 && acquiringType == 3;
    }

    private void showBarcodeNotFoundDialog(String str) {
        // Returns at once while input is already disabled, so this path shows one not-found dialog
        // at a time.
        if (!inputEnabled) {
            return;
        }

        SimpleWarningDialogFragment barcodeNotFoundDialog = SimpleWarningDialogFragment.newInstance(getString(R.string.barcode_product_not_found, str));
        barcodeNotFoundDialog.setCancelText(getString(R.string.skip));
        barcodeNotFoundDialog.setNeutralText(getString(R.string.menu_product_add));

        ProductSearchActivity$BarcodeNotFoundCallback callback = new ProductSearchActivity$BarcodeNotFoundCallback(this, str);
        barcodeNotFoundDialog.setListener(callback);
        barcodeNotFoundDialog.show(this);

        // Cleared after showing, so scans are ignored until the dialog callback turns input back
        // on.
        inputEnabled = false;
    }

    private void showDisabledProductDialog(String productName, SdkProduct p) {
        // With the dialog setting off only a message is shown. Otherwise the confirm button opens
        // the edit screen for the disabled product with quantity 1.
        if (!AppSettings.disabledDialogEnabled) {
            showMessage(getString(R.string.has_been_disabled, productName));
            return;
        }

        WarningDialogFragment dialog = WarningDialogFragment.newInstance(getString(R.string.has_been_disabled, productName));
        dialog.setConfirmText(getString(R.string.edit_this_product));
        dialog.setListener(new BaseDialogFragment.DialogListener() {
            @Override
            public void onConfirm(@Nullable Intent extra) {
                ActivityLauncher.startSingleProductEdit(ProductSearchActivity.this, new Product(p, BigDecimal.ONE));
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onDismiss() {

            }
        });
        dialog.show(this);
    }

    /**
     * Applies the new price to the first matching product in RamStatic.products, setting its sell
     * price and shown minimum and maximum. The result list is refreshed only when a product
     * matched.
     */
    public void updateCurrentPrice(SdkCurrentPrice sdkCurrentPrice) {
        int updatePosition = -1;

        for (int i = 0; i < RamStatic.products.size(); i++) {
            Product product = RamStatic.products.get(i);
            SdkProduct p = product.getSdkProduct();
            if (p.getUid() == sdkCurrentPrice.getProductUid()) {
                BigDecimal currentPrice = sdkCurrentPrice.getCurrentPrice();
                p.setSellPrice(currentPrice);
                product.setShowMinPrice(currentPrice);
                product.setShowMaxPrice(currentPrice);
                updatePosition = i;
                break;
            }
        }

        AppLogger.log("setCurrentPriceProduct updatePosition = " + updatePosition);
        if (updatePosition > -1) {
            searchResultAdapter.notifyDataSetChanged();
        }
    }

}
