package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.db.ProductTable;

import butterknife.Bind;
import cn.valririo.www.android_phone_pos.activity.comm.AuthDialogFragment;
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.activity.comm.ProductPriceUpdater;
import cn.valririo.www.android_phone_pos.activity.customer.CustomerDetailActivityNew;
import cn.valririo.www.android_phone_pos.activity.hang.HangTableActivity;
import cn.valririo.www.android_phone_pos.activity.loginout.CashierLoginActivity;
import cn.valririo.www.android_phone_pos.activity.loginout.WelcomeActivity;
import cn.valririo.www.android_phone_pos.activity.main.refund.RefundModeFragment;
import cn.valririo.www.android_phone_pos.activity.product.CheckProductCursorAdapter;
import cn.valririo.www.android_phone_pos.activity.product.ChooseProductCategoryActivity;
import cn.valririo.www.android_phone_pos.activity.product.FlowOutTypeSelectActivity;
import cn.valririo.www.android_phone_pos.activity.product.PopFlowRequestModeSelectDialog;
import cn.valririo.www.android_phone_pos.activity.product.ProductHelper;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.android_phone_pos.view.UpdateDialogFragment;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.hardware.printer.oject.BasePrintJob;
import cn.valririo.www.hardware.printer.oject.ProductLabelPrinter;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.ScaleBarcodeSearchResult;
import cn.valririo.www.otto.PrintEvent;
import cn.valririo.www.service.push.GeTuiPushService;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.ListUtils;
import cn.valririo.www.util.ScaleWeightUtil;
import cn.valririo.www.vo.ProductArea;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.valririo.www.vo.SdkCurrentPrice;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.VipUserQuery;
import selling.SellingManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import app.adapter.MainProductAdapter;
import app.adapter.ProductPhotoListener;
import app.adapter.ProductQuantityListener;
import app.navigation.ActivityLauncher;
import app.navigation.DimenUtil;

import me.grantland.widget.AutofitTextView;

import hanging.HangOrderHelper;

import printer.NetworkPrinterDriver;

import mode.ModeHandler;

import app.common.RamStatic;
import app.common.AppSettings;
import common.PrintCenter;
import app.weborder.VipTypeManager;
import service.HandoverHelper;
import app.config.ApiConfig;
import app.config.ApiRequest;
import app.config.H5UrlBuilder;
import app.track.TrackReporter;
import app.display.AppLogger;
import dialog.CashierDialog;
import sell.SellStep;

/**
 * Main selling screen. It holds one object per mode, keeps the active one in currentMode, and
 * routes the results of the child screens it starts.
 */
public class MainActivity extends BaseActivity {
    private SellingManager appState;
    private TextView footerTv;
    private CashierDialog cashierDialog;
    private CategoryAdapter categoryAdapter;
    private HangOrderHelper cartController;
    private MainProductAdapter categoryProductAdapter;
    private CheckProductCursorAdapter checkProductAdapter;
    private DiscardProductCursorAdapter discardProductAdapter;
    private ProductPhotoListener productPhotoListener;
    private ProductQuantityListener cartFilter;
    private ProductPhotoListener pluFilter;
    /**
     * 当前模式
     */
    public ModeHandler currentMode;
    /**
     * 默认的模式
     */
    private NormalMode currentMode2;
    private LoadingDialog loadingDialog;
    private EvvoVelMode evvoVelMode;
    /**
     * 退货模式
     */
    private RefundMode pendingMode;
    @Bind(R.id.ctg_ll)
    LinearLayout ctgLl;
    /**
     * 选中的类别
     */
    private SdkCategoryOption selectedCategory2;
    private HangAddMode hangAddMode;
    private Cursor productCursor;
    /**
     * 分类模式
     */
    private CheckProductMode categoryState;
    private ConfirmMode confirmMode;
    private CheckZeroMode checkoutMode;
    @Bind(R.id.hang_get_iv)
    ImageView hangGetIv;
    private ReceiveMode receiveMode;
    private FlowOutState orderHandler;
    private AdjustPriceListener adjustPriceMode;
    private ScanPayController autoPayHandler;
    private ScaleBarcodeSearchResult scaleSearchResult;
    /**
     * 是否正在等待选择商品区域
     */
    private boolean isReceiving;
    /**
     * Holds the uid of the product area chosen under request 425.
     */
    private long lastBackTime;
    @Bind(R.id.product_ls)
    ListView productLs;
    private Timer refreshTimer;
    private String currentKeyword;
    private TimerTask refreshTask;
    @Bind(R.id.serving_ll)
    RelativeLayout servingLl;
    @Bind(R.id.serving_qty_tv)
    TextView servingQtyTv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    /**
     * Cleared only in the request-20 branch, where the default mode is restored.
     */
    private boolean hasPendingSync = false;
    public long lastActionTime = 0L;
    private final int maxDisplayCount;
    /**
     * The value -999 shows the category strip instead of a single category.
     */
    long lastCategoryUid;
    private boolean needsRefresh;
    NetworkPrinterDriver categoryPicker;
    protected int displayMode;
    private boolean isLocked;
    private boolean autoRefreshEnabled;
    private boolean isPaused;
    private int deviceStatus;
    UpdateDialogFragment updateDialog;

    /**
     * Price-adjust mode. It sets its titles and warnings and sets sale mode 12 before the base
     * entry runs.
     */
    class AdjustPriceListener extends ProductListMode {

        @Override
        public void addProduct(Product doodlingProduct) {
            super.addProduct(doodlingProduct);
            // A product already in flowProducts is edited in place. A new one opens with quantity
            // zero.
            int position = RamStatic.sdkUserState.flowProducts.indexOf(doodlingProduct);
            if (position > -1) {
                ActivityLauncher.openProductAdjustPrice(MainActivity.this, RamStatic.sdkUserState.flowProducts.get(position));
            } else {
                doodlingProduct.setQty(BigDecimal.ZERO);
                ActivityLauncher.openProductAdjustPrice(MainActivity.this, doodlingProduct);
            }
        }

