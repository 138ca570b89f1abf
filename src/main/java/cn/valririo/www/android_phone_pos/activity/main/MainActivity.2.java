package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.ItemAdapter;
import app.adapter.MainProductAdapter;
import app.adapter.ProductPhotoListener;
import app.adapter.ProductQuantityListener;
import api.HandoverService;
import app.weborder.PaymentApi;
import app.weborder.VipTypeManager;
import butterknife.Bind;
import evvovel.EvvoVelHelper;
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialogFragment;
import cn.valririo.www.android_phone_pos.activity.loginout.CashierLoginActivity;
import cn.valririo.www.android_phone_pos.activity.product.CheckProductCursorAdapter;
import cn.valririo.www.android_phone_pos.activity.product.FlowProductCursorAdapter;
import cn.valririo.www.android_phone_pos.activity.weborder.SingleItemButtonSelectDialog;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.base.BaseFragment;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.util.ListUtils;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.vo.DeliverGoodsType;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.valririo.www.vo.SingleItemSelectBean;
import cn.valririo.www.vo.web_order.Item;
import cn.valririo.www.vo.web_order.ProductOrderAndItems;
import cn.valririo.www.vo.web_order.Productorder;
import app.db.DbHelper;
import app.db.ProductTable;
import app.db.TakeoutOrderDao;
import grid.GridProductAdapter;
import hanging.HangOrderHelper;
import app.display.AppLogger;
import mode.MainMode;
import app.navigation.ActivityLauncher;
import app.navigation.DimenUtil;
import navigation.OrderCache;
import app.hang.PosSettings;
import selling.SellingManager;
import sell.SellStep;
import app.common.AppSettings;
import app.common.RamStatic;
import app.shift.CutoffChecker;
import shift.ShiftState;
import upload.OrderUploader;
import app.config.H5UrlBuilder;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 主收银界面
 */
public class MainActivity extends BaseActivity {
    // ===== 类别列表 =====
    @Bind(R.id.ctg_ls)
    ListView ctgLs;
    @Bind(R.id.hys_title_bar_rv)
    RecyclerView hysTitleBarRv;
    private CategoryAdapter categoryAdapter;
    // ===== 商品列表 =====
    @Bind(R.id.product_ls)
    ListView productLs;
    @Bind(R.id.product_gv)
    GridView productGv;
    private ItemAdapter itemAdapter;
    private MainProductAdapter productAdapter;
    private CheckProductCursorAdapter checkProductAdapter;
    private FlowProductCursorAdapter flowProductAdapter;
    private DiscardProductCursorAdapter discardProductAdapter;
    private ProductPhotoListener photoListener;
    private ProductQuantityListener quantityListener;
    private ProductQuantityListener checkQuantityListener;
    private SdkCategoryOption selectedCategory;
    private SdkCategoryOption productCategory;
    private Cursor productCursor;
    /**
     * 当前模式
     */
    public MainMode currentMode;
    private NormalMode normalMode;
    private HysMode hysMode;
    private FlowOutState flowOutState;
    private final OrderCache orderCache = new OrderCache();
    private View emptyCategoryView;
    // ===== 底部操作栏 =====
    @Bind(R.id.bottom_ll)
    RelativeLayout bottomLl;
    @Bind(R.id.opera_ll)
    LinearLayout operaLl;
    @Bind(R.id.checkout_tv)
    TextView checkoutTv;

    private PopupWindow categoryPopup;
    private EvvoVelHelper evvoVelHelper;
    private HangOrderHelper hangOrderHelper;

    protected int displayMode;
    ProductTable flowHelper;
    private ScanPayController autoPayHandler;
    private boolean isExiting;
    private boolean handoverInProgress;
    private LoadingDialog loadingDialog;
    @Bind(R.id.hang_tv)
    TextView hangTv;
    @Bind(R.id.more_iv)
    ImageView moreIv;
    private final int maxDisplayCount;
    private GridProductAdapter cartHelper;
    private cn.valririo.www.android_phone_pos.activity.comm.ProductActionChain productActionChain;

    /**
     * 更新底部结算按钮状态
     */
    private void updateCheckoutButton() {
        // Any non-empty replenish ticket date switches the button to the red "replenish" style.
        boolean hasTicket = !TextUtils.isEmpty(PosSettings.getReplenishTicketDateValue());
        if (hasTicket) {
            checkoutTv.setText(R.string.replenish_ticket);
            checkoutTv.setBackground(getResources().getDrawable(R.drawable.cart_checkout_btn_red));
        } else {
            checkoutTv.setText(R.string.quick_checkout);
            checkoutTv.setBackground(getResources().getDrawable(R.drawable.cart_checkout_btn));
        }
    }

