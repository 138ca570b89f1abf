package cn.valririo.www.android_phone_pos.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.display.AppLogger;
import display.ConfigManager;

import butterknife.Bind;
import cn.valririo.www.android_phone_pos.activity.comm.HysADActivity;
import cn.valririo.www.android_phone_pos.activity.comm.NetWarningDialogFragment;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialogFragment;
import cn.valririo.www.android_phone_pos.activity.customer.CustomerDetailActivityNew;
import cn.valririo.www.android_phone_pos.activity.weborder.TakeOutActivity;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.InitEvent;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.otto.TableStatusEvent;
import cn.valririo.www.otto.TakeOutOrderEvent;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.util.ListUtils;
import cn.valririo.www.vo.SdkUser;
import cn.valririo.www.vo.web_order.ProductOrderAndItems;

import app.selling.SellingData;
import selling.SellingManager;

import java.util.List;

import cashier.CashierHelper;
import app.adapter.ProductPhotoListener;
import app.adapter.ProductQuantityListener;

import app.printer.BasePrinter;
import app.navigation.ActivityLauncher;

import me.grantland.widget.AutofitTextView;

import callback.CallbackHub;

import mode.SaleMode;

import app.common.AppConfig;
import app.common.AppSettings;
import app.common.CurrencyConfig;
import app.common.RamStatic;

import hanging.HangOrderHelper;

import app.weborder.ProductStockLoader;

import dialog.CashierDialog;
import notice.OrderNotice;
import app.printer2.PrinterStarter;
import session.AppSession;

import com.squareup.otto.Subscribe;

