package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Intent;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.db.ProductStockTable;
import app.db.ProductTable;
import db.SyncNotificationDao;
import app.db.TakeoutOrderDao;

import app.display.AppLogger;

import butterknife.Bind;

import cn.garravan.valririo.sync.entity.SyncNotification;
import cn.valririo.www.android_phone_pos.activity.comm.CommWebActivity;
import cn.valririo.www.android_phone_pos.activity.product.CheckProductCursorAdapter;
import cn.valririo.www.android_phone_pos.activity.product.ChooseProductCategoryActivity;
import cn.valririo.www.android_phone_pos.activity.product.ProductHelper;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.ProductStock;
import cn.valririo.www.mo.SdkKitchenProductItem;
import cn.valririo.www.otto.DeviceEvent;
import cn.valririo.www.otto.InitEvent;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.otto.NotifyEvent;
import cn.valririo.www.otto.OrderRingEvent;
import cn.valririo.www.otto.PrintEvent;
import cn.valririo.www.otto.ProgressEvent;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.service.push.GeTuiPushService;
import cn.valririo.www.util.AsyncTaskRunner;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.util.ListUtils;
import cn.valririo.www.vo.MessageResult;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.VipUserQuery;
import cn.valririo.www.vo.web_order.ProductOrderAndItems;
import cn.valririo.www.vo.web_order.Productorder;

import selling.SellingManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import adapter.CategoryProductAdapter;
import app.adapter.MainProductAdapter;
import app.adapter.ProductPhotoListener;
import app.adapter.ProductQuantityListener;

import app.navigation.ActivityLauncher;
import navigation.OrderCache;
import app.navigation.ScaleBarcodeSearcher;

import app.hang.PosSettings;

import app.rfid.EpcCache;

import app.weborder.ProductStockLoader;
import app.weborder.VipTypeManager;

import app.config.H5UrlBuilder;

import hanging.HangOrderHelper;

import me.grantland.widget.AutofitTextView;

import takeout.TakeoutOrderSyncer;

import cashier.CashierDialog;

import sell.SellStep;

import mode.Mode;

import app.common.RamStatic;

public class MainActivity extends BaseActivity {
    @Bind(R.id.net_status_iv)
    ImageView netStatusIv;
    @Bind(R.id.serving_qty_tv)
    TextView servingQtyTv;
    @Bind(R.id.ntf_ll)
    LinearLayout ntfLl;
    @Bind(R.id.ntf_msg_tv)
    AutofitTextView ntfMsgTv;
    @Bind(R.id.takeout_ntf_ll)
    LinearLayout takeoutNtfLl;
    @Bind(R.id.takeout_ntf_msg_tv)
    AutofitTextView takeoutNtfMsgTv;

    private MainProductAdapter productAdapter;

    public Mode currentMode;
    private NormalMode normalMode;
    private CheckZeroMode checkoutMode;
    private CategoryProductAdapter categoryProductAdapter;
    private AdjustPriceListener adjustPriceMode;
    private FlowOutState orderHandler;
    private FlowInMode flowInMode;

    private int defaultRingType;
    private int orderRingType;
    private int deliveryRingType;
    private int meituanRingType;
    private DefaultMode categoryState;
    private boolean isLoadingMore;
    private HangOrderHelper cartController;
    private ProductPhotoListener productPhotoListener;
    private boolean autoRefreshEnabled;
    private ProductQuantityListener quantityListener;
    private long lastClickTime;
    private CashierDialog cashierDialog;
    private DiscardMode checkStage;
    private final OrderCache orderCache = new OrderCache();
    ProductStockTable stockTable;
    long lastCategoryUid;
    private CheckProductCursorAdapter checkProductAdapter;
    private boolean isRefreshing;
    private boolean needsRefresh;
    private int deviceStatus;
    protected int displayMode;
    ProductTable productTable;
    private int lastStockId;
    private Cursor productCursor;
    private boolean flowInDataPreparing;
    private final List<PrintEvent> printEvents;
    private SellingManager appState;
    private String pendingText;