    private void handleStockFlowReturn() {
        if (VipTypeManager.isVip1800Active()) {
            openSubPage("stock-flow-return-oauth-token");
        } else {
            ActivityLauncher.startOutboundTypeSelect(activityContext);
        }
    }

    private void setEvvoVelState(int state) {
        // The helper exists only after the Chinese food view has been inflated, so calls before
        // that are ignored.
        if (evvoVelHelper != null) evvoVelHelper.setState(state);
    }
/**
 * 更新订单的物流类型和重量并上传
 */
    private void updateOrderCargoType(int cargoType, String orderNo) {
        // Only the first order matching orderNo is used. If none is found, nothing is changed or
        // uploaded.
        List<ProductOrderAndItems> orders = TakeoutOrderDao.getInstance().queryOrdersLimited("orderNo=?", new String[]{orderNo}, 1);
        if (ListUtils.isNotEmpty(orders)) {
            ProductOrderAndItems order = orders.get(0);
            // The state and cargo fields are set on the loaded object before it is uploaded as a
            // one-element list.
            order.setState(102);
            order.setCargoType(cargoType);
            // For cargo type 32, the weight is the sum of item quantities times kgRate. For
            // example, quantities 1.5 and 2 give 3.5 × kgRate. An order with no items gets weight
            // zero. Every other type is sent with weight 1.
            if (cargoType == 32) {
                BigDecimal weight = BigDecimal.ZERO;
                for (Item item : order.getOrderItems()) weight = weight.add(item.getProductQuantity());
                order.setCargoWeight(weight.multiply(MoneyUtil.kgRate));
            } else {
                order.setCargoWeight(BigDecimal.ONE);
            }
            List<ProductOrderAndItems> toUpload = new ArrayList<>();
            toUpload.add(order);
            OrderUploader.getInstance().upload(toUpload);
        }
    }

    private void openSubPage(String subUrl) {
        closeMenu();
        // The menu is closed before the page URL is built from tagPrefix and recorded.
        String fullUrl = tagPrefix + subUrl;
        H5UrlBuilder.fetchToken(fullUrl);
        recordPage(fullUrl);
    }

    private void resetHangButton() {
        hangTv.setText(R.string.menu_hang_get);
        hangTv.setTextColor(DimenUtil.getColor(R.color.grayNull));
        hangTv.setTypeface(Typeface.DEFAULT_BOLD);
        hangTv.setEnabled(true);
    }

    private void initTitleBar() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        hysTitleBarRv.setLayoutManager(layoutManager);
        TitleCategoryAdapter adapter = new TitleCategoryAdapter(this, ctgLs);
        hysTitleBarRv.setAdapter(adapter);
    }