        @Override
        public void enter() {
            menuTitleRes = R.string.menu_adjust_price;
            listTitleRes = R.string.adjust_price_list;
            deleteWarningRes = R.string.adjust_price_product_delete_warning;
            exitWarningRes = R.string.adjust_price_check_exit;
            RamStatic.sdkUserState.saleMode = 12;
            super.enter();
        }

        AdjustPriceListener() {
            super();
        }
    }

    /**
     * Shows a one-time "+1" toast for the first product selected while awaitingAddOne is set.
     */
    private class ProductAddListener extends SellStep {

        @Override
        public boolean onProductSelected(Product doodlingProduct) {
            super.onProductSelected(doodlingProduct);
            if (MainActivity.this.awaitingAddOne) {
                MainActivity.this.toastText(doodlingProduct.getSdkProduct().getName() + " +1");
                // The flag is cleared so later selections show no toast.
                MainActivity.this.awaitingAddOne = false;
            }
            return true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // When the scan-pay handler consumes a result, nothing below sees it, including
        // cartController.
        if (autoPayHandler != null && autoPayHandler.onPayActivityResult(requestCode, resultCode, data)) {
            return;
        }

        // cartController sees every result the pay handler did not consume, before any
        // request-code branch runs.
        cartController.handleActivityResult(requestCode, resultCode, data);

        Fragment fragment = currentFragment;
        if (fragment != null && fragment instanceof MainScanFragment && requestCode == 402) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }

        // This runs for every request code before the code-specific branches below. With new POS
        // mode on, sale mode 1 and evvoVelMode not current, it resets the Chinese-food state
        // to 0 and hands the result to the cashier dialog.
        if (currentMode != evvoVelMode && FeatureSwitch.isNewPosMode() && RamStatic.sdkUserState.saleMode == 1) {
            setEvvoVelState(0);
            if (cashierDialog != null) {
                cashierDialog.dispatchActivityResult(requestCode, resultCode, data);
            }
        }

        AppLogger.info("requestCode = " + requestCode + ", resultCode = " + resultCode + ", data = " + data);

        if (requestCode == 8) {
            isPaused = true;
            if (resultCode == -1) {
                SdkProduct tempSdkProduct = (SdkProduct) data.getSerializableExtra("chooseProduct");
                int saleMode = RamStatic.sdkUserState.saleMode;
                // Sale modes 3 and 8 add the chosen product with quantity one. Every other mode
                // starts from getAvailableQty.
                if (saleMode == 3 || saleMode == 8) {
                    Product tempProduct = new Product(tempSdkProduct, BigDecimal.ONE);
                    currentMode.addProduct(tempProduct);
                } else {
                    Product tempProduct = new Product(tempSdkProduct, getAvailableQty(tempSdkProduct));
                    // The pending scale search result is used only once. It is cleared before the
                    // product is added, so a later choice is not weighed again. The return also
                    // skips the target handling, even when createScaleProduct gives null.
                    if (scaleSearchResult != null) {
                        Product scalingProduct = ScaleWeightUtil.createScaleProduct(scaleSearchResult, tempProduct.getSdkProduct());
                        scaleSearchResult = null;
                        if (scalingProduct != null) {
                            addProductWithCheck(scalingProduct, false);
                        }
                        return;
                    }

                    // Targets 0 and 3 add to the current mode. Any other target opens the product
                    // detail screen instead.
                    int target = data.getIntExtra("target", 0);
                    if (target == 0 || target == 3) {
                        currentMode.addProduct(tempProduct);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(this, ProductDetailActivity.class);
                        intent.putExtra("product", tempProduct);
                        ActivityLauncher.startProductDetail(this, intent);
                    }
                }
            }
            return;
        }

        if (requestCode == 425) {
            // An area result is used only while isReceiving is set. The flag is cleared on every
            // result, including a cancel, so a later stray 425 result is ignored.
            if (isReceiving && resultCode == -1 && data != null) {
                ProductArea productArea = (ProductArea) data.getSerializableExtra("selected_product_area");
                if (productArea != null) {
                    // The area uid and name are stored before searchByArea() is called.
                    lastBackTime = productArea.getUid();
                    currentKeyword = productArea.getAreaName();
                    searchByArea();
                }
            }
            isReceiving = false;
            return;
        }

