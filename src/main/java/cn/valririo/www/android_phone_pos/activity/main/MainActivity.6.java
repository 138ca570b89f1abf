package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;

import app.adapter.ComboGroupAdapter;
import app.adapter.MainProductAdapter;
import app.adapter.ProductAdapter;
import app.adapter.ProductPhotoListener;
import app.adapter.ProductQuantityListener;
import app.config.ApiConfig;
import app.config.ApiRequest;
import app.db.CheckProductDao;
import app.db.DbHelper;
import db.InputRecordDao;
import app.db.ProductTable;
import app.db.TakeoutOrderDao;
import app.navigation.ActivityLauncher;
import navigation.OrderCache;
import app.navigation.DimenUtil;
import request.StockRequest;
import selling.SellingManager;
import app.common.AppSettings;
import app.common.RamStatic;

import butterknife.Bind;
import cn.valririo.www.android_phone_pos.activity.comm.AuthDialogFragment;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialogFragment;
import cn.valririo.www.android_phone_pos.activity.loginout.WelcomeActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.rfid.RfidStatusDialog;
import cn.valririo.www.android_phone_pos.activity.product.CheckProductCursorAdapter;
import cn.valririo.www.android_phone_pos.activity.product.FlowProductCursorAdapter;
import cn.valririo.www.android_phone_pos.activity.product.PopProductCheckActivity;
import cn.valririo.www.android_phone_pos.activity.weborder.SingleItemButtonSelectDialog;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkProductCK;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.util.ListUtils;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.vo.DeliverBean;
import cn.valririo.www.vo.ProductArea;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SingleItemSelectBean;
import cn.valririo.www.vo.web_order.ProductOrderAndItems;
import cn.valririo.www.vo.web_order.Productorder;

import com.android.volley.Response;

import app.display.AppLogger;

import step.SellStep;

import grid.ProductGridAdapter;

import upload.OrderUploader;

import mode.ModeState;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

public class MainActivity extends BaseActivity {
    private View contentView;
    private CategoryAdapter categoryAdapter;
    private ComboGroupAdapter productAdapter;
    private MainProductAdapter categoryProductAdapter;
    private CheckProductCursorAdapter checkProductAdapter;
    private RfidStatusDialog rfidStatusDialog;
    private FlowProductCursorAdapter flowProductAdapter;
    private DiscardProductCursorAdapter discardProductAdapter;
    private ProductQuantityListener comboQuantityListener;
    private ProductPhotoListener productPhotoListener;
    private ProductPhotoListener checkPhotoListener;
    private ProductAdapter checkoutHelper;
    private ProductQuantityListener productQuantityListener;
    public ModeState currentMode;
    private NormalMode currentMode2;
    @Bind(R.id.amount_tv)
    TextView amountTv;
    @Bind(R.id.check_zero_log_iv)
    ImageView checkZeroLogIv;
    @Bind(R.id.checkout_tv)
    TextView checkoutTv;
    @Bind(R.id.ctg_ls)
    ListView ctgLs;
    private SdkCategoryOption selectedCategory2;
    @Bind(R.id.discard_bottom_ll)
    LinearLayout discardBottomLl;
    @Bind(R.id.discount_rules_select_iv)
    ImageView discount_rules_select_iv;
    private Cursor productCursor;
    private CheckProductMode categoryState;
    @Bind(R.id.flow_ntf_ll)
    LinearLayout flowNtfLl;
    @Bind(R.id.hang_tv)
    TextView hangTv;
    private DiscardMode checkStage;
    private AppointmentMode appointmentMode;
    @Bind(R.id.more_iv)
    ImageView moreIv;
    @Bind(R.id.opera_ll)
    LinearLayout operaLl;
    private ProductGridAdapter cartHelper;
    private long lastBackTime;
    @Bind(R.id.product_gv)
    GridView productGv;
    @Bind(R.id.product_ls)
    ListView productLs;
    private Timer refreshTimer;
    private String currentKeyword;
    @Bind(R.id.quick_amount_tv)
    TextView quickAmountTv;
    @Bind(R.id.quick_checkout_rl)
    LinearLayout quickCheckoutRl;
    @Bind(R.id.quick_currency_tv)
    TextView quickCurrencyTv;
    @Bind(R.id.quick_qty_tv)
    TextView quickQtyTv;
    private final OrderCache orderCache = new OrderCache();
    private boolean loaded = false;
    long lastClickTime;
    private int stockUpdateType;
    private boolean rfidSwitchForced;