/**
 * 处理扫码结果
 * @param code 条码
 * @return true: 已处理, false: 未处理
 */
    private boolean handleScannedBarcode(String code) {
        // While paying or locked, every scan is reported as handled, so nothing reaches product
        // lookup.
        if (isPayingOrLocked()) return true;

        // 主界面扫码直接收款模式
        if (PosSettings.isPayOnMain() && currentMode == normalMode
                && RamStatic.sdkUserState.saleMode == 1
                && AppSettings.productViewType == 0
                && code.matches("[0-9]+")
                && RamStatic.isKnownPayChannel(code)) {
            BaseFragment fragment = currentFragment;
            // While a fragment other than MainScanFragment is showing, the payment code is
            // swallowed: it returns true, so it is neither paid nor looked up as a product.
            if (fragment != null && !(fragment instanceof MainScanFragment)) return true;
            // 18位条码且为称重码格式时, 先按商品查询
            if (code.length() == 18
                    && ("FFWWWWWNNNNNEEEEEC".equals(AppSettings.barcodeFormat)
                    || "FFWWWWWEEEEENNNNNC".equals(AppSettings.barcodeFormat)
                    || "FFWWWWWEEEE.ENNNNNC".equals(AppSettings.barcodeFormat))) {
                // An 18-digit code in one of these three scale formats may be a product barcode.
                // If the query finds any row, it returns false so the caller treats it as a
                // product. The finally block closes the cursor even on that early return.
                Cursor cursor = flowHelper.queryCategoryPaged(code, false, RamStatic.categoryFlag(1), 0, RamStatic.sdkUserState.saleMode);
                try {
                    if (cursor != null && cursor.getCount() > 0) return false;
                } finally {
                    DbHelper.closeCursor(cursor);
                }
                // If it is not a product row, the barcode search gets a chance to handle it. Only
                // when that search declines does the code go on to the payment checks.
                if (handleBarcodeSearch(code)) return true;
            }

            // From here on, each guard shows its reason and returns true. Once a code is taken as
            // a payment code, it never falls back to product lookup. The checks run in this order:
            // empty cart, a calculation in progress, unknown pay method, non-positive total,
            // serial-number quantity, customer check, then discount info.
            if (ListUtils.isEmpty(RamStatic.sdkUserState.cart.items)) {
                showToast(R.string.car_empty);
                return true;
            }
            if (SellingManager.busy) {
                showToast(R.string.main_scan_pay_calculating);
                return true;
            }
            if (PaymentApi.getPayMethodByType(code) == null) {
                showToast(R.string.main_scan_pay_method_unavailable);
                return true;
            }
            // compareTo ignores scale, so a total of 0.00 is rejected the same as 0. Negative
            // totals are rejected too.
            if (RamStatic.sdkUserState.cart.total.compareTo(BigDecimal.ZERO) <= 0) {
                showToast(R.string.online_pay_more_than_zero);
                return true;
            }
            Product snProduct = SellingManager.findSnProductWithQty();
            if (snProduct != null) {
                WarningDialogFragment.withMessage(getString(R.string.product_sn_qty_error, snProduct.getSdkProduct().getName())).show(this);
                return true;
            }
            if (hangOrderHelper.checkPassProductCustomer()) return true;
            // When the cart carries discount info, the scan only applies the logistics platform
            // from the cart. No payment is started.
            if (RamStatic.sdkUserState.cart.discountInfo != null) {
                applyLogisticsPlatformFromCart();
                return true;
            }

            AppLogger.getInstance().log(tagPrefix, "主界面识别付款码，进入自动收款流程");
            // The controller is created on the first qualifying scan and reused for every later
            // one.
            if (autoPayHandler == null) autoPayHandler = new ScanPayController(this);
            autoPayHandler.startPay(code);
            return true;
        }
        return false;
    }
/**
 * 无类别时显示空页面, 否则显示操作栏
 */
    private void openOrderListPlaceholder() {
        // This does nothing until the empty-category view exists.
        if (emptyCategoryView == null) return;

        if (RamStatic.categoryOptions.isEmpty()) {
            emptyCategoryView.setVisibility(View.VISIBLE);
            operaLl.setVisibility(View.GONE);
            bottomLl.setVisibility(View.GONE);
            // The add listener is set again on each call that shows the empty page.
            emptyCategoryView.findViewById(R.id.add_btn).setOnClickListener(this::onAddClick);
        } else {
            operaLl.setVisibility(View.VISIBLE);
            bottomLl.setVisibility(View.VISIBLE);
            emptyCategoryView.setVisibility(View.GONE);
        }
    }
/**
 * 添加商品(带检查)
 */
    private void addProductWithCheck(final Product product, final boolean warnOnEmpty) {
        // A null product is ignored.
        if (product == null) return;

        if (RamStatic.sdkUserState.isStockEnough(product)) {
            productActionChain.handle(product);
        } else {
            addWithCheckAndRun(product, new Runnable() {
                @Override
                public void run() {
                    if (RamStatic.sdkUserState.isStockEnough(product)) {
                        productActionChain.handle(product);
                    } else {
                        if (warnOnEmpty) ClickGuard.reset();
                        productActionChain.handle(product);
                    }
                }
            }, new Runnable() {
                @Override
                public void run() {
                    if (warnOnEmpty) ClickGuard.reset();
                    productActionChain.handle(product);
                }
            });
        }
    }
