package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Intent;
import android.database.Cursor;
import android.media.SoundPool;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.db.ProductTable;
import app.db.TakeoutOrderDao;

import app.display.AppLogger;

import butterknife.Bind;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialogFragment;
import cn.valririo.www.android_phone_pos.activity.product.CheckProductCursorAdapter;
import cn.valririo.www.android_phone_pos.activity.product.FlowProductCursorAdapter;
import cn.valririo.www.android_phone_pos.activity.product.PopProductCheckActivity;
import cn.valririo.www.android_phone_pos.activity.product.PopProductCheckWithStockActivity;
import cn.valririo.www.android_phone_pos.activity.weborder.PopDeliverPackageFragment;
import cn.valririo.www.android_phone_pos.activity.weborder.PopDeliverPackageLauncher;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.android_phone_pos.view.MyHorizontalScrollView;
import cn.valririo.www.android_phone_pos.view.UpdateDialogFragment;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.MessageUpdateEvent;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.Encryption;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkUpgrade;
import cn.valririo.www.vo.web_order.ProductOrderAndItems;

import app.ui.download.AppDownloader;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import app.adapter.MainProductAdapter;
import app.adapter.ProductPhotoListener;
import app.adapter.ProductQuantityListener;
import app.navigation.ActivityLauncher;

import me.grantland.widget.AutofitTextView;

import delivery.AutoDeliveryManager;

import app.hang.OrderService;

import permission.PermissionHelper;

import mode.PageMode;

import app.common.AppSettings;
import app.common.RamStatic;

import hanging.HangOrderHelper;
import app.weborder.TakeOutOrderHelper;

import app.config.ApiConfig;
import app.config.H5UrlBuilder;
import app.hang.HangReceiptManager;
import app.hang.PosSettings;

import app.http.ApiCallback;
import app.http.ApiClient;
import app.common.MessageCounter;
import sell.SellStep;
import tag.ProductTagMapper;

public class MainActivity extends BaseActivity {
    @Bind(R.id.ctg_ls) ListView ctgLs;
    @Bind(R.id.product_ls) ListView productLs;
    @Bind(R.id.product_gv) GridView productGv;
    @Bind(R.id.ntf_ll) LinearLayout ntfLl;
    @Bind(R.id.left_shadow_iv) ImageView leftShadowIv;
    @Bind(R.id.right_shadow_iv) ImageView rightShadowIv;
    @Bind(R.id.takeout_ntf_ll) LinearLayout takeoutNtfLl;
    @Bind(R.id.takeout_ntf_msg_tv) AutofitTextView takeoutNtfMsgTv;

    private int ringMode;
    private CategoryAdapter categoryAdapter;
    private HangOrderHelper cartController;
    private MainProductAdapter categoryProductAdapter;
    private CheckProductCursorAdapter checkProductAdapter;
    private FlowProductCursorAdapter flowProductAdapter;
    private ProductPhotoListener photoListener;
    private ProductQuantityListener cartAdapter;
    private ProductQuantityListener cartFilter;
    public PageMode currentMode;
    private HomeState evvoVelMode;
    private Cursor productCursor;
    private SoundPool soundPool;
    private int flowSyncSoundId;
    private int webOrderSoundId;
    private long lastFlowSoundTime = 0L;
    private long lastWebOrderSoundTime = 0L;
    private boolean takeoutNotifyHidden;
    private final Runnable hideTipRunnable;
    private boolean pendingRefresh;
    private AppDownloader appDownloader;
    private boolean quietUpdate;
    private boolean installPending;
    UpdateDialogFragment updateDialog;