    // Shows a "+1" toast once after a product is added
    private class AddProductStep extends SellStep {
        @Override
        public boolean addProduct(Product product) {
            super.addProduct(product);
            if (MainActivity.this.showAddToast) {
                MainActivity.this.showToastText(product.getSdkProduct().getName() + " +1");
                MainActivity.this.showAddToast = false;
            }
            return true;
        }
    }

    /**
     * The cart counts as non-empty only when totalQty is above zero. In that state the totals turn
     * bold, and the hang button is disabled when storeMode is 1 and hanging with items is off.
     * With an empty cart, storeMode 1 defers to updateHangView; other store modes show the hang
     * count.
     */
    private void refreshCheckoutInfo() {
        BigDecimal amount = RamStatic.sdkUserState.getTotalAmount();
        amountTv.setText(MoneyUtil.format(amount));
        quickAmountTv.setText(MoneyUtil.format(amount));
        if (RamStatic.sdkUserState.sellingData.totalQty.compareTo(BigDecimal.ZERO) > 0) {
            quickQtyTv.setText(MoneyUtil.format(RamStatic.sdkUserState.sellingData.totalQty));
            quickQtyTv.setVisibility(View.VISIBLE);
            quickCheckoutRl.setSelected(true);
            quickAmountTv.setTypeface(Typeface.DEFAULT_BOLD);
            quickCurrencyTv.setTypeface(Typeface.DEFAULT_BOLD);
            checkoutTv.setTypeface(Typeface.DEFAULT_BOLD);
            if (AppSettings.storeMode == 1 && !AppSettings.hangWithItems) {
                hangTv.setTypeface(Typeface.DEFAULT);
                hangTv.setEnabled(false);
                hangTv.setTextColor(DimenUtil.getColor(R.color.cart_checkout_btn_tv));
            } else {
                hangTv.setTypeface(Typeface.DEFAULT_BOLD);
                hangTv.setEnabled(true);
                hangTv.setText(R.string.hang);
                hangTv.setTextColor(DimenUtil.getColor(R.color.white));
            }
        } else {
            quickQtyTv.setVisibility(View.GONE);
            quickCheckoutRl.setSelected(false);
            quickAmountTv.setTypeface(Typeface.DEFAULT);
            quickCurrencyTv.setTypeface(Typeface.DEFAULT);
            checkoutTv.setTypeface(Typeface.DEFAULT);
            hangTv.setTypeface(Typeface.DEFAULT);
            if (AppSettings.storeMode == 1) {
                updateHangView();
            } else {
                int hangCount = RamStatic.getHangCount();
                hangTv.setText(getString(R.string.get_hang_ph,
                        Integer.valueOf(hangCount)));
                hangTv.setEnabled(true);
                hangTv.setTextColor(DimenUtil.getColor(R.color.grayNull));
            }
        }
        SellingManager sellingManager = RamStatic.sdkUserState;
        // The discount-rules icon shows only in sale mode 1 with at least one item in the cart.
        if (sellingManager.saleMode == 1 && ListUtils.isNotEmpty(sellingManager.sellingData.items)) {
            discount_rules_select_iv.setVisibility(View.VISIBLE);
        } else {
            discount_rules_select_iv.setVisibility(View.GONE);
        }
    }