/**
 * 切换选中类别
 * 类别uid为0时选择第一个类别
 */
    private void selectCategory(SdkCategoryOption categoryOption) {
        // A uid of 0 means "first category", so categoryOptions must not be empty here. The item
        // click with a null view runs the list's own selection handling for position 0.
        if (categoryOption.getCategoryUid() == 0L) {
            selectedCategory = RamStatic.categoryOptions.get(0);
            ctgLs.performItemClick(null, 0, 0);
        } else {
            selectedCategory = categoryOption;
            productCategory = categoryOption;
            // The old cursor is closed before productCursor is replaced by the new query.
            closeProductCursor();
            queryProductCursor();

            // The sale mode picks the adapter. Modes 3, 7, 12, 4, 5 and 9 set only the list
            // adapter and leave view visibility as it was.
            switch (RamStatic.sdkUserState.saleMode) {
                case 3:
                    checkProductAdapter = new CheckProductCursorAdapter(this, productCursor, false);
                    checkProductAdapter.setListener(checkQuantityListener);
                    productLs.setAdapter(checkProductAdapter);
                    break;
                case 7:
                case 12:
                    discardProductAdapter = new DiscardProductCursorAdapter(this, productCursor, false);
                    discardProductAdapter.setQuantityListener(quantityListener);
                    productLs.setAdapter(discardProductAdapter);
                    break;
                case 4:
                case 5:
                case 9:
                    flowProductAdapter = new FlowProductCursorAdapter(this, productCursor, false);
                    flowProductAdapter.setQuantityListener(quantityListener);
                    productLs.setAdapter(flowProductAdapter);
                    break;
                default:
                    // View type 4 shows the grid and hides the list. Every other view type does
                    // the reverse.
                    if (AppSettings.productViewType == 4) {
                        cartHelper = new GridProductAdapter(this, productCursor, false);
                        cartHelper.setQuantityListener(quantityListener);
                        productGv.setAdapter(cartHelper);
                        productGv.setVisibility(View.VISIBLE);
                        productLs.setVisibility(View.GONE);
                    } else {
                        productAdapter = new MainProductAdapter(this, productCursor, false);
                        productAdapter.setListener(quantityListener);
                        productLs.setAdapter(productAdapter);
                        productGv.setVisibility(View.GONE);
                        productLs.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    }

    private void showMoreMenu() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.flow_check_menu, (ViewGroup) getWindow().getDecorView(), false);

        TextView tvScanner = (TextView) popupView.findViewById(R.id.scanner_mode_tv);
        TextView tvCamera = (TextView) popupView.findViewById(R.id.camera_mode_tv);
        TextView tvRfid = (TextView) popupView.findViewById(R.id.rfid_mode_tv);
        TextView tvAutoAdd = (TextView) popupView.findViewById(R.id.auto_add_tv);
        TextView tvManualInput = (TextView) popupView.findViewById(R.id.manual_input_tv);

        // With a custom card reader, the camera entry is greyed out; without one, the scanner
        // entry is. Greying only changes colour, and the click handlers below do the actual
        // refusing.
        boolean hsAvailable = RamStatic.hasCustomCardReader();
        if (hsAvailable) {
            tvCamera.setTextColor(DimenUtil.getColor(R.color.hang_disable));
        } else {
            tvScanner.setTextColor(DimenUtil.getColor(R.color.hang_disable));
        }
        if (!hasRfid) {
            tvRfid.setTextColor(DimenUtil.getColor(R.color.hang_disable));
        }

        View.OnClickListener menuClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.auto_add_tv:
                        PosSettings.setFlowOutMode(1);
                        AppSettings.scanMethodMode = 1;
                        break;
                    case R.id.camera_mode_tv:
                        ActivityLauncher.openFlowTransferScanSearch(activityContext);
                        isExiting = false;
                        resetScanMode();
                        refreshRfidState();
                        break;
                    case R.id.manual_input_tv:
                        PosSettings.setFlowOutMode(0);
                        AppSettings.scanMethodMode = 0;
                        break;
                    case R.id.rfid_mode_tv:
                        if (!hasRfid) {
                            showToast(R.string.device_nnot_support_rfid);
                            // An unsupported RFID or scanner choice returns before the dismiss
                            // below, so the menu stays open.
                            return;
                        }
                        ActivityLauncher.startFlowOutRfid(MainActivity.this);
                        break;
                    case R.id.scanner_mode_tv:
                        if (!hsAvailable) {
                            showToast(R.string.device_hs_not_camera);
                            return;
                        }
                        isExiting = false;
                        resetScanMode();
                        refreshRfidState();
                        ActivityLauncher.startFlowList(activityContext);
                        break;
                    default:
                        break;
                }
                // Every other choice closes the menu, which also restores the window alpha through
                // the dismiss listener.
                if (categoryPopup != null && categoryPopup.isShowing()) categoryPopup.dismiss();
            }
        };
        tvScanner.setOnClickListener(menuClick);
        tvCamera.setOnClickListener(menuClick);
        tvAutoAdd.setOnClickListener(menuClick);
        tvManualInput.setOnClickListener(menuClick);
        tvRfid.setOnClickListener(menuClick);

        tvAutoAdd.setActivated(false);
        tvManualInput.setActivated(false);
        // Only scan modes 1 and 0 mark an entry as active. Any other value leaves both unmarked.
        int scanMode = AppSettings.scanMethodMode;
        if (scanMode == 1) tvAutoAdd.setActivated(true);
        else if (scanMode == 0) tvManualInput.setActivated(true);

        tvScanner.setActivated(false);
        tvCamera.setActivated(false);
        tvRfid.setActivated(false);

        categoryPopup = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        categoryPopup.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        categoryPopup.setOutsideTouchable(true);
        categoryPopup.setFocusable(true);
        categoryPopup.setElevation(10.0f);
        categoryPopup.showAsDropDown(moreIv, -10, -25);
        // The window is dimmed while the popup shows. The dismiss listener sets it back to 1.0
        // however the popup closes.
        setWindowAlpha(0.7f);
        categoryPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1.0f);
            }
        });
    }
