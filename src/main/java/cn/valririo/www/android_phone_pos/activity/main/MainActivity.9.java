package cn.valririo.www.android_phone_pos.activity.main;

import app.adapter.ComboGroupAdapter;
import app.adapter.MainProductAdapter;
import app.adapter.ProductAdapter;
import app.adapter.ProductPhotoListener;
import app.adapter.ProductQuantityListener;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cashier.CashierPanel;
import category.SubcategoryPopup;
import cn.valririo.www.android_phone_pos.activity.checkout.PopHysPayQrcodeActivity;
import cn.valririo.www.android_phone_pos.activity.checkout.ShoppingCarActivity;
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutNewActivity;
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.PopCheckoutDiscount;
import cn.valririo.www.android_phone_pos.activity.comm.ProductActionChain;
import cn.valririo.www.android_phone_pos.activity.product.CheckProductCursorAdapter;
import cn.valririo.www.android_phone_pos.activity.product.FlowProductCursorAdapter;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.android_phone_pos.view.MyHorizontalScrollView;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.CaculateEvent;
import cn.valririo.www.otto.EvvoVelQuickOrderPayEvent;
import cn.valririo.www.otto.CustomerEvent;
import cn.valririo.www.otto.PrintEvent;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.service.TakeOutPollingService;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.util.CommonUtil;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.ListUtils;
import cn.valririo.www.util.TimeUtil;
import cn.valririo.www.vo.SdkCategoryOption;

import app.display.AppLogger;

import com.squareup.otto.Subscribe;

import hanging.HangOrderHelper;

import java.math.BigDecimal;
import java.util.List;
import java.util.Timer;


import mode.ModeState;

import app.navigation.ActivityLauncher;
import navigation.LaunchChecker;

import overlay.OverlayManager;

import app.payment2.CheckUtil;

import query.QueryType;

import scan.ScanOptionPopup;

import sell.SellStep;

import selling.SellingManager;

import service.ServiceStarter;

import app.common.AppSettings;
import app.common.RamStatic;

import app.hang.CouponChecker;
import app.hang.PosSettings;

import startup.StartupTasks;

import app.sync.SyncHelper;

import tasks.BackgroundTasks;

public class MainActivity extends BaseActivity {
    private final List<PrintEvent> printEvents;
    private ProductPhotoListener photoListener;
    private HysMode confirmMode;
    private ProductQuantityListener cartFilter;
    private ProductAdapter checkoutHelper;
    private Cursor productCursor;
    private MainProductAdapter categoryProductAdapter;
    private CheckProductCursorAdapter checkProductAdapter;
    private FlowProductCursorAdapter flowProductAdapter;
    private ComboGroupAdapter productAdapter;
    private CategoryAdapter categoryAdapter;
    private SellingManager appState;
    public ModeState currentMode;
    private NormalMode currentMode2;
    private CheckZeroMode checkoutMode;
    private DiscardMode checkStage;
    private HomeState evvoVelMode;
    private FlowOutState orderHandler;
    private CheckProductMode categoryState;
    private AppointmentMode appointmentMode;
    private int idleTimeoutMs = 180000;
    private long lastBackTime;

    private Timer refreshTimer;
    private long lastRefreshTime = 0L;
    protected int displayMode;
    private boolean flowInDataPreparing;
    long lastCategoryUid;
    Handler qtyHandler;