    /**
     * Handles loading callbacks for this screen's own requests and for the product reload signal.
     * The cart controller sees every event before any filtering.
     */
    @com.squareup.otto.Subscribe
    public void onLoadingEvent(LoadingEvent event) {
        cartController.onLoadingEvent(event);
        AppLogger.log(event);
        String tag = event.getTag();
        if (requestTags.contains(tag)) {
            int respCode = event.getCallBackCode();

            // Only the handover request reacts here. Result codes 1 and 4 send the cashier back to
            // the login screen; any other code is ignored.
            if (tag.contains("handover")) {
                if (respCode == 1 || respCode == 4) {
                    returnToLogin();
                }
            }
        } else if (tag.equals(String.valueOf(9)) && categoryProductAdapter != null) {
            // changeCursor swaps in the new cursor and closes the old one
            queryProductCursor();
            categoryProductAdapter.changeCursor(productCursor);
        }
    }

    @com.squareup.otto.Subscribe
    public void onOrderRingEvent(OrderRingEvent event) {
        List<ProductOrderAndItems> list = event.getProductOrderAndItemsList();
        if (ListUtils.isNotEmpty(list) && shouldRingFor(list.get(0))) {
            int ring = list.get(0).isMeituanWaimai() ? meituanRingType : orderRingType;
            playRing(ring);
            showNewOrder(list.get(0));
        } else {
            playRing(defaultRingType);
        }
    }