public class MainActivity extends BaseActivity {

    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.car_info_rl)
    RelativeLayout carInfoRl;
    @Bind(R.id.right_iv)
    ImageView rightIv;
    @Bind(R.id.right_tv_clear)
    TextView rightTvClear;
    @Bind(R.id.amount_symbol_tv)
    TextView amountSymbolTv;
    @Bind(R.id.qty_amount_tv)
    TextView qtyAmountTv;
    @Bind(R.id.all_qty_tv)
    TextView qtyTv;
    @Bind(R.id.opera_ll)
    LinearLayout operaLl;
    @Bind(R.id.product_gv)
    GridView productGv;
    @Bind(R.id.ntf_ll)
    LinearLayout ntfLl;
    @Bind(R.id.quick_checkout_rl)
    LinearLayout quickCheckoutRl;
    @Bind(R.id.quick_currency_tv)
    TextView quickCurrencyTv;
    @Bind(R.id.ctg_ll)
    LinearLayout ctgLl;
    @Bind(R.id.ctg_ls)
    ListView ctgLs;
    @Bind(R.id.hys_title_bar)
    LinearLayout hysTitleBar;
    @Bind(R.id.hang_tv)
    TextView hangTv;
    @Bind(R.id.title_bar_left_dv)
    View titleBarLeftDv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.takeout_ntf_ll)
    LinearLayout takeoutNtfLl;
    @Bind(R.id.takeout_ntf_msg_tv)
    AutofitTextView takeoutNtfMsgTv;

    private ScanPayController autoPayHandler;
    private CashierHelper cashierHelper;
    private CategoryAdapter categoryAdapter;
    private ProductPhotoListener productPhotoListener;
    private ProductQuantityListener cartFilter;
    private ProductPhotoListener pluFilter;
    private DiscardProductCursorAdapter discardProductAdapter;
    private HangOrderHelper cartController;
    public SaleMode currentMode;
    /**
     * 正常模式
     */
    private NormalMode nm;
    private ConfirmMode confirmMode;
    private RefundMode pendingMode;
    private CheckZeroMode checkoutMode;
    private HangAddMode hangAddMode;

    private CashierDialog cashierDialog;

    //叮咚提示音 上次播放时间
    private long lastClickMs = 0;
    //新订单提示音 上次播放时间
    private long lastLoadMs = 0;
    //流水同步提示音 上次播放时间
    private long lastRefreshTime = 0;
    //低收入订单提示音 上次播放时间
    private long lastSyncMs = 0;
    //提示音间隔时间
    private int idleTimeoutMs = 180000;
    //叮咚提示音ID
    private int selectedIndex;
    //新订单提示音ID
    private int defaultRingType;
    //流水同步提示音ID
    private int deliveryRingType;
    //饿了么低收入订单提示音ID
    private int meituanRingType;
    //低收入订单提示音ID
    private int sortMode;
    private final BasePrinter orderCache = new BasePrinter();
    private SoundPool soundPool;
    // 已加载完成的提示音数量
    private int actionCode;

    private boolean needsRefresh;
    private boolean isRefreshing;
    private boolean isLoadingMore;
    private boolean resetRequested;
    private int deviceCode;
    private long lastClickTime;

    private boolean isLocked;

    private final Runnable decorRunnable;

    private boolean autoRefreshEnabled;


    private boolean isPaused;
    private boolean isDialogShowing;


    @Override
    protected void onRestart() {
        super.onRestart();

        AppLogger.getInstance().log(TAG, ">>onRestart()");
    }

    @Override
    protected void onResume() {
        super.onResume();

        AppLogger.getInstance().log(TAG, ">>onResume()");

        if (cashierDialog != null) {
            cashierDialog.onResumeRefresh();
        }

        // Opening in table-selection mode skips the rest of resume handling, including the bus
        // registration, sync task and idle timers.
        boolean isSelectTable = getIntent().getBooleanExtra("tag_is_select_table", false);
        if (isSelectTable) {
            return;
        }

        amountSymbolTv.setText(CurrencyConfig.symbol);
        quickCurrencyTv.setText(CurrencyConfig.symbol);

        if (AppSettings.uiMode == 4) {
            hideActionBar();

            hysTitleBar.setVisibility(View.VISIBLE);
            ctgLl.setVisibility(View.GONE);

            // The ad timer only starts for a positive delay, and idle time counts from this
            // resume.
            deviceCode = ClickGuard.getHysAdDelay();
            if (deviceCode > 0) {
                lastClickTime = System.currentTimeMillis();
                scheduleHysAd(deviceCode);
            }

            SdkUser sdkUser = RamStatic.sdkUser;

            // Once a company is set, the title, back button and quick checkout give way to the car
            // info area.
            if (sdkUser != null && sdkUser.getCompany() != null) {
                titleTv.setVisibility(View.INVISIBLE);
                leftIv.setVisibility(View.GONE);
                titleBarLeftDv.setVisibility(View.GONE);
                carInfoRl.setVisibility(View.VISIBLE);
                quickCheckoutRl.setVisibility(View.GONE);
            }
        } else {
            hysTitleBar.setVisibility(View.GONE);
            rightTvClear.setVisibility(View.GONE);

            titleTv.setVisibility(View.VISIBLE);
            if (needsRefresh) {
                leftIv.setImageResource(R.drawable.ic_page_back);
                titleBarLeftDv.setVisibility(View.GONE);
            } else {
                titleBarLeftDv.setVisibility(View.VISIBLE);
            }

            carInfoRl.setVisibility(View.GONE);
            productGv.setVisibility(View.GONE);
        }

        startCheckSyncTask();

        if (isRefreshing) {
            int state = ConfigManager.getNetState();
            // The flag is cleared only when the network state is 1. Until then the warning comes
            // back on every resume.
            if (state == 1) {
                isRefreshing = false;
            } else {
                NetWarningDialogFragment.getInstance().show(this);
            }
        }

        // Must run before the isLoadingMore branch below, which consumes autoRefreshEnabled.
        if (resetRequested) {
            resetRequested = false;
            autoRefreshEnabled = true;
        }

        // While paused, only isPaused is cleared. isLoadingMore stays set, so the return to main
        // happens on a later resume.
        if (isLoadingMore) {
            if (!isPaused) {
                isLoadingMore = false;
                backToMain();

                if (autoRefreshEnabled) {
                    autoRefreshEnabled = false;
                    AppSession.reset();
                }
            } else {
                isPaused = false;
            }
        } else if (autoRefreshEnabled) {
            autoRefreshEnabled = false;
            AppSession.reset();
            RamStatic.sdkUserState.saleMode = 1;
            refreshCategories();
        }

        ManagerApp.instance.register(this);

        // Restarts idle timing so the ad and return-to-main timers count from this resume.
        lastClickTime = System.currentTimeMillis();

        SellingManager tem = RamStatic.sdkUserState;
        // Pending items are resumed only when the flag is set and the list is not empty.
        if (tem.needResume && ListUtils.isNotEmpty(tem.resumeList)) {
            resumePendingItems();
        }

        if (isDialogShowing) {
            isDialogShowing = false;
            showPendingDialog();
        }

        this.scheduleHideTip();

        remindForcedHandover();
        updateNotifications();

        showTakeoutPushGuide();
        refreshPriceScheduleCount();
    }

    @Subscribe
    public void onSericeInitedOK(InitEvent event) {
        AppLogger.print("DDDDDDDDD onSericeInitedOK");
        int type = event.getType();
        // Type 0 starts the printer. Type 1 reads the status but does nothing with it.
        if (type == 0) {
            PrinterStarter.startPrinter();
        }

        if (type == 1) {
            event.getStatus();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        AppLogger.getInstance().log(TAG, ">>onStart()");
    }

    @Override
    protected void onStop() {

        AppLogger.getInstance().log(TAG, ">>onStop()");

        super.onStop();
    }


    @Subscribe
    public void onTableStatusEvent(TableStatusEvent tableStatusEvent) {
        // 处理餐桌状态变动事件
        if (cashierDialog != null) {
            cashierDialog.refreshTableStatus();
        }
    }

    @Subscribe
    public void onTakeOutOrderEvent(TakeOutOrderEvent event) {
        // Treats the first entry of activityList as the screen now in front. Nothing is shown
        // while that is the takeout screen.
        Activity currentActivity = BaseActivity.activityList.get(0);
        AppLogger.printTag("chl", "MainActivity onTakeOutOrderEvent >>> " + currentActivity);
        //当前在外卖界面时不处理
        if (currentActivity.getClass() == TakeOutActivity.class) {
            return;
        }

        List<ProductOrderAndItems> pois = event.getInsertOrderList();
        List<ProductOrderAndItems> pois2 = event.getCancelOrderList();
        // New orders take precedence over cancellations, and only the first new order drives the
        // sound and the notice.
        if (ListUtils.isNotEmpty(pois)) {
            ProductOrderAndItems poi = pois.get(0);
            playOrderSound(poi);

            if (isLowIncomeOrder(poi)) {
                showTakeoutOrder(poi);
                addElemeNotice(poi);
            } else {
                updateTakeoutNotify(poi.getOrderSource());
            }
        } else if (ListUtils.isNotEmpty(pois2)) {
            takeoutNtfMsgTv.setText(getString(R.string.deal_with_web_order_canceled));
            // While needsRefresh is set the takeout bar stays hidden, but its text is still
            // updated.
            takeoutNtfLl.setVisibility(needsRefresh ? View.GONE : View.VISIBLE);
            ntfLl.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTitleRightClick(View v) {
        if (isAutoPaying()) {
            return;
        }

        showCustomer();
    }

    @Subscribe
    public void onToastEvent(final cn.valririo.www.otto.ToastEvent event) {
        if (event.getType() == 1) {
            // Work is posted to the UI thread because bus events may arrive on another thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLongToast(getString(R.string.img_can_not_print, event.getData2(), event.getData1()));
                }
            });
        } else if (!TextUtils.isEmpty(event.getErrorMsg())) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToastWithType(event.getErrorMsg(), 1);
                }
            });
        }
    }

    @Subscribe
    public void onUpdateProductPriceScheduleCountEvent(final cn.valririo.www.otto.ProductPriceScheduleEvent event) {
        AppLogger.print("onUpdateProductPriceScheduleCountEvent");

        refreshPriceScheduleCount();
    }


    @Subscribe
    public void onUpdateStorePasswordEvent(cn.valririo.www.otto.UpdateStorePasswordEvent event) {
        int type = event.getType();

        if (type == 1) {
            // Type 1 is handled on the UI thread. Any other type restarts the login.
            runOnUiThread(this::handleStorePasswordUpdate);
        } else {
            ((ManagerApp) getApplication()).restartLogin();
        }
    }

    @Override
    public void onUserInteraction() {
        AppLogger.print("ActivityMain onUserInteraction");
        lastClickTime = System.currentTimeMillis();
        remindForcedHandover();
        super.onUserInteraction();
    }

    @Subscribe
    public void onWebOrderEvent(cn.valririo.www.otto.WebOrderEvent event) {
        int type = event.getType();

        if (type == 0) {
            // The sound plays even on the takeout screen. Only the notification bar is suppressed
            // there.
            playSyncSound(this.defaultRingType);

            Activity currentActivity = BaseActivity.activityList.get(0);
            AppLogger.printTag("chl", "MainActivity onWebOrderEvent >>> " + currentActivity);
            //当前不在外卖界面时显示通知
            if (currentActivity.getClass() != TakeOutActivity.class) {
                showTakeoutNotify();
            }
        }
    }

    public void playSyncSound(int soundId) {
        // Only uiMode 0 plays sounds, or uiMode 4 when the hys mute setting is off. Every other
        // mode stays silent.
        if (AppSettings.uiMode == 0 || (AppSettings.uiMode == 4 && !AppSettings.muteHysSound)) {
            long timeMillis = System.currentTimeMillis();

            AppLogger.print("playSyncTaskCurrent notifyIntervalTime = " + idleTimeoutMs);
            AppLogger.print("playSyncTaskCurrent timeMillis = " + timeMillis);

            //叮咚提示音
            if (soundId == selectedIndex) {
                AppLogger.print("playSyncTaskCurrent lastPlayTime = " + lastClickMs);
                // Each sound group has its own timestamp, so one sound repeats at most once per
                // 3000 ms. A value of 0 means the sound has never played, so the first call always
                // plays.
                if (lastClickMs == 0 || timeMillis - lastClickMs > 3000) {
                    soundPool.play(soundId, 1, 1, 0, 0, 1);
                    lastClickMs = timeMillis;
                }
            }
            //新订单到来提示音
            else if (soundId == defaultRingType) {
                // The new-order sound plays only under one of these three voice settings, which
                // match the three files prepareCheckSyncSound can load for it.
                if (ClickGuard.isDefaultVoice() || ClickGuard.isHongKongVoice() || ClickGuard.isEnglishVoice()) {
                    AppLogger.print("playSyncTaskCurrent lastOrderPlayTime = " + lastLoadMs);
                    if (lastLoadMs == 0 || timeMillis - lastLoadMs > 3000) {
                        soundPool.play(soundId, 1, 1, 0, 0, 1);
                        lastLoadMs = timeMillis;
                    }
                }
            }
            //低收入订单提示音
            else if (soundId == meituanRingType || soundId == sortMode) {
                if (ClickGuard.isDefaultVoice()) {
                    AppLogger.print("playSyncTaskCurrent lastLowIncomeOrderPlayTime = " + lastSyncMs);
                    if (lastSyncMs == 0 || timeMillis - lastSyncMs > 3000) {
                        soundPool.play(soundId, 1, 1, 0, 0, 1);
                        lastSyncMs = timeMillis;
                    }
                }
            }
            //流水同步提示音
            else if (soundId == deliveryRingType) {
                if (ClickGuard.isDefaultVoice()) {
                    AppLogger.print("playSyncTaskCurrent lastFlowSyncNotifyPlayTime = " + lastRefreshTime);
                    if (lastRefreshTime == 0 || timeMillis - lastRefreshTime > 3000) {
                        soundPool.play(soundId, 1, 1, 0, 0, 1);
                        lastRefreshTime = timeMillis;
                    }
                }
            }
        }
    }

    public void prepareCheckSyncSound() {
        AppLogger.print("prepareCheckSyncSound");

        // At most 3 streams play at once. Each load returns the id that playSyncSound compares
        // against, so this method must run before any sound is played.
        soundPool = new SoundPool(3, AudioManager.STREAM_NOTIFICATION, 0);
        selectedIndex = soundPool.load(this, R.raw.dingdong, 0);
        if (ClickGuard.isHongKongVoice()) {
            defaultRingType = soundPool.load(this, R.raw.new_order_xianggang, 0);
        } else if (ClickGuard.isEnglishVoice()) {
            defaultRingType = soundPool.load(this, R.raw.new_order_en, 0);
        } else {
            defaultRingType = soundPool.load(this, R.raw.new_order, 0);
        }
        sortMode = soundPool.load(this, R.raw.low_income_order, 0);
        meituanRingType = soundPool.load(this, R.raw.ele_low_income_order, 0);
        deliveryRingType = soundPool.load(this, R.raw.flow_sync_notify, 0);

        AppLogger.print("prepareCheckSyncSound soundIdDingdong = " + selectedIndex);
        AppLogger.print("prepareCheckSyncSound soundIdNewOrder = " + defaultRingType);
        AppLogger.print("prepareCheckSyncSound soundIdLowIncomeOrder = " + sortMode);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                AppLogger.printAll("soundPool onLoadComplete sampleId = ", sampleId, ", status = ", status);
                // Counts every finished load whatever its status, so a failed load is counted as
                // well.
                ++actionCode;
            }
        });

    }

    public void playOrderSound(ProductOrderAndItems poi) {
        if (isLowIncomeOrder(poi)) {
            // Meituan low-income orders use sortMode (low_income_order). All other low-income
            // orders use meituanRingType (ele_low_income_order).
            int ringType = poi.isMeituanWaimai() ? this.sortMode : this.meituanRingType;
            playSyncSound(ringType);
        } else {
            playSyncSound(this.defaultRingType);
        }
    }

    public void addElemeNotice(ProductOrderAndItems poi) {
        // Only Eleme low-income orders are kept as notices. Meituan ones only get the sound and
        // the popup.
        if (isLowIncomeOrder(poi) && poi.isElemeWaimai()) {
            OrderNotice notice = new OrderNotice(poi);
            AppConfig.instance.addNotice(notice);
        }
    }

    final void openProductAdd(InputEvent event) {
        ActivityLauncher.startProductAdd(this, event.getData());
    }


    public void onHangClick() {
        if (isAutoPaying()) {
            return;
        }

        // In uiMode 1 with checking on, an empty cart is refused. Outside sale mode 6 the click is
        // routed through the normal hang button handler.
        if (AppSettings.uiMode == 1 && !AppSettings.hangWithoutCheck) {
            if (!ListUtils.isNotEmpty(RamStatic.sdkUserState.state.products)) {
                showToast(R.string.car_empty);
                return;
            }

            if (RamStatic.sdkUserState.saleMode != 6) {
                onClick(hangTv);
                return;
            }
        }

        SellingData sellingData = RamStatic.sdkUserState.state;
        // A table that already holds products is hung to that same table.
        if (sellingData.table != null && ListUtils.isNotEmpty(sellingData.products)) {
            //已进入桌位的情况直接走自己桌位的挂单
            hangToSelfTable();
        } else {
            Product sp = SellingManager.findSnProductWithQty();
            // A serial-number product with a wrong quantity blocks hanging with a warning.
            // Otherwise the customer check runs, then the empty-cart check.
            if (sp == null) {
                if (!cartController.checkPassProductCustomer()) {
                    cartController.checkCartNotEmpty();
                }
            } else {
                WarningDialogFragment.newInstance(getString(R.string.product_sn_qty_error, sp.getSdkProduct().getName())).show(this);
            }
        }
    }

    public void showCustomer() {
        // Without a customer this opens the search. With one it opens the detail screen for a
        // result.
        if (RamStatic.sdkUserState.state.customer == null) {
            ActivityLauncher.startCustomerSearch(this);
        } else {
            Intent intent = new Intent(this, CustomerDetailActivityNew.class);
            intent.putExtra("sdkCustomer", RamStatic.sdkUserState.state.customer);
            ActivityLauncher.startForResult28(this, intent);
        }
    }

    private void dispatchInput(final InputEvent event) {
        onInputEvent(event);
    }

    private void checkProduct(final Product sp, final Runnable accept, final Runnable reject) {
        orderCache.check(sp, new BasePrinter.CheckCallback() {
            @Override
            public void onResult(boolean passed) {
                // The check result is handed back to the UI thread before accept or reject runs.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (passed) {
                            accept.run();
                        } else {
                            reject.run();
                        }
                    }
                });
            }
        });
    }

    private void addProductChecked(final Product sp) {
        addProductWithCheck(sp, true);
    }

    private void initHangHelper() {
        cartController = new HangOrderHelper(this) {
            @Override
            public void refreshCart() {
                finishHangDefault();
                SellingManager manager = RamStatic.sdkUserState;
                int mode = manager.saleMode;
                // In mode 13 the skipRefresh flag suppresses exactly one refresh and is then
                // cleared.
                if (mode == 13 && manager.state.skipRefresh) {
                    manager.state.skipRefresh = false;
                    return;
                }

                // Any mode other than 1 returns to the main view through the left button.
                if (mode != 1) {
                    leftIv.performClick();
                }
            }

            @Override
            public void onHangFinished(boolean customerQuit) {

                // Clears the cart display to the currency symbol plus 0.00 and hides the quantity.
                rightIv.setSelected(!customerQuit);
                qtyAmountTv.setText(CurrencyConfig.symbol + "0.00");
                qtyTv.setVisibility(View.GONE);

                refreshCheckoutInfo();
                categoryAdapter.notifyDataSetChanged();
                //选择第一个分类
                if (RamStatic.categoryOptions.size() > 0) {
                    ctgLs.performItemClick(null, 0, 0);
                }

                if (needsRefresh) {
                    // The menu reopens only outside the hang-add and refund modes.
                    if (currentMode != hangAddMode && currentMode != pendingMode) {
                        ActivityLauncher.startMenu(MainActivity.this);
                    }
                }

                RefreshEvent refreshEvent = new RefreshEvent();
                // Type 19 tells other subscribers that hanging has finished.
                refreshEvent.setType(19);
                BusProvider.getInstance().post(refreshEvent);

            }
        };
    }

    private void showTakeoutOrder(final ProductOrderAndItems poi) {
        runOnUiThread(() -> showLowIncomeOrder(poi));
    }

    private boolean isNormalModeLocked() {
        // Locks only while in front, in normal mode, and with lock option 1.
        return isForeground && currentMode == nm && AppSettings.lockOption == 1;
    }

    // 空闲超过设定时间后打开广告页
    private void scheduleHysAd(int delay) {
        operaLl.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The chain stops while the activity is inactive; onResume starts a new one.
                if (isActive) {
                    long current = System.currentTimeMillis();
                    // Opens the ad once idle time is within 500 ms of the limit, so a timer that
                    // fires slightly early still counts. Every user interaction resets
                    // lastClickTime through onUserInteraction.
                    if (current - lastClickTime > deviceCode - 500) {
                        Intent intent = new Intent(MainActivity.this, HysADActivity.class);
                        startActivity(intent);
                    } else {
                        // Otherwise waits out the remainder. With deviceCode 30000 and the last
                        // click 20000 ms ago, the next check runs in 10000 ms.
                        int delay2 = (int) (deviceCode - (current - lastClickTime));
                        scheduleHysAd(delay2);
                    }
                }
            }
        }, delay);
    }

    // 空闲超过两分钟后执行 backToMain
    private void scheduleReturnToMain(int delay) {
        operaLl.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isActive) {
                    long current = System.currentTimeMillis();
                    // Uses the same 500 ms slack as scheduleHysAd against a fixed two-minute
                    // limit.
                    if (current - lastClickTime > 119500L) {
                        backToMain();
                    } else {
                        // With the last click 90000 ms ago, the next check runs in 30000 ms.
                        int delay2 = (int) (120000L - (current - lastClickTime));
                        scheduleReturnToMain(delay2);
                    }
                }
            }
        }, delay);
    }

    private void showTakeoutNotify() {
        updateTakeoutNotify(null);
    }

    private static void clearDeviceCallback() {
        CallbackHub temp = CallbackHub.getInstance();
        // Setting the callback to null removes the callback registered on the shared hub.
        temp.setCallback(null);
    }

    private void onStockLoaded() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshProductList();
                // The filter is refreshed only while the activity is active. The product list,
                // toast and load time are always updated.
                if (isActive) {
                    refreshFilter();
                }

                showToast(R.string.get_stock_ok);

                ProductStockLoader.lastLoadTime = System.currentTimeMillis();
            }
        });
    }

    private void removeDecorRunnable() {
        getWindow().getDecorView().removeCallbacks(decorRunnable);
    }

    @Override
    protected boolean isLockMode() {
        return isLocked || isNormalModeLocked();
    }

    public boolean isAutoPaying() {
        // While a scan payment runs, the title, hang and customer actions are ignored.
        return this.autoPayHandler != null && this.autoPayHandler.isScanPaying();
    }

    public void finishHang() {
        cartController.finishHangDefault();
    }

}