/**
 * 交接班
 */
    private void startHandover(SdkCashier loginCashier) {
        // Cashiers with this authority go straight to the blind handover and skip the rest of this
        // method.
        if (loginCashier.hasAuth(1382324675028873891L)) {
            ActivityLauncher.openBlindHandover(this);
            return;
        }
        // With hanging receipts present, the handover starts at once. Without them, the user must
        // first confirm a warning. Both paths use the same tag for the page record and the loading
        // dialog.
        if (RamStatic.hangReceipts.size() > 0) {
            String tag = tagPrefix + "handover";
            recordPage(tag);
            loadingDialog = LoadingDialog.newInstance(tag, DimenUtil.getString(R.string.handover_ing));
            loadingDialog.show(this);
            HandoverService.start(this, null, tag);
        } else {
            BaseDialogFragment dialog = WarningDialogFragment.withResMessage(R.string.handover_warning);
            dialog.setListener(new BaseDialogFragment.DialogListener() {
                @Override
                public void onConfirm(Intent data) {
                    String tag = tagPrefix + "handover";
                    recordPage(tag);
                    loadingDialog = LoadingDialog.newInstance(tag, DimenUtil.getString(R.string.handover_ing));
                    loadingDialog.show(MainActivity.this);
                    HandoverService.start(MainActivity.this, null, tag);
                }

                @Override
                public void onNegative() {
                }

                @Override
                public void onNeutral() {
                }
            });
            dialog.show(this);
        }
    }
/**
 * 提示强制交接班
 */
    private void remindForcedHandover() {
        // The reminder appears only when the screen is resumed and not finishing, no reminder is
        // open, a cashier is logged in, and login happened before the cutoff.
        if (!resumed) return;
        if (isFinishing()) return;
        if (handoverInProgress) return;
        CashierData cashierData = RamStatic.cashierData;
        if (cashierData == null || cashierData.getLoginCashier() == null) return;

        if (!CutoffChecker.isLoginBeforeCutoff()) return;

        // The flag is set before the dialog is shown, so repeated calls cannot stack reminders.
        // Every listener callback clears it again.
        handoverInProgress = true;
        WarningDialogFragment dialog = WarningDialogFragment.withResMessage(R.string.force_handover_remind_msg);
        dialog.setShowCloseIcon(true);
        dialog.setConfirmText(getString(R.string.menu_handover));
        // Cancel and confirm are hidden and the dialog cannot be cancelled, so the close icon is
        // the only visible way out.
        dialog.setShowCancel(false);
        dialog.setShowConfirm(false);
        dialog.setCancelable(false);
        dialog.setListener(new BaseDialogFragment.DialogListener() {
            @Override
            public void onConfirm(Intent data) {
                handoverInProgress = false;
                goHandover(RamStatic.cashierData.getLoginCashier());
            }

            @Override
            public void onNegative() {
                handoverInProgress = false;
            }

            @Override
            public void onNeutral() {
                handoverInProgress = false;
            }
        });
        dialog.show(this);
    }
/**
 * 返回到登录界面
 */
    private void returnToLogin() {
        // A logged-in cashier must exist here. getLoginCashier() is dereferenced without a check.
        SdkCashier cashier = RamStatic.cashierData.getLoginCashier();
        // A handover is flagged as required only when the cashier has this authority and cashier
        // handover is enabled.
        boolean needHandover = cashier.hasAuth(1382324675028873891L) && AppSettings.cashierHandoverEnabled;
        ShiftState.setHandoverRequired(needHandover);
        Intent intent = new Intent(this, CashierLoginActivity.class);
        intent.putExtra("from", 1);
        startActivity(intent);
        finish();
        // finish() does not stop execution, so this flag is still cleared after the login screen
        // is launched.
        RamStatic.cashierLoggedIn = false;
    }