    @com.squareup.otto.Subscribe
    public void onNotifyEvent(final NotifyEvent event) {
        // Only type 0 is handled, and the views are updated on the UI thread. The count is read
        // from GeTuiPushService.kitchenItems when the runnable runs, not when the event arrives.
        if (event.getType() == 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int size = GeTuiPushService.kitchenItems.size();
                    // One item shows its number and name; several show only the count. With zero
                    // items the text is left as it was, but the panel is hidden below.
                    if (size == 1) {
                        SdkKitchenProductItem item = GeTuiPushService.kitchenItems.get(0);
                        String msg = item.getNumberName()
                                + "  " + getString(R.string.kitchenServed)
                                + "\n" + item.getName();
                        MainActivity.this.ntfMsgTv.setText(msg);
                    } else if (size > 1) {
                        MainActivity.this.ntfMsgTv.setText(getString(R.string.ntf_kitchen_serve, size));
                    }


                    // The kitchen notice and the takeout notice share the space, so showing this
                    // one hides the takeout one.
                    if (size > 0) {
                        MainActivity.this.ntfLl.setVisibility(View.VISIBLE);
                        MainActivity.this.takeoutNtfLl.setVisibility(View.GONE);
                    } else {
                        MainActivity.this.ntfLl.setVisibility(View.GONE);
                    }

                    if (size == 0) {
                        MainActivity.this.servingQtyTv.setVisibility(View.GONE);
                    } else {
                        MainActivity.this.servingQtyTv.setText(size + "");
                        MainActivity.this.servingQtyTv.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }
    /**
     * Progress is forwarded only while a flow-in preparation is running. 100 (done) and -1
     * (failed) end it, but that final event is still passed on, so the completion callback can
     * run.
     */
    @com.squareup.otto.Subscribe
    public void onFlowInDataPrepareProgress(ProgressEvent event) {
        if (!flowInDataPreparing) return;
        if (event != null) {
            int progress = event.getProgress();
            if (progress == 100 || progress == -1) {
                flowInDataPreparing = false;
            }

            ProductHelper.onProductSyncProgress(this, event, new Runnable() {
                @Override
                public void run() {
                    ProductHelper.checkOcrAgreement(MainActivity.this);
                }
            });
        }
    }

    @com.squareup.otto.Subscribe
    public void onDeviceEvent(DeviceEvent event) {
        AppLogger.log("onDeviceEvent = " + event.getDevice() + ", type = " + event.getType());
        // Device events are kept in a shared list. An equal event is replaced only when its type
        // changed, so each device keeps one latest entry.
        List<DeviceEvent> events = RamStatic.deviceEvents;
        int indexDE = events.indexOf(event);
        if (indexDE > -1) {
            DeviceEvent remoteEvent = events.get(indexDE);
            if (event.getType() != remoteEvent.getType()) {
                events.set(indexDE, event);
            }
        } else {
            events.add(event);
        }

        // 1: status icon hidden, 5: inner network icon, 3: offline icon
        int deviceState = 1;
        for (DeviceEvent remoteEvent : events) {
            if (remoteEvent != null) {
                if (remoteEvent.getDevice() == 5) {
                    if (remoteEvent.getType() == 3) {
                        deviceState = 3;
                        break;
                    } else if (remoteEvent.getType() == 5) {
                        deviceState = 5;
                    }
                }

                if (remoteEvent.getDevice() == 0 && remoteEvent.getType() == 4) {
                    deviceState = 5;
                }
            }
        }

        // The icon is redrawn only when the combined state changes.
        if (deviceStatus == deviceState) {
            return;
        }

        deviceStatus = deviceState;

        if (isFinishing()) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again because the activity can start finishing before the posted
                // runnable runs. The runnable reads deviceStatus at run time, so it draws the
                // newest state.
                if (isFinishing()) {
                    return;
                }
                if (deviceStatus == 1) {
                    netStatusIv.clearAnimation();
                    netStatusIv.setVisibility(View.GONE);
                } else if (deviceStatus == 5) {
                    netStatusIv.clearAnimation();
                    netStatusIv.setImageResource(R.drawable.net_state_inner);
                    netStatusIv.setVisibility(View.VISIBLE);
                } else if (deviceStatus == 3) {
                    netStatusIv.clearAnimation();
                    netStatusIv.setImageResource(R.drawable.net_state_offline);
                    netStatusIv.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @com.squareup.otto.Subscribe
    public void onHttpRespond(final ApiRespondData respond) {
        final String tag = respond.getTag();
        AppLogger.log("respondTag = " + tag + ", isSuccess = " + respond.isSuccess());
        if (requestTags.contains(tag)) {
            isLoadingMore = false;
            // Stock arrives in pages, each saved on a worker thread so the UI thread is not
            // blocked. A short page ends the paging, and the stock is then copied onto the
            // products.
            if (tag.contains("update-stock")) {
                if (respond.isSuccess()) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ProductStock[] productStocks = (ProductStock[]) respond.getResult();
                            AppLogger.log("productStocks.size = " + productStocks.length);
                            stockTable.saveStocks(productStocks);
                            // a full page of 1000 means more stock pages follow
                            if (productStocks.length == 1000) {
                                // The id of the last row is the cursor for the next page request.
                                lastStockId = productStocks[productStocks.length - 1].getId();
                                sendStockUpdate();
                            } else {
                                stockTable.applyStockToProducts();
                                // Products still pending must be fetched first. Registering the
                                // tag makes the queryProductsByUids response reach this handler,
                                // and that response then finishes the update.
                                if (ProductStockLoader.hasPending(activityTag)) {
                                    addRequestTag(activityTag + "queryProductsByUids");
                                } else {
                                    ProductStockLoader.clear();

                                    onStockUpdated();
                                }
                            }
                        }
                    }).start();
                } else {
                    showRespondError(respond);
                }
            } else if (respond.isSuccess()) {
                // Matched by suffix, so the tag registered during stock paging is accepted. Once
                // nothing is pending, the loader is cleared and the stock update completes.
                if (tag.endsWith("queryProductsByUids")) {
                    SdkProduct[] sdkProducts = (SdkProduct[]) respond.getResult();
                    ProductTable.getInstance().insertProducts(sdkProducts, 0, false);

                    if (!ProductStockLoader.hasPending(activityTag)) {
                        ProductStockLoader.clear();
                        onStockUpdated();
                    }

                    return;
                } else if (tag.equals(activityTag + "searchMessage")) {
                    MessageResult messageResult = (MessageResult) respond.getResult();
                    List<SyncNotification> syncNotifications = messageResult.getSyncNotifications();
                    if (ListUtils.isNotEmpty(syncNotifications)) {
                        for (SyncNotification syncNotification : syncNotifications) {
                            SyncNotificationDao.getInstance().insert(syncNotification);
                        }
                        updateMessageBadge();
                    }
                } else if (tag.equals(activityTag + "acceptance-notice-oauth-token") || tag.equals(activityTag + "partner-oauth-token")
                        || tag.equals(activityTag + "template-flow-request-oauth-token") || tag.equals(activityTag + "chinese_food_appointment-oauth-token")
                        || tag.equals(activityTag + "stock-flow-in-oauth-token") || tag.equals(activityTag + "stock-flow-return-oauth-token")) {
                    hideLoading();
                    // The result is an access token. Each tag maps to its own H5 page. The
                    // template-flow-request and Chinese-food-appointment tokens both fall through
                    // to the product request page.
                    String accessToken = (String) respond.getResult();
                    String oauthUrl;
                    if (tag.equals(activityTag + "acceptance-notice-oauth-token")) {
                        oauthUrl = H5UrlBuilder.buildUrl(accessToken, "/ChainStoreSupplyH5/Order/ReceiveSheetList");
                    } else if (tag.equals(activityTag + "partner-oauth-token")) {
                        oauthUrl = H5UrlBuilder.buildUrl(accessToken, "/ClientFrame/Distributer/Manage");
                    } else if (tag.equals(activityTag + "stock-flow-in-oauth-token")) {
                        oauthUrl = H5UrlBuilder.buildUrl(accessToken, "/ChainStoreSupplyH5/StockFlow/StockFlowInMode");
                    } else if (tag.equals(activityTag + "stock-flow-return-oauth-token")) {
                        oauthUrl = H5UrlBuilder.buildUrl(accessToken, "/ChainStoreSupplyH5/StockFlow/StockFlowReturnMode");
                    } else {
                        oauthUrl = H5UrlBuilder.buildUrl(accessToken, "/ProductRequestH5/Order/OrderMode");
                    }
                    AppLogger.logTagged("debug", "===oauthUrl==", oauthUrl);
                    Intent intent = new Intent(this, CommWebActivity.class);
                    intent.putExtra("args_url", oauthUrl);
                    // Only the two stock-flow pages get an empty title extra.
                    if (tag.equals(activityTag + "stock-flow-in-oauth-token") || tag.equals(activityTag + "stock-flow-return-oauth-token")) {
                        intent.putExtra("title", "");
                    }

                    intent.putExtra("showBack", true);
                    ActivityLauncher.startCommWeb(this, intent);
                } else if (tag.equals(activityTag + "enterprise_manager-token")) {
                    hideLoading();
                    String accessToken = (String) respond.getResult();
                    String oauthUrl = H5UrlBuilder.buildManagerUrl(accessToken);
                    AppLogger.logTagged("debug", "===oauthUrl==", oauthUrl);
                    Intent intent = new Intent(this, CommWebActivity.class);
                    intent.putExtra("args_url", oauthUrl);
                    ActivityLauncher.startCommWeb(this, intent);
                } else if (tag.equals(activityTag + "verifyParentNewFlowRequest")) {
                    hideLoading();
                    VipUserQuery vipUserQuery = (VipUserQuery) respond.getResult();
                    // Entry is refused only when the server reports a configured, unexpired flow
                    // request and the local VIP type lacks permission "1800" or has expired. In
                    // every other case the order-goods screen opens.
                    boolean hasPermission = VipTypeManager.hasPermission("1800");
                    boolean expired = VipTypeManager.isExpired();
                    boolean flowRequestConfigured = vipUserQuery.getHaveConfig() == 1 && vipUserQuery.getExpired() == 0;
                    if (flowRequestConfigured && (!hasPermission || expired)) {
                        if (!hasPermission) {
                            toast(R.string.no_new_flow_request);
                        } else {
                            toast(R.string.new_flow_request_expired);
                        }
                    } else {
                        ActivityLauncher.startOrderGoods(activityContext);
                    }

                }
            } else {
                // On failure the loading view is always hidden. Only the listed token tags and the
                // product query show the error. A failed product query also drops the pending
                // stock load.
                hideLoading();
                if (tag.equals(activityTag + "acceptance-notice-oauth-token") || tag.equals(activityTag + "partner-oauth-token")
                        || tag.equals(activityTag + "stock-flow-in-oauth-token") || tag.equals(activityTag + "stock-flow-return-oauth-token")) {
                    showRespondError(respond);
                } else if (tag.endsWith("queryProductsByUids")) {
                    ProductStockLoader.clear();

                    showRespondError(respond);
                }
            }
        }
    }
    @com.squareup.otto.Subscribe
    public void onInitEvent(InitEvent event) {
        if (event.getType() == 6) {
            refreshAfterInit();
        }
    }
    @com.squareup.otto.Subscribe
    public void onRefreshEvent(final RefreshEvent event) {
        // Refreshes are ignored while this screen is only picking a table. They are also ignored
        // when this screen's selling state is not the current global one.
        if (getIntent().getBooleanExtra("tag_is_select_table", false)) {
            return;
        }

        if (appState != null && appState != RamStatic.sdkUserState) {
            return;
        }

        int type = event.getType();
        AppLogger.log("onRefreshEvent type = " + type);

        if (isFinishing()) {
            return;
        }

        if (type == 12 ||
                type == 10 ||
                type == 11 ||
                type == 16 ||
                type == 17 ||
                type == 22 ||
                type == 51) {
            AppLogger.log("onRefreshEvent currentFragment = " + currentFragment + ", isActive = " + isActive);
            isRefreshing = true;
            if (isActive) {
                // reload at most once every two minutes, otherwise delay the reload
                long current = System.currentTimeMillis();
                long last = lastClickTime;
                if ((current - last) > 120000L) {
                    reloadMainData();
                } else {
                    scheduleReload((int) (120000L - (current - last)));
                }
            }
        } else if (type == 37) {
            reloadTab();
            takeoutNtfMsgTv.setText(getString(R.string.order_cancel_deliver));
            // The takeout notice stays hidden while needsRefresh is set, and the kitchen notice is
            // hidden either way.
            takeoutNtfLl.setVisibility(needsRefresh ? View.GONE : View.VISIBLE);
            ntfLl.setVisibility(View.GONE);
        } else if (type == 38) {
            String uid = event.getContent();
            // Looks up the takeout order by its logistics uid, at most one row. The order is
            // marked state 2 and synced.
            List<ProductOrderAndItems> pois = TakeoutOrderDao.getInstance().queryOrdersLimited("logisticsOrderUid=?", new String[] {uid + ""}, 1);
            if (ListUtils.isNotEmpty(pois)) {
                Productorder poi = pois.get(0);
                poi.setState(2);

                ArrayList poiLst = new ArrayList<>();
                poiLst.add(poi);

                TakeoutOrderSyncer.getInstance().updateOrders(poiLst);
            }
        } else if (type == 39) {
            if (isActive) {
                String content = event.getContent();
                int id = event.getDeliveryTypeId();

                showDeliveryResult(content, id);
            }
        } else if (type == 40) {
            if (isActive) {
                String content = event.getContent();
                showDeliverTypeDialog(content);
            }
        } else if (type == 43) {
            Intent data = event.getData();

            // Package id 2 is used when the event carries no intent or no "id" extra.
            int id = 2;

            if (data != null) {
                id = data.getIntExtra("id", 2);
            }
            String content = event.getContent();
            handleDeliverPackage(id, content);
        } else if (type == 32) {
            playRing(defaultRingType);
            // A local copy keeps the null check and the call on the same dialog instance.
            CashierDialog theCashierDialog = cashierDialog;
            if (theCashierDialog != null) {
                theCashierDialog.refreshOrders();
            } else {
                if (PosSettings.useOrderPanel()) {
                    runOnUiThread(() -> refreshOrderPanel());
                } else {
                    runOnUiThread(() -> refreshOrderList());
                }
            }
        } else if (event.getType() == 42) {
            updateMessageBadge();
        } else if (event.getType() == 69) {
            playRing(deliveryRingType);
            runOnUiThread(() -> handleRefreshOnUi(event));
        }
    }

