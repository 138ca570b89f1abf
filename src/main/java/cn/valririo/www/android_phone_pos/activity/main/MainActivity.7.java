package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import androidx.appcompat.widget.AppCompatTextView;

import app.db.DbHelper;
import app.db.ProductTable;

import app.display.ClientDisplaySocket;
import app.display.AppLogger;

import app.hang.HangReceiptManager;
import app.hang.PosSettings;

import app.navigation.ActivityLauncher;
import navigation.OrderCache;
import app.navigation.ScaleBarcodeSearcher;

import selling.SellingMrg;

import app.adapter.ComboGroupAdapter;
import app.adapter.ProductPhotoListener;
import app.adapter.ProductQuantityListener;

import aicount.AiCountManager;

import butterknife.Bind;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialogFragment;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.rfid.RfidStatusDialog;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.ScaleBarcodeSearchResult;
import cn.valririo.www.otto.AcceptanceNoticeEvent;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.ClientDisplayEvent;
import cn.valririo.www.otto.data.CDCustomer;
import cn.valririo.www.util.CartAnimationUtil;
import cn.valririo.www.util.DateUtils2;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.ListUtils;
import cn.valririo.www.util.ScaleWeightUtil;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkPromotionComboGroup;
import cn.valririo.www.vo.SdkRestaurantTable;


import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import mode.SellMode;

import notice.AcceptanceNotifier;

import app.common.AppSettings;
import app.common.RamStatic;

import touch.TouchTracker;

public class MainActivity extends BaseActivity {
    ProductTable productRepository;
    private final OrderCache orderCache = new OrderCache();
    @Bind(R.id.car_iv)
    ImageView carIv;
    @Bind(R.id.rfid_title_tv)
    AppCompatTextView rfid_title_tv;
    private ProductQuantityListener cartFilter;
    private ProductPhotoListener pluFilter;
    private ComboGroupAdapter comboGroupAdapter;
    @Bind(R.id.rl_main)
    RelativeLayout rlMain;
    public long lastActionTime = 0;
    public SellMode currentMode;
    @Bind(R.id.ctg_ls)
    ListView ctgLs;
    private View emptyView;
    private CategoryAdapter categoryAdapter;
    private boolean isExiting;
    private ProductPhotoListener productPhotoListener;
    private CheckZeroMode checkoutMode;
    private AdjustPriceListener adjustPriceMode;
    private ScaleBarcodeSearchResult scaleSearchResult;
    boolean scaleBarcodeHandled;