        if (requestCode == 7) {
            if (resultCode == -1) {
                int menu = data.getIntExtra("menu", -1);
                if (menu > -1) {
                    // Every menu choice except 12 first sets the Chinese-food state to 8.
                    if (menu != 12) {
                        setEvvoVelState(8);
                    }
                    switch (menu) {
                        case 0:
                            goHandover(RamStatic.cashierData.getLoginCashier());
                            break;
                        case 2:
                            if (FeatureSwitch.isRefundModeEnabled()) {
                                clearFragments();
                                showFragment(RefundModeFragment.newInstance());
                                break;
                            }
                            // Modes are always switched by calling exit on the old one, then
                            // assigning, then calling enter on the new one, so the old mode is
                            // torn down before the new one starts.
                            currentMode.exit();
                            currentMode = pendingMode;
                            currentMode.enter();
                            break;
                        case 3:
                            ActivityLauncher.startCustomerAdd(this);
                            break;
                        case 4:
                            ActivityLauncher.startHistoryOrderList(this);
                            break;
                        case 5:
                            ActivityLauncher.startProductAdd(this, null);
                            break;
                        case 6: {
                            // The same authority id is checked here and requested in the dialog
                            // below. Whether access is granted directly or through the dialog, the
                            // same VIP-flow branch follows.
                            if (RamStatic.hasAuth2(1393235705915497972L)) {
                                if (FeatureSwitch.isVipFlowEnabled()) {
                                    ActivityLauncher.startGuarded(this);
                                    break;
                                }
                                ActivityLauncher.startWkMain(this);
                                break;
                            }
                            AuthDialogFragment authDialogFragment = AuthDialogFragment.newInstance(1393235705915497972L);
                            authDialogFragment.setCallback(new AuthDialogFragment.CashierAuthCallback() {

                                @Override
                                public void onAuthorized(SdkCashier cashier) {
                                    if (FeatureSwitch.isVipFlowEnabled()) {
                                        ActivityLauncher.startGuarded(MainActivity.this);
                                    } else {
                                        ActivityLauncher.startWkMain(MainActivity.this);
                                    }
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                            authDialogFragment.show(this);
                            break;
                        }
                        case 7:
                            currentMode.exit();
                            currentMode = checkoutMode;
                            currentMode.enter();
                            break;
                        case 9:
                            startActivityForResult(new Intent(thisActivity, FlowOutTypeSelectActivity.class), 2);
                            break;
                        case 10:
                            ActivityLauncher.openDailyStatement(this);
                            break;
                        case 11:
                            openStocktaking();
                            break;
                        case 12: {
                            // A cashier whose getAuthBackend() is 1 opens settings without an
                            // authority dialog.
                            if (RamStatic.cashierData.getLoginCashier().getAuthBackend() == 1) {
                                ActivityLauncher.startSetting(this);
                                break;
                            }
                            AuthDialogFragment authDialogFragment = AuthDialogFragment.newInstance(222220L);
                            authDialogFragment.setCallback(new AuthDialogFragment.CashierAuthCallback() {
                                @Override
                                public void onAuthorized(SdkCashier cashier) {
                                    ActivityLauncher.startSetting(MainActivity.this);
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                            authDialogFragment.show(this);
                            break;
                        }
                        case 13:
                            ActivityLauncher.startSettingPlan(this);
                            break;
                        case 14:
                            ActivityLauncher.startBillingPlan(this);
                            break;
                        case 16:
                            ActivityLauncher.startHangTable(this, new Intent(this, HangTableActivity.class));
                            break;
                        case 17:
                            ActivityLauncher.openProduceMain(this);
                            break;
                        case 18:
                            ActivityLauncher.openProductTraceCodeMain(this);
                            break;
                        case 19:
                            // There are three paths. A parent flow sends a server request. A VIP
                            // flow without an active 1800 VIP follows flowRequestMode: 1 opens
                            // order goods, 2 asks for a token, and any other value lets the
                            // cashier choose in a dialog. Everything else opens order goods
                            // directly.
                            if (AppSettings.parentFlowEnabled) {
                                showLoading();
                                // The loading dialog is shown, then the request tag is registered
                                // under this activity's tag with a fixed suffix.
                                String requestTag = tag + "verifyParentNewFlowRequest";
                                String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/user/queryParentUserType1800VipUser");
                                // The default params are copied into a new map, so adding to this
                                // request leaves ApiConfig.commonParams unchanged.
                                HashMap params = new HashMap<>(ApiConfig.commonParams);
                                ApiRequest request = new ApiRequest<>(url, params, VipUserQuery.class, requestTag);
                                ManagerApp.getRequestQueue().add(request);
                                registerRequestTag(requestTag);
                                break;
                            }
                            if (FeatureSwitch.isVipFlowEnabled() && !VipTypeManager.isVip1800Active()) {
                                int flowRequestMode = AppSettings.flowRequestMode;
                                if (flowRequestMode == 1) {
                                    ActivityLauncher.openOrderGoods(thisActivity);
                                    break;
                                }
                                if (flowRequestMode == 2) {
                                    showLoading();
                                    String requestTag = tag + "template-flow-request-oauth-token";
                                    H5UrlBuilder.fetchToken(requestTag);
                                    registerRequestTag(requestTag);
                                    break;
                                }
                                // Confirm asks for the same token as flowRequestMode 2 and uses
                                // the same tag suffix. Neutral opens order goods. Cancel does
                                // nothing.
                                BaseDialogFragment oredFlowRequestDialog = new PopFlowRequestModeSelectDialog();
                                oredFlowRequestDialog.show(this);
                                oredFlowRequestDialog.setListener(new BaseDialogFragment.DialogListener() {
                                    @Override
                                    public void onConfirm(@Nullable Intent data) {
                                        MainActivity.this.showLoading();
                                        String requestTag = MainActivity.this.tag + "template-flow-request-oauth-token";
                                        H5UrlBuilder.fetchToken(requestTag);
                                        MainActivity.this.registerRequestTag(requestTag);
                                    }

                                    @Override
                                    public void onCancel() {
                                    }

                                    @Override
                                    public void onNeutral() {
                                        ActivityLauncher.openOrderGoods(MainActivity.this.thisActivity);
                                    }
                                });
                                break;
                            }
                            ActivityLauncher.openOrderGoods(thisActivity);
                            break;
                        case 20:
                            openStockFlowIn();
                            break;
                        case 22:
                            ActivityLauncher.openLabelPrintMain(this);
                            break;
                        case 25:
                            ActivityLauncher.startBilling(this, false);
                            break;
                        case 26:
                            ActivityLauncher.startWebOrderH5(this, null);
                            break;
                        case 27:
                            ActivityLauncher.openLooking(this);
                            break;
                        case 28:
                            ActivityLauncher.startBilling(this, true);
                            break;
                        case 29: {
                            // Sale mode 16 is set before the category chooser opens. The 10086
                            // result branch puts it back to 1 whatever the result.
                            RamStatic.sdkUserState.saleMode = 16;
                            Intent intent = new Intent(this, ChooseProductCategoryActivity.class);
                            intent.putExtra("target", 2);
                            startActivityForResult(intent, 10086);
                            break;
                        }
                        case 31:
                            ActivityLauncher.startCaseProduct(this);
                            break;
                        case 32:
                            ActivityLauncher.startFlowSync(this);
                            break;
                        case 33:
                            currentMode.exit();
                            currentMode = adjustPriceMode;
                            currentMode.enter();
                            break;
                        case 34: {
                            showLoading();
                            String requestTag = tag + "acceptance-notice-oauth-token";
                            H5UrlBuilder.fetchToken(requestTag);
                            registerRequestTag(requestTag);
                            break;
                        }
                        case 35:
                            handleStockFlowReturn();
                            break;
                        case 36: {
                            if (RamStatic.hasAuth2(1635845133418500281L)) {
                                showLoading();
                                String requestTag = tag + "partner-oauth-token";
                                H5UrlBuilder.fetchToken(requestTag);
                                registerRequestTag(requestTag);
                                break;
                            }
                            AuthDialogFragment authDialogFragment = AuthDialogFragment.newInstance(1635845133418500281L);
                            authDialogFragment.show(thisActivity);
                            authDialogFragment.setCallback(new AuthDialogFragment.CashierAuthCallback() {
                                @Override
                                public void onAuthorized(SdkCashier cashier) {
                                    MainActivity.this.showLoading();
                                    String requestTag = MainActivity.this.tag + "partner-oauth-token";
                                    H5UrlBuilder.fetchToken(requestTag);
                                    MainActivity.this.registerRequestTag(requestTag);
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                            break;
                        }
                        case 37:
                            ActivityLauncher.openStoreDaily(this);
                            break;
                        case 38:
                            ActivityLauncher.startEvvoVelRfidBinding(this);
                            break;
                        case 39:
                            // Posting to the list view runs the search after this callback
                            // returns, on the UI thread.
                            productLs.post(() -> showProductSearch());
                            break;
                        case 40:
                            ActivityLauncher.startPrepaidCardBuy(this);
                            break;
                        case 41:
                            productLs.post(() -> showProductScan());
                            break;
                        case 43:
                            ActivityLauncher.startGuarded(this);
                            break;
                        case 45:
                            ActivityLauncher.openNewTableOrder(this);
                            break;
                        case 46:
                            ActivityLauncher.startBakeAppointment(this);
                            break;
                        case 48:
                            ActivityLauncher.openWholesaleStock(this);
                            break;
                        case 49:
                            // evvoVelMode is exited only when another mode was current, but
                            // enter runs every time, even when it is re-entered.
                            if (currentMode != evvoVelMode) {
                                currentMode.exit();
                            }
                            currentMode = evvoVelMode;
                            currentMode.enter();
                            break;
                        case 50:
                            TrackReporter.getInstance().trackCounter(11200012L, null);
                            ActivityLauncher.openDiscountCodePrint(this);
                            break;
                        case 51:
                            openMemberDiscount();
                            break;
                        case 52:
                            ActivityLauncher.openBarcodeLooking(this);
                            break;
                        default:
                            break;
                    }
                }
            }
            return;
        }

        // Codes 59 and 403 skip everything down to the serving-mode block at the end.
        if (requestCode != 59 && requestCode != 403) {
            if (requestCode == 27) {
                if (resultCode == -1) {
                    refreshCustomer();
                }
                return;
            }
            if (requestCode == CustomerDetailActivityNew.Companion.getRequestCode()) {
                if (resultCode == -1) {
                    refreshCustomer();
                }
                return;
            }
            // Codes 15, 91 and 1065 do not return here either. Like 92, they fall through the
            // later checks and end at the return after the 354 branch.
            if (requestCode == 15) {
                handleVipResult(resultCode);
            }
            // Result 1 clears the sale before the cart is refreshed. Result -1 only refreshes the
            // cart.
            if (requestCode == 91 && (resultCode == 1 || resultCode == -1)) {
                if (resultCode == 1) {
                    clearSale(tag + " PopShoppingCarListActivity clear");
                }
                cartController.refreshCart();
            }
            if (requestCode == 1065) {
                if (resultCode == -1) {
                    toast(R.string.customer_pay_success);
                    cartController.refreshCart();
                } else if (resultCode == 0) {
                    toast(R.string.pay_fail);
                }
            }
            if (requestCode == 11) {
                if (resultCode == -1) {
                    Product tempProduct = (Product) data.getSerializableExtra("sdkProduct");
                    BigDecimal currentPrice = (BigDecimal) data.getSerializableExtra("currentPrice");
                    AppLogger.info("XXXXXXXX currentPrice = " + currentPrice);
                    SdkProduct tempSdkProdouct = tempProduct.getSdkProduct();

                    // The sell price is replaced in both branches. Only the first also passes it
                    // to ProductPriceUpdater. The null check keeps compareTo from being called
                    // with no price.
                    if (FeatureSwitch.isNewPosMode() && AppSettings.priceSyncEnabled && currentPrice != null
                            && currentPrice.compareTo(tempSdkProdouct.getSellPrice()) != 0) {
                        tempSdkProdouct.setSellPrice(currentPrice);
                        ProductPriceUpdater.instance.savePrice(tempSdkProdouct);
                    } else {
                        tempSdkProdouct.setSellPrice(currentPrice);
                    }

                    ProductTable.getInstance().saveProductOnly(tempSdkProdouct, 0);
                    SdkCurrentPrice tempCurrentPrice = new SdkCurrentPrice();
                    tempCurrentPrice.setProductUid(tempSdkProdouct.getUid());
                    tempCurrentPrice.setProductBarcode(tempSdkProdouct.getBarcode());
                    tempCurrentPrice.setOldPrice(tempSdkProdouct.getSellPrice());
                    tempCurrentPrice.setCurrentPrice(currentPrice);

                    // A current-price entry is recorded in the session state before the product
                    // goes into the cart.
                    RamStatic.sdkUserState.currentPrices.add(tempCurrentPrice);
                    addProductWithCheck(tempProduct, false);
                }
                return;
            }
            // On OK, the cashier login screen opens with from=1 and this activity finishes. Result
            // 1 logs out and restarts at the welcome screen with relogin. Any other result reopens
            // the menu only when needsRefresh is set.
            if (requestCode == 6) {
                if (resultCode == -1) {
                    Intent intent = new Intent(this, CashierLoginActivity.class);
                    intent.putExtra("from", 1);
                    startActivity(intent);
                    finish();
                    RamStatic.loginChecked = false;
                } else if (resultCode == 1) {
                    ManagerApp.sessionManager.logout();
                    finish();
                    Intent intent = new Intent(this, WelcomeActivity.class);
                    intent.putExtra("relogin", true);
                    startActivity(intent);
                } else if (needsRefresh) {
                    ActivityLauncher.startMenu(this);
                }
                return;
            }
            // Codes 9 and 295 skip to the product-edit block near the end.
            if (requestCode != 9 && requestCode != 295) {
                if (requestCode == 14) {
                    if (resultCode == -1) {
                        addProductWithCheck((Product) data.getSerializableExtra("product"), false);
                    }
                    return;
                }
                if (requestCode == 21) {
                    if (resultCode == -1) {
                        SdkCategoryOption tempCategory = (SdkCategoryOption) data.getSerializableExtra("category");
                        lastCategoryUid = tempCategory.getSdkCategory().getUid();
                        AppLogger.info("categoryUid = " + lastCategoryUid);
                        // Only target 0 switches to categoryState. For other targets the current
                        // mode is entered again unchanged.
                        if (data.getIntExtra("target", 0) == 0) {
                            currentMode = categoryState;
                        }
                        currentMode.enter();
                        // The uid -999 shows the category strip and the full list. Any other uid
                        // hides the strip and loads a cursor for that category.
                        if (lastCategoryUid == -999L) {
                            ctgLl.setVisibility(View.VISIBLE);
                            refreshProductList();
                        } else {
                            ctgLl.setVisibility(View.GONE);
                            selectedCategory2 = tempCategory;
                            titleTv.setText(tempCategory.geteShopDisplayName());
                            // The previous cursor is closed before a new one is queried, so only
                            // one stays open.
                            closeProductCursor();
                            queryProductCursor();
                            // In sale mode 3, the list gets a new check-product adapter bound to
                            // the new cursor.
                            if (RamStatic.sdkUserState.saleMode == 3) {
                                checkProductAdapter = new CheckProductCursorAdapter(this, productCursor, false);
                                checkProductAdapter.setQuantityListener(cartFilter);
                                productLs.setAdapter(checkProductAdapter);
                            }
                        }
                        if (currentMode == categoryState) {
                            checkLastCheckHistory(lastCategoryUid);
                        }
                    } else {
                        if (currentMode == categoryState) {
                            currentMode.exit();
                            currentMode = currentMode2;
                            currentMode.enter();
                        }
                        if (needsRefresh) {
                            ActivityLauncher.startMenu(this);
                        }
                    }
                    return;
                }
                if (requestCode == 22) {
                    if (resultCode == -1) {
                        Product chooseProduct = (Product) data.getSerializableExtra("product");
                        SellingManager sellState = RamStatic.sdkUserState;
                        int saleMode = sellState.saleMode;
                        // Sale modes 4 and 9 edit flowProducts. A positive quantity replaces a
                        // matching entry or appends a new one. Zero or less removes the entry if
                        // it is there. Matching uses Product.equals through indexOf.
                        if (saleMode != 4 && saleMode != 9) {
                            if (currentMode == checkoutMode) {
                                sellState.updateCheckProduct(chooseProduct);
                            } else {
                                sellState.updateProduct(chooseProduct);
                            }
                            onCaculateEvent(null);
                        } else {
                            BigDecimal qty = chooseProduct.getQty();
                            int index = RamStatic.sdkUserState.flowProducts.indexOf(chooseProduct);
                            if (qty.compareTo(BigDecimal.ZERO) > 0) {
                                if (index > -1) {
                                    RamStatic.sdkUserState.flowProducts.set(index, chooseProduct);
                                } else {
                                    RamStatic.sdkUserState.flowProducts.add(chooseProduct);
                                }
                                toast(R.string.flow_out_add_success);
                            } else if (index > -1) {
                                RamStatic.sdkUserState.flowProducts.remove(index);
                            }
                            onCaculateEvent(null);
                        }
                    }
                    return;
                }
                if (requestCode == 23) {
                    if (resultCode == -1) {
                        // The category to reload follows the strip. When it is visible the uid is
                        // -999, otherwise it is the selected category's uid, so selectedCategory2
                        // must be set whenever the strip is hidden.
                        if (ctgLl.getVisibility() == View.VISIBLE) {
                            reloadCategory(-999L);
                        } else {
                            reloadCategory(selectedCategory2.getSdkCategory().getUid());
                        }
                        currentMode.exit();
                        currentMode = currentMode2;
                        currentMode.enter();
                    }
                    return;
                }
                // This branch has no return. Code 92 goes on through the checks below, matches
                // none of them, and ends at the return after the 354 branch.
                if (requestCode == 92) {
                    if (resultCode == -1) {
                        onCategoryUpdated();
                    } else if (resultCode == 1) {
                        reloadCategory(-999L);
                        currentMode.enter();
                    }
                }
                // Codes 18 and 19 go to the confirm/product block. Codes 50 and 51 go to the
                // hang-table block.
                if (requestCode != 18 && requestCode != 19) {
                    if (requestCode != 50 && requestCode != 51) {
                        if (requestCode == 244) {
                            if (resultCode == -1) {
                                SdkCustomer sdkCustomer = (SdkCustomer) data.getSerializableExtra("args_customer");
                                if (sdkCustomer != null) {
                                    RamStatic.sdkUserState.state.customer = sdkCustomer;
                                    refreshCustomer();
                                    updateCustomerView();
                                }
                            }
                            return;
                        }
                        if (requestCode == 12) {
                            if (resultCode == -1) {
                                Product chooseProduct = (Product) data.getSerializableExtra("product");
                                RamStatic.sdkUserState.tryAddProduct(chooseProduct);
                            }
                            return;
                        }
                        if (requestCode == 55) {
                            if (resultCode == -1) {
                                // The serving badge shows the number of pending serving messages
                                // and is hidden at zero.
                                int size = GeTuiPushService.servingMessages.size();
                                if (size == 0) {
                                    servingQtyTv.setVisibility(View.GONE);
                                } else {
                                    servingQtyTv.setText("" + size);
                                    servingQtyTv.setVisibility(View.VISIBLE);
                                }
                            }
                            return;
                        }
                        if (requestCode == 84) {
                            if (resultCode == -1) {
                                Product labelProduct = (Product) data.getSerializableExtra("product");
                                List<Product> labelProducts = new ArrayList<>(1);
                                labelProducts.add(labelProduct);
                                // The label flags are cloned and the template is copied into a new
                                // String, so later changes to AppSettings do not alter a queued
                                // job.
                                BasePrintJob printJob = new ProductLabelPrinter(labelProducts,
                                        (boolean[]) AppSettings.labelPrintFlags.clone(),
                                        new String(AppSettings.labelPrintTemplate));
                                printJob.setHaveToTrace(true);
                                PrintCenter.printer.addJob(printJob);
                                PrintEvent event = new PrintEvent();
                                event.setUid(labelProduct.getSdkProduct().getUid());
                                event.setClazz(ProductLabelPrinter.class);
                                event.setQty(labelProduct.getQty().intValue());
                                event.setIndex(0);
                                event.setStatus(0);
                            }
                            return;
                        }
                        if (requestCode == 94) {
                            if (resultCode == -1) {
                                BigDecimal amount = (BigDecimal) data.getSerializableExtra("amount");
                                AppLogger.debug("chl", "amount == " + amount);
                                // The handover tag is registered before the loading dialog and the
                                // request, and both use the same tag. String.valueOf gives "null"
                                // when the amount extra is missing.
                                String requestTag = tag + "handover";
                                registerRequestTag(requestTag);
                                (loadingDialog = LoadingDialog.newInstance(requestTag,
                                        DimenUtil.getString(R.string.handover_ing))).show(this);
                                HandoverHelper.handover(this, String.valueOf(amount), requestTag);
                            }
                            return;
                        }
                        if (requestCode == 108) {
                            if (resultCode == -1) {
                                Product mainAddProduct = (Product) data.getSerializableExtra("product");
                                BigDecimal oldQty = mainAddProduct.getQty();
                                // This follows the same add, replace or remove rule as the flow
                                // edit under request 22. It then refreshes both adapters and the
                                // flow totals.
                                int index = RamStatic.sdkUserState.flowProducts.indexOf(mainAddProduct);
                                if (oldQty.compareTo(BigDecimal.ZERO) > 0) {
                                    if (index > -1) {
                                        RamStatic.sdkUserState.flowProducts.set(index, mainAddProduct);
                                    } else {
                                        RamStatic.sdkUserState.flowProducts.add(mainAddProduct);
                                    }
                                } else if (index > -1) {
                                    RamStatic.sdkUserState.flowProducts.remove(index);
                                }
                                categoryAdapter.notifyDataSetChanged();
                                discardProductAdapter.notifyDataSetChanged();
                                refreshFlowTotals();
                            }
                            return;
                        }
                        if (requestCode == 109) {
                            // A cancel only refreshes the views. OK empties flowProducts
                            // completely.
                            if (resultCode == 0) {
                                categoryAdapter.notifyDataSetChanged();
                                discardProductAdapter.notifyDataSetChanged();
                                refreshFlowTotals();
                            } else if (resultCode == -1) {
                                RamStatic.sdkUserState.flowProducts.clear();
                                onDiscardCleared();
                            }
                            return;
                        }
                        if (requestCode == 110) {
                            // A cancel recalculates and refreshes totals. OK confirms the flow.
                            if (resultCode == 0) {
                                onCaculateEvent(null);
                                refreshFlowTotals();
                            } else if (resultCode == -1) {
                                onFlowConfirmed();
                            }
                            return;
                        }
                        // The codes listed here skip straight to the shared tail: the 194 check,
                        // the reopening of the menu when needsRefresh is set, and the pending-sync
                        // reset for 20.
                        if (requestCode != 29 && requestCode != 56 && requestCode != 20 && requestCode != 118
                                && requestCode != 228 && requestCode != 93 && requestCode != 87
                                && requestCode != 105 && requestCode != 147 && requestCode != 157
                                && requestCode != 158 && requestCode != 163 && requestCode != 194
                                && requestCode != 271) {
                            if (requestCode == 142) {
                                cartController.refreshCart();
                                return;
                            }
                            if (requestCode == 170) {
                                if (resultCode == -1) {
                                    // The chosen candidate is read before the candidate list is
                                    // cleared, so the reference survives the clear.
                                    int choosePosition = data.getIntExtra("choosePosition", -1);
                                    if (choosePosition > -1) {
                                        Product tempProduct = RamStatic.sdkUserState.state.candidateProducts.get(choosePosition);
                                        RamStatic.sdkUserState.state.candidateProducts.clear();
                                        RamStatic.sdkUserState.addChosenProduct(tempProduct);
                                    }
                                }
                                return;
                            }
                            if (requestCode == 176) {
                                // Result 176 resets ClickGuard and then replays a click on the
                                // hang-get button. Results 999 and 1000 call handleHangResult with
                                // true and false. Any other result goes to handleVipResult.
                                if (resultCode == 176) {
                                    ClickGuard.reset();
                                    onClick(hangGetIv);
                                    return;
                                }
                                if (resultCode != 999 && resultCode != 1000) {
                                    handleVipResult(resultCode);
                                    return;
                                }
                                handleHangResult(resultCode == 999);
                                return;
                            }
                            if (requestCode == 10086) {
                                // Any 10086 result puts sale mode back to 1, undoing the 16 set by
                                // menu case 29.
                                RamStatic.sdkUserState.saleMode = 1;
                                if (FeatureSwitch.isNewPosMode()) {
                                    setEvvoVelState(0);
                                } else {
                                    RamStatic.sdkUserState.resetSale();
                                    if (needsRefresh) {
                                        ActivityLauncher.startMenu(this);
                                    }
                                }
                                return;
                            }
                            if (requestCode == 206) {
                                onCaculateEvent(null);
                                return;
                            }
                            if (requestCode == 2) {
                                if (resultCode == -1) {
                                    setEvvoVelState(8);
                                    currentMode.exit();
                                    currentMode = orderHandler;
                                    currentMode.enter();
                                }
                                return;
                            }
                            if (requestCode == 290) {
                                // With the hang feature on, hang processing is posted to run after
                                // this callback. Without result 1, a cart with no amount, no
                                // pending products and no products is handled as empty, and the
                                // flag passed says whether no customer is set.
                                if (resultCode == 1) {
                                    boolean isHang = addPendingProductsToHangUpdate(data);
                                    if (FeatureSwitch.isHangEnabled()) {
                                        hangGetIv.post(() -> processHangResultLater(isHang));
                                    } else {
                                        processHangResult(isHang);
                                    }
                                } else if (RamStatic.sdkUserState.state.amount.compareTo(BigDecimal.ZERO) <= 0
                                        && !ListUtils.isNotEmpty(RamStatic.sdkUserState.state.pendingProducts)
                                        && !ListUtils.isNotEmpty(RamStatic.sdkUserState.state.products)) {
                                    cartController.handleEmptyCart(RamStatic.sdkUserState.state.customer == null);
                                }
                                return;
                            }
                            if (requestCode == 311) {
                                if (resultCode == -1) {
                                    Product product = (Product) data.getSerializableExtra("product");
                                    // Unlike requests 22 and 108, this replaces or appends without
                                    // checking the quantity, so nothing is removed here.
                                    int index = RamStatic.sdkUserState.flowProducts.indexOf(product);
                                    if (index > -1) {
                                        RamStatic.sdkUserState.flowProducts.set(index, product);
                                    } else {
                                        RamStatic.sdkUserState.flowProducts.add(product);
                                    }
                                    onCaculateEvent(null);
                                }
                                return;
                            }
                            if (requestCode == 306) {
                                reloadProducts();
                                return;
                            }
                            if (requestCode == 354 && resultCode == -1) {
                                // Each product in the batch goes through addProductWithCheck one
                                // at a time. A null or empty list adds nothing.
                                List batchProducts = (List) data.getSerializableExtra("product");
                                if (ListUtils.isNotEmpty(batchProducts)) {
                                    for (Product product : (List<Product>) batchProducts) {
                                        addProductWithCheck(product, false);
                                    }
                                }
                            }
                            return;
                        }
                        // OK locks the screen. Any other result resets the sale to mode 1.
                        if (requestCode == 194) {
                            if (resultCode == -1) {
                                isLocked = true;
                            } else {
                                SellingManager sellState = RamStatic.sdkUserState;
                                sellState.saleMode = 1;
                                sellState.resetSale();
                                if (FeatureSwitch.isNewPosMode()) {
                                    setEvvoVelState(0);
                                }
                            }
                        }
                        // When needsRefresh is set, the menu reopens and the 20 sync reset below
                        // is skipped, so hasPendingSync stays set.
                        if (needsRefresh) {
                            ActivityLauncher.startMenu(this);
                            return;
                        }
                        if (requestCode == 20 && hasPendingSync) {
                            hasPendingSync = false;
                            currentMode.exit();
                            currentMode = currentMode2;
                            currentMode.enter();
                            updateEmptyState();
                        }
                        return;
                    }
                    // Result 441 does nothing. Result 440 enters hangAddMode with the hang receipt
                    // from the result and copies its customer into the sale when it has one.
                    // Results 443 and 0 only refresh the cart.
                    if (resultCode != 441) {
                        if (resultCode == 440) {
                            currentMode = hangAddMode;
                            cartController.refreshCart();
                            RamStatic.sdkUserState.hangReceipt = (HangReceipt) data.getSerializableExtra("hangTable");
                            if (RamStatic.sdkUserState.hangReceipt.getSdkCustomer() != null) {
                                SellingManager sellState = RamStatic.sdkUserState;
                                sellState.state.customer = sellState.hangReceipt.getSdkCustomer();
                            }
                            currentMode.enter();
                        } else if (resultCode == 443) {
                            cartController.refreshCart();
                        } else if (resultCode == 0) {
                            cartController.refreshCart();
                        } else if (resultCode == 9875) {
                            SdkCustomer sdkCustomer = (SdkCustomer) data.getSerializableExtra("args_customer");
                            if (sdkCustomer != null) {
                                RamStatic.sdkUserState.state.customer = sdkCustomer;
                                refreshCustomer();
                                updateCustomerView();
                            }
                        }
                    }
                    return;
                }
                // Result 1 confirms the current mode. -1 handles the returned product by sale
                // mode.
                if (resultCode == 1) {
                    currentMode.confirm();
                } else if (resultCode == -1) {
                    // Sale mode 4 takes a batch of products through ProductHelper and returns
                    // without reading a single product.
                    if (RamStatic.sdkUserState.saleMode == 4) {
                        ProductHelper.handleBatchResult(this, data, new Function1<List<Product>, Unit>() {
                            @Override
                            public Unit invoke(List<Product> products) {
                                MainActivity.this.addBatchProducts(products);
                                return null;
                            }
                        });
                        return;
                    }
                    Product doodlingProduct = (Product) data.getSerializableExtra("product");
                    SellingManager sellState = RamStatic.sdkUserState;
                    int saleMode = sellState.saleMode;
                    // Sale modes 7 and 12 swap in the matching flow product, found by SdkProduct,
                    // so the existing line is edited. Modes 5 and 9 edit the flow product. All
                    // other modes open the product detail.
                    if (saleMode != 7 && saleMode != 12) {
                        if (saleMode != 5 && saleMode != 9) {
                            showProductDetail(doodlingProduct.getSdkProduct());
                        } else {
                            editFlowProduct(doodlingProduct);
                        }
                    } else if (doodlingProduct != null) {
                        for (Product product : sellState.flowProducts) {
                            if (product.getSdkProduct().equals(doodlingProduct.getSdkProduct())) {
                                doodlingProduct = product;
                                break;
                            }
                        }
                        SellingManager currentState = RamStatic.sdkUserState;
                        if (currentState.saleMode == 12) {
                            int index = currentState.flowProducts.indexOf(doodlingProduct);
                            if (index > -1) {
                                ActivityLauncher.openProductAdjustPrice(this, RamStatic.sdkUserState.flowProducts.get(index));
                                return;
                            }
                            doodlingProduct.setQty(BigDecimal.ZERO);
                            ActivityLauncher.openProductAdjustPrice(this, doodlingProduct);
                            return;
                        }
                        ActivityLauncher.openProductAtIndexZero(this, doodlingProduct);
                        return;
                    }
                }
                return;
            }
            // Request codes 9 and 295 land here. isPaused is set for every result, including a
            // cancel. On OK, a colour/size batch result adds each product and skips the
            // single-product handling below.
            isPaused = true;
            if (resultCode == -1) {
                if (data.getBooleanExtra("colorSizeBatchSelect", false)) {
                    for (Product batchProduct : (List<Product>) (List) data.getSerializableExtra("colorSizeBatchProducts")) {
                        addProductWithCheck(batchProduct, false);
                    }
                    return;
                }

                int position = data.getIntExtra("position", -1);
                Product doodlingProduct = (Product) data.getSerializableExtra("product");
                Product doodlingGiftProduct = (Product) data.getSerializableExtra("giftProduct");
                // A position other than -1 means an existing cart line was edited. The line is
                // found by comparing SdkProduct, not Product, so a changed quantity or price still
                // matches.
                if (position != -1) {
                    // 在购物车中查找同一商品的位置
                    int index = -1;
                    for (int i = 0; i < RamStatic.sdkUserState.state.products.size(); i++) {
                        if (RamStatic.sdkUserState.state.products.get(i).getSdkProduct().equals(doodlingProduct.getSdkProduct())) {
                            index = i;
                            break;
                        }
                    }

                    // If the product is not found in the cart, it is added as new. A positive
                    // quantity replaces the line by removing it and calling tryAddProduct again.
                    // Zero or less deletes the line, and removing the last line clears the whole
                    // sale.
                    if (index == -1) {
                        addProductWithCheck(doodlingProduct, false);
                    } else if (doodlingProduct.getQty().compareTo(BigDecimal.ZERO) > 0) {
                        RamStatic.sdkUserState.state.products.remove(index);
                        RamStatic.sdkUserState.tryAddProduct(doodlingProduct);
                    } else {
                        RamStatic.sdkUserState.clearSendState(index);
                        if (ListUtils.isEmpty(RamStatic.sdkUserState.state.products)) {
                            clearSale(tag + " onActivityResult delete product");
                        }
                    }
                } else {
                    addProductWithCheck(doodlingProduct, false);
                }

                // The gift product is passed on every OK path that reaches this point, whether or
                // not the main product changed.
                RamStatic.sdkUserState.addOrUpdateProduct(doodlingGiftProduct);
                return;
            }
            // On a non-OK result, the product list is redrawn only when an image was edited,
            // retail mode is on and the adapter exists.
            if (categoryProductAdapter != null && SellingManager.isRetailMode2() && data != null
                    && data.getBooleanExtra("hasEditedImage", false)) {
                AppLogger.info("mainProductCursorAdapter 修改图片");
                categoryProductAdapter.notifyDataSetChanged();
            }
            return;
        }
        // On OK, serving mode 4 switches to confirmMode and every other serving mode switches to
        // the default mode. The old mode is exited only when the mode actually changes.
        if (resultCode == -1) {
            if (AppSettings.servingMode == 4) {
                if (currentMode != confirmMode) {
                    currentMode.exit();
                }
                currentMode = confirmMode;
                currentMode.enter();
            } else {
                if (currentMode != currentMode2) {
                    currentMode.exit();
                }
                currentMode = currentMode2;
                currentMode.enter();
            }
            int servingMode = AppSettings.servingMode;
            // Serving mode 0 hides the serving bar and 1 shows it. Other values leave it as it is.
            if (servingMode == 0) {
                servingLl.setVisibility(View.GONE);
            } else if (servingMode == 1) {
                servingLl.setVisibility(View.VISIBLE);
            }
        } else if (requestCode == 59 && resultCode == 1) {
            // The refresh timer and task are cancelled before logout and finish, so no refresh
            // runs after the session ends.
            if (refreshTimer != null) {
                refreshTimer.cancel();
            }
            if (refreshTask != null) {
                refreshTask.cancel();
            }
            ManagerApp.sessionManager.logout();
            finish();
            Intent intent = new Intent(this, WelcomeActivity.class);
            intent.putExtra("relogin", true);
            startActivity(intent);
        }
    }
}