    @Override
    protected void onPause() {
        AppLogger.getInstance().write(activityTag, ">>onPause()");
        // Local tasks pause before the framework's onPause. The shared device manager pauses after
        // it.
        pauseTasks();

        super.onPause();
        ManagerApp.deviceManager.pause();

        refreshRfidState();
    }

    @com.squareup.otto.Subscribe
    public void onPrintEvent(final PrintEvent event) {
        if (event.getType() == 1 && FeatureSwitch.isPrintNoticeEnabled()) {
            // Equal events are stored once, newest first. The event is kept even when inactive;
            // only the redraw is skipped.
            if (!printEvents.contains(event)) {
                printEvents.add(0, event);

                if (isActive) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshPrintNotice();
                        }
                    });
                }
            }
        }
    }

    @com.squareup.otto.Subscribe
    public void onInputEvent(final InputEvent event) {
        // && binds tighter than ||. So this branch runs either when payment is not on the main
        // screen and the screen is not blocked, or whenever AsyncTaskRunner is busy. All other
        // input goes to the UI-thread handler below.
        if (!PosSettings.isPayOnMain() && !isBlocked() || AsyncTaskRunner.isBusy()) {
            if ((event.getType() == 0 || (event.getType() == 9 && acceptRfidInput)) && isActive) {
                String eventData = event.getData();
                if (eventData == null || eventData.isEmpty()) {
                    return;
                }
                // Needed again because the busy path can enter this branch while blocked.
                if (isBlocked()) {
                    return;
                }
                if (event.getType() == 0 && interceptScanCode(eventData.trim())) {
                    return;
                }
                // a scanned link is treated as a trace code
                if (FeatureSwitch.isTraceCodeEnabled() && eventData.toLowerCase().startsWith("http")) {
                    SdkProduct sdkProduct = ProductTable.getInstance().findByTraceCode(eventData);
                    if (sdkProduct != null) {
                        boolean notUsedTraceCode = RamStatic.sdkUserState.checkTraceCodeUnique(sdkProduct.getUid(), eventData);
                        if (notUsedTraceCode) {
                            Product product = new Product(sdkProduct, BigDecimal.ONE);
                            product.setTraceCodeList(Collections.singletonList(eventData));
                            currentMode.selectProduct(product);
                        }
                    } else {
                        toast(R.string.scan_trace_code_fail);
                    }

                    return;
                }

                // The keyword comes from the cleaned data, run through the scale barcode parser.
                // The validity check uses the raw data.
                String keyword = ScaleBarcodeSearcher.parse(StringUtil.clean(eventData));

                if (StringUtil.isValid(eventData)) {
                    int datatype = RamStatic.getDataType(1);

                    // RFID input (type 9) searches with data type 4. Tags already in the EPC cache
                    // are dropped when the filter is on.
                    if (event.getType() == 9) {
                        if (isEpcFilterEnabled()) {
                            String extra = event.getExtra();
                            if (EpcCache.Companion.getInstanceLazy().contains(extra)) {
                                return;
                            }
                        }
                        datatype = 4;
                    }

                    Cursor cursor;
                    // Sale mode 4 uses the plain keyword search. Otherwise the search is the
                    // stock-aware one or the paged category one, depending on the switch.
                    if (RamStatic.sdkUserState.saleMode == 4) {
                        cursor = productTable.searchByKeyword(keyword, datatype);
                    } else if (FeatureSwitch.isStockSearchEnabled()) {
                        cursor = productTable.queryStockSearch(keyword, datatype, lastCategoryUid, false, RamStatic.sdkUserState.saleMode, true);
                    } else {
                        cursor = productTable.queryCategoryPaged(keyword, false, datatype, 0, RamStatic.sdkUserState.saleMode);
                    }
                    runOnUiThread(new ScanResultRunnable(this, cursor, eventData, event));
                }
            }
            return;
        }

        runOnUiThread(() -> handleInputOnUi(event));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In table-select mode, back simply closes the screen. While blocked, every key is
        // consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && getIntent().getBooleanExtra("tag_is_select_table", false)) {
            finish();
            return true;
        }

        if (isBlocked()) {
            return true;
        }

        // Back is always consumed. It acts only with a logged-in cashier. An open fragment gets it
        // first; otherwise the current mode decides.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isFinishing()) {
                if (RamStatic.cashierData != null && RamStatic.cashierData.getLoginCashier() != null) {
                    if (currentFragment != null) {
                        if (currentFragment.handleKeyDown(keyCode, event)) {
                            return true;
                        }

                        onBackPressed();
                        currentFragment = null;

                        return true;
                    }
                    if (currentMode == normalMode) {
                        // From the normal mode, back closes the order panel first. The logout
                        // prompt appears only when the mode agrees to exit.
                        if (needsRefresh) {
                            closeOrderPanel();
                        } else if (currentMode.exit()) {
                            showLogoutDialog(RamStatic.cashierData.getLoginCashier());
                        }
                    } else if (currentMode == categoryState) {
                        currentMode.exit();
                        Intent chooseProductCategoryActivityActivity = new Intent(this, ChooseProductCategoryActivity.class);
                        ActivityLauncher.startCategoryChooser(this, chooseProductCategoryActivityActivity);
                    } else if (currentMode == checkoutMode || currentMode == checkStage
                            || currentMode == adjustPriceMode) {
                        currentMode.exit();
                    } else if (currentMode == orderHandler || currentMode == flowInMode) {
                        currentMode.exit();
                    } else if (currentMode.exit()) {
                        currentMode = normalMode;
                        currentMode.enter();
                    }
                }
            }

            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    class AdjustPriceListener extends ProductListMode {
        /**
         * If an equal product is already in the sale list, that list instance is edited. Otherwise
         * the new product is edited with quantity zero.
         */
        @Override
        public void selectProduct(Product product) {
            super.selectProduct(product);
            int index = RamStatic.sdkUserState.products.indexOf(product);
            if (index > -1) {
                ActivityLauncher.openProductAdjustPrice(MainActivity.this, RamStatic.sdkUserState.products.get(index));
            } else {
                product.setQty(BigDecimal.ZERO);
                ActivityLauncher.openProductAdjustPrice(MainActivity.this, product);
            }
        }

        @Override
        public void enter() {
            // The titles and sale mode 12 are set before super.enter(), so they are in place when
            // the base mode enters.
            titleRes = R.string.menu_adjust_price;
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

    private class ProductAddListener extends SellStep {
        @Override
        public boolean onProductSelected(Product product) {
            super.onProductSelected(product);
            // The "+1" toast is shown once per armed flag, and the flag is cleared after it.
            if (MainActivity.this.awaitingAddOne) {
                MainActivity.this.toastText(product.getSdkProduct().getName() + " +1");
                MainActivity.this.awaitingAddOne = false;
            }
            return true;
        }
    }

}
