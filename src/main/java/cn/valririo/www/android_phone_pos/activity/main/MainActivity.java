package cn.valririo.www.android_phone_pos.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import aicount.AiCountManager;
import api.HandoverService;
import app.adapter.ComboGroupAdapter;
import app.adapter.MainProductAdapter;
import app.adapter.ProductAdapter;
import app.adapter.ProductPhotoListener;
import app.adapter.ProductQuantityListener;
import app.common.AppConfig;
import app.common.AppSettings;
import app.common.CurrencyConfig;
import app.common.MessageCounter;
import app.common.RamStatic;
import app.config.ApiConfig;
import app.config.ApiRequest;
import app.config.H5UrlBuilder;
import app.db.CheckProductDao;
import app.db.DbHelper;
import app.db.ProductStockTable;
import app.db.ProductTable;
import app.db.SyncSelfServiceOrderDao;
import app.db.TakeoutOrderDao;
import app.display.AppLogger;
import app.display.ClientDisplaySocket;
import app.hang.CouponChecker;
import app.hang.HangReceiptManager;
import app.hang.OrderService;
import app.hang.PosSettings;
import app.http.ApiCallback;
import app.http.ApiClient;
import app.navigation.ActivityLauncher;
import app.navigation.DimenUtil;
import app.navigation.ScaleBarcodeSearcher;
import app.payment2.CheckUtil;
import app.printer.DeliveryTimeChangePrintJob;
import app.printer.RemarkChangePrintJob;
import app.printer.ReservationPrintJob;
import app.printer2.PrinterStarter;
import app.rfid.EpcCache;
import app.shift.CutoffChecker;
import app.sync.SyncHelper;
import app.track.TrackReporter;
import app.ui.download.AppDownloader;
import app.weborder.PaymentApi;
import app.weborder.ProductStockLoader;
import app.weborder.StockChecker2;
import app.weborder.TakeOutOrderHelper;
import app.weborder.VipTypeManager;
import auth.AuthChecker;
import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import callback.CallbackHub;
import cart.CartHelper;
import cashier.CashierHelper;
import chain.SellStep;
import cn.garravan.valririo.sync.entity.SyncNotification;
import cn.garravan.valririo.sync.entity.SyncSelfServiceOrder;
import cn.valririo.www.android_phone_pos.activity.comm.AuthDialogFragment;
import cn.valririo.www.android_phone_pos.activity.comm.CommWebActivity;
import cn.valririo.www.android_phone_pos.newHys.HysMainActivity;
import cn.valririo.www.android_phone_pos.newHys.HysNewADActivity;
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.activity.comm.NetWarningDialogFragment;
import cn.valririo.www.android_phone_pos.activity.comm.ProductActionChain;
import cn.valririo.www.android_phone_pos.activity.comm.ProductPriceUpdater;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialogFragment;
import cn.valririo.www.android_phone_pos.activity.main.refund.RefundModeFragment;
import cn.valririo.www.android_phone_pos.activity.product.CheckProductCategoryActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.rfid.RfidStatusDialog;
import cn.valririo.www.android_phone_pos.activity.product.CheckProductCursorAdapter;
import cn.valririo.www.android_phone_pos.activity.product.FlowProductCursorAdapter;
import cn.valririo.www.android_phone_pos.activity.product.PopFlowRequestModeSelectDialog;
import cn.valririo.www.android_phone_pos.activity.product.ProductHelper;
import cn.valririo.www.android_phone_pos.activity.weborder.PopDeliverPackageFragment;
import cn.valririo.www.android_phone_pos.activity.weborder.PopDeliverPackageLauncher;
import cn.valririo.www.android_phone_pos.activity.weborder.SingleItemButtonSelectDialog;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.base.BaseFragment;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.android_phone_pos.view.MyHorizontalScrollView;
import cn.valririo.www.android_phone_pos.view.UpdateDialogFragment;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.hardware.printer.oject.BasePrintJob;
import cn.valririo.www.hardware.printer.oject.ProductLabelPrinter;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.Appointment;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.GroupProduct;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.ProductStock;
import cn.valririo.www.mo.ScaleBarcodeSearchResult;
import cn.valririo.www.mo.SdkKitchenProductItem;
import cn.valririo.www.mo.SdkProductCK;
import cn.valririo.www.mo.SdkProductCheckHistory;
import cn.valririo.www.otto.AcceptanceNoticeEvent;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.CaculateEvent;
import cn.valririo.www.otto.ClientDisplayEvent;
import cn.valririo.www.otto.CustomerEvent;
import cn.valririo.www.otto.DeviceEvent;
import cn.valririo.www.otto.EvvoVelQuickOrderPayEvent;
import cn.valririo.www.otto.HangEvent;
import cn.valririo.www.otto.InitEvent;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.otto.MessageUpdateEvent;
import cn.valririo.www.otto.NotifyEvent;
import cn.valririo.www.otto.OrderRingEvent;
import cn.valririo.www.otto.PrintEvent;
import cn.valririo.www.otto.ProgressEvent;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.otto.TableStatusEvent;
import cn.valririo.www.otto.TakeOutOrderEvent;
import cn.valririo.www.otto.TakeoutNotifyRemindEvent;
import cn.valririo.www.otto.data.CDCustomer;
import cn.valririo.www.service.TakeOutPollingService;
import cn.valririo.www.service.push.GeTuiPushService;
import cn.valririo.www.util.AsyncTaskRunner;
import cn.valririo.www.util.CartAnimationUtil;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.util.CommonUtil;
import cn.valririo.www.util.DateUtils2;
import cn.valririo.www.util.Encryption;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.JsonFieldUtil;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.ListUtils;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.util.ScaleWeightUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.util.TimeUtil;
import cn.valririo.www.vo.DeliverBean;
import cn.valririo.www.vo.DeliverGoodsType;
import cn.valririo.www.vo.MessageResult;
import cn.valririo.www.vo.ProductArea;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.valririo.www.vo.SdkCurrentPrice;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerCategory;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.TableInputConfigVo;
import cn.valririo.www.vo.SdkProductUnit;
import cn.valririo.www.vo.SdkPromotionComboGroup;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkUpgrade;
import cn.valririo.www.vo.SdkUser;
import cn.valririo.www.vo.SingleItemSelectBean;
import cn.valririo.www.vo.VipUserQuery;
import cn.valririo.www.vo.web_order.Item;
import cn.valririo.www.vo.web_order.ProductOrderAndItems;
import cn.valririo.www.vo.web_order.ProductOrderTakeAwayInfo;
import cn.valririo.www.vo.web_order.Productorder;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.squareup.otto.Subscribe;
import core.CoreManager;
import core.CoreService;
import db.CheckCartTable;
import db.CheckHistoryDao;
import db.InputRecordDao;
import db.SyncNotificationDao;
import delivery.AutoDeliveryManager;
import dialog.CashierDialog;
import app.hang.NetworkUtil;
import evvovel.EvvoVelHelper;
import hanging.HangOrderHelper;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import me.grantland.widget.AutofitTextView;
import message.MessageCenter;
import mode.ModeHandler;
import navigation.LaunchChecker;
import navigation.OrderCache;
import notice.AcceptanceNotifier;
import notice.OrderNotice;
import overlay.OverlayHelper;
import overlay.OverlayManager;
import panel.PanelController;
import permission.PermissionHelper;
import app.printer.NetworkPrinterDriver;
import query.QueryType;
import request.StockRequest;
import scan.ScanOptionPopup;
import app.selling.SellingData;
import selling.SellingManager;
import service.ServiceStarter;
import session.AppSession;
import settings.StateDumper;
import shift.ShiftState;
import startup.StartupTasks;
import tags.ProductTagMapper;
import takeout.TakeoutOrderSyncer;
import tasks.BackgroundTasks;
import touch.TouchTracker;
import upload.OrderUploader;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Main selling screen. Each inner mode writes its own code into RamStatic.sdkUserState.mode and
 * then adjusts the shared title bar and bottom views. Whichever mode entered last owns that state.
 */
public class MainActivity extends BaseActivity {

    /**
     * Hang-add reuses the normal selling screen. It hides the hang, hang-get and serving entries
     * and relabels the checkout.
     */
    class HangAddMode extends NormalMode {
        @Override
        public void enter() {
            // The base entry runs first, so the view changes and mode code below replace whatever
            // it set.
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
        FlowInMode() {
            super();
        }

        @Override
        public void enter() {
            // Mode 9 is set before the base setup resets the cart. Totals are refreshed
            // afterwards, once the views exist.
            RamStatic.sdkUserState.saleMode = 9;
            super.enter();
            MainActivity.this.titleTv.setText(R.string.flow_in_btn);
            MainActivity mainActivity = MainActivity.this;
            mainActivity.fun1Btn.setText(mainActivity.getString(R.string.flow_in_list));
            MainActivity.this.refreshFlowTotals();
        }
    }

    class AdjustPriceListener extends ProductListState {
        AdjustPriceListener() {
            super();
        }

        @Override
        public void addProduct(Product product) {
            super.addProduct(product);
            // The lookup depends on Product.equals. A product already in the list is opened as its
            // existing entry, keeping its quantity. A new one has its quantity set to zero before
            // the price screen opens.
            int idx = RamStatic.sdkUserState.changedProducts.indexOf(product);
            if (idx > -1) {
                ActivityLauncher.openProductAdjustPrice(MainActivity.this, RamStatic.sdkUserState.changedProducts.get(idx));
            } else {
                product.setQty(BigDecimal.ZERO);
                ActivityLauncher.openProductAdjustPrice(MainActivity.this, product);
            }
        }

        @Override
        public void enter() {
            // These fields must be set before super.enter(), because the base onEnter reads
            // titleRes, buttonRes and the two warning ids. saleMode 12 must be set first too, so
            // the base picks the no-adapter branch when there are no categories.
            this.titleRes = R.string.menu_adjust_price;
            this.buttonRes = R.string.adjust_price_list;
            this.removeWarningRes = R.string.adjust_price_product_delete_warning;
            this.exitWarningRes = R.string.adjust_price_check_exit;
            RamStatic.sdkUserState.saleMode = 12;
            super.enter();
        }
    }

    /**
     * NormalMode's onEnter runs first, and the lines after it then override the title, icons,
     * checkout text and sale mode it set.
     */
    class AppointmentMode extends NormalMode {
        AppointmentMode() {
            super();
        }

        @Override
        public void enter() {
            super.enter();
            MainActivity.this.leftIv.setImageResource(R.drawable.ic_page_back);
            RamStatic.sdkUserState.saleMode = 13;
            // On entry the group index goes back to -1 and the amount to zero, so no earlier
            // selection is carried over.
            RamStatic.sdkUserState.state.currentGroupIndex = -1;
            RamStatic.sdkUserState.state.amount = BigDecimal.ZERO;
            MainActivity.this.titleTv.setText(R.string.select_appointment_product);
            MainActivity.this.hangGetIv.setVisibility(View.GONE);
            MainActivity.this.servingLl.setVisibility(View.GONE);
            MainActivity.this.hang_rl.setVisibility(View.GONE);
            MainActivity.this.checkoutTv.setText(R.string.product_selected);
        }

        @Override
        public void confirm() {
            super.confirm();
        }
    }