    /**
     * Selling state is reset before the category adapter is rebuilt, so the new adapter reads the
     * cleared state.
     */
    private void exitCheckZeroMode() {
        startCheck(-999L);
        checkZeroLogIv.setVisibility(View.GONE);
        SellingManager sellingManager = RamStatic.sdkUserState;
        sellingManager.saleMode = 1;
        sellingManager.checkZero = false;
        sellingManager.changedProducts.clear();
        RamStatic.sdkUserState.reset();
        CategoryAdapter adapter = categoryAdapter = new CategoryAdapter(this);
        ctgLs.setAdapter(adapter);
        (currentMode = currentMode2).enter();
    }

    private void confirmExitCheckZero() {
        BaseDialogFragment fragment = WarningDialogFragment.newInstance(R.string.check_zero_exit);
        fragment.setDialogListener(new BaseDialogFragment.DialogListener() {
            @Override
            public void onPositive() {}

            @Override
            public void onNegative() {}

            @Override
            public void onResult(Intent intent) {
                MainActivity.this.exitCheckZeroMode();
            }
        });
        fragment.showDialog(this);
    }

    /**
     * This exit calls clear(true) instead of reset() and removes the long-click listener used
     * during discard.
     */
    private void exitDiscardMode() {
        lastBackTime = 0L;
        currentKeyword = null;
        SellingManager sellingManager = RamStatic.sdkUserState;
        sellingManager.saleMode = 1;
        sellingManager.changedProducts.clear();
        discardBottomLl.setVisibility(View.GONE);
        RamStatic.sdkUserState.clear(true);
        CategoryAdapter adapter = categoryAdapter = new CategoryAdapter(this);
        ctgLs.setAdapter(adapter);
        productLs.setOnItemLongClickListener(null);
        (currentMode = currentMode2).enter();
    }

