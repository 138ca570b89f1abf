package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.db.ProductTable;
import app.db.CheckProductDao;
import db.CheckHistoryDao;

import app.display.AppLogger;

import butterknife.Bind;
import cn.valririo.www.android_phone_pos.activity.comm.AuthDialogFragment;
import cn.valririo.www.android_phone_pos.activity.comm.NetWarningDialogFragment;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialogFragment;
import cn.valririo.www.android_phone_pos.activity.product.CheckProductCursorAdapter;
import cn.valririo.www.android_phone_pos.activity.product.FlowProductCursorAdapter;
import cn.valririo.www.android_phone_pos.activity.product.ProductHelper;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.hardware.printer.oject.BasePrintJob;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.Appointment;
import cn.valririo.www.mo.GroupProduct;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkProductCK;
import cn.valririo.www.mo.SdkProductCheckHistory;
import cn.valririo.www.otto.PrintEvent;
import cn.valririo.www.util.DateUtils2;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.vo.DeliverGoodsType;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductUnit;
import cn.valririo.www.vo.SdkPromotionComboGroup;
import cn.valririo.www.vo.web_order.ProductOrderAndItems;
import cn.valririo.www.vo.web_order.ProductOrderTakeAwayInfo;
import cn.valririo.www.vo.web_order.Productorder;

import selling.SellingManager;

import app.ui.download.AppDownloader;

import java.math.BigDecimal;
import java.util.List;
import java.util.Timer;

import cart.CartHelper;
import app.adapter.ProductPhotoListener;
import app.adapter.ProductQuantityListener;

import ui.OrderCache;
import app.navigation.ActivityLauncher;
import app.navigation.DimenUtil;

import mode.ModeHandler;

import app.common.RamStatic;
import app.common.AppSettings;
import app.common.AppConfig;

import app.weborder.TakeOutOrderHelper;
import app.weborder.StockChecker2;
import app.hang.PosSettings;

import app.http.ApiCallback;

/**
 * 收银主界面活动，处理商品展示与购物车操作
 */
public class MainActivity extends BaseActivity {
    /**
     * Failed print events waiting for the user. The print error dialog shows only the first one's
     * message, but retry re-queues all of them, and every dialog outcome empties the list.
     */
    private final List<PrintEvent> printEvents;
    /**
     * Time of the last accepted image tap in cartFilter. Taps less than 30 ms after it are
     * dropped.
     */
    public long lastActionTime = 0L;
    public ModeHandler currentMode;
    protected int displayMode;
    private AppDownloader itemSelector;
    private NormalMode currentMode2;
    private AppointmentMode appointmentMode;
    private int deviceStatus;
    private boolean isPaused;
    private boolean needRefresh;
    private SdkCategoryOption selectedCategory2;
    private ProductPhotoListener photoListener;
    private ProductPhotoListener pluFilter;
    private ProductQuantityListener cartAdapter;
    private ProductQuantityListener cartFilter;
    private CheckProductCursorAdapter checkProductAdapter;
    private FlowProductCursorAdapter flowProductAdapter;
    private View emptyView;
    private TextView footerTv;
    private View footerView;
    private AdjustPriceListener adjustPriceMode;
    private WarningDialogFragment warningDialog;
    private RefundMode pendingMode;
    private HangAddMode hangAddMode;
    private FlowInMode flowInMode;
    private HomeState evvoVelMode;
    private CheckProductMode categoryState;
    private HysMode confirmMode;
    private CheckZeroMode checkoutMode;
    private DiscardMode checkStage;
    private FlowOutState orderHandler;
    @Bind(R.id.product_ls)
    ListView productLs;
    private Timer timer;