    private void handleDeliverPackage(int i, String str) {
        List<ProductOrderAndItems> queryOrdersLimited = TakeoutOrderDao.getInstance().queryOrdersLimited("orderNo=?", new String[]{str}, 1);
        if (ListUtil.isEmpty(queryOrdersLimited)) {
            return;
        }
        final ProductOrderAndItems productOrderAndItems = queryOrdersLimited.get(0);
        if (AppSettings.fnNeedWeight) {
            AppLogger.getInstance().write("蜂鸟包裹处理,orderNo=" + str + ",fnNeedWeight=true,已弹出包裹确认窗口,等待人工确认");
        } else {
            AppLogger.getInstance().write("蜂鸟包裹处理,orderNo=" + str + ",fnNeedWeight=false,未弹窗,使用默认包裹信息继续自动配送,qty=" + productOrderAndItems.getTotalQuantity() + ",weight=0,needExtPackage=false");
        }
        PopDeliverPackageLauncher.show(this, productOrderAndItems.getTotalQuantity(), TakeOutOrderHelper.getDeliverTypeName(i), new PopDeliverPackageFragment.OnDeliverListener() {
            @Override
            public void onDeliver(BigDecimal cargoNum, BigDecimal cargoWeight, boolean needExtPackage) {
                if (cargoNum.compareTo(MoneyUtil.LOWER_BOUND) > 0) {
                    if (ClickGuard.isFastClick()) {
                        return;
                    }
                    AppLogger.logValues("打包信息：数量=", cargoNum, "，重量=", cargoWeight, "，平台打包=", needExtPackage);
                    if (AppSettings.fnNeedWeight) {
                        AppLogger.getInstance().write("蜂鸟包裹处理,orderNo=" + productOrderAndItems.getOrderNo() + ",人工确认完成,qty=" + cargoNum + ",weight=" + cargoWeight + ",needExtPackage=" + needExtPackage + ",继续自动配送");
                    }
                    productOrderAndItems.setState(102);
                    productOrderAndItems.setCargoType(null);
                    productOrderAndItems.setCargoNum(cargoNum);
                    productOrderAndItems.setCargoWeight(cargoWeight);
                    productOrderAndItems.setIsNeedPackage(needExtPackage ? 1 : 0);
                    List<ProductOrderAndItems> list = new ArrayList<>(1);
                    list.add(productOrderAndItems);
                    AutoDeliveryManager.getInstance().addOrders(list);
                }
            }
        });
    }
    private void refreshFlowTotals() {
        if (RamStatic.sdkUserState.flowProducts.size() > 0) {
            BigDecimal count = BigDecimal.ZERO;
            int i = RamStatic.sdkUserState.flowProducts.size();
            BigDecimal amount = BigDecimal.ZERO;
            for (Product product : RamStatic.sdkUserState.flowProducts) {
                count = count.add(product.getQty());
                SdkProduct sdkProduct = product.getSdkProduct();
                // the amount is priced differently per flow type
                switch (RamStatic.sdkUserState.flowType) {
                    case 4:
                        amount = amount.add(sdkProduct.getBuyPrice().multiply(product.getQty()));
                        break;
                    case 9:
                        if (RamStatic.hasAuth(1376879633495704861L)) {
                            amount = amount.add(sdkProduct.getBuyPrice().multiply(product.getQty()));
                        } else {
                            amount = amount.add(sdkProduct.getSellPrice().multiply(product.getBaseUnitQty()));
                        }
                        break;
                    case 7:
                        if (RamStatic.hasAuth(1376879633495704861L)) {
                            amount = amount.add(product.getDiscardAmount());
                        }
                        break;
                    default:
                        amount = amount.add(sdkProduct.getBuyPrice().multiply(product.getQty()));
                        break;
                }
            }
            showFlowTotals(i, count, amount);
        } else {
            BigDecimal amount = BigDecimal.ZERO;
            showFlowTotals(0, amount, amount);
        }
    }
    private void switchToPendingState() {
        this.setPanelVisibility(8);
        PageMode mode = this.currentMode;
        HomeState homeState = this.evvoVelMode;
        if (mode != homeState) {
            mode.exit();
        }
        this.currentMode = homeState;
        this.evvoVelMode.enter();
    }
    private void openProductCheck(Product product) {
        Intent intent;
        if (RamStatic.sdkUserState.flowType == 4) {
            intent = new Intent(this, PopProductCheckWithStockActivity.class);
            intent.putExtra("addProduct", true);
        } else {
            intent = new Intent(this, PopProductCheckActivity.class);
        }
        for (Product p : RamStatic.sdkUserState.flowProducts) {
            if (p.getSdkProduct().equals(product.getSdkProduct())) {
                product = p;
                break;
            }
        }
        intent.putExtra("tag_from", "FlowOut");
        intent.putExtra("product", product);
        ActivityLauncher.startPopProductCheck(this, intent);
    }

    private void requestMyShopToken() {
        this.showLoading();
        String string = tag + "my-shop-oauth-token";
        H5UrlBuilder.fetchToken(string);
        this.addRequestTag(string);
    }