    @OnClick({
            R.id.shopping_card_ll, R.id.ll_checkout_btn, R.id.right_tv, R.id.hang_get_iv, R.id.no_code_iv,
            R.id.search_iv, R.id.ntf_close_iv, R.id.ntf_ll, R.id.serving_ll, R.id.right_tv_clear, R.id.rl_bottom,
            R.id.hys_setting, R.id.takeout_ntf_ll, R.id.takeout_ntf_close_iv, R.id.fun1_btn, R.id.car_ll,
            R.id.hang_tv, R.id.checkout_tv, R.id.net_status_iv, R.id.more_iv, R.id.self_order_ntf_ll,
            R.id.self_order_ntf_close_iv, R.id.message_ll, R.id.scan_mode_iv, R.id.count_tv,
            R.id.discount_rules_select_iv, R.id.comment_ntf_ll, R.id.comment_ntf_close_iv})
    public void onClick(View view) {
        // Every listed button is dropped while interceptBack() claims the tap, then while
        // SellingManager.busy is set, then by the fast-click guard, in that order.
        if (interceptBack()) {
            return;
        }


        if (SellingManager.busy) {
            return;
        }

        if (ClickGuard.isFastClick()) {
            return;
        }

        switch (view.getId()) {
            case R.id.no_code_iv:
                onAddProductClick();
                break;
            case R.id.fun1_btn: {
                // Only sale modes 7 and 12 (12 is set by AdjustPriceListener) and 4 and 9 act
                // here; any other mode leaves this button inert.
                int mode = RamStatic.sdkUserState.saleMode;
                if (mode == 7 || mode == 12) {
                    ActivityLauncher.openDiscardProductList(this, lastBackTime);
                } else if (mode == 4 || mode == 9) {
                    ActivityLauncher.startFlowList(this);
                }
                break;
            }
            case R.id.message_ll:
                ActivityLauncher.startMessageCenter(this);
                break;
            case R.id.serving_ll:
                ActivityLauncher.startServing(this);
                ntfLl.setVisibility(View.GONE);
                break;
            case R.id.net_status_iv:
                ActivityLauncher.startNetWarning(this);
                break;
            case R.id.more_iv:
                showMoreMenu();
                break;
            case R.id.shopping_card_ll:
            case R.id.car_ll:
                currentMode.confirm();
                break;
            case R.id.checkout_tv:
                onCheckoutClick();
                break;
            case R.id.count_tv:
                ActivityLauncher.startProductCount(this, null, QueryType.DEFAULT.code());
                break;
            case R.id.ntf_ll:
                ActivityLauncher.startServing(this);
                ntfLl.setVisibility(View.GONE);
                break;
            case R.id.ntf_close_iv:
                ntfLl.setVisibility(View.GONE);
                break;
            case R.id.comment_ntf_ll:
                commentNtfLl.setVisibility(View.GONE);
                // The tag is unboxed as Integer, so it must hold an Integer before this banner can
                // be tapped; only tag 69 goes on to flow sync.
                if (((Integer) commentNtfLl.getTag()) == 69) {
                    ActivityLauncher.startFlowSync(this);
                }
                break;
            case R.id.comment_ntf_close_iv:
                commentNtfLl.setVisibility(View.GONE);
                break;
            case R.id.takeout_ntf_ll:
                ActivityLauncher.startTakeOut(this);
                takeoutNtfLl.setVisibility(View.GONE);
                break;
            case R.id.takeout_ntf_close_iv:
                takeoutNtfLl.setVisibility(View.GONE);
                break;
            case R.id.self_order_ntf_ll:
                // The banner is hidden before the auto-hang check, so it disappears even when that
                // check returns early.
                selfOrderNtfLl.setVisibility(View.GONE);
                if (PosSettings.isSelfOrderAutoHang()) {
                    return;
                }

                ActivityLauncher.openSelfOrderGet(this, false);
                break;
            case R.id.self_order_ntf_close_iv:
                selfOrderNtfLl.setVisibility(View.GONE);
                break;
            case R.id.scan_mode_iv:
                // The scan option popup appears only when coupon-order scanning is on and the
                // normal mode is active; every other case opens the scan fragment directly.
                if (PosSettings.isScanningCouponOrder() && currentMode == currentMode2) {
                    new ScanOptionPopup(this, integer -> onScanOptionSelected(integer)).show(scan_mode_iv);
                } else {
                    openScanFragment(MainScanFragment.getScanOptions());
                }
                break;
            case R.id.search_iv:
                // Category and check-zero modes scope the search to the last chosen category with
                // request code 1003; flow-out uses 1008 and everything else 1000, both with -999L
                // as the category.
                if (currentMode == categoryState || currentMode == checkoutMode) {
                    ActivityLauncher.startProductSearchUnderCategory(this, lastCategoryUid, 1003);
                } else if (currentMode == orderHandler) {
                    ActivityLauncher.startProductSearchUnderCategory(this, -999L, 1008);
                } else {
                    ActivityLauncher.startProductSearchUnderCategory(this, -999L, 1000);
                }
                break;
            case R.id.right_tv:
                currentMode.confirm();
                break;
            case R.id.right_tv_clear:
                // An empty cart makes this button do nothing; otherwise the order is uploaded
                // under a tag naming this button before the default hang is finished.
                if (ListUtils.isNotEmpty(RamStatic.sdkUserState.state.cartProducts)) {
                    uploadOrder(tag + " right_tv_clear");
                    cartController.finishHangDefault();
                }
                break;
            case R.id.hang_tv:
                // A duplicate third-party coupon blocks hanging before any table or remark screen
                // opens.
                if (CouponChecker.hasDuplicateThirdPartyCoupon(RamStatic.sdkUserState.state)) {
                    showTip(R.string.duplicate_third_party_coupon_hang_order);
                    return;
                }

                // With a table already attached the order hangs straight to it; without one the
                // remark entry comes first.
                if (RamStatic.sdkUserState.state.hangTable != null) {
                    hangToSelfTable();
                } else {
                    ActivityLauncher.startRemarkEntry(this, null);
                }
                break;
            case R.id.hang_get_iv:
                // Fetching a hung order is refused while the cart holds anything; size() here
                // needs cartProducts to be non-null.
                if (RamStatic.sdkUserState.state.cartProducts.size() > 0) {
                    showTip(R.string.selling_warning);

                    return;
                }

                // When restaurant areas are loaded, the table picker replaces the plain hang list.
                if (ListUtils.isNotEmpty(RamStatic.restaurantAreas)) {
                    ActivityLauncher.startHangTableGet(this);
                    return;
                }

                ActivityLauncher.startHangGet(this);
                break;
            case R.id.discount_rules_select_iv:
                ActivityLauncher.openDiscountRulesSelect(this);
                break;
            case R.id.rl_bottom:
                if (ListUtils.isNotEmpty(RamStatic.sdkUserState.state.cartProducts)) {
                    ActivityLauncher.openShoppingCarList(this);
                } else {
                    showTip(R.string.car_empty);
                }
                break;
            case R.id.hys_setting:
                openHysSetting();
                break;
            case R.id.ll_checkout_btn:
                // Paying needs a non-empty cart and at least one route: a POS scan method, hys
                // pay, or a mobile pay method.
                if (!ListUtils.isNotEmpty(RamStatic.sdkUserState.state.cartProducts)) {
                    showTip(R.string.car_empty);
                    return;
                }

                if (RamStatic.posScanMethods.size() == 0 && !AppSettings.hysPayEnabled && RamStatic.mobilePayMethods.size() == 0) {
                    showTip(R.string.hys_no_payments);
                    return;
                }
                if (ClickGuard.isFastClick()) {
                    return;
                }

                // A fresh sale uid is stored before every pay attempt; the result returns under
                // request code 1065.
                RamStatic.sdkUserState.lastSaleUid = CommonUtil.createUid();
                startActivityForResult(new Intent(this, PopHysPayQrcodeActivity.class), 1065);
                break;
            default:
                break;
        }
    }