    /**
     * 将挂单列表的信息，合并到小票上面
     */
    public void handleHangReceipts() {
        // With nothing hung, returns before the loading view is shown or any state is touched.
        List<HangReceipt> hangReceipts = RamStatic.sdkUserState.hangReceipts;
        if (hangReceipts == null || hangReceipts.size() == 0) {
            return;
        }

        showLoading(R.string.handle_hang_order);
        AppLogger.log("XXXXXX handleHangReceipts");
        AppLogger.getInstance().write(tag + " handleHangReceipts");

        RamStatic.sdkUserState.needsRefresh = true;

        SdkCustomer nowCustomer = null;
        String hangReceiptDateTime = null;
        List<SdkRestaurantTable> hangTabs = new ArrayList<>();
        List<Product> hangProducts = new ArrayList<>();
        BigDecimal hangReceiptProductCount = BigDecimal.ZERO;
        boolean isDiffCustomer = false;
        int guestNum = 0;
        long sameId = 0;
        BigDecimal totalAmount = BigDecimal.ZERO;
        // Starts a fresh promotion list each merge, because addExpectPromotions is called once per
        // receipt.
        RamStatic.sdkUserState.state.expectPromotions = new ArrayList<>(8);
        StringBuilder remarks = new StringBuilder();
        for (HangReceipt hangReceipt : RamStatic.sdkUserState.hangReceipts) {
            // The hang uids are cleared on the receipt's product before the deep copy is taken, so
            // the copy put in the cart starts from the cleared values.
            for (Product p : hangReceipt.getProducts()) {
                p.setHangItemUid(0);
                p.setHangReceiptUid(0);
                hangReceiptProductCount = hangReceiptProductCount.add(p.getQty());
                hangProducts.add(p.deepCopy());
            }

            if (hangReceipt.getSdkRestaurantTables() != null) {
                hangTabs.addAll(hangReceipt.getSdkRestaurantTables());
            }

            // 判断多张挂单的锁定会员是否相同，如果不同则去掉锁定会员
            if (!isDiffCustomer) {
                // Receipts without a customer neither lock nor clear one. Once two locked
                // customers differ, isDiffCustomer stays true and no customer is taken from the
                // merge. So A, none, A keeps A, while A, B, A keeps none.
                if (hangReceipt.getSdkCustomer() != null) {
                    if (nowCustomer == null) {
                        nowCustomer = hangReceipt.getSdkCustomer();
                        if (hangReceiptDateTime == null) {
                            hangReceiptDateTime = hangReceipt.getDatetime();
                        }
                    } else {
                        if (!nowCustomer.equals(hangReceipt.getSdkCustomer())) {
                            isDiffCustomer = true;
                            hangReceiptDateTime = null;
                            nowCustomer = null;
                        } else {
                            // Keeps the latest hang time among receipts of the same customer. This
                            // is a string comparison, so it orders correctly only when all
                            // datetimes share one fixed-width format.
                            if (hangReceiptDateTime.compareTo(hangReceipt.getDatetime()) < 0) {
                                hangReceiptDateTime = hangReceipt.getDatetime();
                            }
                        }
                    }
                }
            }
            // Guests are counted per run of sameId. A receipt adds its cnt only when its sameId
            // differs from the previous receipt's, so consecutive receipts sharing a sameId count
            // once. For example, sameIds 5, 5, 7 with cnt 2, 2, 3 give 2 + 3 = 5. Because sameId
            // starts at 0, a first receipt whose sameId is 0 adds nothing.
            if (hangReceipt.getSameId() != sameId) {
                guestNum += hangReceipt.getCnt();
                sameId = hangReceipt.getSameId();
            }

            totalAmount = totalAmount.add(hangReceipt.getAmount());
            HangReceiptManager.addExpectPromotions(hangReceipt);

            // When several receipts have a guider, the last one in list order wins.
            SdkGuider hangGuider = hangReceipt.getSdkGuider();
            if (hangGuider != null) {
                RamStatic.sdkUserState.state.sdkGuider = hangGuider;
            }

            if (!TextUtils.isEmpty(hangReceipt.getRemark())) {
                remarks.append(hangReceipt.getRemark()).append(",");
            }
        }

        // One receipt uses its single table number or its own markNo. Several tables, or several
        // receipts, get the combined-table label.
        if (RamStatic.sdkUserState.hangReceipts.size() == 1) {
            if (ListUtils.isNotEmpty(hangTabs)) {
                if (hangTabs.size() == 1) {
                    RamStatic.sdkUserState.state.markNo = hangTabs.get(0).getNumber();
                } else {
                    RamStatic.sdkUserState.state.markNo = getString(R.string.hang_table_combine);
                }
            } else {
                RamStatic.sdkUserState.state.markNo = RamStatic.sdkUserState.hangReceipts.get(0).getMarkNO();
            }
        } else if (RamStatic.sdkUserState.hangReceipts.size() > 1) {
            RamStatic.sdkUserState.state.markNo = getString(R.string.hang_table_combine);
        }

        RamStatic.sdkUserState.state.productQty = hangReceiptProductCount;
        RamStatic.sdkUserState.state.amount = totalAmount;
        // products and originalProducts are filled from the same list, so both hold the same
        // Product instances.
        RamStatic.sdkUserState.state.products.clear();
        RamStatic.sdkUserState.state.products.addAll(hangProducts);
        RamStatic.sdkUserState.state.originalProducts.clear();
        RamStatic.sdkUserState.state.originalProducts.addAll(hangProducts);

        // When customers differed, or no receipt had one, the customer already in the state is
        // left unchanged.
        if (nowCustomer != null) {
            RamStatic.sdkUserState.state.sdkCustomer = nowCustomer;
        }

        RamStatic.sdkUserState.state.guestCount = guestNum;
        RamStatic.sdkUserState.state.restaurantTables = hangTabs;

        HangReceiptManager.applyPromotionInfo(RamStatic.sdkUserState.state, RamStatic.sdkUserState.hangReceipts);

        // Drops the trailing comma from the join, e.g. "a," + "b," becomes "a,b".
        if (remarks.length() > 0) {
            RamStatic.sdkUserState.state.remark = remarks.substring(0, remarks.length() - 1);
        }

        // The customer is pushed to the client display only when the latest matching receipt was
        // hung at most 3 * 3600 = 10800 seconds ago. A datetime in the future gives a negative
        // delta and also passes.
        if (nowCustomer != null && hangReceiptDateTime != null) {
            long dateTimeSeconds = DateUtils2.parseDateTimeToEpochSeconds(hangReceiptDateTime);
            long delta = System.currentTimeMillis() / 1000 - dateTimeSeconds;
            if (delta <= 3 * 3600) {
                ClientDisplayEvent event = new ClientDisplayEvent(1);
                CDCustomer cdCustomer = new CDCustomer();
                cdCustomer.setId(nowCustomer.getUid());
                cdCustomer.setName(nowCustomer.getName());
                cdCustomer.setMoney(nowCustomer.getMoney());
                cdCustomer.setPoint(nowCustomer.getPoint());
                cdCustomer.setNumber(nowCustomer.getNumber());
                cdCustomer.setPhotoPath(nowCustomer.getPhotoPath());
                if (nowCustomer.getSdkCustomerCategory() != null) {
                    cdCustomer.setCustomerCategoryName(nowCustomer.getSdkCustomerCategory().getName());
                }
                event.setCDCustomer(cdCustomer);
                BusProvider.getInstance().post(event);
                ClientDisplaySocket.offerEvent(event);
            }
        }

        // Runs only after products, amounts, customer and promotions have all been written to the
        // state.
        RamStatic.sdkUserState.pauseSale();
    }