    @Bind(R.id.message_iv)
    ImageView messageIv;
    @Bind(R.id.message_ll)
    RelativeLayout messageLl;
    @Bind(R.id.message_qty_tv)
    TextView messageQtyTv;
    @Bind(R.id.qty_amount_tv)
    TextView qtyAmountTv;
    @Bind(R.id.quick_qty_tv)
    TextView quickQtyTv;
    @Bind(R.id.quick_amount_tv)
    TextView quickAmountTv;
    @Bind(R.id.quick_currency_tv)
    TextView quickCurrencyTv;
    @Bind(R.id.all_qty_tv)
    TextView qtyTv;
    @Bind(R.id.count_tv)
    TextView count_tv;
    @Bind(R.id.count_ll)
    LinearLayout count_ll;
    @Bind(R.id.ll_checkout_btn)
    LinearLayout llCheckoutBtn;
    @Bind(R.id.opera_ll)
    LinearLayout operaLl;
    @Bind(R.id.car_ll)
    LinearLayout carLl;
    @Bind(R.id.car_iv)
    ImageView carIv;
    @Bind(R.id.main_car_iv)
    ImageView mainCarIv;
    @Bind(R.id.search_iv)
    ImageView searchIv;
    @Bind(R.id.no_code_iv)
    ImageView noCodeIv;
    @Bind(R.id.fun1_btn)
    Button fun1Btn;
    @Bind(R.id.hang_get_iv)
    ImageView hangGetIv;
    @Bind(R.id.hang_tv)
    TextView hangTv;
    @Bind(R.id.hang_rl)
    RelativeLayout hang_rl;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.right_tv)
    TextView rightTv;
    @Bind(R.id.right_tv_clear)
    TextView rightTvClear;
    @Bind(R.id.right_iv)
    ImageView rightIv;
    @Bind(R.id.scan_mode_iv)
    ImageView scan_mode_iv;
    @Bind(R.id.hys_setting)
    ImageView hysSetting;
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.discount_rules_select_iv)
    ImageView discount_rules_select_iv;
    @Bind(R.id.title_bar_left_dv)
    View titleBarLeftDv;
    @Bind(R.id.title_bar)
    LinearLayout titleBar;
    @Bind(R.id.ctg_ls)
    ListView ctgLs;
    @Bind(R.id.more_iv)
    ImageView moreIv;
    @Bind(R.id.product_gv)
    GridView productGv;
    @Bind(R.id.product_ls)
    ListView productLs;
    @Bind(R.id.hys_title_bar_rv)
    RecyclerView hysTitleBarRv;
    @Bind(R.id.hys_title_bar)
    LinearLayout hysTitleBar;
    @Bind(R.id.product_ls_header_tv)
    TextView productLsHeaderTv;
    @Bind(R.id.ntf_close_iv)
    ImageView ntfCloseIv;
    @Bind(R.id.ntf_msg_tv)
    AutofitTextView ntfMsgTv;
    @Bind(R.id.ntf_ll)
    LinearLayout ntfLl;
    @Bind(R.id.self_order_ntf_msg_tv)
    AutofitTextView selfOrderNtfMsgTv;
    @Bind(R.id.self_order_ntf_ll)
    LinearLayout selfOrderNtfLl;
    @Bind(R.id.takeout_ntf_msg_tv)
    AutofitTextView takeoutNtfMsgTv;
    @Bind(R.id.takeout_ntf_ll)
    LinearLayout takeoutNtfLl;
    @Bind(R.id.serving_qty_tv)
    TextView servingQtyTv;
    @Bind(R.id.serving_iv)
    ImageView servingIv;
    @Bind(R.id.serving_ll)
    RelativeLayout servingLl;
    @Bind(R.id.flow_ntf_ll)
    LinearLayout flowNtfLl;
    @Bind(R.id.net_status_iv)
    ImageView netStatusIv;
    @Bind(R.id.flow_ntf_msg_tv)
    TextView flowNtfMsgTv;
    @Bind(R.id.shopping_card_ll)
    LinearLayout shoppingCardLl;
    @Bind(R.id.discard_bottom_ll)
    LinearLayout discardBottomLl;
    @Bind(R.id.discard_amount_tv)
    TextView discardAmountTv;
    @Bind(R.id.discard_subtotal_tv)
    TextView discardSubtotalTv;
    @Bind(R.id.quick_checkout_rl)
    LinearLayout quickCheckoutRl;
    @Bind(R.id.quick_bottom_rl)
    LinearLayout quickBottomRl;
    @Bind(R.id.amount_symbol_tv)
    TextView amountSymbolTv;
    @Bind(R.id.amount_tv)
    TextView amountTv;
    @Bind(R.id.checkout_btn)
    TextView checkoutBtn;
    @Bind(R.id.checkout_tv)
    TextView checkoutTv;
    @Bind(R.id.car_info_rl)
    RelativeLayout carInfoRl;
    @Bind(R.id.bottom_ll)
    RelativeLayout bottomLl;
    @Bind(R.id.rl_bottom)
    RelativeLayout rlBottom;
    @Bind(R.id.rl_main)
    RelativeLayout rlMain;
    @Bind(R.id.left_shadow_iv)
    ImageView leftShadowIv;
    @Bind(R.id.right_shadow_iv)
    ImageView rightShadowIv;
    @Bind(R.id.menu_hsv)
    MyHorizontalScrollView menuHsv;
    @Bind(R.id.comment_ntf_msg_tv)
    AutofitTextView commentNtfMsgTv;
    @Bind(R.id.comment_ntf_ll)
    LinearLayout commentNtfLl;
    @Bind(R.id.check_zero_log_iv)
    ImageView checkZeroLogIv;
    @Bind(R.id.cart_info_rl)
    RelativeLayout cart_info_rl;
    @Bind(R.id.ctg_ll)
    LinearLayout ctgLl;
    @Bind(R.id.rfid_title_tv)
    AppCompatTextView rfid_title_tv;

    private int selectedIndex;
    private SellingManager currentSelling;
    private View footerView;
    private TextView footerTv;
    private View emptyView;
    private PanelController panelController;
    private PopupWindow categoryPopup;
    private CategoryAdapter categoryAdapter;
    private ComboGroupAdapter productAdapter;
    private OverlayHelper overlayHelper;
    private MainProductAdapter mainProductAdapter;
    private CheckProductCursorAdapter checkProductAdapter;
    private RfidStatusDialog rfidStatusDialog;
    private FlowProductCursorAdapter flowProductAdapter;
    private DiscardProductCursorAdapter discardProductAdapter;
    private PopupWindow discountPopup;
    private ProductPhotoListener photoListener;
    private SdkCategoryOption selectedCategory;
    private ProductQuantityListener cartFilter;
    boolean awaitingAddOne;
    private ProductAdapter productListAdapter;
    private ProductPhotoListener pluFilter;
    private long lastClickTime;
    public ModeHandler currentMode;
    private NormalMode normalMode;
    private LoadingDialog loadingDialog;
    private DiscardMode discardMode;
    private RefundMode refundMode;
    private SdkCategoryOption lastCategory;
    private HangAddMode hangAddMode;
    private Cursor productCursor;
    private CheckProductMode checkProductMode;
    private HysMode hysMode;
    private CheckZeroMode checkZeroMode;
    private FlowOutState flowOutMode;
    private FlowInMode flowInMode;
    private AdjustPriceListener adjustPriceMode;
    private AppointmentMode appointmentMode;
    private MainPageHelper pageHelper;
    private ScaleBarcodeSearchResult scaleSearchResult;
    private boolean isReceiving;
    private CartHelper cartHelper;
    private long lastRefreshTime;
    private Timer refreshTimer;
    private String currentKeyword;
    private TimerTask refreshTask;
    private SoundPool soundPool;
    private int sortMode;
    private int defaultRingType;
    private int meituanRingType;
    private int deliveryRingType;
    private int pendingOffset;
    private WarningDialogFragment warningDialog;
    private final OrderCache orderCache = new OrderCache();
    private boolean hasPendingSync = false;
    public long lastActionTime = 0L;
    /**
     * 180000 ms is 3 minutes.
     */
    private int idleTimeoutMs = 180000;
    private int pendingRequestId = -1;
    private long lastLoadMs = 0L;
    private long lastSyncMs = 0L;
    private long lastClickMs = 0L;
    private long lastBackTime = 0L;
    /**
     * 3000 ms is 3 seconds.
     */
    private final int delayMs = 3000;
    // -999 stands for all categories
    long lastCategoryUid = -999L;
    private boolean featureEnabled = FeatureSwitch.isEnabled();
    private boolean isLocked = false;

    /**
     * Picking a category updates the header text at once. The list swap and grid refresh are
     * posted to the UI thread.
     */
    NetworkPrinterDriver categoryPicker = new NetworkPrinterDriver() {
        @Override
        protected void onChildCategorySelected(String title, SdkCategoryOption option) {
            String name = getCategoryName(option);
            productLsHeaderTv.setText(title + " > " + name);
            productLsHeaderTv.setVisibility(View.VISIBLE);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // categories under parent -998 are shown as combo groups
                    if (option.getSdkCategory().getParentUid() == -998L) {
                        SellingManager manager = RamStatic.sdkUserState;
                        // Combo groups are fetched again for the chosen category, and the product
                        // list gets a new adapter each time.
                        manager.comboGroups = manager.getComboGroups(true, option.getCategoryUid(), null);
                        productAdapter = new ComboGroupAdapter(MainActivity.this, RamStatic.sdkUserState.comboGroups, photoListener);
                        productLs.setAdapter(productAdapter);
                    } else {
                        selectCategory(option);
                    }
                    // Runs after both branches, so the category strip is refreshed for combo groups
                    // and for ordinary categories alike.
                    updateCategoryViews();
                }
            });
        }
    };

    private int retryCount = 0;

    // repeats the forced handover reminder while the page is active
    private final Runnable hideTipRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isActive || isFinishing()) {
                return;
            }
            if (AppSettings.forcedHandoverEnabled) {
                remindForcedHandover();
                getWindow().getDecorView().postDelayed(this, 30000L);
            } else {
                // Once forced handover is switched off, the reminder is stopped rather than posted
                // again.
                stopReminder();
            }
        }
    };

    private boolean isRefreshing = false;
    private int lastStockId = 0;
    private boolean isExiting = false;
    CoreService coreService = CoreService.getInstance();
    private boolean isDialogShowing = false;
    /**
     * Used as the Message.what code that qtyHandler responds to. Any other code is ignored.
     */
    protected int displayMode = 4396;

    /**
     * Shows the cart total amount and quantity, then pulses the quantity text.
     */
    Handler qtyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == displayMode) {
                qtyAmountTv.setText(CurrencyConfig.symbol + MoneyUtil.formatMoney(RamStatic.sdkUserState.state.amount));
                qtyTv.setText(MoneyUtil.formatMoney(RamStatic.sdkUserState.state.totalQty));
                qtyTv.setVisibility(View.VISIBLE);

                // Scales from 1.5x down to normal size around the view's centre over 500 ms. With
                // fillAfter false the view is not held at the final frame.
                Animation as = new ScaleAnimation(1.5f, 1f, 1.5f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                as.setDuration(500);
                as.setRepeatMode(Animation.RESTART);
                as.setFillAfter(false);

                qtyTv.startAnimation(as);
            }
        }
    };

    private boolean isLoading = false;
    private boolean isSearching = false;
    private boolean isSearchLoading = false;
    private boolean isPrinting = false;
    CoreManager coreManager = CoreManager.getInstance();
    private int deviceStatus = 1;
    private AppDownloader itemSelector = null;
    private boolean isPaused = false;
    private boolean needsRefresh = false;
    UpdateDialogFragment updateDialog = null;
    private boolean orderPrinted = false;
    private final List<PrintEvent> printEvents = new ArrayList<>();

    public MainActivity() {
        pendingCount = 3;
    }


    // ---- Members the screen calls that it declares nowhere else ----

    /** Order sounds still to play before the ring stops; three per new order. */
    private int pendingCount;
    /** This is the app's main (selling) page, and the page type reported for it (1). */
    private boolean isMainPage;
    private int pageType;
    /** A hang checkout came back and the cart opens for it on resume. */
    private boolean hangCheckout;
    /** The delayed reload of the main data (scheduleReload). */
    private final Runnable reloadRunnable = () -> reloadMainData();

    /** The category strip shows the category's checked state anew. */
    private void refreshCategory(long categoryUid) {
        if (categoryAdapter != null) {
            categoryAdapter.notifyDataSetChanged();
        }
    }

    /** Reloads the category list from the selling state and shows it. */
    private void refreshCategories() {
        RamStatic.sdkUserState.resetCart();
        categoryAdapter = new CategoryAdapter(this);
        ctgLs.setAdapter(categoryAdapter);
    }

    /** Stops the forced-handover reminder. */
    private void stopReminder() {
        getWindow().getDecorView().removeCallbacks(hideTipRunnable);
    }

    /** The scan method goes back to the scanner (after the camera scan search). */
    private void resetScanMode() {
        AppSettings.scanMethodMode = 0;
    }

    /** Shows or hides the selling panel at the bottom. */
    private void setPanelVisibility(int visibility) {
        bottomLl.setVisibility(visibility);
    }

    /** The category strip shows the selection. */
    private void updateCategoryViews() {
        if (categoryAdapter != null) {
            categoryAdapter.notifyDataSetChanged();
        }
    }

    /** The product list shows the products again after the stock changed. */
    private void refreshFilter() {
        updateCategoryViews();
        refreshEmptyFooter();
    }

    /** The title shows whether a customer is chosen. */
    private void refreshTitleState() {
        updateCustomerSelected();
    }

    /** Closes the pop-up menus of the main screen. */
    private void closeMenu() {
        if (categoryPopup != null && categoryPopup.isShowing()) {
            categoryPopup.dismiss();
        }
        if (discountPopup != null && discountPopup.isShowing()) {
            discountPopup.dismiss();
        }
    }

    /** A scan payment runs, or the screen is locked. */
    private boolean isPayingOrLocked() {
        return isAutoPaying() || isLockMode();
    }

    /** Input and touches are refused while locked or paying. */
    private boolean isBlocked() {
        return isPayingOrLocked();
    }

    private boolean isTouchBlocked() {
        return isLocked;
    }

    /** A dialog is open that the back key must not pass. */
    private boolean hasBlockingDialog() {
        return (loadingDialog != null && loadingDialog.isAdded())
                || (warningDialog != null && warningDialog.isAdded());
    }

    /** Takes the logistics platform the cart's discount chose into the logistics setting. */
    private void applyLogisticsPlatformFromCart() {
        AppLogger.log(tag, "applyLogisticsPlatformFromCart " + RamStatic.sdkUserState.state.discountInfo);
        refreshCheckoutInfo();
    }

    /** The quantity one tap adds: the product's least sale quantity, one when it has none. */
    private BigDecimal getAvailableQty(SdkProduct sdkProduct) {
        BigDecimal mini = sdkProduct.getSellMiniQty();
        return mini == null || mini.signum() <= 0 ? BigDecimal.ONE : mini;
    }

    /** Closes the panels over the product list (category pop-ups, cashier panel). */
    private void resetPanels() {
        closeMenu();
        if (cashierDialog != null) {
            cashierDialog.hide();
        }
    }

    /** Adds one product of a list as an entry of the current mode. */
    private void addProductEntry(Product product) {
        currentMode.addProduct(product);
    }

    /** Stops reading RFID tags. */
    private void stopRfid() {
        acceptRfidInput = false;
    }

    /** The bottom bar shows the selling totals again. */
    private void resetBottomBar() {
        discardBottomLl.setVisibility(View.GONE);
        bottomLl.setVisibility(View.VISIBLE);
        refreshCheckoutInfo();
    }

    /** A special category (uid -996): its products as the selling state lists them. */
    private void selectSpecialCategory(SdkCategoryOption option) {
        showCategoryProducts(option);
    }

    /** Searches the products of the product area chosen for receiving (uid in lastBackTime). */
    private void searchByArea() {
        closeProductCursor();
        productCursor = productTable.searchCursor(currentKeyword, 0);
        queryProductCursor();
    }

    /**
     * Stocktaking: the category to check is chosen first; its result (request 21, target 0) enters
     * the check mode.
     */
    private void openStocktaking() {
        ActivityLauncher.startForResult21(this, new Intent(this, CheckProductCategoryActivity.class));
    }

    /** The product search screen. */
    private void showProductSearch() {
        ActivityLauncher.startProductSearch(this, null);
    }

    /** The camera scanner over the product list. */
    private void showProductScan() {
        setScanFragmentState(false);
    }

    /** The member discount: the customer screen, whose result applies the customer's discount. */
    private void openMemberDiscount() {
        ActivityLauncher.startCustomerAdd(this);
    }

    /** The result of the VIP (customer) screen: OK or 1 means the customer changed. */
    private void handleVipResult(int resultCode) {
        if (resultCode == RESULT_OK || resultCode == 1) {
            refreshCustomerState();
            cartController.refreshCart();
        }
    }

    /** Empties the sale (cart, customer, hang receipt); reason goes to the log. */
    private void clearSale(String reason) {
        AppLogger.getInstance().log(tag, "clearSale " + reason);
        RamStatic.sdkUserState.refreshSale(true, reason);
        refreshCustomerState();
        refreshCheckoutInfo();
    }

    /** Categories were edited: reload them and the current mode's list. */
    private void onCategoryUpdated() {
        refreshCategories();
        currentMode.enter();
    }

    /** The discard list was emptied (confirmed): back to selling. */
    private void onDiscardCleared() {
        exitDiscardMode();
    }

    /** The flow was confirmed: back to selling. */
    private void onFlowConfirmed() {
        exitFlowMode();
    }

    /** The hang-get screen came back: 999 a receipt was taken into the cart. */
    private void handleHangResult(boolean taken) {
        if (taken) {
            cartController.refreshCart();
        } else {
            refreshCheckoutInfo();
        }
    }

    /** Moves the products the hang screen returns into the pending products; true when any came. */
    private boolean addPendingProductsToHangUpdate(Intent data) {
        List<Product> products = data == null ? null : (List<Product>) data.getSerializableExtra("products");
        if (ListUtils.isEmpty(products)) {
            return false;
        }
        RamStatic.sdkUserState.state.pendingProducts.addAll(products);
        return true;
    }

    private void processHangResultLater(boolean isHang) {
        processHangResult(isHang);
    }

    /** After a hang update: the cart is refreshed, or emptied when nothing was added. */
    private void processHangResult(boolean isHang) {
        if (isHang) {
            cartController.refreshCart();
        } else {
            cartController.onHangFinished(RamStatic.sdkUserState.state.customer == null);
        }
    }

    private void showProductDetail(SdkProduct sdkProduct) {
        Intent intent = new Intent(this, ProductDetailActivity.class);
        intent.putExtra("product", new Product(sdkProduct, BigDecimal.ONE));
        ActivityLauncher.startProductDetail(this, intent);
    }

    /**
     * Edits the quantity of a product in the flow list, up to its stock: the edited line takes the
     * place of the list's line of the same product, or joins the list.
     */
    private void editFlowProduct(Product product) {
        new QtyEditorPopup(productLs, product.getQty(), product.getSdkProduct().getStock(), qty -> {
            product.setQty(qty);
            List<Product> lines = RamStatic.sdkUserState.changedProducts;
            int index = -1;
            for (int i = 0; i < lines.size(); i++) {
                if (lines.get(i).getSdkProduct().equals(product.getSdkProduct())) {
                    index = i;
                }
            }
            if (index > -1) {
                lines.set(index, product);
            } else if (qty.signum() > 0) {
                lines.add(product);
            }
            refreshFlowTotals();
        }).show();
    }

    /** The checkout button: the current mode confirms. */
    private void onCheckoutClick() {
        if (isAutoPaying()) {
            return;
        }
        currentMode.confirm();
    }

    /** The clear button: the cart's sale is dropped (reason to the log) before the hang ends. */
    private void uploadOrder(String reason) {
        clearSale(reason);
    }

    /** A short tip over the main screen. */
    private void showTip(int resId) {
        toast(resId);
    }

    private void openHysSetting() {
        ActivityLauncher.startSetting(this);
    }

    /** Before binding: the kiosk title bar shows only in shop type 4. */
    private void prepareLayout() {
        findViewById(R.id.hys_title_bar).setVisibility(AppSettings.shopType == 4 ? View.VISIBLE : View.GONE);
    }

    /** After the modes: the hang helper, the product list footer, the category strip. */
    private void setupViews() {
        initHangHelper();
        hangOrderHelper = cartController;
        productLs.addFooterView(footerView, null, false);
        openOrderListPlaceholder();
    }

    /** The main data: products, categories, the notices. */
    private void initData() {
        productTable = ProductTable.getInstance();
        stockTable = checkZeroManager = ProductStockTable.getInstance();
        refreshMessageBadge();
    }

    private void showOverlay() {
        OverlayManager.getInstance().show();
    }

    /** On start: the forced handover and the self-update check. */
    private void checkStartupState() {
        remindForcedHandover();
        checkAppUpdate();
    }

    private void releaseResources() {
        stopSyncSound();
        closeProductCursor();
    }

    private void stopPolling() {
        TakeOutPollingService.stop(this);
    }

    private void unregisterReceivers() {
        clearDeviceCallback();
    }

    /** The cart bar after a hang checkout. */
    void refreshCartView() {
        refreshCheckoutInfo();
    }

    /** Rings for new orders only while the order sound is on. */
    private boolean shouldRingFor(ProductOrderAndItems order) {
        return PosSettings.isWebOrderPrompt() && order != null;
    }

    private void showNewOrder(ProductOrderAndItems order) {
        updateTakeoutNotify(order.getOrderSource());
    }

    private void refreshAfterInit() {
        onProductDataUpdated();
    }

    private void reloadMainData() {
        lastClickTime = System.currentTimeMillis();
        onProductDataUpdated();
    }

    private void scheduleReload(int delayMs) {
        productLs.removeCallbacks(reloadRunnable);
        productLs.postDelayed(reloadRunnable, delayMs);
    }

    private void showDeliveryResult(String content, int deliveryTypeId) {
        showMessage(content);
    }

    private void refreshOrderPanel() {
        refreshSelfOrderCount();
    }

    private void refreshOrderList() {
        refreshSelfOrderCount();
    }

    private void pauseTasks() {
        productLs.removeCallbacks(reloadRunnable);
        removeDecorRunnable();
    }

    /** RFID tags already read are dropped while RFID reading is on. */
    private boolean isEpcFilterEnabled() {
        return acceptRfidInput;
    }

    /**
     * Input while paying on the main screen or blocked: a scan may be a payment code; any other
     * scan searches the product, as the input handler does.
     */
    private void handleInputOnUi(InputEvent event) {
        String data = event.getData();
        if (event.getType() != 0 || data == null || data.trim().isEmpty() || isBlocked() || !isActive) {
            return;
        }
        if (interceptScanCode(data.trim())) {
            return;
        }
        String keyword = ScaleBarcodeSearcher.parse(StringUtil.clean(data));
        Cursor cursor = productTable.searchCursor(keyword, RamStatic.getDataType(1));
        new ScanResultRunnable(this, cursor, data, event).run();
    }

    private void closeOrderPanel() {
        needsRefresh = false;
        selfOrderNtfLl.setVisibility(View.VISIBLE);
    }

    /** Back from the main screen: the cashier logs out (handover) or not. */
    private void showLogoutDialog(SdkCashier cashier) {
        WarningDialogFragment dialog = WarningDialogFragment.newInstance(getString(R.string.menu_cashier_log_out));
        dialog.setDialogListener(new BaseDialogFragment.DialogListener() {
            @Override
            public void onConfirm(@Nullable Intent data) {
                goHandover(cashier);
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

    /** Back to the selling mode. */
    private void backToMain() {
        if (currentMode != currentMode2 && currentMode.exit()) {
            currentMode = currentMode2;
            currentMode.enter();
        }
    }

    /** Adds the products held for resuming (after a screen came back). */
    private void resumePendingItems() {
        SellingManager state = RamStatic.sdkUserState;
        state.needResume = false;
        for (Product product : new ArrayList<>(state.resumeList)) {
            currentMode.addProduct(product);
        }
        state.resumeList.clear();
    }

    private void showPendingDialog() {
        showPrintErrorDialog();
    }

    /** The notice banners: self orders, messages. */
    private void updateNotifications() {
        refreshSelfOrderCount();
        refreshMessageBadge();
    }

    /**
     * The take-out banner on a return to the main screen: with the web-order prompt on, the open web
     * orders' count while there are any; with it off, the push guide while take-out is on.
     */
    private void showTakeoutPushGuide() {
        if (PosSettings.isWebOrderPrompt()) {
            updateTakeoutNotify(null);
            return;
        }
        takeoutNtfLl.setVisibility(AppSettings.takeOutEnabled ? View.VISIBLE : View.GONE);
    }

    /** The count of price schedules in force, on the message badge. */
    private void refreshPriceScheduleCount() {
        refreshMessageBadge();
    }

    private void handleTitleLeftClick() {
        if (isAutoPaying()) {
            return;
        }
        ActivityLauncher.startCustomerAdd(this);
    }

    /**
     * The store's password was changed (event type 1): the signed-in account no longer holds, so
     * the cashier is told and the app signs in again.
     */
    private void handleStorePasswordUpdate() {
        WarningDialogFragment dialog = WarningDialogFragment.newInstance(getString(R.string.http_error_account_password), true);
        dialog.setDialogListener(new BaseDialogFragment.DialogListener() {
            @Override
            public void onConfirm(@Nullable Intent data) {
                ((ManagerApp) getApplication()).restartLogin();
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

    /** The kiosk title bar: selects the category at index. */
    private void selectTab(int index) {
        if (RamStatic.categoryOptions.size() > index) {
            ctgLs.performItemClick(null, index, 0);
        }
    }

    /**
     * When authorisation is needed, flow-in is not opened here. Only the auth request with this
     * key is started.
     */
    private void startFlowIn() {
        if (AuthChecker.needsAuth()) {
            requestAuth("stock-flow-in-oauth-token");
            return;
        }
        ActivityLauncher.startFlowIn(this);
    }

    /**
     * When preparation is needed, the helper is not started now. flowInDataPreparing marks that
     * a preparation is in progress.
     */
    private void openProductHelper() {
        if (ProductHelper.isSyncExpired()) {
            flowInDataPreparing = true;
            ProductHelper.syncWhenReady(this);
            return;
        }
        ProductHelper.checkOcrAgreement(this);
    }

    /**
     * -999 means all categories. In that case each top-level category is refreshed, and so are its
     * direct children. Grandchildren are not visited from here. Any other uid refreshes only that
     * one category.
     */
    private void refreshCategories(long categoryUid) {
        if (categoryUid == -999L) {
            for (SdkCategoryOption option : RamStatic.categoryOptions) {
                long uid = option.getSdkCategory().getUid();
                refreshCategory(uid);
                List<SdkCategoryOption> children = RamStatic.categoryOptionMap.get(uid);
                // A top-level uid with no entry or an empty child list has no children to refresh.
                if (ListUtils.isNotEmpty(children)) {
                    for (SdkCategoryOption child : children) {
                        refreshCategory(child.getSdkCategory().getUid());
                    }
                }
            }
        } else {
            refreshCategory(categoryUid);
        }
    }

    /**
     * Stores the setting and mirrors it in AppSettings so later reads in this process see it. The
     * platform is matched by the enum constant name. Any other value, including null, changes
     * nothing.
     */
    private void saveLogisticsSetting(int setting, String platform) {
        if (Productorder.LogisticsPlatform.ShunFeng.name().equals(platform)) {
            PosSettings.saveShunFengCargoType(setting);
            AppSettings.shunFengSetting = setting;
        } else if (Productorder.LogisticsPlatform.ShanSong.name().equals(platform)) {
            PosSettings.saveShanSongCargoType(setting);
            AppSettings.shanSongSetting = setting;
        }
    }
    private SdkCategoryOption productCategory;
    private FlowOutState flowOutState;
    private View emptyCategoryView;
    private EvvoVelHelper evvoVelHelper;
    private HangOrderHelper hangOrderHelper;
    private ScanPayController autoPayHandler;
    private boolean handoverInProgress;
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
        addRequestTag(fullUrl);
    }

    private void resetHangButton() {
        hangTv.setText(R.string.menu_hang_get);
        hangTv.setTextColor(DimenUtil.getColor(R.color.grayNull));
        hangTv.setTypeface(Typeface.DEFAULT_BOLD);
        hangTv.setEnabled(true);
    }

    public void initTitleBar() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        hysTitleBarRv.setLayoutManager(layoutManager);
        TitleCategoryAdapter adapter = new TitleCategoryAdapter(this, ctgLs);
        hysTitleBarRv.setAdapter(adapter);
        leftIv.setOnClickListener(v -> handleBackPress());
    }
/**
 * 处理扫码结果
 * @param code 条码
 * @return true: 已处理, false: 未处理
 */
    private boolean interceptScanCode(String code) {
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
                Cursor cursor = productTable.queryCategoryPaged(code, false, RamStatic.getDataType(1), 0, RamStatic.sdkUserState.saleMode);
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
            if (ListUtils.isEmpty(RamStatic.sdkUserState.state.products)) {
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
            if (RamStatic.sdkUserState.state.amount.compareTo(BigDecimal.ZERO) <= 0) {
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
            if (RamStatic.sdkUserState.state.discountInfo != null) {
                applyLogisticsPlatformFromCart();
                return true;
            }

            AppLogger.getInstance().log(tagPrefix, "主界面识别付款码，进入自动收款流程");
            // The controller is created on the first qualifying scan and reused for every later
            // one.
            if (autoPayHandler == null) autoPayHandler = new ScanPayController(this);
            autoPayHandler.startScanPay(code);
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
            emptyCategoryView.findViewById(R.id.add_btn).setOnClickListener(this::onProductAddClick);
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
            productActionChain.process(product);
        } else {
            checkProduct(product, new Runnable() {
                @Override
                public void run() {
                    if (RamStatic.sdkUserState.isStockEnough(product)) {
                        productActionChain.process(product);
                    } else {
                        if (warnOnEmpty) ClickGuard.reset();
                        productActionChain.process(product);
                    }
                }
            }, new Runnable() {
                @Override
                public void run() {
                    if (warnOnEmpty) ClickGuard.reset();
                    productActionChain.process(product);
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
            selectedCategory2 = categoryOption;
            productCategory = categoryOption;
            // The old cursor is closed before productCursor is replaced by the new query.
            closeProductCursor();
            queryProductCursor();

            // The sale mode picks the adapter. Modes 3, 7, 12, 4, 5 and 9 set only the list
            // adapter and leave view visibility as it was.
            switch (RamStatic.sdkUserState.saleMode) {
                case 3:
                    checkProductAdapter = new CheckProductCursorAdapter(this, productCursor, false);
                    checkProductAdapter.setListener(cartFilter);
                    productLs.setAdapter(checkProductAdapter);
                    break;
                case 7:
                case 12:
                    discardProductAdapter = new DiscardProductCursorAdapter(this, productCursor, false);
                    discardProductAdapter.setQuantityListener(cartAdapter);
                    productLs.setAdapter(discardProductAdapter);
                    break;
                case 4:
                case 5:
                case 9:
                    flowProductAdapter = new FlowProductCursorAdapter(this, productCursor, false);
                    flowProductAdapter.setQuantityListener(cartAdapter);
                    productLs.setAdapter(flowProductAdapter);
                    break;
                default:
                    // View type 4 shows the grid and hides the list. Every other view type does
                    // the reverse.
                    if (AppSettings.productViewType == 4) {
                        cartHelper = new CartHelper(this, productCursor, false);
                        cartHelper.setQuantityListener(cartAdapter);
                        productGv.setAdapter(cartHelper);
                        productGv.setVisibility(View.VISIBLE);
                        productLs.setVisibility(View.GONE);
                    } else {
                        mainProductAdapter = new MainProductAdapter(this, productCursor, false);
                        mainProductAdapter.setListener(cartAdapter);
                        productLs.setAdapter(mainProductAdapter);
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
    private void handover(SdkCashier loginCashier) {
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
            addRequestTag(tag);
            loadingDialog = LoadingDialog.newInstance(tag, DimenUtil.getString(R.string.handover_ing));
            loadingDialog.show(this);
            HandoverService.start(this, null, tag);
        } else {
            BaseDialogFragment dialog = WarningDialogFragment.withResMessage(R.string.handover_warning);
            dialog.setListener(new BaseDialogFragment.DialogListener() {
                @Override
                public void onConfirm(Intent data) {
                    String tag = tagPrefix + "handover";
                    addRequestTag(tag);
                    loadingDialog = LoadingDialog.newInstance(tag, DimenUtil.getString(R.string.handover_ing));
                    loadingDialog.show(MainActivity.this);
                    HandoverService.start(MainActivity.this, null, tag);
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onCloseClick() {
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
            public void onCancel() {
                handoverInProgress = false;
            }

            @Override
            public void onCloseClick() {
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
        Intent intent = new Intent().setClassName(this, "cn.valririo.www.android_phone_pos.activity.loginout.CashierLoginActivity");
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
                    saveLogisticsSetting(type, logisticsPlatform);
                }
                updateOrderCargoType(type, orderNo);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onCloseClick() {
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

    /**
     * The "+1" toast shows only once per awaitingAddOne request, and the flag is then cleared. The
     * listener always returns true, whatever the superclass does.
     */
    private class ProductAddListener extends SellStep {

        @Override
        public boolean handle(Product product) {
            super.handle(product);
            if (MainActivity.this.awaitingAddOne) {
                MainActivity mainActivity = MainActivity.this;
                StringBuilder sb = new StringBuilder();
                sb.append(product.getSdkProduct().getName());
                sb.append(" +1");
                mainActivity.showToastText(sb.toString());
                MainActivity.this.awaitingAddOne = false;
            }
            return true;
        }
    }
    private NormalMode currentMode2;
    private boolean needRefresh;
    private SdkCategoryOption selectedCategory2;
    private ProductQuantityListener cartAdapter;
    private RefundMode pendingMode;
    private HomeState evvoVelMode;
    private CheckProductMode categoryState;
    private HysMode confirmMode;
    private CheckZeroMode checkoutMode;
    private DiscardMode checkStage;
    private FlowOutState orderHandler;
    private Timer timer;

    /**
     * Creates one instance of each mode up front, so switching modes reuses these objects instead
     * of building new ones.
     */
    private void initModes2() {
        normalMode = currentMode2 = new NormalMode(); // the normal mode, under both names the screen uses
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
                appDownloader.install();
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

    private void initListeners() {
        photoListener = new ProductPhotoListener() {
            @Override
            public void onPhotoTap(int position) {
                removeGroupWithAuth(position);
            }

            // In sale mode 1, a cashier without this permission must pass the auth dialog first.
            // The removal happens only on auth success, and cancel does nothing.
            private void removeGroupWithAuth(int position) {
                if (RamStatic.sdkUserState.saleMode == 1 && !RamStatic.hasAuth(1533391464052506157L)) {
                    AuthDialogFragment authDialogFragment = AuthDialogFragment.newInstance(1533391464052506157L);
                    authDialogFragment.setCallback(new AuthDialogFragment.CashierAuthCallback() {
                        @Override
                        public void onAuthorized(SdkCashier sdkCashier) {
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
                if (RamStatic.sdkUserState.saleMode == 1 && !RamStatic.hasAuth(1533391464052506157L)) {
                    AuthDialogFragment authDialogFragment = AuthDialogFragment.newInstance(1533391464052506157L);
                    authDialogFragment.setCallback(new AuthDialogFragment.CashierAuthCallback() {
                        @Override
                        public void onAuthorized(SdkCashier sdkCashier) {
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
                SdkProduct sdkProduct = productTable.findEnabledByUid(productUid);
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
                if (RamStatic.sdkUserState.saleMode == 1 && !RamStatic.hasAuth(1533391464052506157L)) {
                    AuthDialogFragment authDialogFragment = AuthDialogFragment.newInstance(1533391464052506157L);
                    authDialogFragment.setCallback(new AuthDialogFragment.CashierAuthCallback() {
                        @Override
                        public void onAuthorized(SdkCashier sdkCashier) {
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
                currentMode.addProduct(product);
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
        currentMode.addProduct(product);
    }

    /**
     * True only for the two takeaway order sources, with automatic setting on and a low income
     * flag of exactly 1. A missing flag or takeaway info gives false.
     */
    private boolean isLowIncomeOrder(ProductOrderAndItems productOrderAndItems) {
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

    private int ringMode;
    private HangOrderHelper cartController;
    private MainProductAdapter categoryProductAdapter;
    private int flowSyncSoundId;
    private int webOrderSoundId;
    private long lastFlowSoundTime = 0L;
    private long lastWebOrderSoundTime = 0L;
    private boolean takeoutNotifyHidden;
    private boolean pendingRefresh;
    private AppDownloader appDownloader;
    private boolean quietUpdate;
    private boolean installPending;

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
        if (RamStatic.sdkUserState.changedProducts.size() > 0) {
            BigDecimal count = BigDecimal.ZERO;
            int i = RamStatic.sdkUserState.changedProducts.size();
            BigDecimal amount = BigDecimal.ZERO;
            for (Product product : RamStatic.sdkUserState.changedProducts) {
                count = count.add(product.getQty());
                SdkProduct sdkProduct = product.getSdkProduct();
                // the amount is priced differently per flow type
                switch (RamStatic.sdkUserState.saleMode) {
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
            updateDiscardSummary(i, count, amount);
        } else {
            BigDecimal amount = BigDecimal.ZERO;
            updateDiscardSummary(0, amount, amount);
        }
    }
    private void switchToPendingState() {
        this.setPanelVisibility(8);
        ModeHandler mode = this.currentMode;
        HomeState homeState = this.evvoVelMode;
        if (mode != homeState) {
            mode.exit();
        }
        this.currentMode = homeState;
        this.evvoVelMode.enter();
    }
    private void openProductCheck(Product product) {
        Intent intent;
        if (RamStatic.sdkUserState.saleMode == 4) {
            intent = new Intent().setClassName(this, "cn.valririo.www.android_phone_pos.activity.product.PopProductCheckWithStockActivity");
            intent.putExtra("addProduct", true);
        } else {
            intent = new Intent().setClassName(this, "cn.valririo.www.android_phone_pos.activity.product.PopProductCheckActivity");
        }
        for (Product p : RamStatic.sdkUserState.changedProducts) {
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

    /**
     * Asks for the OAuth token of an H5 page, under the request tag tag + name; onHttpRespond opens
     * the page once the token arrives.
     */
    private void requestAuth(String name) {
        this.showLoading();
        String string = tag + name;
        H5UrlBuilder.fetchToken(string);
        this.addRequestTag(string);
    }

    private void hangToSelfTable() {
        final SdkRestaurantTable table = RamStatic.sdkUserState.state.tables.get(0);
        String string = table.getRestaurantAreaName().concat(".").concat(table.getName());
        BaseDialogFragment warningDialog = WarningDialogFragment.newInstance(this.getString(R.string.self_order_hang_confirm), this.getString(R.string.self_order_hang_table, string));
        warningDialog.setDialogListener(new BaseDialogFragment.DialogListener() {
            @Override
            public void onConfirm(Intent intent) {
                int showState = table.getShowState();
                int peopleNum = RamStatic.sdkUserState.hangReceipt.getCnt();
                if (showState == 0) {
                    HangReceiptManager.hangOrder("", RamStatic.sdkUserState.state, RamStatic.sdkUserState.state.tables, new TableInputConfigVo.Builder().peopleCnt(peopleNum).selfOrder(true).build());
                    TakeOutOrderHelper.addHangReceipt(RamStatic.sdkUserState.hangReceipt);
                    OrderService.updateOrderState(RamStatic.sdkUserState.hangReceipt.getSelfOrderNo(), 2);
                    MainActivity.this.cartController.finishHangDefault();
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
                            HangReceiptManager.appendHangReceipt(bhr, RamStatic.sdkUserState.state, true);
                        } else {
                            HangReceiptManager.hangOrder("", RamStatic.sdkUserState.state, RamStatic.sdkUserState.state.tables, new TableInputConfigVo.Builder().peopleCnt(peopleNum).selfOrder(true).build());
                        }
                        TakeOutOrderHelper.addHangReceipt(RamStatic.sdkUserState.hangReceipt);
                        OrderService.updateOrderState(RamStatic.sdkUserState.hangReceipt.getSelfOrderNo(), 2);
                    }
                    MainActivity.this.cartController.finishHangDefault();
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
            if (this.soundPool != null) {
                playSyncSound(this.deliveryRingType);
                AppLogger.log("checkSyncTask play");
                this.lastFlowSoundTime = System.currentTimeMillis();
            }
        }
        if ((msgWebOrderCount > 0 || selfOrder > 0) && ClickGuard.isOrderSoundOn()) {
            // let the flow sync sound finish first
            if (msgFlowSyncCount > 0) {
                SystemClock.sleep(3000L);
            }
            if (this.soundPool != null) {
                playSyncSound(this.defaultRingType);
                this.lastWebOrderSoundTime = System.currentTimeMillis();
            }
        }
    }
    private Unit onScanOptionSelected(Integer option) {
        if (option == 0) {
            MainScanFragment fragment = MainScanFragment.newInstance();
            this.addFragment(fragment);
        } else if (option == 1) {
            ActivityLauncher.openScanningCouponOrder(this);
        }
        return null;
    }
    private void refreshProductList() {
        // The check (mode 3) counts on a product cursor, which the leading special entries (combo
        // -998, pass products -997, tag -996) have none of: it starts at the first category past them.
        int first = 0;
        while (RamStatic.sdkUserState.saleMode == 3 && first < RamStatic.categoryOptions.size()
                && RamStatic.categoryOptions.get(first).getSdkCategory().getUid() <= -996L) {
            first++;
        }
        if (RamStatic.categoryOptions.size() > first) {
            if (RamStatic.categoryOptions.get(first).getSdkCategory().getUid() == -998L) {
                if (this.categoryAdapter.getCount() > 1) {
                    this.ctgLs.performItemClick(null, 1, 0L);
                }
            } else {
                this.ctgLs.performItemClick(null, first, 0L);
            }
        } else {
            this.checkProductAdapter = new CheckProductCursorAdapter(this, productCursor, false);
            this.checkProductAdapter.setQuantityListener(cartFilter);
            this.productLs.setAdapter(checkProductAdapter);
        }
    }
    private void updateTakeoutNotify(final String orderSource) {
        final int cnt = TakeoutOrderDao.getInstance().countOrders("state!=? and state!=?", new String[]{"4", "3"});
        AppLogger.logTagged("chl", "webOrderCnt >>> " + cnt);
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (cnt > 0) {
                    takeoutNtfMsgTv.setText(
                            TakeOutOrderHelper.isDouyinDiandan(orderSource) ? getString(R.string.new_douyin_diandan_web_order_coming) :
                             getString(R.string.takeout_notify, cnt));
                    takeoutNtfLl.setVisibility(takeoutNotifyHidden ? View.GONE : View.VISIBLE);
                    ntfLl.setVisibility(View.GONE);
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
                        if (HysMainActivity.compareVersionNames(item.getEdition(), ClickGuard.getVersionName()) > 0 && item.getExpiredDateTime().compareTo(ClickGuard.getCurrentDateTime()) > 0) {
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
                                        MainActivity.this.showInstallAppHint();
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

    ProductStockTable checkZeroManager;

    private ProductPhotoListener itemActionListener;

    private int actionCode;

    /**
     * Every held stream id is stopped before release(), because a released pool can no longer be
     * used. Nulling the pool makes repeated calls skip this block.
     */
    private void stopSyncSound() {
        AppLogger.log("stopCheckSyncSound");
        if (soundPool != null) {
            soundPool.stop(selectedIndex);

            soundPool.stop(defaultRingType);
            soundPool.stop(meituanRingType);
            soundPool.stop(sortMode);
            soundPool.stop(deliveryRingType);

            soundPool.release();
            soundPool = null;
        }

        // actionCode is reset even when the pool was already null.
        actionCode = 0;
    }

    /**
     * Codes 1 and -1 both dump state first. 1 refreshes the sale and finishes the hang with false.
     * -1 uses the default finish. 998 forwards to the title-right handler. Any other code
     * recomputes the customer state.
     */
    private void handleBackKey(int code) {
        if (code == 1 || code == -1) {
            StateDumper.dump();
            if (code == 1) {
                RamStatic.sdkUserState.refreshSale(false, tag + " checkoutBack");
                cartController.onHangFinished(false);
            } else {
                cartController.finishHangDefault();
            }

            // The left icon is clicked for every sale mode except 1.
            if (RamStatic.sdkUserState.saleMode != 1) {
                leftIv.performClick();
            }
        } else if (code == 998) {
            onTitleRightClick(rightIv);
        } else {
            refreshCustomerState();
        }
    }

    private void handleRefreshOnUi(RefreshEvent event) {
        // The views are not touched once the activity is finishing. The event type is kept as the
        // view tag.
        if (isFinishing()) {
            return;
        }

        commentNtfLl.setVisibility(View.VISIBLE);
        commentNtfMsgTv.setText(event.getContent());
        commentNtfLl.setTag(event.getType());
    }

    /**
     * Outside sale mode 13 this maps onto handleBackKey: confirmed becomes -1 and not confirmed
     * becomes 1.
     */
    private void confirmExit(boolean confirmed) {
        if (RamStatic.sdkUserState.saleMode != 13) {
            handleBackKey(confirmed ? -1 : 1);
            return;
        }

        // In mode 13 the cart is cleared before the dialog opens. Cancelling or dismissing does
        // nothing, so the cart stays cleared either way.
        StateDumper.dump();

        if (confirmed) {
            cartController.finishHangDefault();
        } else {
            RamStatic.sdkUserState.refreshSale(false, tag + " clearAppointmentCartAndConfirmExit");
            cartController.onHangFinished(false);
        }

        WarningDialogFragment warningDialogFragment = WarningDialogFragment.newInstance(R.string.clear_cart_exit_appointment_mode_warning);
        warningDialogFragment.setCancelText(getString(R.string.no_quit));
        warningDialogFragment.setConfirmText(getString(R.string.quit));
        warningDialogFragment.setListener(new BaseDialogFragment.DialogListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm(Intent bundle) {
                // Only the confirm button leaves, through the normal back-press routing.
                handleBackPress();
            }

            @Override
            public void onDismiss() {

            }
        });
        warningDialogFragment.show(this);
    }

    private void showSelfOrderNotice() {
        selfOrderNtfMsgTv.setText(getString(R.string.self_order_new_auto_hang));
        // The text is set even while needsRefresh hides the banner.
        selfOrderNtfLl.setVisibility(needsRefresh ? View.GONE : View.VISIBLE);
    }

    /**
     * The parameter is matched as syncUid in the delete and as categoryUid in the history scan
     * below. -999 means clear every unplanned check row. In checkout mode it is ignored.
     */
    private void clearCheckHistory(long status) {
        boolean clearSyncData = false;

        if (currentMode == checkoutMode) {
            // Checkout mode deletes only rows whose planUid and participantUid are both -1, with
            // no bound arguments. The clear-all block below never runs in this mode.
            String where = "planUid=-1 AND participantUid=-1";
            String[] whereArgs = new String[0];
            CheckProductDao.getInstance().delete(where, whereArgs);
        } else {
            if (status != -999) {
                String where = "syncUid=? AND planUid ISNULL AND participantUid ISNULL";
                String[] whereArgs = new String[]{status + ""};
                CheckProductDao.getInstance().delete(where, whereArgs);

                boolean keepTable = false;
                // The scan stops at the first history with this categoryUid. keepTable is true
                // only if that first match has state 1. With no match, a new history is saved.
                for (SdkProductCheckHistory sdkProductCheckHistory : RamStatic.productCheckHistories) {
                    if (sdkProductCheckHistory.getCategoryUid() != status) {
                        continue;
                    }

                    if (sdkProductCheckHistory.getState() == 1) {
                        keepTable = true;
                    }

                    break;
                }

                if (!keepTable) {
                    SdkProductCheckHistory history = new SdkProductCheckHistory();
                    history.setCategoryUid(status);
                    CheckHistoryDao.getInstance().save(history);

                    RamStatic.productCheckHistories.remove(history);
                }

                // This path returns before the clear-all block, so a single-category clear never
                // drops the checkHistory table.
                return;
            } else {
                clearSyncData = true;
            }

        }

        /*
         * clear all check products
         */
        if (clearSyncData) {
            String where = "planUid ISNULL AND participantUid ISNULL";
            String[] whereArgs = new String[]{};
            CheckProductDao.getInstance().delete(where, whereArgs);

            // The table is dropped before the DAO clear. Both happen only on the -999 path.
            DbHelper.getWritableDatabase().execSQL("DROP TABLE IF EXISTS checkHistory");

            CheckHistoryDao.getInstance().clearAll();
        }
    }

    private void refreshSelfOrderCount() {
        // Only orders with a restaurant table name are counted.
        ArrayList<SyncSelfServiceOrder> orders = SyncSelfServiceOrderDao.getInstance().query("restaurantTableName IS NOT NULL", null);
        selfOrderNtfMsgTv.setText(getString(R.string.self_order_count_un_handler, orders.size()));
        selfOrderNtfLl.setVisibility(needsRefresh ? View.GONE : View.VISIBLE);
    }

    /**
     * 显示外卖通知
     *
     * @param event 外卖事件对象
     */
    private void handleStartCookingRemind(TakeoutNotifyRemindEvent event) {
        // The operation log entry is written before the switch, so unknown event types are still
        // logged.
        ProductOrderAndItems productOrderAndItems = event.getProductOrderAndItems();
        String message = event.getInfo();
        String sourceDescription = TakeOutOrderHelper.getSourceDisplayName(
                productOrderAndItems.getOrderSource(),
                productOrderAndItems.getPlatType(),
                productOrderAndItems.getBusinessType()
        );

        AppLogger.log("外卖平台提醒通知 >>> " + message);

        // 根据事件类型处理不同的提醒
        switch (String.valueOf(event.getType())) {
            // Event types are compared as strings. Each handled type shows the takeout banner and
            // hides the general banner.
            case "173":
                // 预约单备餐提醒
                String expectedArrivalTime = JsonFieldUtil.getField(message, "deliverTime");
                String reservationText = "您有1条" + sourceDescription + "备餐提醒!\n" +
                        "派单号【" + productOrderAndItems.getDaySeq() + "】预计送达时间:" + expectedArrivalTime;
                takeoutNtfMsgTv.setText(reservationText);
                takeoutNtfLl.setVisibility(View.VISIBLE);
                ntfLl.setVisibility(View.GONE);

                // 是否需要打印备餐提醒（打印）
                if (PosSettings.isPrintElemePreOrderMealReminder()) {
                    ReservationPrintJob reservationPrintJob = new ReservationPrintJob(
                            productOrderAndItems,
                            message
                    );
                    AppConfig.printManager.addPrintJob(reservationPrintJob);
                }
                break;

            case "174":
                // 修改送达时间提醒
                String updatedDeliveryTime = JsonFieldUtil.getField(message, "estimateDeliveryTime");
                String deliveryTimeText = "您有1条" + sourceDescription + "变更送达时间提醒!\n" +
                        "派单号【" + productOrderAndItems.getDaySeq() + "】修改预计送达时间:" + updatedDeliveryTime;
                takeoutNtfMsgTv.setText(deliveryTimeText);
                takeoutNtfLl.setVisibility(View.VISIBLE);
                ntfLl.setVisibility(View.GONE);

                // 打印送达时间变更提醒
                DeliveryTimeChangePrintJob timeChangePrintJob = new DeliveryTimeChangePrintJob(
                        productOrderAndItems,
                        message
                );
                AppConfig.printManager.addPrintJob(timeChangePrintJob);
                break;

            case "175":
                // 修改备注提醒
                String newRemark = JsonFieldUtil.getField(message, "newMemo");
                String remarkText = "您有1条" + sourceDescription + "修改备注提醒!\n" +
                        "派单号【" + productOrderAndItems.getDaySeq() + "】修改备注:" + newRemark;
                takeoutNtfMsgTv.setText(remarkText);
                takeoutNtfLl.setVisibility(View.VISIBLE);
                ntfLl.setVisibility(View.GONE);

                // 打印备注变更提醒
                RemarkChangePrintJob remarkChangePrintJob = new RemarkChangePrintJob(
                        productOrderAndItems,
                        message
                );
                AppConfig.printManager.addPrintJob(remarkChangePrintJob);
                break;

            default:
                break;
        }
    }

    private void runSyncFlusher() {
        AppLogger.log("syncFlusher");
        // runOnUiThread lets this be called from a background thread while the view updates still
        // run on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showWarning(R.string.main_update_warning);
                refreshCategories();
            }
        });
    }

    private void showLoginExpired() {
        showMessage("连接主机失败：登录过期，需要重启软件");
    }

    /**
     * Nothing happens while a blocking dialog is open or the current mode refuses to switch. Modes
     * are compared by identity against the held instances.
     */
    private void handleBackPress() {
        if (hasBlockingDialog()) {
            return;
        }

        if (!currentMode.exit()) {
            return;
        }

        if (currentMode == currentMode2) {
            ActivityLauncher.startMenu(this);
        } else if (currentMode == categoryState) {
            Intent intent = new Intent(this, CheckProductCategoryActivity.class);
            ActivityLauncher.startForResult21(this, intent);
        } else if (currentMode == checkoutMode || currentMode == checkStage || currentMode == adjustPriceMode) {
        } else if (currentMode == confirmMode) {
            ActivityLauncher.startMenu(this);
        } else if (currentMode == orderHandler || currentMode == flowInMode) {
        } else {
            // 正常销售态 -> 切换到normal
            currentMode = currentMode2;
            currentMode.enter();
        }
    }

    private void refreshCheckProducts(List<SdkProductCK> checkProductCKs) {
        // The list is cleared first so that it mirrors exactly the given check products.
        RamStatic.sdkUserState.changedProducts.clear();

        for (SdkProductCK checkProductCK : checkProductCKs) {
            Product product = new Product(checkProductCK.getSdkProduct(), checkProductCK.getUpdateStock());
            product.setProductUnitName(checkProductCK.getUpdateUnitName());
            product.setProductUnitUid(checkProductCK.getProductUnitUid());
            RamStatic.sdkUserState.changedProducts.add(product);
        }

        checkProductAdapter.notifyDataSetChanged();
        categoryAdapter.notifyDataSetChanged();
    }

    void onProductAreaResponse(ApiRespondData respondData) {
        dismissLoading();

        // A failed response or a null result is treated the same as an empty array and shows the
        // warning. A non-null result is cast directly to ProductArea[].
        ProductArea[] discardProductAreas = new ProductArea[0];
        if (respondData.isSuccess() && respondData.getResult() != null) {
            discardProductAreas = (ProductArea[]) respondData.getResult();
        }

        if (discardProductAreas.length == 0) {
            showWarning(R.string.discard_product_area_empty);
        } else {
            // isReceiving is set only when there are areas to choose from.
            isReceiving = true;
            ActivityLauncher.openDiscardProductAreaSelect(this, discardProductAreas);
        }
    }

    /**
     * This runs only on a fresh start, not after a restore, and only when stock update on main
     * enter is enabled.
     */
    private void initOnStart(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            return;
        }

        if (!PosSettings.isUpdateStockOnMainEnter()) {
            return;
        }

        // lastStockId is zeroed before the stock load and table recreation. sendStockUpdate()
        // comes last.
        resetPanels();
        lastStockId = 0;
        ProductStockLoader.load();
        checkZeroManager.recreateTable();
        requestUpdateStock();
    }

    private void openProducts(List<Product> products) {
        // Only a single product with an empty attribute5 opens directly. Several products, or one
        // with attribute5 set, are each added as entries. An empty list does nothing.
        if (products.size() == 1 && TextUtils.isEmpty(products.get(0).getSdkProduct().getAttribute5())) {
            openProductCheck(products.get(0));
        } else {
            for (Product product : products) {
                addProductEntry(product);
            }
        }
    }

    private void onProductAreaError(VolleyError volleyError) {
        dismissLoading();
        showWarning(R.string.discard_product_area_load_failed);
    }

    private void refreshCustomerState() {
        SellingData sellingData = RamStatic.sdkUserState.state;
        sellingData.needsCategoryRefresh = true;
        if (sellingData.customer != null) {
            rightIv.setSelected(true);
            checkExProductWarning();

            SdkCustomerCategory customerCategory = RamStatic.sdkUserState.state.customer.getSdkCustomerCategory();
            // A customer category with a nonzero uid overrides the customer's own discount. With
            // uid 0 or no category, the customer's discount is used. With no customer, the default
            // discount applies.
            if (customerCategory != null && customerCategory.getUid() != 0) {
                RamStatic.sdkUserState.state.discount = customerCategory.getDiscount();
            } else {
                RamStatic.sdkUserState.state.discount = RamStatic.sdkUserState.state.customer.getDiscount();
            }
        } else {
            rightIv.setSelected(false);
            RamStatic.sdkUserState.state.discount = MoneyUtil.DEFAULT_DISCOUNT;
        }

        // pauseSale() runs whether or not a customer is set.
        RamStatic.sdkUserState.pauseSale();
    }

    private void onProductAddClick(View view) {
        ActivityLauncher.startProductAdd(this, null);
        hasPendingSync = true;
    }

    private void updateCustomerSelected() {
        if (RamStatic.sdkUserState.state.customer != null) {
            rightIv.setSelected(true);
        } else {
            rightIv.setSelected(false);
        }
    }

    final void switchToAppointment(boolean isEnter) {
        // The || short-circuits. Entering from normal mode skips canSwitch() entirely. From any
        // other mode, canSwitch() must allow the switch.
        if ((isEnter && currentMode == currentMode2) || currentMode.exit()) {
            currentMode = appointmentMode;
            currentMode.enter();

            // The cart counts as empty only when the payable amount is <= 0 and there are no
            // payments and no products. The hang is finished with true only when no customer is
            // set.
            if (RamStatic.sdkUserState.state.payableAmount.compareTo(BigDecimal.ZERO) <= 0
                    && !ListUtils.isNotEmpty(RamStatic.sdkUserState.state.payments)
                    && !ListUtils.isNotEmpty(RamStatic.sdkUserState.state.products)) {
                cartController.onHangFinished(RamStatic.sdkUserState.state.customer == null);
            }
        }
    }

    private void showLowIncomeOrder(ProductOrderAndItems productOrderAndItems) {
        if (PosSettings.isWebOrderPrompt()) {
            String message;
            if (productOrderAndItems.isMeituanWaimai()) {
                // 美团外卖
                message = DimenUtil.getString(R.string.low_income_order_coming);
            } else {
                // 饿了么外卖
                message = DimenUtil.getString(R.string.ele_low_income_order_coming);
            }

            takeoutNtfMsgTv.setText(message);
            takeoutNtfLl.setVisibility(needsRefresh ? View.GONE : View.VISIBLE);
            ntfLl.setVisibility(View.GONE);
        } else {
            takeoutNtfLl.setVisibility(View.GONE);
        }

        // The message update event is posted whether or not the prompt is shown.
        BusProvider.getInstance().post(new MessageUpdateEvent());
    }

    /**
     * The function button is enabled only for itemCount > 0. Both views are made visible first, so
     * mode 12 can then hide the amount.
     */
    private void updateDiscardSummary(int itemCount, BigDecimal quantity, BigDecimal totalAmount) {
        if (itemCount > 0) {
            fun1Btn.setEnabled(true);
        } else {
            fun1Btn.setEnabled(false);
        }

        discardSubtotalTv.setVisibility(View.VISIBLE);
        discardAmountTv.setVisibility(View.VISIBLE);

        String amountText = "";
        int saleMode = RamStatic.sdkUserState.saleMode;
        if (saleMode == 7) {
            // The amount is shown only with the permission, otherwise it is masked. In mode 9
            // without the permission, a different label is used and the amount is not masked.
            // Modes not listed leave the text empty.
            if (RamStatic.hasAuth(1376879633495704861L)) {
                amountText = getString(R.string.discard_amount) + CurrencyConfig.symbol + MoneyUtil.format(totalAmount);
            } else {
                amountText = getString(R.string.discard_amount) + "***";
            }
        } else if (saleMode == 12) {
            // INVISIBLE keeps the view's space in the layout. In mode 12 the subtotal shows only
            // the count, without a quantity.
            discardAmountTv.setVisibility(View.INVISIBLE);
        } else if (saleMode == 4) {
            if (RamStatic.hasAuth(1487215197754462327L)) {
                amountText = getString(R.string.flow_out_amount) + CurrencyConfig.symbol + MoneyUtil.format(totalAmount);
            } else {
                amountText = getString(R.string.flow_out_amount) + "**";
            }
        } else if (saleMode == 9) {
            if (RamStatic.hasAuth(1376879633495704861L)) {
                amountText = getString(R.string.flow_in_amount) + CurrencyConfig.symbol + MoneyUtil.format(totalAmount);
            } else {
                amountText = getString(R.string.flow_sell_amount) + CurrencyConfig.symbol + MoneyUtil.format(totalAmount);
            }
        }

        // Example: outside mode 12, 3 items of total quantity 4.5 give outbound_cnt filled with
        // "3" and the formatted 4.5.
        if (RamStatic.sdkUserState.saleMode == 12) {
            discardSubtotalTv.setText(getString(R.string.adjust_kuan, "" + itemCount));
        } else {
            discardSubtotalTv.setText(getString(R.string.outbound_cnt, "" + itemCount, MoneyUtil.format(quantity)));
        }
        discardAmountTv.setText(amountText);
    }

    private void switchToDiscard() {
        isReceiving = false;
        // The result of canSwitch() is not checked, so the switch to checkStage always happens.
        currentMode.exit();
        currentMode = checkStage;
        currentMode.enter();
    }

    /**
     * The unread count is read only after load, refresh and sync. The shake animation plays only
     * when there are unread messages.
     */
    private void refreshMessageBadge() {
        MessageCenter.load();
        MessageCenter.refresh();
        MessageCenter.sync();
        int unreadCount = MessageCenter.getUnreadCount();

        if (unreadCount > 0) {
            messageQtyTv.setVisibility(View.VISIBLE);
            messageQtyTv.setText("" + unreadCount);
            messageIv.startAnimation(AnimationUtils.loadAnimation(ManagerApp.getContext(), R.anim.shake));
        } else {
            messageQtyTv.setVisibility(View.GONE);
        }
    }

    private void showMessageBadge() {
        // The badge appears only in sale mode 1 and when not disabled. Its refresh is posted 300
        // ms later on the icon's queue.
        if (RamStatic.sdkUserState.saleMode == 1 && !AppSettings.messageBadgeDisabled) {
            messageLl.setVisibility(View.VISIBLE);

            messageIv.postDelayed(() -> refreshMessageBadge(), 300L);
        } else {
            messageLl.setVisibility(View.GONE);
        }
    }

    private void resetReceivingState() {
        // reset back time
        lastBackTime = 0;
        currentKeyword = null;

        // Without takeout enabled or the feature switch, the product-area query is skipped and
        // discard mode is entered directly.
        if (AppSettings.takeOutEnabled && FeatureSwitch.isEnabled()) {
            queryProductArea();
        } else {
            switchToDiscard();
        }
    }
    private View contentView;
    private ProductPhotoListener checkPhotoListener;
    private ProductAdapter checkoutHelper;
    private boolean loaded = false;
    private int stockUpdateType;
    private boolean rfidSwitchForced;

    /**
     * The cart counts as non-empty only when totalQty is above zero. In that state the totals turn
     * bold, and the hang button is disabled when storeMode is 1 and hanging with items is off.
     * With an empty cart, storeMode 1 defers to updateHangView; other store modes show the hang
     * count.
     */
    private void refreshCheckoutInfo() {
        BigDecimal amount = RamStatic.sdkUserState.state.amount;
        amountTv.setText(MoneyUtil.format(amount));
        quickAmountTv.setText(MoneyUtil.format(amount));
        if (RamStatic.sdkUserState.state.totalQty.compareTo(BigDecimal.ZERO) > 0) {
            quickQtyTv.setText(MoneyUtil.format(RamStatic.sdkUserState.state.totalQty));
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
                resetHangButton();
            } else {
                int hangCount = RamStatic.getHangReceiptCount();
                hangTv.setText(getString(R.string.get_hang_ph,
                        Integer.valueOf(hangCount)));
                hangTv.setEnabled(true);
                hangTv.setTextColor(DimenUtil.getColor(R.color.grayNull));
            }
        }
        SellingManager sellingManager = RamStatic.sdkUserState;
        // The discount-rules icon shows only in sale mode 1 with at least one item in the cart.
        if (sellingManager.saleMode == 1 && ListUtils.isNotEmpty(sellingManager.state.products)) {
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
        clearCheckHistory(-999L);
        checkZeroLogIv.setVisibility(View.GONE);
        SellingManager sellingManager = RamStatic.sdkUserState;
        sellingManager.saleMode = 1;
        sellingManager.checkZero = false;
        sellingManager.changedProducts.clear();
        RamStatic.sdkUserState.clearShoppingCart();
        CategoryAdapter adapter = categoryAdapter = new CategoryAdapter(this);
        ctgLs.setAdapter(adapter);
        (currentMode = currentMode2).enter();
    }

    private void confirmExitCheckZero() {
        BaseDialogFragment fragment = WarningDialogFragment.newInstance(R.string.check_zero_exit);
        fragment.setDialogListener(new BaseDialogFragment.DialogListener() {
            @Override
            public void onConfirm() {}

            @Override
            public void onCancel() {}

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
        RamStatic.sdkUserState.refreshSale(true, tag);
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
        RamStatic.sdkUserState.clearShoppingCart();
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
            public void onConfirm() {}

            @Override
            public void onCancel() {}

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
            sellingManager.comboGroups = sellingManager.getComboGroups(true, 0L, null);
            ComboGroupAdapter adapter = productAdapter = new ComboGroupAdapter(this, RamStatic.sdkUserState.comboGroups, photoListener);
            productLs.setAdapter(adapter);
            return;
        }
        if (uid == -997L) {
            RamStatic.sdkUserState.productList = RamStatic.sdkUserState.allProducts = ProductTable.getInstance().queryProductList();
            ProductAdapter adapter = checkoutHelper = new ProductAdapter(this, RamStatic.sdkUserState.productList, pluFilter);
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
            (checkProductAdapter = new CheckProductCursorAdapter(this, productCursor, false)).setListener(cartFilter);
            productLs.setAdapter(checkProductAdapter);
        } else if (saleMode != 7 && saleMode != 12) {
            if (saleMode != 4 && saleMode != 5 && saleMode != 9) {
                if (AppSettings.storeMode == 4) {
                    (cartHelper = new CartHelper(this, productCursor, false)).setQuantityListener(cartAdapter);
                    productGv.setAdapter(cartHelper);
                    productGv.setVisibility(View.VISIBLE);
                    productLs.setVisibility(View.GONE);
                } else {
                    (categoryProductAdapter = new MainProductAdapter(this, productCursor, false)).setListener(cartAdapter);
                    productLs.setAdapter(categoryProductAdapter);
                    productGv.setVisibility(View.GONE);
                    productLs.setVisibility(View.VISIBLE);
                }
            } else {
                (flowProductAdapter = new FlowProductCursorAdapter(this, productCursor, false)).setQuantityListener(cartAdapter);
                productLs.setAdapter(flowProductAdapter);
            }
        } else {
            (discardProductAdapter = new DiscardProductCursorAdapter(this, productCursor, false)).setQuantityListener(cartAdapter);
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
                public void onCancel() {
                    MainActivity.this.clearCheckHistory(categoryUid);
                    MainActivity.this.queryProductCursor();
                    MainActivity.this.checkProductAdapter.changeCursor(MainActivity.this.productCursor);
                    MainActivity.this.categoryAdapter.notifyDataSetChanged();
                }

                @Override
                public void onConfirm() {
                    MainActivity.this.clearCheckHistory(categoryUid);
                }

                @Override
                public void onResult(Intent intent) {
                    MainActivity.this.refreshCheckProducts(lastChecks);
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
            clearCheckHistory(categoryUid);
        } else {
            getLastCheck(categoryUid);
        }
    }

    private void requestUpdateStock() {
        StockRequest.updateStock(tag, lastStockId);
        // The tag registered here is the request tag with "update-stock" appended.
        String requestTag = tag + "update-stock";
        addRequestTag(requestTag);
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
        ActivityLauncher.startWelcomeActivity(this, new Intent().setClassName(this, "cn.valririo.www.android_phone_pos.activity.loginout.WelcomeActivity"));
    }

    /**
     * A null cashier does nothing. A cashier holding this auth goes to quick handover even with
     * unfinished orders. Otherwise, pending orders require confirmation before handover.
     */
    public void goHandover(SdkCashier cashier) {
        if (cashier == null) {
            return;
        }
        AppLogger.log("go2Handover");
        if (cashier.hasAuth(1369619075620681065L)) {
            ActivityLauncher.startQuickHandover(this);
            return;
        }
        if (RamStatic.hangReceipts.size() == 0) {
            handover(cashier);
        } else {
            WarningDialogFragment fragment = WarningDialogFragment.newInstance(getString(R.string.handover_error));
            fragment.setPositiveText(getString(R.string.menu_handover));
            fragment.showDialog(activity);
            fragment.setDialogListener(new BaseDialogFragment.DialogListener() {
                @Override
                public void onConfirm() {}

                @Override
                public void onCancel() {}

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
        Intent intent = new Intent().setClassName(this, "cn.valririo.www.android_phone_pos.activity.product.PopProductCheckActivity");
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
                            MainActivity.this.queryCargoTypeForPlatform(orderNo, typeId);
                            return;
                        }
                        if (typeId != 11) {
                            if (typeId == 4) {
                                MainActivity.this.queryCargoTypeForPlatform(orderNo, typeId);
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
                    MainActivity.this.handleDeliverPackage(typeId, orderNo);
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
            public void onConfirm() {}

            @Override
            public void onCancel() {}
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
        if (!RamStatic.sdkUserState.isSaleBlocked()) {
            if (RamStatic.hasAuth(1369635735297559806L)) { // the right forbids no-code sales: its holder needs another's authorisation
                AuthDialogFragment fragment = AuthDialogFragment.newInstance(1369635735297559806L);
                fragment.setCallback(new AuthDialogFragment.CashierAuthCallback() {
                    @Override
                    public void onAuthorized(SdkCashier cashier) {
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
    private ComboGroupAdapter comboGroupAdapter;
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
                RamStatic.sdkUserState.state.guider = hangGuider;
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

        RamStatic.sdkUserState.state.totalQty = hangReceiptProductCount;
        RamStatic.sdkUserState.state.amount = totalAmount;
        // The cart and originalProducts are filled from the same list, so both hold the same
        // Product instances.
        RamStatic.sdkUserState.state.salingPlus.clear();
        RamStatic.sdkUserState.state.salingPlus.addAll(hangProducts);
        RamStatic.sdkUserState.state.originalProducts.clear();
        RamStatic.sdkUserState.state.originalProducts.addAll(hangProducts);

        // When customers differed, or no receipt had one, the customer already in the state is
        // left unchanged.
        if (nowCustomer != null) {
            RamStatic.sdkUserState.state.sdkCustomer = nowCustomer;
        }

        RamStatic.sdkUserState.state.peopleCount = guestNum;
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

    @Subscribe
    public void onAcceptanceNoticeEvent(AcceptanceNoticeEvent event) {
        AppLogger.log("onAcceptanceNoticeEvent");
        AcceptanceNotifier.checkNotice();
    }

    public boolean handleBarcodeSearch(String barcode) {
        // Scale barcodes are handled only in retail mode 2 or sale modes 9, 14 and 3. Otherwise
        // the caller keeps the barcode.
        int saleMode = RamStatic.sdkUserState.saleMode;
        boolean scanState = SellingManager.isRetailMode2() || saleMode == 9 ||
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
            if (RamStatic.sdkUserState.state.usePointEx == 0 &&
                    RamStatic.sdkUserState.isPointExchangeProduct(sdkProduct)) {
                BaseDialogFragment warningDialogFragment = WarningDialogFragment.newInstance(
                        R.string.warning,
                        R.string.confirm_use_ex_product
                );
                warningDialogFragment.setCallback(new BaseDialogFragment.DialogListener() {
                    @Override
                    public void onCancel() {
                        RamStatic.sdkUserState.state.usePointEx = -1;
                        RamStatic.sdkUserState.pauseSale();

                        checkExProductWarning();
                    }

                    @Override
                    public void onNegativeClick() {
                        RamStatic.sdkUserState.state.usePointEx = -1;
                        RamStatic.sdkUserState.pauseSale();

                        checkExProductWarning();
                    }

                    @Override
                    public void onConfirm(Intent data) {
                        RamStatic.sdkUserState.state.usePointEx = 1;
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

        // The off setting stops any running timer and returns here.
        if (idleTimeoutMs == -1) {
            stopCheckSyncTask();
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

        SdkProduct sdkProduct = productTable.findEnabledByUid(uid);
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

        if (SellingManager.isRetailMode2()) {
            if (product.getSdkProduct() != null && product.getSdkProduct().isAiCountProduct()) {
                ActivityLauncher.startCountMain(this, product, AiCountManager.instance.getCountType());
                return;
            }

            Cursor c;
            // Products with attribute5 search by it with type 5. Others search by barcode prefix
            // with type 4, or type 1 for a grouped barcode containing '-'.
            if (!TextUtils.isEmpty(sdkProduct.getAttribute5())) {
                c = productTable.searchCategoryPage(sdkProduct.getAttribute5(), 5, RamStatic.sdkUserState.saleMode);
            } else {
                int searchType = 4;
                if (AppSettings.groupBarcodeSearch) {
                    if (barcodePrefix.contains("-")) {
                        searchType = 1;
                    }
                }

                c = productTable.searchCategoryPage(barcodePrefix, searchType, RamStatic.sdkUserState.saleMode);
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

        if (isDestroyed()) {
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
            refreshEmptyFooter();
        }

        return true;
    }

    public void onComboItemClick(int position) {
        AppLogger.log("comboItemClickListener position = " + position);
        int saleMode = RamStatic.sdkUserState.saleMode;
        AppLogger.log("RamStatic.sdkUserState = " + RamStatic.sdkUserState);
        AppLogger.log("RamStatic.sdkUserState.comboGroups = " + RamStatic.sdkUserState.comboGroups);
        if (RamStatic.sdkUserState.comboGroups.size() > 0) {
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
                SdkPromotionComboGroup sdkPromotionComboGroup = RamStatic.sdkUserState.comboGroups.get(position);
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
        scanStarting = isLaser;
        // Has no effect on a fragment unless the current fragment is the scan fragment.
        if (currentFragment instanceof MainScanFragment) {
            ((MainScanFragment) currentFragment).setStarting(isLaser);
        }
    }

    /** Whether a scan-to-pay holds the camera scanner off (the scan fragment reads it on resume). */
    private boolean scanStarting;

    public boolean isStarting() {
        return scanStarting;
    }

    /** The quick cart over the scanner was closed: the cart bar shows the cart as it is now. */
    public void onQuickCartClosed() {
        refreshCheckoutInfo();
    }
    private SellingManager appState;
    private CashierDialog cashierDialog;
    private boolean autoRefreshEnabled;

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
                                addFragment(RefundModeFragment.newInstance());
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
                            if (RamStatic.hasAuth(1393235705915497972L)) {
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
                        case 8:
                            resetReceivingState();
                            break;
                        case 9:
                            startActivityForResult(new Intent().setClassName(thisActivity, "cn.valririo.www.android_phone_pos.activity.product.FlowOutTypeSelectActivity"), 2);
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
                            ActivityLauncher.startHangTable(this, new Intent().setClassName(this, "cn.valririo.www.android_phone_pos.activity.hang.HangTableActivity"));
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
                                addRequestTag(requestTag);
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
                                    addRequestTag(requestTag);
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
                                        MainActivity.this.addRequestTag(requestTag);
                                    }

                                    @Override
                                    public void onCancel() {
                                    }

                                    @Override
                                    public void onResult(Intent data) {
                                        ActivityLauncher.openOrderGoods(MainActivity.this.thisActivity);
                                    }
                                });
                                break;
                            }
                            ActivityLauncher.openOrderGoods(thisActivity);
                            break;
                        case 20:
                            startFlowIn();
                            break;
                        case 21:
                            openProductHelper();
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
                            Intent intent = new Intent(this, CheckProductCategoryActivity.class);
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
                            addRequestTag(requestTag);
                            break;
                        }
                        case 35:
                            handleStockFlowReturn();
                            break;
                        case 36: {
                            if (RamStatic.hasAuth(1635845133418500281L)) {
                                showLoading();
                                String requestTag = tag + "partner-oauth-token";
                                H5UrlBuilder.fetchToken(requestTag);
                                addRequestTag(requestTag);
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
                                    MainActivity.this.addRequestTag(requestTag);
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
                    refreshCustomerState();
                }
                return;
            }
            if (requestCode == 28) {
                if (resultCode == -1) {
                    refreshCustomerState();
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
                    BigDecimal oldPrice = tempSdkProdouct.getSellPrice();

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
                    tempCurrentPrice.setOldPrice(oldPrice);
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
                    Intent intent = new Intent().setClassName(this, "cn.valririo.www.android_phone_pos.activity.loginout.CashierLoginActivity");
                    intent.putExtra("from", 1);
                    startActivity(intent);
                    finish();
                    RamStatic.loginChecked = false;
                } else if (resultCode == 1) {
                    ManagerApp.sessionManager.logout();
                    finish();
                    Intent intent = new Intent().setClassName(this, "cn.valririo.www.android_phone_pos.activity.loginout.WelcomeActivity");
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
                            getLastCheck(lastCategoryUid);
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
                                sellState.recordChangedProduct(chooseProduct);
                                sellState.saveProductCk(chooseProduct);
                            } else if (currentMode == categoryState) {
                                sellState.recordChangedProduct(chooseProduct);
                                sellState.saveFunProduct(chooseProduct);
                            } else {
                                sellState.addOrUpdateProduct(chooseProduct);
                            }
                            onCaculateEvent(null);
                        } else {
                            BigDecimal qty = chooseProduct.getQty();
                            int index = RamStatic.sdkUserState.changedProducts.indexOf(chooseProduct);
                            if (qty.compareTo(BigDecimal.ZERO) > 0) {
                                if (index > -1) {
                                    RamStatic.sdkUserState.changedProducts.set(index, chooseProduct);
                                } else {
                                    RamStatic.sdkUserState.changedProducts.add(chooseProduct);
                                }
                                toast(R.string.flow_out_add_success);
                            } else if (index > -1) {
                                RamStatic.sdkUserState.changedProducts.remove(index);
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
                            refreshCategories(-999L);
                        } else {
                            refreshCategories(selectedCategory2.getSdkCategory().getUid());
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
                        refreshCategories(-999L);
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
                                    refreshCustomerState();
                                    updateCustomerSelected();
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
                                AppConfig.printManager.addPrintJob(printJob);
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
                                // request, and both use the same tag. A missing amount extra goes
                                // on as null (no cash counted).
                                String requestTag = tag + "handover";
                                addRequestTag(requestTag);
                                (loadingDialog = LoadingDialog.newInstance(requestTag,
                                        DimenUtil.getString(R.string.handover_ing))).show(this);
                                HandoverService.start(this, amount == null ? null : amount.toPlainString(), requestTag);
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
                                int index = RamStatic.sdkUserState.changedProducts.indexOf(mainAddProduct);
                                if (oldQty.compareTo(BigDecimal.ZERO) > 0) {
                                    if (index > -1) {
                                        RamStatic.sdkUserState.changedProducts.set(index, mainAddProduct);
                                    } else {
                                        RamStatic.sdkUserState.changedProducts.add(mainAddProduct);
                                    }
                                } else if (index > -1) {
                                    RamStatic.sdkUserState.changedProducts.remove(index);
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
                                RamStatic.sdkUserState.changedProducts.clear();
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
                                        RamStatic.sdkUserState.tryAddProduct(tempProduct);
                                    }
                                }
                                return;
                            }
                            if (requestCode == 176) {
                                // Result 176 (the cart screen's hang) resets ClickGuard and then
                                // replays a click on the hang button. Results 999 and 1000 call handleHangResult with
                                // true and false. Any other result goes to handleVipResult.
                                if (resultCode == 176) {
                                    ClickGuard.reset();
                                    onClick(hangTv);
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
                                    RamStatic.sdkUserState.resetCart();
                                    if (needsRefresh) {
                                        ActivityLauncher.startMenu(this);
                                    }
                                }
                                // the category chosen (menu "product edit") opens its products' edit list
                                if (resultCode == RESULT_OK && data != null && data.getSerializableExtra("category") != null) {
                                    startActivity(new Intent(this, cn.valririo.www.android_phone_pos.activity.product.EditProductSelectActivity.class)
                                            .putExtra("productCategory", data.getSerializableExtra("category")));
                                }
                                return;
                            }
                            if (requestCode == 206) {
                                RamStatic.sdkUserState.pauseSale(); // its recalculation's event shows the sale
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
                                    cartController.onHangFinished(RamStatic.sdkUserState.state.customer == null);
                                }
                                return;
                            }
                            if (requestCode == 311) {
                                if (resultCode == -1) {
                                    Product product = (Product) data.getSerializableExtra("product");
                                    // Unlike requests 22 and 108, this replaces or appends without
                                    // checking the quantity, so nothing is removed here.
                                    int index = RamStatic.sdkUserState.changedProducts.indexOf(product);
                                    if (index > -1) {
                                        RamStatic.sdkUserState.changedProducts.set(index, product);
                                    } else {
                                        RamStatic.sdkUserState.changedProducts.add(product);
                                    }
                                    onCaculateEvent(null);
                                    refreshFlowTotals(); // the count and the list button follow the list
                                }
                                return;
                            }
                            if (requestCode == 306) {
                                refreshProductList();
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
                                sellState.resetCart();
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
                            refreshEmptyFooter();
                        }
                        return;
                    }
                    // Result 441 does nothing. Result 440 enters hangAddMode with the hang receipt
                    // from the result and copies its customer into the sale when it has one.
                    // OK takes the chosen hung orders back into the cart. Results 443 and 0 only
                    // refresh the cart.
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
                        } else if (resultCode == -1) {
                            // The hang list gave a hung order back: it is merged into the cart and
                            // the cart opens for its checkout.
                            hangCheckout = true;
                            handleHangReceipts();
                        } else if (resultCode == 443) {
                            cartController.refreshCart();
                        } else if (resultCode == 0) {
                            cartController.refreshCart();
                        } else if (resultCode == 9875) {
                            SdkCustomer sdkCustomer = (SdkCustomer) data.getSerializableExtra("args_customer");
                            if (sdkCustomer != null) {
                                RamStatic.sdkUserState.state.customer = sdkCustomer;
                                refreshCustomerState();
                                updateCustomerSelected();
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
                        ProductHelper.prepareIntentProducts(this, data, new Function1<List<Product>, Unit>() {
                            @Override
                            public Unit invoke(List<Product> products) {
                                MainActivity.this.openProducts(products);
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
                        for (Product product : sellState.changedProducts) {
                            if (product.getSdkProduct().equals(doodlingProduct.getSdkProduct())) {
                                doodlingProduct = product;
                                break;
                            }
                        }
                        SellingManager currentState = RamStatic.sdkUserState;
                        if (currentState.saleMode == 12) {
                            int index = currentState.changedProducts.indexOf(doodlingProduct);
                            if (index > -1) {
                                ActivityLauncher.openProductAdjustPrice(this, RamStatic.sdkUserState.changedProducts.get(index));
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
            Intent intent = new Intent().setClassName(this, "cn.valririo.www.android_phone_pos.activity.loginout.WelcomeActivity");
            intent.putExtra("relogin", true);
            startActivity(intent);
        }
    }
    private boolean flowInDataPreparing;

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
                goAddNoCodeProduct();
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
                    addFragment(MainScanFragment.newInstance());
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

                // With a table already attached the order hangs straight to it; without one, in a
                // store with restaurant tables the table screen picks the table the cart is hung
                // on (as the hang-get button opens it), elsewhere the remark entry comes first.
                if (!RamStatic.sdkUserState.state.tables.isEmpty()) {
                    hangToSelfTable();
                } else if (ListUtils.isNotEmpty(RamStatic.restaurantAreas)) {
                    ActivityLauncher.startHangTable(this, null);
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
                // A fresh sale uid is stored before every pay attempt; the result returns under
                // request code 1065.
                RamStatic.sdkUserState.lastSaleUid = CommonUtil.createUid();
                startActivityForResult(new Intent().setClassName(this, "cn.valririo.www.android_phone_pos.newHys.HysNewPayQrcodeActivity"), 1065);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same interceptBack() check as the buttons.
        if (!interceptBack()) {
            super.onBackPressed();
        }
    }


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
        afterSetContentView();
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
        productActionChain = ProductActionChain.create(this);
        productActionChain.addStep(new ProductAddListener());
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
                List<SdkCategoryOption> subcategories = RamStatic.categoryOptionMap.get(uid);
                productLsHeaderTv.setVisibility(View.GONE);
                // The subcategory popup opens in addition to the switch, so the products of the
                // tapped category are still shown.
                if (ListUtils.isNotEmpty(subcategories)) {
                    AppLogger.print("showSubcategoryPop");
                    categoryPicker.showPopup(MainActivity.this, itemView, option, subcategories);
                }
                categoryAdapter.setSelectedPosition(position);
                selectCategory(position);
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
        initModes2();
        initListeners();
        if (AppSettings.shopType == 4) {
            currentMode = appointmentMode;
            currentMode.enter();
        } else {
            currentMode = currentMode2;
            currentMode.enter();
        }
        setupViews();
        // Global startup work (data, check task, polling, background tasks, sync) runs only for a
        // normal launch, never for a select-table one.
        if (!booleanExtra) {
            RamStatic.mainStarted = true;
            RamStatic.mainActive = true;
            initData();
            startCheckSyncTask();
            prepareCheckSyncSound(); // the order sounds playSyncSound plays; released with the screen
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
                updateShadowVisibility(scrollView, scrollX, scrollY, oldScrollX, oldScrollY));
        if (booleanExtra) {
            // A select-table launch with a cashier panel returns here, so the saved bundle is not
            // restored in that case.
            if (cashierDialog != null) {
                cashierDialog.showSelectTable();
                return;
            }
        }
        initOnStart(bundle);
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
            updateCustomerSelected();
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
            currentMode.enter();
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
        // panel takes the event instead when there is one (only business mode 6 means to make it).
        if (currentMode != evvoVelMode && FeatureSwitch.isEnabled() && RamStatic.sdkUserState.saleMode == 1 && cashierDialog != null) {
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

                // The lists are cleared and refilled from the same result, so they hold the same
                // items afterwards (resultPlus is what the coupon pricing reads).
                RamStatic.sdkUserState.state.resultPlus.clear();
                RamStatic.sdkUserState.state.resultPlus.addAll(resultPlus);
                RamStatic.sdkUserState.state.products.clear();
                RamStatic.sdkUserState.state.products.addAll(resultPlus);

                RamStatic.sdkUserState.state.cartProducts.clear();
                RamStatic.sdkUserState.state.cartProducts.addAll(resultPlus);
                SellingManager.saveProductsToState(resultPlus);

                Activity activity = ManagerApp.getInstance().currentActivity;
                if (activity != null && (activity.getClass().getName().equals("cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutNewActivity") || activity.getClass().getName().equals("cn.valririo.www.android_phone_pos.activity.checkout.newDesign.PopCheckoutDiscount"))) {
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
                    Intent carIntent = new Intent().setClassName(this, "cn.valririo.www.android_phone_pos.activity.checkout.ShoppingCarActivity");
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
    private int orderRingType;
    private boolean isLoadingMore;
    ProductStockTable stockTable;
    ProductTable productTable;
    private String pendingText;

    /**
     * Handles loading callbacks for this screen's own requests and for the product reload signal.
     * The cart controller sees every event before any filtering.
     */
    @Subscribe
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

    @Subscribe
    public void onOrderRingEvent(OrderRingEvent event) {
        List<ProductOrderAndItems> list = event.getProductOrderAndItemsList();
        if (ListUtils.isNotEmpty(list) && shouldRingFor(list.get(0))) {
            int ring = list.get(0).isMeituanWaimai() ? meituanRingType : defaultRingType;
            playSyncSound(ring);
            showNewOrder(list.get(0));
        } else {
            playSyncSound(defaultRingType);
        }
    }

    @Subscribe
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
    @Subscribe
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

    @Subscribe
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

    @Subscribe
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
                                requestUpdateStock();
                            } else {
                                stockTable.applyStockToProducts();
                                // Products still pending must be fetched first. Registering the
                                // tag makes the queryProductsByUids response reach this handler,
                                // and that response then finishes the update.
                                if (ProductStockLoader.hasPending(tagPrefix)) {
                                    addRequestTag(tagPrefix + "queryProductsByUids");
                                } else {
                                    ProductStockLoader.clear();

                                    onStockUpdated();
                                }
                            }
                        }
                    }).start();
                } else {
                    showApiError(respond);
                }
            } else if (respond.isSuccess()) {
                // Matched by suffix, so the tag registered during stock paging is accepted. Once
                // nothing is pending, the loader is cleared and the stock update completes.
                if (tag.endsWith("queryProductsByUids")) {
                    SdkProduct[] sdkProducts = (SdkProduct[]) respond.getResult();
                    ProductTable.getInstance().insertProducts(sdkProducts, 0, false);

                    if (!ProductStockLoader.hasPending(tagPrefix)) {
                        ProductStockLoader.clear();
                        onStockUpdated();
                    }

                    return;
                } else if (tag.equals(tagPrefix + "searchMessage")) {
                    MessageResult messageResult = (MessageResult) respond.getResult();
                    List<SyncNotification> syncNotifications = messageResult.getSyncNotifications();
                    if (ListUtils.isNotEmpty(syncNotifications)) {
                        for (SyncNotification syncNotification : syncNotifications) {
                            SyncNotificationDao.getInstance().insert(syncNotification);
                        }
                        showMessageBadge();
                    }
                } else if (tag.equals(tagPrefix + "acceptance-notice-oauth-token") || tag.equals(tagPrefix + "partner-oauth-token")
                        || tag.equals(tagPrefix + "template-flow-request-oauth-token") || tag.equals(tagPrefix + "chinese_food_appointment-oauth-token")
                        || tag.equals(tagPrefix + "stock-flow-in-oauth-token") || tag.equals(tagPrefix + "stock-flow-return-oauth-token")) {
                    hideLoading();
                    // The result is an access token. Each tag maps to its own H5 page. The
                    // template-flow-request and Chinese-food-appointment tokens both fall through
                    // to the product request page.
                    String accessToken = (String) respond.getResult();
                    String oauthUrl;
                    if (tag.equals(tagPrefix + "acceptance-notice-oauth-token")) {
                        oauthUrl = H5UrlBuilder.buildUrl(accessToken, "/ChainStoreSupplyH5/Order/ReceiveSheetList");
                    } else if (tag.equals(tagPrefix + "partner-oauth-token")) {
                        oauthUrl = H5UrlBuilder.buildUrl(accessToken, "/ClientFrame/Distributer/Manage");
                    } else if (tag.equals(tagPrefix + "stock-flow-in-oauth-token")) {
                        oauthUrl = H5UrlBuilder.buildUrl(accessToken, "/ChainStoreSupplyH5/StockFlow/StockFlowInMode");
                    } else if (tag.equals(tagPrefix + "stock-flow-return-oauth-token")) {
                        oauthUrl = H5UrlBuilder.buildUrl(accessToken, "/ChainStoreSupplyH5/StockFlow/StockFlowReturnMode");
                    } else {
                        oauthUrl = H5UrlBuilder.buildUrl(accessToken, "/ProductRequestH5/Order/OrderMode");
                    }
                    AppLogger.logTagged("debug", "===oauthUrl==", oauthUrl);
                    Intent intent = new Intent(this, CommWebActivity.class);
                    intent.putExtra("args_url", oauthUrl);
                    // Only the two stock-flow pages get an empty title extra.
                    if (tag.equals(tagPrefix + "stock-flow-in-oauth-token") || tag.equals(tagPrefix + "stock-flow-return-oauth-token")) {
                        intent.putExtra("title", "");
                    }

                    intent.putExtra("showBack", true);
                    ActivityLauncher.startCommWeb(this, intent);
                } else if (tag.equals(tagPrefix + "enterprise_manager-token")) {
                    hideLoading();
                    String accessToken = (String) respond.getResult();
                    String oauthUrl = H5UrlBuilder.buildManagerUrl(accessToken);
                    AppLogger.logTagged("debug", "===oauthUrl==", oauthUrl);
                    Intent intent = new Intent(this, CommWebActivity.class);
                    intent.putExtra("args_url", oauthUrl);
                    ActivityLauncher.startCommWeb(this, intent);
                } else if (tag.equals(tagPrefix + "verifyParentNewFlowRequest")) {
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
                if (tag.equals(tagPrefix + "acceptance-notice-oauth-token") || tag.equals(tagPrefix + "partner-oauth-token")
                        || tag.equals(tagPrefix + "stock-flow-in-oauth-token") || tag.equals(tagPrefix + "stock-flow-return-oauth-token")) {
                    showApiError(respond);
                } else if (tag.endsWith("queryProductsByUids")) {
                    ProductStockLoader.clear();

                    showApiError(respond);
                }
            }
        }
    }
    @Subscribe
    public void onInitEvent(InitEvent event) {
        if (event.getType() == 6) {
            refreshAfterInit();
        }
    }
    @Subscribe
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
            playSyncSound(defaultRingType);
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
            showMessageBadge();
        } else if (event.getType() == 69) {
            playSyncSound(deliveryRingType);
            runOnUiThread(() -> handleRefreshOnUi(event));
        }
    }

    @Override
    protected void onPause() {
        AppLogger.getInstance().write(tagPrefix, ">>onPause()");
        // Local tasks pause before the framework's onPause. The shared device manager pauses after
        // it.
        pauseTasks();

        super.onPause();
        ManagerApp.deviceManager.pause();

        refreshRfidState();
    }

    @Subscribe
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
                            showPrintErrorDialog();
                        }
                    });
                }
            }
        }
    }

    @Subscribe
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
                            currentMode.addProduct(product);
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
                            if (EpcCache.Companion.getInstance().contains(extra)) {
                                return;
                            }
                        }
                        datatype = 4;
                    }

                    Cursor cursor;
                    // Sale mode 4 uses the plain keyword search. Otherwise the search is the
                    // stock-aware one or the paged category one, depending on the switch.
                    if (RamStatic.sdkUserState.saleMode == 4) {
                        cursor = productTable.searchCursor(keyword, datatype);
                    } else if (FeatureSwitch.isStockSearchEnabled()) {
                        cursor = productTable.queryByCategory(keyword, datatype, lastCategoryUid, RamStatic.sdkUserState.saleMode);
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
                        Intent chooseProductCategoryActivityActivity = new Intent(this, CheckProductCategoryActivity.class);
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
    private CashierHelper cashierHelper;
    /**
     * 正常模式
     */
    private NormalMode nm;
    private boolean resetRequested;
    private int deviceCode;



    @Override
    protected void onRestart() {
        super.onRestart();

        AppLogger.getInstance().log(tag, ">>onRestart()");
    }

    @Override
    protected void onResume() {
        super.onResume();

        AppLogger.getInstance().log(tag, ">>onResume()");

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
            // The flag is cleared only when the network is up. Until then the warning comes
            // back on every resume.
            if (NetworkUtil.isNetworkAvailable()) {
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

        if (installPending) {
            installPending = false;
            showInstallAppHint();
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

        AppLogger.getInstance().log(tag, ">>onStart()");
    }

    @Override
    protected void onStop() {

        AppLogger.getInstance().log(tag, ">>onStop()");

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
        if (currentActivity.getClass().getName().equals("cn.valririo.www.android_phone_pos.activity.weborder.TakeOutActivity")) {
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
                    toast(getString(R.string.img_can_not_print, event.getData2(), event.getData1()));
                }
            });
        } else if (!TextUtils.isEmpty(event.getErrorMsg())) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showWarning(event.getErrorMsg());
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

        // type 5: new orders the poll brought in; their sound follows the order prompt
        if (type == 0 || type == 5) {
            // The sound plays even on the takeout screen. Only the notification bar is suppressed
            // there.
            if (type == 0 || PosSettings.isWebOrderPrompt()) {
                playSyncSound(this.defaultRingType);
            }

            Activity currentActivity = BaseActivity.activityList.get(0);
            AppLogger.printTag("chl", "MainActivity onWebOrderEvent >>> " + currentActivity);
            //当前不在外卖界面时显示通知
            if (!currentActivity.getClass().getName().equals("cn.valririo.www.android_phone_pos.activity.weborder.TakeOutActivity")) {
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
                    cartController.checkCartAndProceed();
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
            Intent intent = new Intent().setClassName(this, "cn.valririo.www.android_phone_pos.activity.customer.CustomerDetailActivityNew");
            intent.putExtra("sdkCustomer", RamStatic.sdkUserState.state.customer);
            ActivityLauncher.startForResult28(this, intent);
        }
    }

    private void dispatchInput(final InputEvent event) {
        onInputEvent(event);
    }

    private void checkProduct(final Product sp, final Runnable accept, final Runnable reject) {
        orderCache.check(sp, new OrderCache.CheckCallback() {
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
        return isForeground && currentMode == normalMode && AppSettings.lockOption == 1;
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
                        Intent intent = new Intent(MainActivity.this, HysNewADActivity.class);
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

    private void onStockUpdated() {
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
        getWindow().getDecorView().removeCallbacks(hideTipRunnable);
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

    class NormalMode implements ModeHandler {

        @Override
        public boolean exit() {
            // Switching modes is refused while the selling cart holds products, so those items are
            // not lost.
            if (RamStatic.sdkUserState.state.products.size() > 0) {
                showMessage(R.string.selling_warning);
                return false;
            }

            return true;
        }

        @Override
        public void enter() {
            RamStatic.sdkUserState.saleMode = 1;

            titleBar.setBackgroundColor(DimenUtil.getColor(deadline.statebutton.R.color.colorPrimary));
            Window window = getWindow();
            window.setStatusBarColor(DimenUtil.getColor(deadline.statebutton.R.color.colorPrimaryDark));
            window.setNavigationBarColor(DimenUtil.getColor(deadline.statebutton.R.color.colorPrimaryDark));

            titleTv.setText("");
            leftIv.setImageResource(R.drawable.ic_main_menu);

            mainCarIv.setImageResource(R.drawable.main_car);
            hang_rl.setVisibility(View.VISIBLE);

            // In business mode 0 the serving bar is hidden and the hang button shows the customer
            // count. Other modes show the serving bar, and the checkout button reads "hang" unless
            // hang checkout is enabled.
            if (AppSettings.businessMode == 0) {
                servingLl.setVisibility(View.GONE);
                updateCheckoutButton();

                int hangCount = RamStatic.getHangReceiptCount();
                hangTv.setText(getString(R.string.get_hang_ph, hangCount));
                hangTv.setEnabled(true);
                hangTv.setTextColor(DimenUtil.getColor(R.color.grayNull));
            } else {
                servingLl.setVisibility(View.VISIBLE);
                resetHangButton();

                if (AppSettings.hangCheckoutEnabled) {
                    updateCheckoutButton();
                } else {
                    checkoutTv.setText(R.string.hang);
                }
            }

            // Hang-add mode reuses this activate, so it is excluded here and never opens the menu
            // on a pending refresh.
            if (needsRefresh && currentMode != hangAddMode) {
                ActivityLauncher.startMenu(MainActivity.this);
            }

            showCommonViews();

            // In business mode 6 the cashier panel is created on first use and shown again
            // afterwards, and scanning is turned off. In other modes scanning is on and any
            // existing panel is hidden.
            if (AppSettings.businessMode == 6) {
                if (evvoVelHelper == null) {
                    initEvvoVelView();
                } else {
                    if (cashierDialog != null) {
                        cashierDialog.show();
                    }
                    setEvvoVelState(View.VISIBLE);
                }

                scanEnabled = false;
            } else {
                scanEnabled = true;

                if (cashierDialog != null) {
                    cashierDialog.hide();
                    setEvvoVelState(View.GONE);
                }
            }
        }

        @Override
        public void addProduct(Product product) {
            addProductChecked(product);
        }


        protected void showCommonViews() {
            titleBarLeftDv.setVisibility(View.VISIBLE);
            rightTv.setVisibility(View.GONE);
            rightIv.setVisibility(View.VISIBLE);
            quickCheckoutRl.setVisibility(View.VISIBLE);
            noCodeIv.setVisibility(View.VISIBLE);
            scan_mode_iv.setVisibility(View.VISIBLE);
            searchIv.setVisibility(View.VISIBLE);
            rightIv.setVisibility(View.VISIBLE);
            leftIv.setVisibility(View.VISIBLE);
            carLl.setEnabled(true);
            RamStatic.sdkUserState.resetCart();

            categoryAdapter = new CategoryAdapter(MainActivity.this);
            ctgLs.setAdapter(categoryAdapter);

            if (ctgLl.getVisibility() == View.GONE) {
                ctgLl.setVisibility(View.VISIBLE);
            }

            if (RamStatic.categoryOptions.size() > 0) {
                // Posted so the click on the first category runs after the new adapter is
                // attached. It is skipped when there are no categories.
                ctgLs.post(new Runnable() {
                    @Override
                    public void run() {
                        ctgLs.performItemClick(null, 0, 0);
                    }
                });
            }

            refreshTitleState();
        }

        @Override
        public void confirm() {
            // Ignored unless the activity is active. An empty cart only shows a message.
            if (isActive) {
                if (ListUtils.isNotEmpty(RamStatic.sdkUserState.state.products)) {
                    ActivityLauncher.startQuickShoppingCarList(MainActivity.this);
                } else {
                    showMessage(R.string.car_empty);
                }
            }
        }
    }

    class DiscardMode extends ProductListState {

        @Override
        public void addProduct(Product product) {
            // 使用列表中对应的同一商品实例
            for (Product thisProduct : RamStatic.sdkUserState.changedProducts) {
                // Matched by SdkProduct equality, not by reference. When no entry matches, the
                // tapped instance is passed on unchanged.
                if (thisProduct.getSdkProduct().equals(product.getSdkProduct())) {
                    product = thisProduct;
                    break;
                }
            }

            ActivityLauncher.openProductAtIndexZero(MainActivity.this, product);
        }

        @Override
        public void enter() {
            titleRes = R.string.menu_discard;
            buttonRes = R.string.discard_list;
            removeWarningRes = R.string.discard_delete_warning;
            exitWarningRes = R.string.check_discard_exit;

            RamStatic.sdkUserState.saleMode = 7;

            super.enter();

            // Applied after super.enter(), and only when a keyword is set.
            if (!TextUtils.isEmpty(currentKeyword)) {
                titleTv.setText(getString(R.string.discard_title_with_product_area, currentKeyword));
            }
        }
    }


    class HysMode extends NormalMode {
        @Override
        public boolean exit() {
            // The title bar height is changed before the cart check, so it takes effect even when
            // activation is refused.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.height = DimenUtil.getDimen(R.dimen.hye_title_bar_height);
            titleBar.setLayoutParams(lp);

            if (RamStatic.sdkUserState.state.products.size() > 0) {
                showMessage(R.string.selling_warning);
                return false;
            }

            return true;
        }

        @Override
        public void enter() {
            // Runs the normal-mode setup first, then empties the selling cart and hides the
            // controls this mode does not use. mode is set to 1 again here.
            super.enter();

            RamStatic.sdkUserState.clearShoppingCart();

            RamStatic.sdkUserState.saleMode = 1;

            titleTv.setText(R.string.fun_hys);
            servingLl.setVisibility(View.GONE);
            hangGetIv.setVisibility(View.GONE);
            noCodeIv.setVisibility(View.GONE);
            scan_mode_iv.setVisibility(View.GONE);
            searchIv.setVisibility(View.GONE);
            rightIv.setVisibility(View.INVISIBLE);

            rightTvClear.setVisibility(View.VISIBLE);
            qtyAmountTv.setText(CurrencyConfig.symbol + "0.00");
            qtyTv.setVisibility(View.GONE);

            // The taller title bar is applied again after super.enter().
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.height = DimenUtil.getDimen(R.dimen.hye_title_bar_height);
            titleBar.setLayoutParams(lp);
        }
    }

    class CheckProductMode implements ModeHandler {

        @Override
        public boolean exit() {
            // -999 stands for the whole category tree. When the category list is hidden,
            // selectedCategory2 must be non-null, because its uid is read.
            lastCategoryUid = -999L;

            if (ctgLl.getVisibility() == View.VISIBLE) {
                refreshCategories(-999L);
            } else {
                refreshCategories(selectedCategory2.getSdkCategory().getUid());
            }

            // Always succeeds. It also drops any product selection left over from an earlier mode.
            RamStatic.sdkUserState.changedProducts.clear();

            return true;
        }

        @Override
        public void enter() {
            RamStatic.sdkUserState.saleMode = 3;
            CheckCartTable.getInstance().clear();

            titleBar.setBackgroundColor(DimenUtil.getColor(R.color.colorCheckProduct));
            Window window = getWindow();
            window.setStatusBarColor(DimenUtil.getColor(R.color.colorCheckProduct));
            window.setNavigationBarColor(DimenUtil.getColor(R.color.colorCheckProduct));

            titleTv.setText(R.string.menu_product_check);
            leftIv.setImageResource(R.drawable.ic_page_back);

            rightIv.setVisibility(View.GONE);
            titleBarLeftDv.setVisibility(View.GONE);
            rightTv.setVisibility(View.VISIBLE);
            rightTv.setClickable(true);
            quickCheckoutRl.setVisibility(View.GONE);
            hangGetIv.setVisibility(View.GONE);
            noCodeIv.setVisibility(View.GONE);
            scan_mode_iv.setVisibility(View.GONE);
            searchIv.setVisibility(View.VISIBLE);
            servingLl.setVisibility(View.GONE);

            categoryAdapter = new CategoryAdapter(MainActivity.this);
            ctgLs.setAdapter(categoryAdapter);
            refreshProductList();
        }

        @Override
        public void addProduct(Product product) {
            SdkProduct sdkProduct = product.getSdkProduct();
            if (sdkProduct.getIsCaseProduct() == 1) {
                ActivityLauncher.startCaseProduct(MainActivity.this, product);
                return;
            }

            // syncUid is matched against the product's category uid. Records with no plan and no
            // participant (null or 0) are the plain-check entries; check-zero uses -1 for both
            // instead.
            List<SdkProductCK> productCheckState = CheckProductDao.getInstance().query("syncUid=? AND uid=? AND (planUid ISNULL OR planUid=0) AND (participantUid ISNULL OR participantUid=0) ",
                    new String[]{sdkProduct.getSdkCategory().getUid() + "", sdkProduct.getUid() + ""});

            int addMode = AppSettings.checkAddMode;

            // Only add modes 0 and 1 act; any other value of checkAddMode makes the tap do
            // nothing.
            if (addMode == 0) {
                openPopProductCheck(product, productCheckState, "");
            } else if (addMode == 1) {
                showToast(product.getSdkProduct().getName() + " +1");

                if (ListUtils.isNotEmpty(productCheckState)) {
                    SdkProductCK sdkProductCheckState = productCheckState.get(0);
                    // Each tap adds one to the stored count. A stored updateStock of 4 becomes 5;
                    // with no stored record the count starts at 1.
                    product.setQty(sdkProductCheckState.getUpdateStock().add(BigDecimal.ONE));
                } else {
                    product.setQty(BigDecimal.ONE);
                }

                RamStatic.sdkUserState.recordChangedProduct(product);
                RamStatic.sdkUserState.saveFunProduct(product);

                onCaculateEvent(null);
            }
        }

        @Override
        public void confirm() {
            long categoryUid;
            // With the category list showing, the whole tree (-999) is counted. Otherwise only the
            // selected second-level category is counted.
            if (ctgLl.getVisibility() == View.VISIBLE) {
                categoryUid = -999L;
            } else {
                categoryUid = selectedCategory2.getSdkCategory().getUid();
            }

            if (CheckProductDao.getInstance().count(categoryUid, null, null, 2) > 0) {
                ActivityLauncher.startCheckProductList(MainActivity.this, categoryUid);
            } else {
                showMessage(R.string.check_car_empty);
            }
        }

    }

    class CheckZeroMode extends CheckProductMode {
        @Override
        public boolean exit() {
            // Always returns true, so activation goes ahead whatever confirmCheckZeroExit does.
            confirmExitCheckZero();
            return true;
        }

        @Override
        public void addProduct(Product product) {
            SdkProduct sdkProduct = product.getSdkProduct();

            // planUid and participantUid of -1 mark the check-zero records, keeping them apart
            // from plain-check rows. Case products are not sent to their own screen here, unlike
            // in CheckProductMode.
            List<SdkProductCK> productCheckState = CheckProductDao.getInstance().query("syncUid=? AND uid=? AND planUid=-1 AND participantUid=-1 ",
                    new String[]{sdkProduct.getSdkCategory().getUid() + "", sdkProduct.getUid() + ""});

            openPopProductCheck(product, productCheckState, "CheckZero");
        }

        @Override
        public void enter() {
            RamStatic.sdkUserState.saleMode = 3;
            CheckCartTable.getInstance().clear();

            RamStatic.sdkUserState.checkZero = true;

            // A loadedTime of 0 means stock has not been loaded yet. The loader and
            // checkZeroManager are reset and a stock update is sent before the category list loads
            // on the next UI pass.
            if (ProductStockLoader.lastLoadTime == 0L) {
                ctgLs.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshCategories();
                    }
                });

                ProductStockLoader.reset();
                checkZeroManager.recreateTable();

                lastStockId = 0;
                requestUpdateStock();
            }

            RamStatic.sdkUserState.resetCart();

            // CheckProductMode.activate sets mode 3 again, clears the check cart again and sets
            // the title. That is why the check-zero title is set after it.
            super.enter();

            titleTv.setText(R.string.menu_product_check_zero);
            checkZeroLogIv.setVisibility(View.VISIBLE);

            checkZeroLogIv.setOnClickListener(this::onCheckZeroLogClick);
        }

        @Override
        public void confirm() {
            long categoryUid;

            if (ctgLl.getVisibility() == View.VISIBLE) {
                categoryUid = -999L;
            } else {
                categoryUid = selectedCategory2.getSdkCategory().getUid();
            }

            // The -1/-1 filter counts only check-zero records, matching the query in
            // onProductClick.
            if (CheckProductDao.getInstance().count(categoryUid, -1L, -1L, 2) > 0) {
                ActivityLauncher.startCheckZeroProductList(MainActivity.this, 0);
            } else {
                showMessage(R.string.check_zero_car_empty);
            }
        }

        private void onCheckZeroLogClick(View v) {
            // The result comes back to onActivityResult under request code 92.
            startActivityForResult(new Intent().setClassName(context, "cn.valririo.www.android_phone_pos.activity.checkZero.CheckZeroLogActivity"), 92);
        }
    }

    class RefundMode extends NormalMode {

        @Override
        public void enter() {
            RamStatic.sdkUserState.saleMode = 2;

            titleBar.setBackgroundColor(DimenUtil.getColor(R.color.colorRefund));
            Window window = getWindow();
            window.setStatusBarColor(DimenUtil.getColor(R.color.colorRefund));
            window.setNavigationBarColor(DimenUtil.getColor(R.color.colorRefund));

            titleTv.setText(R.string.menu_product_back);
            checkoutTv.setText(R.string.back_product_btn);
            leftIv.setImageResource(R.drawable.ic_page_back);
            mainCarIv.setImageResource(R.drawable.main_car_refund);
            hangGetIv.setVisibility(View.GONE);
            servingLl.setVisibility(View.GONE);

            showCommonViews();

            // The hang area is hidden last, after showCommonViews().
            hang_rl.setVisibility(View.GONE);
        }
    }

    // 分类或商品数据更新后，按当前模式刷新界面
    public void onProductDataUpdated() {
        // Posted to the UI thread because the views below must only be touched there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An open discount popup is closed first, since it was built from the old data.
                if (discountPopup != null && discountPopup.isShowing()) {
                    discountPopup.dismiss();
                }
                RamStatic.sdkUserState.resetCartWith(true);
                categoryAdapter = new CategoryAdapter(MainActivity.this);
                int mode = RamStatic.sdkUserState.saleMode;
                // In mode 3, check-zero refreshes the list in place while a plain check leaves
                // through the title-left action. Both do so only while the activity is active.
                if (mode == 3) {
                    if (isActive) {
                        if (RamStatic.sdkUserState.checkZero) {
                            showMessage(R.string.check_zero_ctg_or_product_is_updated);
                            ctgLs.setAdapter(categoryAdapter);
                            refreshProductList();
                        } else {
                            showMessage(R.string.check_ctg_or_product_is_updated);
                            onTitleLeftClick(null);
                        }
                    }
                } else if (mode == 8) {
                    if (isActive) {
                        showMessage(RamStatic.sdkUserState.checkZero
                                ? R.string.check_zero_ctg_or_product_is_updated : R.string.check_ctg_or_product_is_updated);
                        onTitleLeftClick(null);
                    }
                } else {
                    // All other modes reselect the first category when one exists, then redraw the
                    // main view.
                    ctgLs.setAdapter(categoryAdapter);
                    if (categoryAdapter.getCount() > 0) {
                        ctgLs.performItemClick(null, 0, 0L);
                    }
                    refreshCheckoutInfo();
                }
            }
        });
    }

    @Subscribe
    public void onHangEvent(HangEvent event) {
        cartController.onHangEvent(event);
    }

    @Subscribe
    public void onRemindStartCookingEvent(final TakeoutNotifyRemindEvent event) {
        // Handled on the UI thread, since it updates the banner views.
        runOnUiThread(() -> handleStartCookingRemind(event));
    }

    @Override
    public void onTitleLeftClick(View v) {
        handleTitleLeftClick();
    }

    public void reloadTab() {
        // Reselects the tab of the selected category.
        int index = RamStatic.categoryOptions.indexOf(selectedCategory2);
        if (index > -1) {
            selectTab(index);
        }
    }
    private ProductPhotoListener itemListener;

    /**
     * Shared entry setup for the flow modes. It clears the cart, rebuilds the category list and
     * selects a starting category.
     */
    class BaseModeState implements ModeHandler {

        @Override
        public void enter() {
            MainActivity mainActivity = MainActivity.this;
            mainActivity.leftIv.setImageResource(R.drawable.ic_page_back);
            MainActivity.this.rightIv.setVisibility(View.GONE);
            MainActivity.this.titleBarLeftDv.setVisibility(View.GONE);
            MainActivity.this.quickCheckoutRl.setVisibility(View.GONE);
            MainActivity.this.hangGetIv.setVisibility(View.GONE);
            MainActivity.this.noCodeIv.setVisibility(View.GONE);
            MainActivity.this.scan_mode_iv.setVisibility(View.GONE);
            MainActivity.this.servingLl.setVisibility(View.GONE);
            MainActivity.this.moreIv.setVisibility(View.VISIBLE);
            MainActivity.this.discardBottomLl.setVisibility(View.VISIBLE);
            // Entry always starts from zero totals with the main button disabled.
            MainActivity.this.updateDiscardSummary(0, BigDecimal.ZERO, BigDecimal.ZERO);
            MainActivity.this.fun1Btn.setEnabled(false);
            RamStatic.sdkUserState.resetCart();
            MainActivity.this.categoryAdapter = new CategoryAdapter(MainActivity.this);
            MainActivity mainActivity2 = MainActivity.this;
            mainActivity2.ctgLs.setAdapter(mainActivity2.categoryAdapter);
            // A first category with uid -998 is passed over and position 1 is selected instead.
            // Nothing is selected when that entry is the adapter's only one.
            if (RamStatic.categoryOptions.size() > 0) {
                if (RamStatic.categoryOptions.get(0).getSdkCategory().getUid() == -998) {
                    if (MainActivity.this.categoryAdapter.getCount() > 1) {
                        MainActivity.this.ctgLs.performItemClick(null, 1, 0);
                    }
                } else {
                    MainActivity.this.ctgLs.performItemClick(null, 0, 0);
                }
            } else {
                // With no categories, a flow adapter with no cursor is attached, so the list still
                // has an adapter.
                MainActivity.this.flowProductAdapter = new FlowProductCursorAdapter(MainActivity.this, null, false);
                MainActivity.this.flowProductAdapter.setPrintContext(MainActivity.this.cartAdapter);
                MainActivity mainActivity3 = MainActivity.this;
                mainActivity3.productLs.setAdapter(mainActivity3.flowProductAdapter);
            }
        }

        @Override
        public void addProduct(Product product) {
            MainActivity.this.openProductCheck(product);
        }

        @Override
        public void confirm() {
            // The flow list opens only when at least one product has been changed; otherwise a
            // toast reports the empty cart.
            if (ListUtils.isNotEmpty(RamStatic.sdkUserState.changedProducts)) {
                ActivityLauncher.startFlowList(MainActivity.this);
            } else {
                MainActivity.this.showToast(R.string.flow_out_car_empty);
            }
        }

        /**
         * Back is always consumed here; leaving is handled by confirmExitFlow.
         */
        @Override
        public boolean exit() {
            MainActivity.this.confirmExitFlow();
            return true;
        }
    }

    /**
     * A product-list mode whose screen text comes from titleRes, buttonRes, removeWarningRes and
     * exitWarningRes. Subclasses fill these in before this onEnter runs.
     */
    class ProductListState implements ModeHandler {
        public int titleRes;
        public int buttonRes;
        public int removeWarningRes;
        public int exitWarningRes;

        @Override
        public void addProduct(Product product) {
            Iterator<Product> it = RamStatic.sdkUserState.changedProducts.iterator();
            while (it.hasNext() && !it.next().getSdkProduct().equals(product.getSdkProduct())) {
            }
        }

        @Override
        public void enter() {
            MainActivity.this.leftIv.setImageResource(R.drawable.ic_page_back);
            MainActivity.this.titleTv.setText(this.titleRes);
            MainActivity.this.hangGetIv.setVisibility(View.GONE);
            MainActivity.this.servingLl.setVisibility(View.GONE);
            MainActivity.this.noCodeIv.setVisibility(View.GONE);
            MainActivity.this.scan_mode_iv.setVisibility(View.GONE);
            MainActivity.this.rightIv.setVisibility(View.GONE);
            MainActivity.this.quickCheckoutRl.setVisibility(View.GONE);
            MainActivity.this.discardBottomLl.setVisibility(View.VISIBLE);
            MainActivity.this.updateDiscardSummary(0, BigDecimal.ZERO, BigDecimal.ZERO);
            MainActivity.this.fun1Btn.setEnabled(false);
            MainActivity.this.fun1Btn.setText(this.buttonRes);
            RamStatic.sdkUserState.resetCartWith(true);
            MainActivity.this.categoryAdapter = new CategoryAdapter(MainActivity.this);
            MainActivity mainActivity = MainActivity.this;
            mainActivity.ctgLs.setAdapter(mainActivity.categoryAdapter);
            if (RamStatic.categoryOptions.size() > 0) {
                if (RamStatic.categoryOptions.get(0).getSdkCategory().getUid() == -998) {
                    if (MainActivity.this.categoryAdapter.getCount() > 1) {
                        MainActivity.this.ctgLs.performItemClick(null, 1, 0);
                    }
                } else {
                    MainActivity.this.ctgLs.performItemClick(null, 0, 0);
                }
            } else if (RamStatic.sdkUserState.saleMode == 12) {
                MainActivity.this.productLs.setAdapter(null);
            } else {
                MainActivity mainActivity2 = MainActivity.this;
                mainActivity2.discardProductAdapter = new DiscardProductCursorAdapter(mainActivity2, mainActivity2.productCursor, false);
                MainActivity.this.discardProductAdapter.setQuantityListener(MainActivity.this.cartAdapter);
                MainActivity mainActivity3 = MainActivity.this;
                mainActivity3.productLs.setAdapter(mainActivity3.discardProductAdapter);
            }
            // The row id is used as the product uid. Only an enabled product is found, and only
            // the first changedProducts entry with the same base product is offered for removal.
            MainActivity.this.productLs.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                    SdkProduct sdkProduct = ProductTable.getInstance().findEnabledByUid(id);
                    if (sdkProduct == null) {
                        MainActivity.this.showToast(R.string.product_not_found);
                        return true;
                    }
                    int idx = -1;
                    for (int i = 0; i < RamStatic.sdkUserState.changedProducts.size(); i++) {
                        if (RamStatic.sdkUserState.changedProducts.get(i).getSdkProduct().equals(sdkProduct)) {
                            idx = i;
                            break;
                        }
                    }
                    if (idx > -1) {
                        BaseDialogFragment warningFragment = WarningDialogFragment.newInstance(ProductListState.this.removeWarningRes);
                        // The index is copied into a final local so the listener can capture it.
                        // Removal uses the position found at long-click time.
                        final int idx2 = idx;
                        warningFragment.setListener(new BaseDialogFragment.DialogListener() {
                            @Override
                            public void onConfirm(Intent data) {
                                RamStatic.sdkUserState.changedProducts.remove(idx2);
                                MainActivity.this.categoryAdapter.notifyDataSetChanged();
                                MainActivity.this.discardProductAdapter.notifyDataSetChanged();
                                MainActivity.this.refreshFlowTotals();
                            }

                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onDismiss() {
                            }
                        });
                        warningFragment.show(MainActivity.this);
                    }
                    return true;
                }
            });
        }

        @Override
        public void confirm() {
        }

        /**
         * Back only shows the warning. The mode is left only when the user confirms, and the event
         * is always consumed.
         */
        @Override
        public boolean exit() {
            BaseDialogFragment warningFragment = WarningDialogFragment.newInstance(this.exitWarningRes);
            warningFragment.setListener(new BaseDialogFragment.DialogListener() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onDismiss() {
                }

                @Override
                public void onConfirm(Intent data) {
                    MainActivity.this.exitFlowMode();
                }
            });
            warningFragment.show(MainActivity.this);
            return true;
        }
    }

    class FlowOutState extends BaseModeState {
        FlowOutState() {
            super();
        }

        @Override
        public void enter() {
            // Mode and a fresh sale uid are set ahead of super.enter(), so the base setup runs
            // with them already in place.
            RamStatic.sdkUserState.saleMode = 4;
            RamStatic.sdkUserState.lastSaleUid = MoneyUtil.generateUid();
            super.enter();
            // A null syncUser, or an isReturnOut other than 1, gives the common flow-out title.
            MainActivity.this.titleTv.setText(RamStatic.syncUser != null && RamStatic.syncUser.getIsReturnOut().intValue() == 1 ? R.string.flow_out_refund_type : R.string.flow_out_common_type);
            MainActivity mainActivity = MainActivity.this;
            mainActivity.fun1Btn.setText(mainActivity.getString(R.string.flow_out_list));
            // Config is loaded before WebOrderConfig.isEnabled() is read. The unit price cache is
            // rebuilt empty, starting with room for 256 entries, on every entry to this mode. It
            // is nulled when web orders are off, so no earlier cache is kept.
            AppSettings.loadConfig197();
            if (AppSettings.webOrderEnabled) {
                RamStatic.unitPriceCache = new LongSparseArray<>(256);
            } else {
                RamStatic.unitPriceCache = null;
            }
            // The 44dp top margin on operaLl is applied together with showing the flow
            // notification bar below.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) MainActivity.this.operaLl.getLayoutParams();
            lp.topMargin = DimenUtil.dp2px(44);
            MainActivity.this.operaLl.setLayoutParams(lp);
            MainActivity.this.flowNtfLl.setVisibility(View.VISIBLE);
            MainActivity.this.flowNtfMsgTv.setText(RamStatic.sdkUser.getCompany() + " -> " + RamStatic.syncUser.getCompany());
            // With RFID on, the RFID flow-out screen starts as soon as the mode is entered.
            if (MainActivity.this.hasRfid) {
                ActivityLauncher.startFlowOutRfid(MainActivity.this);
            }
        }

        @Override
        public void addProduct(final Product p) {
            // When fetchFlowOutPrice returns true, the product is handled later in the callback
            // with its fetched price. When it returns false, it is handled here at once.
            if (!ProductHelper.fetchFlowOutPrice(MainActivity.this, p, new ProductHelper.ProductCallback() {
                @Override
                public void onProductPriceReady(Product product) {
                    FlowOutState.this.onProductChosen(product);
                }
            })) {
                onProductChosen(p);
            }
        }

        /**
         * Products without serial numbers (enableSn null or 0) go to the check screen when
         * flowOutSelectMode is 0, and to the edit screen otherwise. Serial-numbered products open
         * the serial screen instead.
         */
        private void onProductChosen(Product p) {
            ProductHelper.loadEnableSn(p);
            if (p.getEnableSn() == null || p.getEnableSn().intValue() == 0) {
                if (AppSettings.flowOutSelectMode == 0) {
                    MainActivity.this.openProductCheck(p);
                } else {
                    MainActivity.this.editFlowProduct(p);
                }
                return;
            }
            // Use the already added product with the same base product if there is one
            Product rawProduct = p;
            Iterator<Product> it = RamStatic.sdkUserState.changedProducts.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                Product extendedP = it.next();
                if (extendedP.getSdkProduct().equals(p.getSdkProduct())) {
                    rawProduct = extendedP;
                    break;
                }
            }
            ActivityLauncher.openProductSn(MainActivity.this.context, rawProduct);
        }
    }

    class HomeState implements ModeHandler {

        @Override
        public void enter() {
            AppSettings.homeMode = true;
            RamStatic.sdkUserState.saleMode = 1;
            MainActivity.this.titleBar.setBackgroundColor(DimenUtil.getColor(deadline.statebutton.R.color.colorPrimary));
            MainActivity.this.getWindow().setStatusBarColor(DimenUtil.getColor(deadline.statebutton.R.color.colorPrimaryDark));
            MainActivity.this.getWindow().setNavigationBarColor(DimenUtil.getColor(deadline.statebutton.R.color.colorPrimaryDark));
            MainActivity.this.servingLl.setVisibility(View.GONE);
            MainActivity.this.titleTv.setText("");
            MainActivity mainActivity = MainActivity.this;
            mainActivity.leftIv.setImageResource(R.drawable.ic_arrow_back_white_f24);
            MainActivity.this.mainCarIv.setImageResource(R.drawable.main_car);
            // The menu is opened only when a refresh is pending and the current mode is not the
            // hang-add mode.
            if (MainActivity.this.needsRefresh && MainActivity.this.currentMode != MainActivity.this.hangAddMode) {
                ActivityLauncher.startMenu(MainActivity.this);
            }
            resetCommonView();
            MainActivity.this.hang_rl.setVisibility(View.GONE);
            MainActivity.this.checkoutTv.setText(DimenUtil.getString(R.string.check_out));
        }

        @Override
        public void addProduct(Product product) {
            MainActivity.this.addOneToCart(product);
        }

        /**
         * Restores the home layout and clears the cart. It rebuilds the categories and makes the
         * category column visible again if it was hidden.
         */
        protected void resetCommonView() {
            MainActivity mainActivity = MainActivity.this;
            mainActivity.titleBarLeftDv.setVisibility(View.VISIBLE);
            MainActivity.this.rightTv.setVisibility(View.GONE);
            MainActivity.this.rightIv.setVisibility(View.VISIBLE);
            MainActivity.this.quickCheckoutRl.setVisibility(View.VISIBLE);
            MainActivity.this.noCodeIv.setVisibility(View.VISIBLE);
            MainActivity.this.scan_mode_iv.setVisibility(View.VISIBLE);
            MainActivity.this.searchIv.setVisibility(View.VISIBLE);
            MainActivity.this.rightIv.setVisibility(View.VISIBLE);
            MainActivity.this.leftIv.setVisibility(View.VISIBLE);
            MainActivity.this.carLl.setEnabled(true);
            MainActivity.this.count_ll.setVisibility(View.GONE);
            RamStatic.sdkUserState.resetCart();
            MainActivity.this.categoryAdapter = new CategoryAdapter(MainActivity.this);
            MainActivity mainActivity2 = MainActivity.this;
            mainActivity2.ctgLs.setAdapter(mainActivity2.categoryAdapter);
            if (MainActivity.this.ctgLl.getVisibility() == View.GONE) {
                MainActivity.this.ctgLl.setVisibility(View.VISIBLE);
            }
            if (RamStatic.categoryOptions.size() > 0) {
                // The click is posted, so it runs on a later pass of the UI loop, after the list
                // has taken the new category adapter. BaseModeState clicks at once instead.
                MainActivity.this.ctgLs.post(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.this.ctgLs.performItemClick(null, 0, 0);
                    }
                });
            }
            MainActivity.this.refreshProductList();
        }

        @Override
        public boolean exit() {
            // homeMode is cleared before going back, so it no longer reads as set once home is
            // left.
            AppSettings.homeMode = false;
            MainActivity.this.backToMain();
            return true;
        }

        @Override
        public void confirm() {
            // When the cart is disabled, confirm does nothing at all.
            if (MainActivity.this.carLl.isEnabled()) {
                if (ListUtils.isNotEmpty(RamStatic.sdkUserState.state.products)) {
                    ActivityLauncher.startQuickShoppingCarList(MainActivity.this);
                } else {
                    MainActivity.this.showToast(R.string.car_empty);
                }
            }
        }
    }
}