    /**
     * Creates one instance of each mode up front, so switching modes reuses these objects instead
     * of building new ones.
     */
    private void initModes2() {
        currentMode2 = new NormalMode();
        pendingMode = new RefundMode();
        hangAddMode = new HangAddMode();
        categoryState = new CheckProductMode();
        confirmMode = new HysMode();
        checkoutMode = new CheckZeroMode();
        checkStage = new DiscardMode();
        orderHandler = new FlowOutState();
        flowInMode = new FlowInMode();
        adjustPriceMode = new AdjustPriceListener();
        appointmentMode = new AppointmentMode();
        evvoVelMode = new HomeState();
    }

    /**
     * Only confirm starts the install. Dismiss and cancel leave the downloaded package alone.
     */
    private void showInstallAppHint() {
        BaseDialogFragment warningDialogFragment = WarningDialogFragment.newInstance(getString(R.string.hint_apk_install_now),
                DimenUtil.getString(R.string.message_install_app_hint));
        warningDialogFragment.show(thisActivity);
        warningDialogFragment.setDialogListener(new BaseDialogFragment.DialogListener() {
            @Override
            public void onDismiss() {

            }

            @Override
            public void onConfirm(Intent intent) {
                itemSelector.install();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Adds one unit of the product to the cart. Each failed stock or batch check returns early,
     * leaving the cart unchanged and skipping the recalculation.
     */
    private void addOneToCart(Product product) {
        // First checks that a single unit can be sold at all, before looking at what is already in
        // the cart.
        if (!StockChecker2.checkStockBeforeSale(BigDecimal.ONE, product.getSdkProduct())) {
            return;
        }
        // indexOf relies on Product equality, so a different Product object for the same item can
        // still match the existing cart line.
        int index = RamStatic.sdkUserState.changedProducts.indexOf(product);
        if (index > -1) {
            Product existingProduct = RamStatic.sdkUserState.changedProducts.get(index);
            // Checks stock against the new total, not the increment. For example, with 2 already
            // in the cart, stock is checked for 3.
            if (!StockChecker2.checkStockBeforeSale(existingProduct.getQty().add(BigDecimal.ONE), product.getSdkProduct())) {
                return;
            }
            // Batches are allocated with one extra unit before the quantity is raised, so a failed
            // allocation leaves the old quantity in place.
            if (!ProductHelper.allocateBatchesWithExtra(existingProduct, BigDecimal.ONE)) {
                return;
            }
            existingProduct.setQty(existingProduct.getQty().add(BigDecimal.ONE));
            RamStatic.sdkUserState.changedProducts.set(index, existingProduct);
        } else {
            // A new line gets zero extra, because its own quantity is allocated as it stands.
            if (!ProductHelper.allocateBatchesWithExtra(product, BigDecimal.ZERO)) {
                return;
            }
            // A new line takes the base unit's name and uid when the product has a base unit.
            // Otherwise the unit fields are left as they are.
            SdkProductUnit selectedUnit = product.getSdkProduct().getBaseUnit();
            if (selectedUnit != null) {
                AppLogger.log("back selectedUnit.name = " + selectedUnit.getSyncProductUnit().getName());
                product.setProductUnitName(selectedUnit.getSyncProductUnit().getName());
                product.setProductUnitUid(selectedUnit.getSyncProductUnit().getUid());
            }
            RamStatic.sdkUserState.changedProducts.add(product);
        }
        // Recalculates totals only after a change has actually been made.
        onCaculateEvent(null);
    }

    private final OrderCache orderCache = new OrderCache();
    private CartHelper cartHelper;
    ProductTable flowHelper;

    private void initListeners() {
        photoListener = new ProductPhotoListener() {
            @Override
            public void onPhotoTap(int position) {
                removeGroupWithAuth(position);
            }

            // In sale mode 1, a cashier without this permission must pass the auth dialog first.
            // The removal happens only on auth success, and cancel does nothing.
            private void removeGroupWithAuth(int position) {
                if (RamStatic.sdkUserState.saleMode == 1 && !RamStatic.hasAuth2(1533391464052506157L)) {
                    AuthDialogFragment authDialogFragment = AuthDialogFragment.newInstance(1533391464052506157L);
                    authDialogFragment.setCallback(new AuthDialogFragment.CashierAuthCallback() {
                        @Override
                        public void onAuthSuccess(SdkCashier sdkCashier) {
                            removeGroupAt(position);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    authDialogFragment.show(thisActivity);
                    return;
                }
                removeGroupAt(position);
            }

            // Finds the group entry with no main product whose group uid equals the combo group's
            // rule uid, and removes only the first such match.
            private void removeGroupAt(int position) {
                SdkPromotionComboGroup sdkPromotionComboGroup = RamStatic.sdkUserState.comboGroups.get(position);
                int size = RamStatic.sdkUserState.groupProducts.size();
                for (int i = 0; i < size; i++) {
                    GroupProduct groupProduct = RamStatic.sdkUserState.groupProducts.get(i);
                    if (groupProduct.getMainProduct() == null) {
                        Long groupUid = groupProduct.getGroupUid();
                        if (groupUid != null && groupUid.longValue() == sdkPromotionComboGroup.getSdkPromotionRule().getUid()) {
                            RamStatic.sdkUserState.removeGroup(i, true);
                            break;
                        }
                    }
                }
            }

            @Override
            public void onPhotoUpdate(int position, ImageView iv, ImageView productThumb) {
                // Reacts only when combo groups exist and the selected category is the very same
                // object as the first category option.
                if (RamStatic.sdkUserState.comboGroups.size() > 0 &&
                        selectedCategory2 == RamStatic.categoryOptions.get(0)) {
                    onComboItemClick(position);
                }
            }

            @Override
            public void onPhotoDelete(int position) {

            }
        };
        cartAdapter = new ProductQuantityListener() {
            @Override
            public void setQuantity(long productUid, BigDecimal newQuantity) {
            }

            @Override
            public void increaseQty(long productUid) {
            }

            // Uses the same auth gate as group removal. Without permission in sale mode 1, the
            // product group is shown only after auth succeeds.
            @Override
            public void decreaseQty(long productUid) {
                if (RamStatic.sdkUserState.saleMode == 1 && !RamStatic.hasAuth2(1533391464052506157L)) {
                    AuthDialogFragment authDialogFragment = AuthDialogFragment.newInstance(1533391464052506157L);
                    authDialogFragment.setCallback(new AuthDialogFragment.CashierAuthCallback() {
                        @Override
                        public void onAuthSuccess(SdkCashier sdkCashier) {
                            showProductGroup(productUid);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    authDialogFragment.show(thisActivity);
                    return;
                }
                showProductGroup(productUid);
            }

            // A product not found among enabled products shows a message and opens nothing.
            @Override
            public void onImageClick(long productUid) {
                ProductTable repository = ProductTable.getInstance();
                SdkProduct sdkProduct = repository.findEnabledByUid(productUid);
                if (sdkProduct == null) {
                    showMessage(getString(R.string.product_not_exist));
                    return;
                }
                String barcode = sdkProduct.getFirstPartBarcode();
                Product product = new Product(sdkProduct, getAvailableQty(sdkProduct));
                product.setShowBarcode(barcode);
                // A barcode containing "-" is searched first. No match shows a message, and
                // several matches open the selection screen with the barcode prefilled.
                if (barcode.contains("-")) {
                    Cursor cursor = repository.searchCategoryPage(barcode, 1, RamStatic.sdkUserState.saleMode);
                    if (cursor != null) {
                        int count = cursor.getCount();
                        if (count == 0) {
                            showMessage(getString(R.string.product_not_exist));
                        } else if (count > 1) {
                            Intent intent = new Intent(MainActivity.this, PopProductSelectActivity.class);
                            intent.putExtra("preBarcode", barcode);
                            intent.putExtra("searchType", 1);
                            intent.putExtra("target", 1);
                            ActivityLauncher.startProductSelect(MainActivity.this, intent);
                        } else if (SellingManager.isRetailMode2()) {
                            Intent intent = new Intent();
                            intent.setClass(MainActivity.this, ProductDetailActivity.class);
                            intent.putExtra("product", product);
                            ActivityLauncher.startForResult9(MainActivity.this, intent);
                        } else if (RamStatic.sdkUserState.saleMode == 3) {
                            // Selects check rows for this product and category whose plan and
                            // participant are both unset, either NULL or 0.
                            List<SdkProductCK> sdkProductCKS = CheckProductDao.getInstance().queryProductCKs(
                                    "syncUid=? AND uid=? AND (planUid ISNULL OR planUid=0) AND (participantUid ISNULL OR participantUid=0) "
                                    , new String[]{sdkProduct.getSdkCategory().getUid() + "", sdkProduct.getUid() + ""});
                            openPopProductCheck(product, sdkProductCKS, "");
                        }
                        // The cursor is closed on every path once a cursor was returned.
                        cursor.close();
                    }
                } else {
                    Intent intent = new Intent();
                    intent.setClass(MainActivity.this, ProductDetailActivity.class);
                    intent.putExtra("product", product);
                    ActivityLauncher.startForResult9(MainActivity.this, intent);
                }
            }

            @Override
            public void animateAdd(long productUid, ImageView productIconIv, ImageView productImageIv) {
                onProductClick(productUid, productIconIv, productImageIv);
            }
        };
        cartFilter = new ProductQuantityListener() {
            @Override
            public void setQuantity(long productUid, BigDecimal newQuantity) {
            }

            @Override
            public void increaseQty(long productUid) {
            }

            @Override
            public void decreaseQty(long productUid) {
            }

            @Override
            public void animateAdd(long productUid, ImageView productIconIv, ImageView productImageIv) {
            }

            @Override
            public void onImageClick(long productUid) {
                // ignore taps repeated within 30 ms
                if (System.currentTimeMillis() - lastActionTime < 30L) {
                    return;
                }
                lastActionTime = System.currentTimeMillis();
                SdkProduct sdkProduct = flowHelper.findEnabledByUid(productUid);
                if (sdkProduct == null) {
                    showToast(R.string.product_not_found);
                    return;
                }
                String barcode = sdkProduct.getFirstPartBarcode();
                Product product = new Product(sdkProduct, getAvailableQty(sdkProduct));
                product.setShowBarcode(barcode);
                // Case products open the case popup only when automatic discount is off. Otherwise
                // they go to the check popup like any other product.
                if (!RamStatic.sdkUserState.autoDiscount && sdkProduct.getIsCaseProduct() == 1) {
                    ActivityLauncher.openPopIsCaseProduct(MainActivity.this, product);
                } else {
                    List<SdkProductCK> sdkProductCKS = CheckProductDao.getInstance().queryProductCKs(
                            "syncUid=? AND uid=? AND (planUid ISNULL OR planUid=0) AND (participantUid ISNULL OR participantUid=0) "
                            , new String[]{sdkProduct.getSdkCategory().getUid() + "", sdkProduct.getUid() + ""});
                    openPopProductCheck(product, sdkProductCKS, "");
                }
            }
        };
        pluFilter = new ProductPhotoListener() {
            @Override
            public void onPhotoTap(int position) {
                if (ClickGuard.isFastClick()) {
                    return;
                }
                // When auth is needed, the position is read from allProducts only after auth
                // succeeds, so it indexes whatever the list holds at that moment.
                if (RamStatic.sdkUserState.saleMode == 1 && !RamStatic.hasAuth2(1533391464052506157L)) {
                    AuthDialogFragment authDialogFragment = AuthDialogFragment.newInstance(1533391464052506157L);
                    authDialogFragment.setCallback(new AuthDialogFragment.CashierAuthCallback() {
                        @Override
                        public void onAuthSuccess(SdkCashier sdkCashier) {
                            Product product = RamStatic.sdkUserState.allProducts.get(position);
                            RamStatic.sdkUserState.addProductToCart(product.getSdkProduct());
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    authDialogFragment.show(thisActivity);
                    return;
                }
                Product product = RamStatic.sdkUserState.allProducts.get(position);
                RamStatic.sdkUserState.addProductToCart(product.getSdkProduct());
            }

            @Override
            public void onPhotoUpdate(int position, ImageView iv, ImageView productThumb) {
                // Taps rejected by the fast-click guard never reach the current mode.
                if (ClickGuard.isFastClick()) {
                    return;
                }
                Product product = RamStatic.sdkUserState.allProducts.get(position);
                currentMode.onProductSelected(product);
            }

            @Override
            public void onPhotoDelete(int position) {
                Product product = RamStatic.sdkUserState.allProducts.get(position);
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, ProductDetailActivity.class);
                intent.putExtra("product", product);
                ActivityLauncher.startForResult9(MainActivity.this, intent);
            }
        };
    }

    /**
     * Does nothing when no print errors are pending.
     */
    private void showPrintErrorDialog() {
        if (printEvents.size() == 0) {
            return;
        }
        // Dismisses any earlier print error dialog, so at most one is open. Dismissal allows state
        // loss, so it also works after the activity state is saved.
        if (warningDialog != null) {
            warningDialog.dismissAllowingStateLoss();
        }
        warningDialog = WarningDialogFragment.newInstance("厨打", printEvents.get(0).getPrintErrorMsg());
        warningDialog.setCancelBtnName("忽略");
        warningDialog.setConfirmBtnName("重试");
        warningDialog.setDialogListener(new BaseDialogFragment.DialogListener() {
            @Override
            public void onConfirm(Intent intent) {
                // Retry marks every pending job as a retry, resets its status to 0, and re-queues
                // it at its own index.
                for (PrintEvent event : printEvents) {
                    BasePrintJob basePrintJob = event.getPrintJob();
                    basePrintJob.setRetryPrint(true);
                    basePrintJob.setStatus(0);
                    AppConfig.printManager.addPrintJob(basePrintJob, basePrintJob.getIndex());
                }

                // The list is cleared on confirm, cancel and dismiss alike, so the same events are
                // never offered twice.
                printEvents.clear();
            }

            @Override
            public void onCancel() {
                printEvents.clear();
            }

            @Override
            public void onDismiss() {
                printEvents.clear();
            }
        });
        warningDialog.show(this);
    }

    /**
     * Works only while the list is visible. The footer is removed before counting, so it is never
     * added twice and is not counted itself.
     */
    private void refreshEmptyFooter() {
        if (productLs.getVisibility() == View.VISIBLE) {
            productLs.removeFooterView(footerView);
            if (productLs.getAdapter().getCount() == 0) {
                footerTv.setText(R.string.category_no_product);
                DimenUtil.addFooter(productLs, 60, footerView, false);
            } else {
                footerTv.setText(R.string.list_end);
                DimenUtil.addFooter(productLs, 60, footerView, true);
            }
        }
    }

    /**
     * Runs the normal mode's setup first, so the sale mode and controls set here override it.
     */
    class HangAddMode extends NormalMode {
        @Override
        public void enter() {
            super.enter();

            leftIv.setImageResource(R.drawable.ic_page_back);
            RamStatic.sdkUserState.saleMode = 6;
            titleTv.setText(R.string.hang_add);
            hangGetIv.setVisibility(View.GONE);
            servingLl.setVisibility(View.GONE);
            hang_rl.setVisibility(View.GONE);
            checkoutTv.setText(R.string.hang_add);
        }
    }

    class FlowInMode extends BaseModeState {
        @Override
        public void enter() {
            // The sale mode is set before super.enter(), so the base enter already runs with sale
            // mode 9.
            RamStatic.sdkUserState.saleMode = 9;
            super.enter();

            titleTv.setText(R.string.flow_in_btn);
            fun1Btn.setText(getString(R.string.flow_in_list));

            refreshFlowTotals();
        }
    }

    class AdjustPriceListener extends ProductListState {
        @Override
        public void onProductSelected(Product product) {
            super.onProductSelected(product);

            // An item already in the cart is opened with its cart line. Otherwise the passed
            // product's quantity is set to zero before opening.
            int index = RamStatic.sdkUserState.changedProducts.indexOf(product);
            if (index > -1) {
                ActivityLauncher.openProductAdjustPrice(MainActivity.this, RamStatic.sdkUserState.changedProducts.get(index));
            } else {
                product.setQty(BigDecimal.ZERO);
                ActivityLauncher.openProductAdjustPrice(MainActivity.this, product);
            }
        }

        @Override
        public void enter() {
            // The resources and sale mode are assigned before super.enter(), so anything the base
            // enter reads sees these values.
            titleRes = R.string.menu_adjust_price;
            listTitleRes = R.string.adjust_price_list;
            deleteWarningRes = R.string.adjust_price_product_delete_warning;
            exitWarningRes = R.string.adjust_price_check_exit;
            RamStatic.sdkUserState.saleMode = 12;
            super.enter();
        }
    }

    class AppointmentMode extends NormalMode {
        @Override
        public void enter() {
            super.enter();

            leftIv.setImageResource(R.drawable.ic_page_back);
            RamStatic.sdkUserState.saleMode = 13;
            // Entering appointment mode clears the selected index to -1 and the extra amount to
            // zero.
            RamStatic.sdkUserState.state.selectedIndex = -1;
            RamStatic.sdkUserState.state.extraAmount = BigDecimal.ZERO;
            titleTv.setText(R.string.select_appointment_product);
            hangGetIv.setVisibility(View.GONE);
            servingLl.setVisibility(View.GONE);
            hang_rl.setVisibility(View.GONE);
            checkoutTv.setText(R.string.product_selected);
        }

        @Override
        public void confirm() {
            super.confirm();
        }
    }

    /**
     * Logistics codes 4 and 8 are handled, and any other code returns at once. A cargo type saved
     * in settings is used directly. Next, saved cargo types open the picker. Only when neither
     * exists are they fetched from the server.
     */
    private void queryCargoTypeForPlatform(String stockNo, int logisticsCode) {
        String logisticsPlatform;
        switch (logisticsCode) {
            case 4:
                logisticsPlatform = Productorder.LogisticsPlatform.ShunFeng.name();
                if (AppSettings.shunFengCargoType != -1) {
                    updateOrderCargoType(AppSettings.shunFengCargoType, stockNo);
                    return;
                }
                if (AppSettings.shunFengDeliverGoodsType != null && ListUtil.isNotEmpty(AppSettings.shunFengDeliverGoodsType.getCargoTypes())) {
                    selectCargoType(AppSettings.shunFengDeliverGoodsType, stockNo, logisticsPlatform);
                    return;
                }
                break;
            case 8:
                logisticsPlatform = Productorder.LogisticsPlatform.ShanSong.name();
                if (AppSettings.shanSongCargoType != -1) {
                    updateOrderCargoType(AppSettings.shanSongCargoType, stockNo);
                    return;
                }
                if (AppSettings.shanSongDeliverGoodsType != null && ListUtil.isNotEmpty(AppSettings.shanSongDeliverGoodsType.getCargoTypes())) {
                    selectCargoType(AppSettings.shanSongDeliverGoodsType, stockNo, logisticsPlatform);
                    return;
                }
                break;
            default:
                return;
        }

        TakeOutOrderHelper.queryLogisticsPlatforms(logisticsPlatform, 104, new ApiCallback() {
            @Override
            public void success(ApiRespondData apiRespondData) {
                // On failure only the first server message is shown, and nothing is cached.
                if (!apiRespondData.isSuccess()) {
                    String[] msgs = apiRespondData.getMessages();
                    AppLogger.logTag("jdw", " error message : " + msgs);
                    if (msgs != null && msgs.length > 0) {
                        ManagerApp.getInstance().showToast(msgs[0]);
                    }
                    return;
                }
                DeliverGoodsType deliverGoodsType = (DeliverGoodsType) apiRespondData.getResult();
                // A missing or empty cargo type list shows a toast and leaves the cached value
                // untouched.
                if (deliverGoodsType == null || ListUtil.isEmpty(deliverGoodsType.getCargoTypes())) {
                    showToast(R.string.can_not_get_message);
                } else {
                    // Caches the result per logistics code, so later calls open the picker without
                    // a request.
                    if (4 == logisticsCode) {
                        AppSettings.shunFengDeliverGoodsType = deliverGoodsType;
                    } else if (8 == logisticsCode) {
                        AppSettings.shanSongDeliverGoodsType = deliverGoodsType;
                    }
                    // Opens the picker through runOnUiThread, so it is shown on the main thread
                    // whichever thread delivers the callback.
                    runOnUiThread(()->{
                        selectCargoType(deliverGoodsType, stockNo, logisticsPlatform);
                    });
                }
            }

            @Override
            public void error(ApiRespondData apiRespondData) {

            }
        });
    }

    /**
     * Saves a new check history row with state 0. The in-memory list then replaces an equal entry
     * or appends one.
     */
    private void recordCategoryCheck(long categoryUid) {
        SdkProductCheckHistory sdkProductCheckHistory = new SdkProductCheckHistory();
        sdkProductCheckHistory.setCategoryUid(categoryUid);
        sdkProductCheckHistory.setDatetime(DateUtils2.getNowDateTime());
        sdkProductCheckHistory.setState(0);
        CheckHistoryDao.getInstance().save(sdkProductCheckHistory);

        int checkHistoryIndex = RamStatic.productCheckHistories.indexOf(sdkProductCheckHistory);
        if (checkHistoryIndex == -1) {
            RamStatic.productCheckHistories.add(sdkProductCheckHistory);
        } else {
            RamStatic.productCheckHistories.set(checkHistoryIndex, sdkProductCheckHistory);
        }
    }

    /**
     * Wraps the product with its available quantity and leaves all handling to the current mode.
     */
    private void addSdkProduct(SdkProduct sdkProduct) {
        BigDecimal qty = getAvailableQty(sdkProduct);
        Product product = new Product(sdkProduct, qty);
        currentMode.onProductSelected(product);
    }

    /**
     * True only for the two takeaway order sources, with automatic setting on and a low income
     * flag of exactly 1. A missing flag or takeaway info gives false.
     */
    private boolean isLowIncomeTakeAway(ProductOrderAndItems productOrderAndItems) {
        if (productOrderAndItems.isMeituanWaimai() || productOrderAndItems.isElemeWaimai()) {
            ProductOrderTakeAwayInfo takeAwayInfo = productOrderAndItems.getTakeAwayInfo();
            if (PosSettings.isAutoSetting() && takeAwayInfo != null && takeAwayInfo.getLowIncomeOrder() != null && takeAwayInfo.getLowIncomeOrder() == 1) {
                return true;
            }
        }

        return false;
    }

    /**
     * Without a network error, the server's messages are shown. With one, the warning dialog
     * appears only while the activity is in the foreground, and a toast is used otherwise.
     */
    private void showApiError(ApiRespondData apiRespondData) {
        if (apiRespondData.getVolleyError() == null) {
            showMessage(apiRespondData.getAllErrorMessage());
        } else {
            if (isForeground) {
                NetWarningDialogFragment.newInstance().show(this);
            } else {
                showToast(R.string.net_error_warning);
            }
        }
    }

    /**
     * Returns false and leaves the current appointment unchanged when the intent is null or
     * carries no appointment.
     */
    private boolean loadAppointment(Intent data) {
        if (data == null) {
            return false;
        }
        Appointment appointment = (Appointment) data.getSerializableExtra("APPOINTMENT");

        if (appointment == null) {
            return false;
        }

        RamStatic.sdkUserState.state.appointment = appointment;
        return true;
    }
}