    public void setSystemUiListener() {
        View decorView = getWindow().getDecorView();
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
            }
        });
    }

    @com.squareup.otto.Subscribe
    public void onAcceptanceNoticeEvent(AcceptanceNoticeEvent event) {
        AppLogger.log("onAcceptanceNoticeEvent");
        AcceptanceNotifier.checkNotice();
    }

    public boolean handleBarcodeSearch(String barcode) {
        // Scale barcodes are handled only in retail mode 2 or sale modes 9, 14 and 3. Otherwise
        // the caller keeps the barcode.
        int saleMode = RamStatic.sdkUserState.saleMode;
        boolean scanState = SellingMrg.isRetailMode2() || saleMode == 9 ||
                saleMode == 14 || saleMode == 3;
        if (!scanState) {
            return false;
        }

        scaleSearchResult = ScaleBarcodeSearcher.search(barcode, this);
        if (scaleSearchResult != null) {
            Cursor cursor = scaleSearchResult.getCursor();
            if (cursor != null) {
                // One matching row adds the scale product directly. Any other count, zero
                // included, opens the selector, preset with the scanned barcode and search type 1.
                if (cursor.getCount() == 1) {
                    scaleBarcodeHandled = true;
                    cursor.moveToFirst();
                    SdkProduct sdkProduct = ProductTable.getInstance().readSdkProduct(cursor);
                    Product product = ScaleWeightUtil.createScaleProduct(scaleSearchResult, sdkProduct);
                    scaleSearchResult = null;
                    DbHelper.closeCursor(cursor);

                    if (product == null) {
                        return false;
                    } else {
                        currentMode.addProduct(product);
                    }
                } else {
                    scaleBarcodeHandled = true;
                    Intent intent = new Intent(MainActivity.this, PopProductSelectActivity.class);
                    intent.putExtra("preBarcode", scaleSearchResult.getBarcode());
                    intent.putExtra("searchType", 1);
                    ActivityLauncher.startProductSelect(MainActivity.this, intent);
                }

                // Returns true whenever a cursor came back, so the caller stops its own lookup.
                // The only exception is a single match that cannot build a product.
                DbHelper.closeCursor(cursor);
                return true;
            }
        }

        return false;
    }

    public boolean checkExProductWarning() {
        // Sale mode 13 never warns about point-exchange products.
        if (RamStatic.sdkUserState.saleMode == 13) {
            return false;
        }

        // 检查购物车是否存在积分兑换产品
        for (Product product : RamStatic.sdkUserState.state.products) {
            SdkProduct sdkProduct = product.getSdkProduct();
            // Only the undecided state 0 opens the dialog. Each answer sets the state to 1 or -1
            // and runs the check again. Only one dialog is opened per call.
            if (RamStatic.sdkUserState.state.pointExState == 0 &&
                    RamStatic.sdkUserState.isPointExchangeProduct(sdkProduct)) {
                BaseDialogFragment warningDialogFragment = WarningDialogFragment.newInstance(
                        R.string.warning,
                        R.string.confirm_use_ex_product
                );
                warningDialogFragment.setCallback(new BaseDialogFragment.Callback() {
                    @Override
                    public void onCancel() {
                        RamStatic.sdkUserState.state.pointExState = -1;
                        RamStatic.sdkUserState.pauseSale();

                        checkExProductWarning();
                    }

                    @Override
                    public void onNegative() {
                        RamStatic.sdkUserState.state.pointExState = -1;
                        RamStatic.sdkUserState.pauseSale();

                        checkExProductWarning();
                    }

                    @Override
                    public void onPositive(Intent data) {
                        RamStatic.sdkUserState.state.pointExState = 1;
                        RamStatic.sdkUserState.pauseSale();

                        checkExProductWarning();
                    }
                });
                warningDialogFragment.showDialog(this);
                return true;
            }
        }

        return false;
    }


    private int idleTimeoutMs = 3 * 60 * 1000;
    private Timer refreshTimer;
    private TimerTask refreshTask;
    private int pendingRequestId = -1;

    public void startCheckSyncTask() {
        int timeValue = PosSettings.getNotifyIntervalValue();
        // pendingRequestId starts at -1, so the first call always runs. Later calls with an
        // unchanged setting return without restarting the timer.
        if (timeValue == pendingRequestId) {
            return;
        }

        pendingRequestId = timeValue;

        // Maps the setting index to a period: 1, 2, 3, 5 or 10 minutes, with 0 meaning off. Any
        // other index keeps the previous period.
        switch (timeValue) {
            case 0:
                idleTimeoutMs = -1;
                break;
            case 1:
                idleTimeoutMs = 60 * 1000;
                break;
            case 2:
                idleTimeoutMs = 2 * 60 * 1000;
                break;
            case 3:
                idleTimeoutMs = 3 * 60 * 1000;
                break;
            case 4:
                idleTimeoutMs = 5 * 60 * 1000;
                break;
            case 5:
                idleTimeoutMs = 10 * 60 * 1000;
                break;
        }

        // The off setting returns here, before stopCheckSyncTask is reached.
        if (idleTimeoutMs == -1) {
            return;
        }

        // A cancelled java.util.Timer cannot be scheduled again, so the old one is stopped and a
        // new daemon timer is built.
        stopCheckSyncTask();
        refreshTimer = new Timer("check-sync", true);
        refreshTask = new TimerTask() {
            @Override
            public void run() {
                // Sync runs only for layout 0, or for layout 4 while it is not paused.
                int layoutType = AppSettings.layoutType;
                if (layoutType == 0 || (layoutType == 4
                        && !AppSettings.layoutPaused)) {
                    runSyncTimerTask();
                }
            }
        };

        // The first run comes after 1 second, then repeats every idleTimeoutMs.
        refreshTimer.schedule(refreshTask, 1000, idleTimeoutMs);
    }

    public void stopCheckSyncTask() {
        AppLogger.log("stopCheckSyncTask");
        if (refreshTask != null) {
            refreshTask.cancel();
        }

        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Blocked touches are consumed here and never reach TouchTracker or the views.
        if (isTouchBlocked()) {
            return true;
        }

        TouchTracker.getInstance().onTouch(ev);

        return super.dispatchTouchEvent(ev);
    }

    public void showProductGroup(long clickProductUid) {
        if (ClickGuard.isFastClick()) {
            return;
        }
        SdkProduct clickProduct = RamStatic.sdkUserState.findSdkProduct(clickProductUid);
        if (clickProduct == null) {
            showToast(R.string.product_has_changed);
            return;
        }

        String clickProductBarcode = clickProduct.getBarcode();
        // Keeps the barcode up to and including the first '-', e.g. "123-01" becomes "123-", so
        // sibling variants match via contains.
        int separatorIndex = clickProductBarcode.indexOf("-");
        if (separatorIndex > -1) {
            clickProductBarcode = clickProductBarcode.substring(0, separatorIndex + 1);
        }
        List<Product> sameGroupProducts = new ArrayList<Product>(4);
        String clickProductAttr5;
        // A cart line joins the group when its barcode contains the prefix, when it is the clicked
        // product, or when it shares a non-empty attribute5.
        for (Product product : RamStatic.sdkUserState.state.products) {
            if (product.getSdkProduct().getBarcode().contains(clickProductBarcode)
                    || clickProduct.equals(product.getSdkProduct())) {
                sameGroupProducts.add(product);
            } else {
                String attribute5 = product.getSdkProduct().getAttribute5();
                if (!TextUtils.isEmpty(attribute5)) {
                    clickProductAttr5 = clickProduct.getAttribute5();
                    if (attribute5.equals(clickProductAttr5)) {
                        sameGroupProducts.add(product);
                    }
                }
            }
        }

        // One match adds that product again. Several open the list of same-group cart lines. No
        // match does nothing.
        if (sameGroupProducts.size() == 1) {
            RamStatic.sdkUserState.addProductToCart(sameGroupProducts.get(0).getSdkProduct());
        } else if (sameGroupProducts.size() > 1) {
            ActivityLauncher.openSameShoppingCartProduct(this, sameGroupProducts.get(0));
        }
    }

    public void onProductClick(long uid, ImageView cartView, ImageView sourceView) {
        if (isTouchBlocked()) {
            return;
        }

        // 过滤频繁点击，点击事件间隔需要大于30毫秒
        if ((System.currentTimeMillis() - lastActionTime) < 30) {
            return;
        }
        lastActionTime = System.currentTimeMillis();

        SdkProduct sdkProduct = productRepository.findEnabledByUid(uid);
        if (sdkProduct == null) {
            showToast(R.string.product_not_found);
            return;
        }


        // Stopped products, with newlyState 3, are refused only while checkStopSelling is on.
        if (AppSettings.checkStopSelling) {
            if (sdkProduct.getNewlyState() == 3) {
                showToastText(getString(R.string.product_has_stopped_selling, sdkProduct.getName()));
                return;
            }
        }

        String barcodePrefix = sdkProduct.getFirstPartBarcode();
        Product product = new Product(sdkProduct, getAvailableQty(sdkProduct));
        product.setShowBarcode(barcodePrefix);

        // Weighed products open the detail screen first only when weighing mode 0 is set.
        if (AppSettings.weighingOpensDetail && sdkProduct.isWeighting() && AppSettings.weighingMode == 0) {
            Intent intent = new Intent();
            intent.setClass(MainActivity.this, ProductDetailActivity.class);
            intent.putExtra("product", product);
            ActivityLauncher.startForResult9(MainActivity.this, intent);

            return;
        }

        if (SellingMrg.isRetailMode2()) {
            if (product.getSdkProduct() != null && product.getSdkProduct().isAiCountProduct()) {
                ActivityLauncher.startCountMain(this, product, AiCountManager.instance.getCountType());
                return;
            }

            Cursor c;
            // Products with attribute5 search by it with type 5. Others search by barcode prefix
            // with type 4, or type 1 for a grouped barcode containing '-'.
            if (!TextUtils.isEmpty(sdkProduct.getAttribute5())) {
                c = productRepository.searchPromotionCursor(sdkProduct.getAttribute5(), 5, RamStatic.sdkUserState.saleMode);
            } else {
                int searchType = 4;
                if (AppSettings.groupBarcodeSearch) {
                    if (barcodePrefix.contains("-")) {
                        searchType = 1;
                    }
                }

                c = productRepository.searchCategoryCursor(barcodePrefix, searchType, RamStatic.sdkUserState.saleMode, true);
            }

            if (c != null) {
                int cnt = c.getCount();
                // Several hits open the selector. One hit adds the product or opens its detail. No
                // hit adds nothing.
                if (cnt > 1) {
                    ActivityLauncher.openProductSelector(this, product);
                } else if (cnt == 1) {
                    if (sdkProduct.isWeighting() && FeatureSwitch.isWeighingDetailEnabled()) {


                        Intent intent = new Intent();
                        intent.setClass(MainActivity.this, ProductDetailActivity.class);
                        intent.putExtra("product", product);
                        ActivityLauncher.startForResult9(MainActivity.this, intent);
                    } else {
                        currentMode.addProduct(product);
                    }

                    // The fly-to-cart animation plays only in layout 4, and not for products still
                    // needing a selection.
                    if (AppSettings.layoutType == 4) {
                        if (!product.tagHas2Select()) {
                            CartAnimationUtil.flyToCart(cartView, sourceView, this, rlMain, carIv);
                        }
                    }
                }

                c.close();
            }
        } else {
            currentMode.addProduct(product);
        }
    }

    @Override
    protected boolean performPrimaryAction() {
        super.performPrimaryAction();

        if (activityDestroyed) {
            return false;
        }

        // Selects the first category when there is one, otherwise shows the add-product
        // placeholder.
        if (categoryAdapter.getCount() > 0) {
            ctgLs.performItemClick(null, 0, 0);
        } else {
            // A ViewStub can be inflated only once. After that, findViewById for the stub id
            // returns null.
            emptyView = ((ViewStub) findViewById(R.id.product_add_vs)).inflate();
            updateEmptyState();
        }

        return true;
    }

    public void onComboItemClick(int position) {
        AppLogger.log("comboItemClickListener position = " + position);
        int saleMode = RamStatic.sdkUserState.saleMode;
        AppLogger.log("RamStatic.sdkUserState = " + RamStatic.sdkUserState);
        AppLogger.log("RamStatic.sdkUserState.showComboGroups = " + RamStatic.sdkUserState.showComboGroups);
        if (RamStatic.sdkUserState.showComboGroups.size() > 0) {
            // Combos are refused in sale modes 3, 9, 4, 7 and 12, each with its own message.
            if (saleMode == 3) {
                showToast(RamStatic.sdkUserState.autoDiscount ? R.string.combo_can_not_check_zero : R.string.combo_can_not_check);
            } else if (saleMode == 9) {
                showToast(R.string.combo_can_not_flow_in);
            } else if (saleMode == 4) {
                showToast(R.string.combo_can_not_flow_out);
            } else if (saleMode == 7) {
                showToast(R.string.combo_can_not_discard);
            } else if (saleMode == 12) {
                showToast(R.string.combo_can_not_adjust_price);
            } else if (!RamStatic.sdkUserState.isSaleBlocked()) {
                SdkPromotionComboGroup sdkPromotionComboGroup = RamStatic.sdkUserState.showComboGroups.get(position);
                // A combo group with no rows in promotioncombo is cleared from the state instead
                // of opened.
                if (DbHelper.count("promotioncombo", "promotionComboGroupUid=?", new String[]{"" + sdkPromotionComboGroup.getUid()}) == 0) {
                    RamStatic.sdkUserState.state.promotionComboGroup = null;
                    showToast(R.string.combo_product_not_exist);
                } else {
                    RamStatic.sdkUserState.state.promotionComboGroup = sdkPromotionComboGroup;
                    ActivityLauncher.openPromotionComboWithInteger(MainActivity.this, sdkPromotionComboGroup.getComboName(), null, sdkPromotionComboGroup.getComboPrice(), sdkPromotionComboGroup.getComboPriceMax(),
                            -1, null);
                }
            }
        }
    }

    private RfidStatusDialog rfidStatusDialog;

    @Override
    protected void refreshRfidState() {
        if (isExiting) {
            rfid_title_tv.setVisibility(View.VISIBLE);
            if (rfidRecognizing) {
                rfid_title_tv.setText(R.string.check_recognizing);
            } else {
                rfid_title_tv.setText(R.string.check_pause);
            }
        } else {
            rfid_title_tv.setVisibility(View.GONE);
            if (rfidRecognizing) {
                // The status dialog is created once and reused, and later states only refresh it.
                if (rfidStatusDialog == null) {
                    rfidStatusDialog = RfidStatusDialog.Companion.newInstance();
                    rfidStatusDialog.setOnCloseListener(new Function0<Unit>() {
                        @Override
                        public Unit invoke() {
                            return null;
                        }
                    });
                } else {
                    rfidStatusDialog.refreshStatus();
                }
                rfidStatusDialog.showDialog(MainActivity.this);
            } else {
                if (rfidStatusDialog != null && rfidStatusDialog.isAdded()) {
                    rfidStatusDialog.closeDialog();
                }
            }
        }
    }

    public void setScanFragmentState(boolean isLaser) {
        // Has no effect unless the current fragment is the scan fragment.
        if (currentFragment instanceof MainScanFragment) {
            ((MainScanFragment) currentFragment).setLaserScanEnabled(isLaser);
        }
    }
}