    public long lastActionTime = 0L;

    @Override
    public void onBackPressed() {
        // Back goes through the same interceptBack() check as the buttons.
        if (!interceptBack()) {
            super.onBackPressed();
        }
    }

    SubcategoryPopup categoryPicker;

    @Bind(R.id.ctg_ls)
    ListView ctgLs;


    private View footerView;
    private TextView footerTv;
    @Bind(R.id.product_ls_header_tv)
    TextView productLsHeaderTv;
    @Bind(R.id.product_ls)
    ListView productLs;
    @Bind(R.id.comment_ntf_ll)
    LinearLayout commentNtfLl;
    @Bind(R.id.count_tv)
    TextView count_tv;
    @Bind(R.id.count_ll)
    LinearLayout count_ll;
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.discount_rules_select_iv)
    ImageView discount_rules_select_iv;
    @Bind(R.id.scan_mode_iv)
    ImageView scan_mode_iv;

    @Bind(R.id.ntf_ll)
    LinearLayout ntfLl;
    @Bind(R.id.takeout_ntf_ll)
    LinearLayout takeoutNtfLl;


    @Bind(R.id.self_order_ntf_ll)
    LinearLayout selfOrderNtfLl;

    private HangOrderHelper cartController;
    private CashierPanel cashierDialog;

    private ProductActionChain cartAdapter2;

    @Bind(R.id.menu_hsv)
    MyHorizontalScrollView menuHsv;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // With skipInit set, nothing is inflated or bound and no mode is chosen.
        if (skipInit) {
            return;
        }
        AppLogger.getInstance().log(tag, "onCreate()");
        setContentView(R.layout.activity_main);
        prepareLayout();
        // Binding has to follow setContentView and prepareLayout, since it looks up views in the
        // inflated layout.
        ButterKnife.bind(this);
        initBaseViews();
        boolean booleanExtra = getIntent().getBooleanExtra("tag_is_select_table", false);
        isMainPage = true;
        pageType = 1;
        startTime = TimeUtil.now();
        // A select-table launch keeps the current global selling state; any other launch replaces
        // it with a new SellingManager.
        if (!booleanExtra) {
            RamStatic.sdkUserState = new SellingManager();
        }
        // Kept so onCaculateEvent can ignore events once another instance has swapped the global
        // state.
        appState = RamStatic.sdkUserState;
        cartAdapter2 = ProductActionChain.create(this);
        cartAdapter2.addStep(new ProductAddListener());
        footerView = ((LayoutInflater) getSystemService("layout_inflater"))
                .inflate(R.layout.list_footer, productLs, false);
        footerTv = (TextView) footerView.findViewById(R.id.tv);
        count_ll.setVisibility(!AppSettings.countEnabled ? View.GONE : View.VISIBLE);
        ctgLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                AppLogger.print("ctgLs position = " + position);
                // Taps are ignored when categories are not loaded or the position lies past the
                // list.
                if (ListUtils.isEmpty(RamStatic.categoryOptions)) {
                    return;
                }
                if (position >= RamStatic.categoryOptions.size()) {
                    return;
                }
                // The first category with uid -998 is refused in sale modes 3 and 8; in mode 3 the
                // tip depends on checkZero.
                if (position == 0 && RamStatic.categoryOptions.get(0).getSdkCategory().getUid() == -998L) {
                    SellingManager state = RamStatic.sdkUserState;
                    int mode = state.saleMode;
                    if (mode == 3) {
                        showTip(state.checkZero
                                ? R.string.combo_can_not_check_zero
                                : R.string.combo_can_not_check);
                        return;
                    }
                    if (mode == 8) {
                        showTip(R.string.combo_can_not_label_print);
                        return;
                    }
                }
                SdkCategoryOption option = RamStatic.categoryOptions.get(position);
                long uid = option.getSdkCategory().getUid();
                List<SdkCategoryOption> subcategories = RamStatic.subcategoryMap.get(uid);
                productLsHeaderTv.setVisibility(View.GONE);
                // The subcategory popup opens in addition to the switch, so the products of the
                // tapped category are still shown.
                if (ListUtils.isNotEmpty(subcategories)) {
                    AppLogger.print("showSubcategoryPop");
                    categoryPicker.show(MainActivity.this, itemView, option, subcategories);
                }
                categoryAdapter.setSelectedPosition(position);
                showCategoryProducts(position);
                updateCategoryViews();
            }
        });
        productLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                AppLogger.print("productLs onItemClick = " + position);
                // Shop type 4 ignores product row taps.
                if (AppSettings.shopType != 4) {
                    onProductClick(id, null, null);
                }
            }
        });
        // The mode and adapter fields are read right below, so both inits must run first.
        initModes();
        initAdapters();
        if (AppSettings.shopType == 4) {
            currentMode = appointmentMode;
            currentMode.activate();
        } else {
            currentMode = currentMode2;
            currentMode.activate();
        }
        setupViews();
        // Global startup work (data, check task, polling, background tasks, sync) runs only for a
        // normal launch, never for a select-table one.
        if (!booleanExtra) {
            RamStatic.mainStarted = true;
            RamStatic.mainActive = true;
            initData();
            startCheckTask();
            int shopType = AppSettings.shopType;
            // Take-out polling runs only for shop types 0 and 4.
            if (shopType == 0 || shopType == 4) {
                TakeOutPollingService.start(this);
            }
            if (PosSettings.isOverlayEnabled()) {
                OverlayManager.getInstance().show();
                // showOverlay runs 1 s after the overlay manager is shown, on the app-wide
                // handler.
                ManagerApp.getInstance().getHandler().postDelayed(() -> showOverlay(), 1000L);
            }
            BackgroundTasks.getInstance().start();
            checkStartupState();
            SyncHelper.request(null, null, tag);
            addRequestTag(tag + "searchMessage");
        }
        LaunchChecker.check(this);
        StartupTasks.run();
        ServiceStarter.start();
        menuHsv.setOnHorizontalScrollListener((scrollView, scrollX, scrollY, oldScrollX, oldScrollY) ->
                onMenuScrolled(scrollView, scrollX, scrollY, oldScrollX, oldScrollY));
        if (booleanExtra) {
            // A select-table launch with a cashier panel returns here, so the saved bundle is not
            // restored in that case.
            if (cashierDialog != null) {
                cashierDialog.showSelectTable();
                return;
            }
        }
        restoreState(bundle);
    }

    @Subscribe
    public void onCustomerEvent(CustomerEvent event) {
        int type = event.getType();
        // Type 7 selects the left icon, 1 and 9 clear it, 15 refreshes customer views; other types
        // are ignored.
        if (type == 7) {
            leftIv.setSelected(true);
        } else if (type == 1 || type == 9) {
            leftIv.setSelected(false);
        } else if (type == 15) {
            refreshCustomerViews();
        }
    }

    @Override
    protected void onDestroy() {
        AppLogger.getInstance().log(tag, ">>onDestroy()");
        boolean booleanExtra = getIntent().getBooleanExtra("tag_is_select_table", false);
        // Shared resources, background tasks and the mainActive flag are released only by the
        // instance that set them up, so closing a select-table instance leaves them running.
        if (!booleanExtra) {
            releaseResources();
        }
        stopCheckSyncTask();
        stopPolling();
        unregisterReceivers();
        if (!booleanExtra) {
            BackgroundTasks.getInstance().stop();
        }
        if (cashierDialog != null) {
            cashierDialog.release();
        }
        if (!booleanExtra) {
            RamStatic.mainActive = false;
        }
        super.onDestroy();
    }

    @Subscribe
    public void onEvvoVelQuickOrderPayEvent(EvvoVelQuickOrderPayEvent event) {
        // Falls back to normal mode only from the Chinese food mode and only with the
        // quick-order-before-back-table setting on.
        if (currentMode == evvoVelMode && PosSettings.isQuickOrderBeforeBackTable()) {
            currentMode = currentMode2;
            currentMode.activate();
        }
    }

    @Subscribe
    public void onCaculateEvent(CaculateEvent caculateEvent) {

        // Select-table instances never react to recalculation.
        if (getIntent().getBooleanExtra("tag_is_select_table", false)) {
            return;
        }

        if (appState != null && appState != RamStatic.sdkUserState) {
            return;
        }

        AppLogger.print("MainActivity onCaculateEvent");

        // Outside the Chinese food mode, with the feature switch on in sale mode 1, the cashier
        // panel takes the event instead; cashierDialog must exist then.
        if (currentMode != evvoVelMode && FeatureSwitch.isEnabled() && RamStatic.sdkUserState.saleMode == 1) {
            cashierDialog.onCaculateEvent(caculateEvent);
            return;
        }

        int mode = RamStatic.sdkUserState.saleMode;

        // Modes 4, 5 and 9 refresh the flow views, mode 3 requeries the cursor, and every other
        // mode takes the recalculated product list.
        if (mode == 4 || mode == 5 || mode == 9) {
            flowProductAdapter.notifyDataSetChanged();
            categoryAdapter.notifyDataSetChanged();
            refreshFlowTotals();
        } else if (mode != 3) {
            List<Product> resultPlus = null;
            if (caculateEvent != null) {
                resultPlus = caculateEvent.getResultPlus();
            }

            AppLogger.print("resultPlus = " + resultPlus);
            // A null event or result leaves both lists untouched, yet the pass-product and hang
            // checks below still run.
            if (resultPlus != null) {
                AppLogger.getInstance().log(tag + " onCaculateEvent:" + resultPlus.size());

                // Both lists are cleared and refilled from the same result, so they hold the same
                // items afterwards.
                RamStatic.sdkUserState.state.products.clear();
                RamStatic.sdkUserState.state.products.addAll(resultPlus);

                RamStatic.sdkUserState.state.cartProducts.clear();
                RamStatic.sdkUserState.state.cartProducts.addAll(resultPlus);
                SellingManager.saveProductsToState(resultPlus);

                Activity activity = ManagerApp.getInstance().currentActivity;
                if (activity instanceof CheckoutNewActivity || activity instanceof PopCheckoutDiscount) {
                    // During payment on the checkout or discount screen the lists are updated but
                    // CheckUtil, the views and the later checks are left alone.
                    if (CheckUtil.isPaying()) {
                        return;
                    }
                }

                CheckUtil.clear();
                refreshCheckoutInfo();
                // The message code is the current displayMode, sent after 500 ms.
                qtyHandler.sendEmptyMessageDelayed(displayMode, 500L);

                RefreshEvent event = new RefreshEvent();
                event.setType(19);
                BusProvider.getInstance().post(event);

                categoryAdapter.notifyDataSetChanged();
                if (productAdapter != null) {
                    productAdapter.notifyDataSetChanged();
                }
                if (categoryProductAdapter != null) {
                    categoryProductAdapter.notifyDataSetChanged();
                }

                if (checkoutHelper != null) {
                    checkoutHelper.notifyDataSetChanged();
                }
            }

            cartController.showPassProductUseDialog();
            // After a hang checkout needing refresh, the cart opens flagged hangCheckout unless
            // the pass-product customer check returns true.
            if (hangCheckout && RamStatic.sdkUserState.needsRefresh) {
                refreshCartView();
                if (!cartController.checkPassProductCustomer()) {
                    Intent carIntent = new Intent(this, ShoppingCarActivity.class);
                    carIntent.putExtra("hangCheckout", true);
                    ActivityLauncher.startShoppingCar(this, carIntent);
                }
            }

            if (RamStatic.sdkUserState.saleMode == 1) {
                // In mode 1 the hang-receipt flag is dropped once no products remain.
                if (RamStatic.sdkUserState.isHangReceipt && ListUtils.isEmpty(RamStatic.sdkUserState.state.products)) {
                    RamStatic.sdkUserState.isHangReceipt = false;
                }
            }
        } else {
            queryProductCursor();
            checkProductAdapter.changeCursor(productCursor);
            categoryAdapter.notifyDataSetChanged();
        }
    }

    class AdjustPriceListener extends ProductListState {
        @Override
        public void onProductSelected(Product product) {
            // The parent handler runs first; an already changed product is edited as its stored
            // instance, any other one after its quantity is set to zero.
            super.onProductSelected(product);

            int index = RamStatic.sdkUserState.changedProducts.indexOf(product);
            if (index > -1) {
                ActivityLauncher.openProductAdjustPrice(MainActivity.this, RamStatic.sdkUserState.changedProducts.get(index));
            } else {
                product.setQty(BigDecimal.ZERO);
                ActivityLauncher.openProductAdjustPrice(MainActivity.this, product);
            }
        }

        @Override
        public void activate() {
            titleRes = R.string.menu_adjust_price;
            listTitleRes = R.string.adjust_price_list;
            deleteWarningRes = R.string.adjust_price_product_delete_warning;
            exitWarningRes = R.string.adjust_price_check_exit;
            // Titles, warnings and sale mode 12 are set before super.activate() so the parent sees
            // them.
            RamStatic.sdkUserState.saleMode = 12;
            super.activate();
        }
    }

    private class ProductAddListener extends SellStep {
        @Override
        public boolean onProductSelected(Product product) {
            super.onProductSelected(product);
            // The "+1" tip is one-shot: the flag is cleared right after the tip is shown.
            if (awaitingAddOne) {
                showTip(product.getSdkProduct().getName() + " +1");
                awaitingAddOne = false;
            }

            // Always true, whatever the flag.
            return true;
        }
    }
}
