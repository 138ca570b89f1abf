package cn.valririo.www.android_phone_pos.activity.main;

import android.database.Cursor;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import core.CoreManager;
import core.CoreService;

import butterknife.Bind;
import cn.valririo.www.android_phone_pos.activity.comm.CommHelper;
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialogFragment;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.rfid.RfidStatusDialog;
import cn.valririo.www.android_phone_pos.activity.product.CheckProductCursorAdapter;
import cn.valririo.www.android_phone_pos.activity.product.FlowProductCursorAdapter;
import cn.valririo.www.android_phone_pos.activity.product.ProductHelper;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.android_phone_pos.view.MyHorizontalScrollView;
import cn.valririo.www.android_phone_pos.view.UpdateDialogFragment;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.ScaleBarcodeSearchResult;
import cn.valririo.www.otto.PrintEvent;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.ListUtils;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.valririo.www.vo.web_order.Productorder;

import app.selling.SellingData;
import selling.SellingManager;

import app.ui.download.AppDownloader;

import auth.AuthChecker;

import app.common.AppSettings;
import app.common.CurrencyConfig;
import app.common.RamStatic;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import cart.CartHelper;

import app.adapter.ComboGroupAdapter;
import app.adapter.MainProductAdapter;
import app.adapter.ProductAdapter;
import app.adapter.ProductPhotoListener;
import app.adapter.ProductQuantityListener;

import app.navigation.ActivityLauncher;
import navigation.OrderCache;

import me.grantland.widget.AutofitTextView;

import overlay.OverlayHelper;

import panel.PanelController;

import picker.NetworkPrinterDriver;

import config.GlobalConfig;

import store.SettingStore;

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
            RamStatic.sdkUserState.mode = 6;
            titleTv.setText(R.string.hang_add);
            hangGetIv.setVisibility(View.GONE);
            servingLl.setVisibility(View.GONE);
            hang_rl.setVisibility(View.GONE);
            checkoutTv.setText(R.string.hang_add);
        }
    }

    class FlowInMode extends FlowMode {
        @Override
        public void enter() {
            // The mode code is written before the base entry, so FlowMode.enter already sees 9
            // while it runs.
            RamStatic.sdkUserState.mode = 9;
            super.enter();
            titleTv.setText(R.string.flow_in_btn);
            fun1Btn.setText(getString(R.string.flow_in_list));
            updateFlowView();
        }
    }

    class AdjustPriceListener extends ProductListMode {
        @Override
        public void onProductSelected(Product product) {
            // If the product is already in the selected list (matched by indexOf, so by equals),
            // the stored instance is edited and keeps its quantity. Otherwise the passed product
            // is edited with its quantity reset to zero.
            super.onProductSelected(product);
            int index = RamStatic.sdkUserState.selectedProducts.indexOf(product);
            if (index > -1) {
                ActivityLauncher.startProductEdit(MainActivity.this, RamStatic.sdkUserState.selectedProducts.get(index));
            } else {
                product.setQty(BigDecimal.ZERO);
                ActivityLauncher.startProductEdit(MainActivity.this, product);
            }
        }

        @Override
        public void enter() {
            // These resource ids are assigned before super.enter() so the base list mode has them
            // when it builds its title and warnings.
            titleRes = R.string.menu_adjust_price;
            listTitleRes = R.string.adjust_price_list;
            deleteWarningRes = R.string.adjust_price_product_delete_warning;
            exitWarningRes = R.string.adjust_price_check_exit;
            RamStatic.sdkUserState.mode = 12;
            super.enter();
        }
    }

    class AppointmentMode extends NormalMode {
        @Override
        public void enter() {
            super.enter();
            leftIv.setImageResource(R.drawable.ic_page_back);
            SellingManager manager = RamStatic.sdkUserState;
            manager.mode = 13;
            SellingData state = manager.state;
            // Clears any previous appointment target. -1 means no target is selected, and the
            // target amount starts at zero.
            state.targetIndex = -1;
            state.targetAmount = BigDecimal.ZERO;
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
    private boolean preparingProductHelper;
    private CheckProductCursorAdapter checkProductAdapter;
    private RfidStatusDialog rfidStatusDialog;
    private FlowProductCursorAdapter flowProductAdapter;
    private DiscardProductCursorAdapter discardProductAdapter;
    private PopupWindow discountPopup;
    private ProductPhotoListener photoListener;
    private SdkCategoryOption selectedCategory;
    private ProductQuantityListener quantityListener;
    private ProductQuantityListener cartFilter;
    boolean awaitingAddOne;
    private ProductAdapter productListAdapter;
    private ProductPhotoListener pluFilter;
    private long lastClickTime;
    public GlobalConfig currentMode;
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
    private BatchListMode batchListMode;
    private FlowOutMode flowOutMode;
    private FlowInMode flowInMode;
    private AdjustPriceListener adjustPriceMode;
    private AppointmentMode appointmentMode;
    private MainPageHelper pageHelper;
    private CommHelper commHelper;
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
        protected void onCategoryChosen(String title, SdkCategoryOption option) {
            String name = getCategoryLabel(option);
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
                    // Runs after both branches, so the grid is refreshed for combo groups and for
                    // ordinary categories alike.
                    refreshProductGrid();
                }
            });
        }
    };

    private int retryCount = 0;

    // repeats the forced handover reminder while the page is active
    private final Runnable hideTipRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isResumed || isFinishing()) {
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
                qtyAmountTv.setText(CurrencyConfig.symbol + MoneyUtil.formatMoney(RamStatic.sdkUserState.state.totalAmount));
                qtyTv.setText(MoneyUtil.formatMoney(RamStatic.sdkUserState.state.totalQuantity));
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
     * When preparation is needed, the helper is not started now. preparingProductHelper marks that
     * a preparation is in progress.
     */
    private void openProductHelper() {
        if (ProductHelper.shouldPrepare()) {
            preparingProductHelper = true;
            ProductHelper.prepare(this);
            return;
        }
        ProductHelper.start(this);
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
                List<SdkCategoryOption> children = RamStatic.childCategoryOptions.get(uid);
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
            SettingStore.saveShunFengSetting(setting);
            AppSettings.shunFengSetting = setting;
        } else if (Productorder.LogisticsPlatform.ShanSong.name().equals(platform)) {
            SettingStore.saveShanSongSetting(setting);
            AppSettings.shanSongSetting = setting;
        }
    }
}