    private void hangToSelfTable() {
        final SdkRestaurantTable table = RamStatic.sdkUserState.sellingData.tables.get(0);
        String string = table.getRestaurantAreaName().concat(".").concat(table.getName());
        BaseDialogFragment warningDialog = WarningDialogFragment.newInstance(this.getString(R.string.self_order_hang_confirm), this.getString(R.string.self_order_hang_table, string));
        warningDialog.setDialogListener(new BaseDialogFragment.DialogListener() {
            @Override
            public void onConfirm(Intent intent) {
                int showState = table.getShowState();
                int peopleNum = RamStatic.sdkUserState.sellingData.receiptInfo.getPeopleNum();
                if (showState == 0) {
                    HangReceiptManager.hangOrder("", RamStatic.sdkUserState.sellingData, peopleNum, RamStatic.sdkUserState.sellingData.tables);
                    TakeOutOrderHelper.recordHang(RamStatic.sdkUserState.sellingData.receiptInfo);
                    OrderService.updateOrderState(RamStatic.sdkUserState.sellingData.receiptInfo.getOrderNo(), 2);
                    MainActivity.this.cartController.reset();
                    MainActivity.this.showToast(R.string.hang_myself_success);
                } else if (showState == 3) {
                    MainActivity.this.showToast(R.string.combined_can_not_split);
                } else if (showState == 1 || showState == 2) {
                    List<HangReceipt> hRS = OrderService.getTableReceipts(table);
                    if (ListUtil.isNotEmpty(hRS)) {
                        HangReceipt bhr = null;
                        for (HangReceipt hangReceipt : hRS) {
                            if (hangReceipt.getPayFlag() == 0) {
                                bhr = hangReceipt;
                                break;
                            }
                        }
                        if (bhr != null) {
                            HangReceiptManager.mergeIntoReceipt(bhr, RamStatic.sdkUserState.sellingData, true);
                        } else {
                            HangReceiptManager.hangOrder("", RamStatic.sdkUserState.sellingData, peopleNum, RamStatic.sdkUserState.sellingData.tables);
                        }
                        TakeOutOrderHelper.recordHang(RamStatic.sdkUserState.sellingData.receiptInfo);
                        OrderService.updateOrderState(RamStatic.sdkUserState.sellingData.receiptInfo.getOrderNo(), 2);
                    }
                    MainActivity.this.cartController.reset();
                    MainActivity.this.showToast(R.string.hang_myself_success);
                    RefreshEvent hangEvent = new RefreshEvent();
                    hangEvent.setType(33);
                    BusProvider.getInstance().post(hangEvent);
                }
            }
            @Override
            public void onCancel() {
            }

            @Override
            public void onDismissed() {
            }
        });
        warningDialog.showOn(this);
    }
    private void requestEnterpriseManagerToken() {
        this.showLoading();
        String string = tag + "enterprise_manager-token";
        H5UrlBuilder.fetchToken(string);
        this.addRequestTag(string);
    }
    private void showCategoryProducts(SdkCategoryOption option) {
        if (option.getSdkCategory() != null) {
            this.closeProductCursor();
            if (ProductTagMapper.INSTANCE.isEnabled()) {
                productCursor = ProductTable.getInstance().queryTagOrder(option.getSdkCategory().getParentUid());
                categoryProductAdapter = new MainProductAdapter(this, productCursor, false);
                categoryProductAdapter.setListener(cartAdapter);
                productLs.setAdapter(categoryProductAdapter);
                productGv.setVisibility(View.GONE);
                productLs.setVisibility(View.VISIBLE);
            }
        }
    }
    private void requestPermissions(boolean isReady) {
        this.showLoading();
        PermissionHelper.request(activity, new PermissionCallback(this, isReady));
    }