/**
 * 选择物流类型
 * @param deliverGoodsType 物流类型对象
 */
    private void selectCargoType(final DeliverGoodsType deliverGoodsType, String orderNo, String logisticsPlatform) {
        final List<DeliverGoodsType.CargoTypesBean> cargoTypes = deliverGoodsType.getCargoTypes();
        ArrayList<SingleItemSelectBean> cargoTypeOptions = new ArrayList<>();
        // Options are added in cargoTypes order, so the index the dialog returns can be used
        // directly on cargoTypes.
        for (int i = 0; i < cargoTypes.size(); i++) {
            cargoTypeOptions.add(new SingleItemSelectBean(cargoTypes.get(i).getTypeName()));
        }
        SingleItemButtonSelectDialog dialog = SingleItemButtonSelectDialog.newInstance(
                DimenUtil.getString(R.string.title_deliver_goods_type), DimenUtil.getString(R.string.deliver), cargoTypeOptions, -1);
        // The default checkbox starts checked only when the platform name equals the ShunFeng enum
        // name.
        dialog.setDefaultChecked(Productorder.LogisticsPlatform.ShunFeng.name().equals(logisticsPlatform));
        dialog.show(activityContext);
        dialog.setListener(new BaseDialogFragment.DialogListener() {
            @Override
            public void onConfirm(Intent data) {
                int defaultPosition = data.getIntExtra("defaultPosition", -1);
                // defaultPosition falls back to -1 when the extra is absent. The dialog must
                // return a valid index, because positions map one-to-one onto cargoTypes.
                int type = cargoTypes.get(defaultPosition).getType();
                boolean checkDefault = data.getBooleanExtra("checkDefault", false);
                // The platform is applied only when the checkbox was ticked. The cargo type update
                // below always runs.
                if (checkDefault) {
                    applyLogisticsPlatform(type, logisticsPlatform);
                }
                updateOrderCargoType(type, orderNo);
            }

            @Override
            public void onNegative() {
            }

            @Override
            public void onNeutral() {
            }
        });
    }
/**
 * 初始化中餐视图
 */
    private void initEvvoVelView() {
        // A ViewStub can be inflated only once, because inflating removes it from the hierarchy. A
        // second call would find no stub.
        View evvoVelView = ((ViewStub) findViewById(R.id.chinese_food_main_vs)).inflate();
        evvoVelHelper = new EvvoVelHelper(this, evvoVelView);
        evvoVelHelper.initialize();
        // The pending state is switched only after the helper reports that it has finished
        // initializing.
        evvoVelHelper.setOnInitialized(() -> switchToPendingState());
    }

    class AdjustPriceListener extends ProductListMode {
        AdjustPriceListener() {
        }

        @Override
        public void onProductSelected(Product product) {
            super.onProductSelected(product);
            // If the product is already in the list, the list's own instance (with its quantity)
            // is edited. Otherwise the passed product's quantity is zeroed first.
            int index = RamStatic.sdkUserState.productList.indexOf(product);
            if (index > -1) {
                ActivityLauncher.openProductAdjustPrice(MainActivity.this, RamStatic.sdkUserState.productList.get(index));
            } else {
                product.setQty(BigDecimal.ZERO);
                ActivityLauncher.openProductAdjustPrice(MainActivity.this, product);
            }
        }

        @Override
        public void setupAdjustPriceTitles() {
            titleRes = R.string.menu_adjust_price;
            listTitleRes = R.string.adjust_price_list;
            deleteWarningRes = R.string.adjust_price_product_delete_warning;
            exitCheckRes = R.string.adjust_price_check_exit;
            // Sale mode is set to 12 before the base setup runs. In selectCategory, mode 12 uses
            // the discard adapter.
            RamStatic.sdkUserState.saleMode = 12;
            super.setupAdjustPriceTitles();
        }
    }

    private class ProductAddListener extends SellStep {
        @Override
        public boolean onProductSelected(Product product) {
            super.onProductSelected(product);
            // The "+1" hint is one-shot: the flag is cleared after the first product. The method
            // always reports the selection as handled.
            if (MainActivity.this.awaitingAddOne) {
                showHint(product.getSdkProduct().getName() + " " + "+1");
                MainActivity.this.awaitingAddOne = false;
            }
            return true;
        }
    }
}