    private void exitFlowMode() {
        moreIv.setVisibility(View.GONE);
        discardBottomLl.setVisibility(View.GONE);
        // This must run before saleMode is set to 1 below, or the flow notification bar would
        // never be hidden.
        if (RamStatic.sdkUserState.saleMode == 4) {
            RamStatic.flowNotification = null;
            flowNtfLl.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) operaLl.getLayoutParams();
            layoutParams.topMargin = 0;
            operaLl.setLayoutParams(layoutParams);
        }
        SellingManager sellingManager = RamStatic.sdkUserState;
        sellingManager.saleMode = 1;
        sellingManager.changedProducts.clear();
        RamStatic.sdkUserState.reset();
        CategoryAdapter adapter = categoryAdapter = new CategoryAdapter(this);
        ctgLs.setAdapter(adapter);
        stopRfid();
        // The forced flag is cleared after RFID stops and before refreshRfidState, so the refresh
        // sees the unforced state.
        rfidSwitchForced = false;
        refreshRfidState();
        resetBottomBar();
        (currentMode = currentMode2).enter();
    }

    private void confirmExitFlow() {
        SellingManager sellingManager = RamStatic.sdkUserState;
        int saleMode = sellingManager.saleMode;
        // The message depends on sale mode 4 or 9 and on whether any products changed. Any other
        // mode gets an empty message. The exit itself runs only from onResult.
        BaseDialogFragment fragment = WarningDialogFragment.newInstance(saleMode == 4
                ? getString(sellingManager.changedProducts.size() > 0 ? R.string.flow_out_exit2
                : R.string.flow_out_exit)
                : saleMode == 9
                ? getString(sellingManager.changedProducts.size() > 0 ? R.string.flow_in_exit2
                : R.string.flow_in_exit) : "");
        fragment.setDialogListener(new BaseDialogFragment.DialogListener() {
            @Override
            public void onPositive() {}

            @Override
            public void onNegative() {}

            @Override
            public void onResult(Intent intent) {
                MainActivity.this.exitFlowMode();
            }
        });
        fragment.showDialog(this);
    }

    private void selectCategory(int position) {
        // selectedCategory2 is updated before the special uids are checked, so it changes even
        // when a special entry is picked. position must be a valid index into
        // RamStatic.categoryOptions.
        long uid = (selectedCategory2 = RamStatic.categoryOptions.get(position)).getSdkCategory().getUid();
        // Special category entries that are not backed by a product cursor
        if (uid == -998L) {
            SellingManager sellingManager = RamStatic.sdkUserState;
            sellingManager.comboProducts = sellingManager.getComboProducts(true, 0L, null);
            ComboGroupAdapter adapter = productAdapter = new ComboGroupAdapter(this, RamStatic.sdkUserState.comboProducts, comboQuantityListener);
            productLs.setAdapter(adapter);
            return;
        }
        if (uid == -997L) {
            RamStatic.sdkUserState.productList = ProductTable.getInstance().queryProductList();
            ProductAdapter adapter = checkoutHelper = new ProductAdapter(this, RamStatic.sdkUserState.productList, productQuantityListener);
            productLs.setAdapter(adapter);
            return;
        }
        if (uid == -996L) {
            selectSpecialCategory(selectedCategory2);
            return;
        }
        // The old cursor must be closed before queryProductCursor overwrites the field; otherwise
        // it would stay open with nothing referring to it.
        closeProductCursor();
        queryProductCursor();
        int saleMode = RamStatic.sdkUserState.saleMode;
        // Mode 3 gets the check adapter, modes 7 and 12 the discard adapter, and modes 4, 5 and 9
        // the flow adapter. All other modes get the grid adapter when storeMode is 4 and the list
        // adapter otherwise. Only these last two branches switch visibility between productGv and
        // productLs.
        if (saleMode == 3) {
            (checkProductAdapter = new CheckProductCursorAdapter(this, productCursor, false)).setPhotoListener(checkPhotoListener);
            productLs.setAdapter(checkProductAdapter);
        } else if (saleMode != 7 && saleMode != 12) {
            if (saleMode != 4 && saleMode != 5 && saleMode != 9) {
                if (AppSettings.storeMode == 4) {
                    (cartHelper = new ProductGridAdapter(this, productCursor, false)).setPhotoListener(productPhotoListener);
                    productGv.setAdapter(cartHelper);
                    productGv.setVisibility(View.VISIBLE);
                    productLs.setVisibility(View.GONE);
                } else {
                    (categoryProductAdapter = new MainProductAdapter(this, productCursor, false)).setPhotoListener(productPhotoListener);
                    productLs.setAdapter(categoryProductAdapter);
                    productGv.setVisibility(View.GONE);
                    productLs.setVisibility(View.VISIBLE);
                }
            } else {
                (flowProductAdapter = new FlowProductCursorAdapter(this, productCursor, false)).setPhotoListener(productPhotoListener);
                productLs.setAdapter(flowProductAdapter);
            }
        } else {
            (discardProductAdapter = new DiscardProductCursorAdapter(this, productCursor, false)).setPhotoListener(productPhotoListener);
            productLs.setAdapter(discardProductAdapter);
        }
    }

    /**
     * Sale modes 1, 2, 6 and 13 use the plain cursor, capped at 500 rows. Mode 3 uses the check
     * cursor, with null plan and participant uids when categoryState is the current mode and -1
     * otherwise. Every other mode uses the flow cursor. selectedCategory2 must already be set.
     */
    private void queryProductCursor() {
        List<Long> categoryUids = new ArrayList<>();
        categoryUids.add(Long.valueOf(selectedCategory2.getSdkCategory().getUid()));
        int saleMode = RamStatic.sdkUserState.saleMode;
        if (saleMode != 1 && saleMode != 2) {
            if (saleMode == 3) {
                if (currentMode == categoryState) {
                    productCursor = ProductTable.getInstance().queryCheckCursor(null, null, false, categoryUids);
                    return;
                }
                productCursor = ProductTable.getInstance().queryCheckCursor(-1L, -1L, false, categoryUids);
                return;
            }
            if (saleMode != 6 && saleMode != 13) {
                productCursor = ProductTable.getInstance().queryFlowCursor(categoryUids);
                return;
            }
        }
        productCursor = ProductTable.getInstance().queryCursor(categoryUids, 500);
    }

    /**
     * The adapter is detached before the cursor closes, so the list never reads from a closed
     * cursor. The field is nulled only when the cursor was still open, so a cursor that is already
     * closed stays referenced.
     */
    private void closeProductCursor() {
        productLs.setAdapter(null);
        Cursor cursor = productCursor;
        if (cursor != null && !cursor.isClosed()) {
            productCursor.close();
            productCursor = null;
        }
    }

    /**
     * A uid of -999 or 0 queries check rows for every category; any other uid filters on syncUid.
     * If no row is found, no dialog appears and no check is started.
     */
    private void getLastCheck(long categoryUid) {
        AppLogger.log("getLastCheck categoryUid = " + categoryUid);
        CheckProductDao checkProductDao = CheckProductDao.getInstance();
        List list;
        if (categoryUid != -999L && categoryUid != 0L) {
            list = checkProductDao.query("syncUid=? AND planUid ISNULL AND participantUid ISNULL", new String[]{"" + categoryUid});
        } else {
            list = checkProductDao.query("planUid ISNULL AND participantUid ISNULL", null);
        }
        AppLogger.log("getLastCheck funPLUs = " + RamStatic.sdkUserState.changedProducts);
        if (list.size() > 0) {
            WarningDialogFragment fragment = WarningDialogFragment.newInstance(R.string.has_check_history);
            fragment.setTitleVisible(false);
            fragment.setPositiveText(getString(R.string.continue_last_check));
            fragment.setNeutralVisible(false);
            fragment.setCloseVisible(false);
            fragment.setNegativeText(getString(R.string.reset_last_check));
            List lastChecks = list;
            fragment.setDialogListener(new BaseDialogFragment.DialogListener() {
                // Resetting starts a fresh check and then requeries, swapping the new cursor into
                // checkProductAdapter, so that adapter must already exist.
                @Override
                public void onNegative() {
                    MainActivity.this.startCheck(categoryUid);
                    MainActivity.this.queryProductCursor();
                    MainActivity.this.checkProductAdapter.changeCursor(MainActivity.this.productCursor);
                    MainActivity.this.categoryAdapter.notifyDataSetChanged();
                }

                @Override
                public void onPositive() {
                    MainActivity.this.startCheck(categoryUid);
                }

                @Override
                public void onResult(Intent intent) {
                    MainActivity.this.resumeCheck(lastChecks);
                }
            });
            fragment.showDialog(this);
        }
    }

    /**
     * Returns the larger of the stored quantity and the product's minimum sell quantity. For
     * example, stored 1 with minimum 2 gives 2, and stored 3 with minimum 2 gives 3. Both values
     * must be non-null.
     */
    private BigDecimal getAddQty(SdkProduct product) {
        BigDecimal qty = RamStatic.getProductQty(product);
        BigDecimal sellMiniQty = product.getSellMiniQty();
        return qty.compareTo(sellMiniQty) < 0 ? sellMiniQty : qty;
    }

    /**
     * Unlike getLastCheck, this count treats a planUid or participantUid of 0 the same as NULL.
     * With no matching rows, a new check starts directly; otherwise the user is asked whether to
     * resume.
     */
    private void checkCategoryHistory(long categoryUid) {
        if (DbHelper.count("product_check",
                "syncUid=? AND (planUid ISNULL OR planUid=0) AND (participantUid ISNULL OR participantUid=0) ",
                new String[]{"" + categoryUid}) == 0L) {
            startCheck(categoryUid);
        } else {
            askResumeCheck(categoryUid);
        }
    }

    private void requestUpdateStock() {
        StockRequest.updateStock(tag, stockUpdateType);
        // The tag registered here is the request tag with "update-stock" appended.
        String requestTag = tag + "update-stock";
        addTag(requestTag);
        AppLogger.log("onHttpRespond 00 data = " + requestTag);
    }

    private void saveInputRecord(String text) {
        SellingManager sellingManager = RamStatic.sdkUserState;
        // An input is stored only when recording is on and the record list is already non-empty.
        if (sellingManager.recordInput && !ListUtils.isEmpty(sellingManager.inputRecords)) {
            InputRecordDao.getInstance().insert(text);
        }
    }

    private void queryProductArea() {
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/productarea/queryList");
        // The common parameters are copied into a new map, so the shared map is not changed by
        // this request.
        HashMap params = new HashMap<>(ApiConfig.commonParams);
        showLoading();
        ApiRequest request = new ApiRequest<>(url, params, ProductArea[].class, "pos/v1/productarea/queryList");
        request.setRetryPolicy(ApiRequest.defaultRetryPolicy());
        ManagerApp.getRequestQueue().add(request);
        MainActivity activity = this;
        request.setSuccessListener((Response.Listener<ApiRespondData>) data -> activity.onProductAreaResponse(data)).setErrorListener(e -> activity.onProductAreaError(e));
    }

    @Override
    protected void restartApp() {
        super.restartApp();
        ActivityLauncher.startWelcomeActivity(this, new Intent(this, WelcomeActivity.class));
    }

    /**
     * A null cashier does nothing. A cashier holding this auth goes to quick handover even with
     * unfinished orders. Otherwise, pending orders require confirmation before handover.
     */
    public void go2Handover(SdkCashier cashier) {
        if (cashier == null) {
            return;
        }
        AppLogger.log("go2Handover");
        if (cashier.hasAuth(1369619075620681065L)) {
            ActivityLauncher.startQuickHandover(this);
            return;
        }
        if (RamStatic.unfinishedOrders.size() == 0) {
            handover(cashier);
        } else {
            WarningDialogFragment fragment = WarningDialogFragment.newInstance(getString(R.string.handover_error));
            fragment.setPositiveText(getString(R.string.menu_handover));
            fragment.showDialog(activity);
            fragment.setDialogListener(new BaseDialogFragment.DialogListener() {
                @Override
                public void onPositive() {}

                @Override
                public void onNegative() {}

                @Override
                public void onResult(Intent intent) {
                    MainActivity.this.handover(cashier);
                }
            });
        }
    }

    /**
     * This mutates the given product: its quantity becomes the first record's update stock, or
     * null when the list is empty.
     */
    public void openPopProductCheck(Product product, List<SdkProductCK> list, String from) {
        Intent intent = new Intent(this, PopProductCheckActivity.class);
        if (ListUtils.isNotEmpty(list)) {
            product.setQty(list.get(0).getUpdateStock());
        } else {
            product.setQty(null);
        }
        intent.putExtra("product", product);
        intent.putExtra("tag_from", from);
        ActivityLauncher.startPopProductCheck(this, intent);
    }

    public void showDeliverTypeDialog(String orderNo) {
        ArrayList<SingleItemSelectBean> list = new ArrayList<>();
        for (DeliverBean bean : RamStatic.deliverBeans) {
            String type = bean.getType();
            int icon = DimenUtil.getDeliverIcon(bean.getTypeId());
            list.add(new SingleItemSelectBean(icon, type));
        }
        BaseDialogFragment fragment = SingleItemButtonSelectDialog.newInstance(DimenUtil.getString(R.string.title_deliver_goods_type),
                DimenUtil.getString(R.string.deliver), list, -1);
        fragment.showDialog(activity);
        fragment.setDialogListener(new BaseDialogFragment.DialogListener() {
            @Override
            public void onResult(Intent intent) {
                // Repeated fast taps are ignored, so a delivery is not started twice.
                if (ClickGuard.isFastClick()) {
                    return;
                }
                // position indexes RamStatic.deliverBeans directly, which works because the dialog
                // list was built from that list in the same order.
                int position = intent.getIntExtra("defaultPosition", -1);
                int typeId = RamStatic.deliverBeans.get(position).getTypeId();
                // Types 4 and 8 call startDeliver, and types 2, 5 and 11 call requestDeliver. Type
                // 0 marks the stored order with state 103, and any other type marks it with state
                // 102. In both of those cases the cargo type is cleared and the order is uploaded.
                // If no stored order matches orderNo, nothing is uploaded.
                if (typeId != 0) {
                    if (typeId != 2) {
                        if (typeId == 8) {
                            MainActivity.this.startDeliver(orderNo, typeId);
                            return;
                        }
                        if (typeId != 11) {
                            if (typeId == 4) {
                                MainActivity.this.startDeliver(orderNo, typeId);
                                return;
                            }
                            if (typeId != 5) {
                                List<ProductOrderAndItems> orders = TakeoutOrderDao.getInstance().queryOrdersLimited("orderNo=?", new String[]{orderNo}, 1);
                                if (ListUtils.isNotEmpty(orders)) {
                                    Productorder productorder = (ProductOrderAndItems) orders.get(0);
                                    productorder.setState(102);
                                    productorder.setCargoType(null);
                                    ArrayList changedOrders = new ArrayList<>();
                                    changedOrders.add(productorder);
                                    OrderUploader.getInstance().upload(changedOrders);
                                }
                                return;
                            }
                        }
                    }
                    MainActivity.this.requestDeliver(typeId, orderNo);
                } else {
                    List<ProductOrderAndItems> orders = TakeoutOrderDao.getInstance().queryOrdersLimited("orderNo=?", new String[]{orderNo}, 1);
                    if (ListUtils.isNotEmpty(orders)) {
                        Productorder productorder = (ProductOrderAndItems) orders.get(0);
                        productorder.setState(103);
                        productorder.setCargoType(null);
                        ArrayList changedOrders = new ArrayList<>();
                        changedOrders.add(productorder);
                        OrderUploader.getInstance().upload(changedOrders);
                    }
                }
            }

            @Override
            public void onPositive() {}

            @Override
            public void onNegative() {}
        });
    }

    /**
     * Adding a product without a code is refused in appointment mode and does nothing while the
     * selling state is locked. When authorisation is needed, the screen opens only after it
     * succeeds.
     */
    public void goAddNoCodeProduct() {
        if (currentMode == appointmentMode) {
            showToast(R.string.appointment_can_not_add_no_code_product);
            return;
        }
        if (!RamStatic.sdkUserState.isLocked()) {
            if (RamStatic.needAuth(1369635735297559806L)) {
                AuthDialogFragment fragment = AuthDialogFragment.newInstance(1369635735297559806L);
                fragment.setOnAuthListener(new AuthDialogFragment.OnAuthListener() {
                    @Override
                    public void onAuthSuccess(SdkCashier cashier) {
                        ActivityLauncher.startNoCodeProduct(MainActivity.this);
                    }

                    @Override
                    public void onCancel() {}
                });
                fragment.showDialog(this);
            } else {
                ActivityLauncher.startNoCodeProduct(this);
            }
        }
    }

    /**
     * A forced switch always allows the RFID switch. Otherwise the switch is blocked only while no
     * read is running and the status dialog is attached.
     */
    @Override
    protected boolean rfidSwitchEnable() {
        boolean forced = this.rfidSwitchForced;
        boolean enable = true;
        if (forced) {
            return true;
        }
        AppLogger.log("rfidSwitchEnable isRFIDReading = " + isRFIDReading + ", rfidStatusDialog = " + rfidStatusDialog);
        if (rfidStatusDialog != null) {
            AppLogger.log("rfidStatusDialog.isAdded() = " + rfidStatusDialog.isAdded());
        }
        if (!isRFIDReading) {
            Fragment fragment = rfidStatusDialog;
            if (fragment != null && fragment.isAdded()) {
                enable = false;
            }
        }
        return enable;
    }
}