    private void startUpgrade(SdkUpgrade sdkUpgrade) {
        appDownloader.start(sdkUpgrade.getUrl(), sdkUpgrade.getEdition(), ClickGuard.getAppName() + sdkUpgrade.getEdition(), ClickGuard.getAppName());

        updateDialog = UpdateDialogFragment.create();
        updateDialog.showOn(activity);
    }
    private void runSyncTimerTask() {
        MessageCounter.refresh();
        int msgWebOrderCount = RamStatic.messageData.getMsgWebOrderCount();
        AppLogger.logTagged("chl", "timerTask run + web count " + msgWebOrderCount);
        int msgFlowSyncCount = RamStatic.messageData.getMsgFlowSyncCount();
        AppLogger.logTagged("chl", "timerTask run + flow  count " + msgFlowSyncCount);
        int selfOrder = RamStatic.messageData.getmMsgSelfServiceOrderCount();
        if (msgFlowSyncCount > 0) {
            if (this.soundPool != null && this.ringMode == 2) {
                this.soundPool.play(this.flowSyncSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
                AppLogger.log("checkSyncTask play");
                this.lastFlowSoundTime = System.currentTimeMillis();
            }
        }
        if ((msgWebOrderCount > 0 || selfOrder > 0) && ClickGuard.isOrderSoundOn()) {
            // let the flow sync sound finish first
            if (msgFlowSyncCount > 0) {
                SystemClock.sleep(3000L);
            }
            if (this.soundPool != null && this.ringMode == 2) {
                this.soundPool.play(this.webOrderSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
                this.lastWebOrderSoundTime = System.currentTimeMillis();
            }
        }
    }
    private Unit onScanOptionSelected(Integer option) {
        if (option == 0) {
            MainScanFragment fragment = MainScanFragment.newFragment();
            this.addFragment(fragment);
        } else if (option == 1) {
            ActivityLauncher.openScanningCouponOrder(this);
        }
        return null;
    }
    private void refreshProductList() {
        if (RamStatic.categoryOptions.size() > 0) {
            if (RamStatic.categoryOptions.get(0).getSdkCategory().getUid() == -998L) {
                if (this.categoryAdapter.getCount() > 1) {
                    this.ctgLs.performItemClick(null, 1, 0L);
                }
            } else {
                this.ctgLs.performItemClick(null, 0, 0L);
            }
        } else {
            this.checkProductAdapter = new CheckProductCursorAdapter(this, productCursor, false);
            this.checkProductAdapter.setQuantityListener(cartFilter);
            this.productLs.setAdapter(checkProductAdapter);
        }
    }
    private void updateTakeoutNotify(final String str2) {
        final int cnt = TakeoutOrderDao.getInstance().countOrders("state!=? and state!=?", new String[]{"4", "3"});
        AppLogger.logTagged("chl", "webOrderCnt >>> " + cnt);
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (cnt > 0) {
                    if (PosSettings.isWebOrderPrompt()) {
                        takeoutNtfMsgTv.setText(
                                TakeOutOrderHelper.isDouyinDiandan(str2) ? getString(R.string.new_douyin_diandan_web_order_coming) :
                                 getString(R.string.takeout_notify, cnt));
                        takeoutNtfLl.setVisibility(takeoutNotifyHidden ? View.GONE : View.VISIBLE);
                        ntfLl.setVisibility(View.GONE);
                    } else {
                        takeoutNtfLl.setVisibility(View.GONE);
                    }
                    BusProvider.getInstance().post(new MessageUpdateEvent());
                } else {
                    takeoutNtfLl.setVisibility(View.GONE);
                }
            }
        });
    }
    private void updateShadowVisibility(MyHorizontalScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        if (v.canScrollHorizontally(-1)) {
            leftShadowIv.setVisibility(View.VISIBLE);
        } else {
            leftShadowIv.setVisibility(View.GONE);
        }
        if (v.canScrollHorizontally(1)) {
            rightShadowIv.setVisibility(View.VISIBLE);
        } else {
            rightShadowIv.setVisibility(View.GONE);
        }
    }
    private void scheduleHideTip() {
        View decorView = getWindow().getDecorView();
        decorView.removeCallbacks(hideTipRunnable);
        if (!AppSettings.idleTipEnabled) {
            return;
        }
        decorView.postDelayed(hideTipRunnable, 30 * 1000);
    }
    private void checkAppUpdate() {
        Map<String, Object> bodyMap = new HashMap<>(3);
        bodyMap.put("account", RamStatic.loginAccount.getAccount());
        bodyMap.put("clientType", "ANDROID_PHONE_POS_" + "storefront".toUpperCase());
        String json = JsonUtil.getGson().toJson(bodyMap);
        String sign = Encryption.sign(json, RamStatic.loginAccount.getPassword());
        ApiClient.post(ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/version/queryLatestUserUpdateVersion"), this, bodyMap, SdkUpgrade.class, null, sign, new ApiCallback() {
            @Override
            public void success(ApiRespondData data) {
                if (data.isSuccess()) {
                    SdkUpgrade item = (SdkUpgrade) data.getResult();
                    if (item != null) {
                        if (item.getEdition().compareTo(ClickGuard.getVersionName()) > 0 && item.getExpiredDateTime().compareTo(ClickGuard.getCurrentDateTime()) > 0) {
                            appDownloader = new AppDownloader(MainActivity.this);
                            appDownloader.setCallback(new AppDownloader.DownloadCallback() {
                                @Override
                                public void onProgress(int current, int total) {
                                    long progress = current * 100L / total;
                                    AppLogger.log("下载进度>>>>>" + progress + "%");
                                    if (updateDialog != null) {
                                        updateDialog.setProgress((int) progress);
                                        if (progress == 100) {
                                            updateDialog.dismissAllowingStateLoss();
                                            updateDialog = null;
                                        }
                                    }
                                }
                                @Override
                                public void success() {
                                    if (MainActivity.this.updateDialog != null) {
                                        MainActivity.this.updateDialog.dismissAllowingStateLoss();
                                    }
                                    if (!MainActivity.this.quietUpdate) {
                                        MainActivity.this.appDownloader.install();
                                    } else if (MainActivity.this.isActive) {
                                        MainActivity.this.promptInstall();
                                    } else {
                                        MainActivity.this.installPending = true;
                                    }
                                }
                            });
                            if (item.getQuiet() != null && item.getQuiet() == 1) {
                                if (ClickGuard.isWifiConnected(MainActivity.this.activity)) {
                                    quietUpdate = true;
                                    appDownloader.start(item.getUrl(), item.getEdition(), ClickGuard.getAppName() + item.getEdition(), ClickGuard.getAppName());
                                } else {
                                    WarningDialogFragment warningDialogFragment = WarningDialogFragment.newInstance(getString(R.string.title_new_vsesion), getString(R.string.tips_no_wifi_update));
                                    warningDialogFragment.setPositiveText(getString(R.string.update_now));
                                    warningDialogFragment.showOn(MainActivity.this.activity);
                                    warningDialogFragment.setDialogListener(new BaseDialogFragment.DialogListener() {
                                        @Override
                                        public void onCancel() {
                                        }
                                        @Override
                                        public void onDismissed() {
                                        }
                                        @Override
                                        public void onConfirm(Intent intent) {
                                            startUpgrade(item);
                                        }
                                    });
                                }
                            } else {
                                String updateDesc = item.getNews();
                                if (TextUtils.isEmpty(updateDesc)) {
                                    updateDesc = getString(R.string.app_upgrade, ClickGuard.getAppName());
                                }
                                WarningDialogFragment warningDialogFragment = WarningDialogFragment.newInstance(getString(R.string.title_new_vsesion), updateDesc);
                                warningDialogFragment.setPositiveText(getString(R.string.update_now));
                                warningDialogFragment.showOn(MainActivity.this.activity);
                                warningDialogFragment.setDialogListener(new BaseDialogFragment.DialogListener() {
                                    @Override
                                    public void onCancel() {
                                    }
                                    @Override
                                    public void onDismissed() {
                                    }
                                    @Override
                                    public void onConfirm(Intent intent) {
                                        startUpgrade(item);
                                    }
                                });
                            }
                        } else {
                            AppLogger.log("已经是最新版本了");
                        }
                    } else {
                        AppLogger.log("云端未配置该账号UserUpdateVersion或该更新已过期");
                    }
                } else {
                    AppLogger.log(MainActivity.this.getString(R.string.query_new_version_error));
                }
            }
            @Override
            public void error(ApiRespondData data) {
                    AppLogger.log(MainActivity.this.getString(R.string.query_new_version_error));
            }
        });
    }

    private class ProductAddListener extends SellStep {
        @Override
        public boolean addProduct(Product product) {
            super.addProduct(product);
            if (MainActivity.this.awaitingAddOne) {
                MainActivity.this.showToastText(product.getSdkProduct().getName() + " +1");
                MainActivity.this.awaitingAddOne = false;
            }
            return true;
        }
    }
}
