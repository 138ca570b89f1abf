package cn.valririo.www.android_phone_pos.newHys;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adyen.AdyenHelper;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.garravan.valririo.checkout.discount.DiscountResult;
import cn.garravan.valririo.sync.entity.SyncSecondScreenAD;
import cn.garravan.valririo.sync.entity.SyncUserOption;
import cn.valririo.www.android_phone_pos.activity.comm.AuthDialogFragment;
import cn.valririo.www.android_phone_pos.activity.comm.HysCommDialogFragment;
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.activity.comm.NetWarningDialogFragment;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialogFragment;
import cn.valririo.www.android_phone_pos.activity.hang.HangTableActivity;
import cn.valririo.www.android_phone_pos.activity.loginout.CashierLoginActivity;
import cn.valririo.www.android_phone_pos.activity.loginout.WelcomeActivity;
import cn.valririo.www.android_phone_pos.activity.main.PopProductSelectActivity;
import cn.valririo.www.android_phone_pos.activity.main.ProductDetailActivity;
import cn.valririo.www.android_phone_pos.activity.product.CheckProductAdapter;
import cn.valririo.www.android_phone_pos.activity.product.CheckProductCategoryActivity;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.activity.main.CategoryAdapter;
import cn.valririo.www.android_phone_pos.newHys.adapter.HysMainOrderListAdapter;
import cn.valririo.www.android_phone_pos.newHys.adapter.HysSubCategoryAdapter;
import cn.valririo.www.android_phone_pos.newHys.adapter.SpaceItemDecoration;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.android_phone_pos.view.HysUseCouponResultFragment;
import cn.valririo.www.android_phone_pos.view.UpdateDialogFragment;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.hardware.payment_equipment.PayResultData;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.CustomerCoupon;
import cn.valririo.www.mo.GroupProduct;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.ProductStock;
import cn.valririo.www.mo.ScaleBarcodeSearchResult;
import cn.valririo.www.mo.SdkTicketDeliveryTypeEnum;
import cn.valririo.www.mo.outerCoupon.ThirdCouponInfo;
import cn.valririo.www.mo.outerCoupon.ThirdValririoCouponInfo;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.CaculateEvent;
import cn.valririo.www.otto.HysThemeColorNotifyEvent;
import cn.valririo.www.otto.InitEvent;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.util.DateUtils2;
import cn.valririo.www.util.Encryption;
import cn.valririo.www.util.FileUtils;
import cn.valririo.www.util.ItemAmountUtil;
import cn.valririo.www.util.JsonFieldUtil;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.ListUtils;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.util.PreferenceUtil;
import cn.valririo.www.util.ScaleWeightUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.CustomerPromotionCoupon;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.valririo.www.vo.SdkCurrentPrice;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkPromotionComboGroup;
import cn.valririo.www.vo.SdkPromotionCoupon;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.valririo.www.vo.SdkUpgrade;
import cn.valririo.www.vo.SdkUser;
import cn.valririo.www.vo.adyen.AdyenPaymentMethodsResponse;
import cn.valririo.www.wxfacepay.WxApiHelper;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;

import app.common.AppSettings;
import app.common.CurrencyConfig;
import app.common.RamStatic;

import db.CheckHistoryDao;
import app.db.CheckProductDao;
import app.db.CouponUseRecorder;
import app.db.DbHelper;
import app.db.ProductStockTable;
import app.db.ProductTable;
import app.db.PromotionComboGroupProductDao;

import download.BaseDownloadTask;
import download.FileDownloadListener;
import download.FileDownloadQueueSet;
import download.FileDownloader;


import app.adapter.ComboGroupAdapter;
import app.adapter.ProductAdapter;

import app.http.ApiCallback;
import app.http.ApiClient;
import app.http.ApiErrorCallback;

import hys.ButtonStyle;
import hys.CouponPayHelper;
import hys.NetworkChecker;
import hys.ProductSpeaker;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import json.JsonParser2;

import app.adapter.ProductPhotoListener;

import app.display.AppLogger;

import me.grantland.widget.AutofitTextView;

import mode.ModeHandler;

import app.config.ApiConfig;
import app.config.BackgroundExecutor;

import com.squareup.otto.Subscribe;

import app.printer2.PrinterStarter;

import query.MemberQueryHelper;

import app.weborder.CouponService;
import app.weborder.CustomerService;
import api.HandoverService;
import app.weborder.ProductStockLoader;

import shift.ShiftState;

import app.hang.CompressOptions;
import app.hang.NetworkUtil;
import app.hang.PosSettings;

import support.NetworkMonitor;

import hanging.ThirdPartyPayLauncher;

import app.selling.OrderHelper;
import app.selling.PayCallback;
import app.selling.SellingData;
import selling.SellingManager;
import app.selling.TicketUtil;

import touch.TouchTracker;

import app.navigation.ActivityLauncher;
import app.navigation.DimenUtil;
import app.navigation.ScaleBarcodeSearcher;

import app.ui.download.AppDownloader;

/**
 * Self-service ordering screen. The cart lives in the shared RamStatic.sdkUserState, which onCreate
 * replaces with a new SellingManager, so any cart held before this activity starts is dropped.
 * Behaviour is split across the ModeHandler classes below (SellMode, HysMode, CheckZeroMode).
 * currentMode decides which of them receives add, confirm, enter and exit calls.
 */
public class HysMainActivity extends BaseActivity {

    /**
     * Set by selectCategory to the subcategory picked from the popup, or to the first top-level
     * category when the picked entry carries categoryUid 0.
     */
    private SdkCategoryOption selectedCategory;
    /**
     * Combo groups shown in the grid when the -998 category is selected. Positions reported by
     * productItemListener index straight into this list in onComboItemClick and decreaseProductAt,
     * so it must hold the same list the ComboGroupAdapter was built with.
     */
    private List<SdkPromotionComboGroup> comboGroups = new ArrayList<>();

    @Bind(R.id.ctg_ll)
    LinearLayout ctgLl;
    @Bind(R.id.ctg_ls)
    ListView ctgLs;
    @Bind(R.id.hys_ctg_ls)
    ListView hysCtgLs;
    @Bind(R.id.hys_ctg_ll)
    LinearLayout hysCtgLl;
    @Bind(R.id.product_gv)
    GridView productGv;
    @Bind(R.id.hys_product_ls)
    ListView hysProductLs;
    @Bind(R.id.hys_opera_ll)
    LinearLayout hysOperaLl;
    @Bind(R.id.hys_fun_entry_tv)
    TextView hysFunEntryTv;
    @Bind(R.id.right_tv)
    TextView rightTv;
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.left_bottom_tv)
    TextView leftBottomTv;
    @Bind(R.id.title_bar)
    LinearLayout titleBar;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.customer_login_tv)
    TextView customerLoginTv;
    @Bind(R.id.customer_detail_ll)
    LinearLayout customerDetailLl;
    @Bind(R.id.customer_name_tv)
    TextView customerNameTv;
    @Bind(R.id.customer_balance_tv)
    TextView customerBalanceTv;
    @Bind(R.id.customer_avatar)
    NetworkImageView customerAvatar;
    @Bind(R.id.customer_ll)
    LinearLayout customerLl;
    @Bind(R.id.my_order_ll)
    LinearLayout myOrderLl;
    @Bind(R.id.my_orderitem_ll)
    LinearLayout myOrderItemLl;
    @Bind(R.id.opera_ll)
    LinearLayout operaLl;
    @Bind(R.id.ll_original_price)
    LinearLayout llOriginalPrice;
    @Bind(R.id.original_price_tv)
    TextView originalPriceTv;
    @Bind(R.id.ll_checkout_btn)
    LinearLayout llCheckoutBtn;
    @Bind(R.id.qty_amount_tv)
    TextView qtyAmountTv;
    @Bind(R.id.ll_discount)
    LinearLayout llDiscount;
    @Bind(R.id.ll_discount_btn)
    LinearLayout llDiscountBtn;
    @Bind(R.id.order_list_rv)
    RecyclerView orderListRv;
    @Bind(R.id.hys_product_ls_header_tv)
    TextView hysProductLsHeaderTv;
    @Bind(R.id.product_ls_header_tv)
    TextView productLsHeaderTv;
    @Bind(R.id.car_iv)
    ImageView carIv;
    @Bind(R.id.rl_main)
    RelativeLayout rlMain;

    /**
     * Two-column vertical grid for the order list; refreshHandler reads its first visible position
     * and scrolls it after each cart rebuild.
     */
    GridLayoutManager orderLayoutManager;
    UpdateDialogFragment updateDialog;
    /**
     * Products shown for the selected category; adapter positions index into it, so it is replaced
     * together with the adapter on every category change and never edited in place.
     */
    public ArrayList<Product> displayProducts;
    ProductTable productDao = ProductTable.getInstance();
    /**
     * Result of the last scale-barcode search, kept while the product chooser is open so that
     * request code 8 can turn the chosen product into a weighed line. Every path that consumes it
     * closes its cursor and sets it back to null.
     */
    private ScaleBarcodeSearchResult pendingScanResult;
    private ProductSpeaker productSpeaker;
    /**
     * Mirrors whether myOrderLl is visible; only setOrderListVisible writes it, and
     * updateFunEntryVisibility hides the function entry while it is true.
     */
    private boolean cartOpen = false;
    /**
     * Raised by RefreshEvent type 70 and consumed by handleGroupCheckout, which clears it before
     * branching so later recalculations do not re-run the group checkout.
     */
    private boolean checkoutPending = false;
    /**
     * True once group checkout has opened the pay page; request code 2004 returning without
     * RESULT_OK clears it and reopens the cart if products remain.
     */
    private boolean checkoutStarted = false;
    /**
     * Copied from the pay page result (request 2004); when set, request 2002 first drops every
     * non-zero-type coupon before the coupon queue continues, then clears it.
     */
    private boolean outerCouponUsed = false;
    private CheckZeroMode checkZeroMode;
    private HysMode hysMode;
    private SellMode sellMode;

    /**
     * Handles quantity edits from the order list: a number pad opens, its input is parsed and
     * checked, then applyQuantity changes or removes the cart line at that position.
     */
    HysMainOrderListAdapter.OrderItemListener orderItemListener = new HysMainOrderListAdapter.OrderItemListener() {

        // Applies a typed quantity to one cart line. Zero removes the line, behind a cashier
        // authorisation dialog when the logged-in cashier lacks that permission; a larger value
        // first checks stock for the difference only; a smaller value is written without a stock
        // check.
        private void applyQuantity(int position, Product product, BigDecimal quantity, TextView tv, String input) {
            if (product == null) {
                return;
            }
            SdkProduct sdkProduct = product.getSdkProduct();
            BigDecimal originalQuantity = product.getQty();
            if (quantity.compareTo(BigDecimal.ZERO) == 0) {
                if (!RamStatic.hasAuth(1533391464052506157L)) {
                    AuthDialogFragment fragment = AuthDialogFragment.newInstance(1533391464052506157L);
                    fragment.setCallback(new AuthDialogFragment.CashierAuthCallback() {
                        @Override
                        public void onAuthorized(SdkCashier cashier) {
                            RamStatic.sdkUserState.removeProductAt(position, true);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    fragment.show(hostContext);
                } else {
                    RamStatic.sdkUserState.removeProductAt(position, true);
                }
            } else {
                // Only the difference needs stock: a line at 2 changed to 5 asks hasStock for 3
                // more, and on failure the toast shows and neither the line nor the text changes.
                BigDecimal increase = quantity.subtract(originalQuantity);
                if (quantity.compareTo(originalQuantity) > 0) {
                    if (!RamStatic.sdkUserState.hasStock(sdkProduct, increase)) {
                        ManagerApp.getInstance().showToast(R.string.sell_out);
                        return;
                    }
                    product.setQty(quantity);
                    RamStatic.sdkUserState.addProductQty(product, position);
                } else if (quantity.compareTo(originalQuantity) < 0) {
                    product.setQty(quantity);
                    RamStatic.sdkUserState.addProductQty(product, position);
                }
                // Reached for increase, decrease and equal values alike, so the label shows the
                // typed text even when the quantity did not change.
                tv.setText(input);
            }
        }

        @Override
        public void onQuantityClick(int position, Product product, View tv) {
            // The dialog is shown before its listener is set; input arrives only after the user
            // confirms, so the listener is in place by then.
            InputQtyFragment fragment = InputQtyFragment.newInstance("qtyInput");
            fragment.show(hostContext);
            fragment.setListener(new InputQtyFragment.QtyInputListener() {
                @Override
                public void onQtyInput(String num) {
                    BigDecimal quantity = MoneyUtil.parse(num);
                    // Caps the typed quantity below 10000: "9999" passes, "10000" shows the tips
                    // toast and leaves the line unchanged.
                    if (quantity.compareTo(new BigDecimal(10000)) >= 0) {
                        ManagerApp.getInstance().showToast(R.string.modify_product_count_tips);
                        return;
                    }
                    applyQuantity(position, product, quantity, (TextView) tv, num);
                }
            });
        }
    };

    public ImageView tagImageView;
    public ImageView pendingImageView;
    /**
     * Reused output buffer for PathMeasure.getPosTan on every animation frame, holding the x and y
     * of the current point on the fly path.
     */
    private float[] flyPosition = new float[2];
    private PathMeasure flyPathMeasure;
    /**
     * Auto-logout delay read in onResume; zero makes the logout timer skip the idle exit.
     */
    private int timeoutMs = 0;
    private final int retryIntervalMs = 1000;
    /**
     * Time of the last product tap accepted by updateCurrentProduct; taps within 30 ms of it are
     * dropped.
     */
    private long lastClickTime = 0L;
    /**
     * Paging cursor for stock sync: the id of the last stock row received, sent with the next page
     * request, reset to 0 when a full sync starts.
     */
    private int lastStockId = 0;
    /**
     * Refreshed from PosSettings on every resume; decides whether the bottom-left button opens
     * coupon choice or cancels the order.
     */
    private boolean discountEnabled = true;
    private boolean stockRequestPending = false;
    private CheckProductAdapter checkProductAdapter;

    ProductStockTable productStockManager = ProductStockTable.getInstance();
    private ProductPhotoListener productItemListener;
    /**
     * Updated on every user interaction; the idle-refresh and auto-logout timers measure elapsed
     * time from it.
     */
    private long lastInteractionTime;
    /**
     * The mode that receives addProduct, confirm, enter and exit calls; it is switched only
     * together with exit on the old mode and enter on the new one.
     */
    private ModeHandler currentMode;
    private ComboGroupAdapter comboAdapter;
    private CategoryAdapter categoryAdapter;
    private SdkCategoryOption currentCategory;
    private ProductAdapter productAdapter;
    private HysMainOrderListAdapter orderListAdapter;
    private LoadingDialog loadingDialog;
    private PopupWindow subcategoryPopup;
    /**
     * Saved by refreshHandler from the order list before its adapter is replaced, along with the
     * top offset of that item.
     */
    private int firstVisiblePosition = 0;
    private int firstVisibleTop = 0;

    /**
     * Message id the refresh handler reacts to; onCaculateEvent sends it with a 550 ms delay.
     */
    protected int refreshWhat = 4396;
    /**
     * Created on the activity's thread, so the delayed refresh touches views on the UI thread. It
     * updates the total with a short pulse, refreshes the category, combo and product adapters,
     * and rebuilds the order list adapter.
     */
    Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == refreshWhat) {
                // The total pulses from 130% size back to normal around its centre for 500 ms, and
                // fillAfter false leaves it at normal size.
                qtyAmountTv.setText(CurrencyConfig.symbol + MoneyUtil.format(CouponPayHelper.getRealPay()));

                Animation myAnimation = new ScaleAnimation(1.3f, 1f, 1.3f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                myAnimation.setDuration(500);
                myAnimation.setRepeatMode(Animation.RESTART);
                myAnimation.setFillAfter(false);
                qtyAmountTv.startAnimation(myAnimation);
                categoryAdapter.notifyDataSetChanged();
                if (comboAdapter != null) {
                    comboAdapter.notifyDataSetChanged();
                }
                if (productAdapter != null) {
                    productAdapter.notifyDataSetChanged();
                }

                // A new adapter is built each time rather than notified, so the list re-reads the
                // current cart groups from scratch.
                if (orderListAdapter != null) {
                    // Save the first visible item position and its top offset
                    firstVisiblePosition = orderLayoutManager.findFirstVisibleItemPosition();
                    View view = orderLayoutManager.findViewByPosition(firstVisiblePosition);
                    if (view != null) {
                        firstVisibleTop = view.getTop();
                    }

                    // Update the adapter
                    orderListAdapter = new HysMainOrderListAdapter(HysMainActivity.this, productItemListener);
                    orderListAdapter.setOrderItemListener(orderItemListener);
                    orderListRv.setAdapter(orderListAdapter);

                    // 滚动到中间的item
                    int currentCount = RamStatic.sdkUserState.groupProducts.size();
                    // Scrolls to the middle group: 5 groups give (5+1)/2 = 3, 4 groups give 4/2 =
                    // 2.
                    int middle = (currentCount % 2 != 0) ? (currentCount + 1) / 2 : currentCount / 2;
                    orderLayoutManager.scrollToPosition(middle);
                }
            }
        }
    };
    /**
     * Names of the POS scan pay methods, refilled only by hasMultiplePayMethods; findAliPayMethod
     * and findWxPayMethod search it when the pay-type chooser returns.
     */
    private List<String> payNames = new ArrayList<>(RamStatic.posScanMethods.size());
    private String lastPayName = null;
    /**
     * Time of the last product added in SellMode; isRecentlyAdded compares against it to ignore
     * confirm taps in the following second.
     */
    private long lastScanTime = 0L;
    /**
     * Download tasks for ad files missing on disk, rebuilt on every downloadAdResources call.
     */
    List<BaseDownloadTask> adDownloadTasks = new ArrayList<>();
    private AppDownloader upgradeDownloader = null;
    /**
     * True when a quiet upgrade download started over Wi-Fi; on success it shows an install prompt
     * instead of installing at once.
     */
    private boolean quietUpgrade = false;
    /**
     * Set when the download finishes while the screen is inactive or after the user confirms
     * install; onResume shows the install dialog again and clears it.
     */
    private boolean installPending = false;
    /**
     * True for upgrades flagged quiet; the install dialog then has one button and cannot be
     * cancelled.
     */
    private boolean forceUpdate = false;

    /**
     * 移除类型不为0的优惠券。
     */
    private void removeCustomerCoupons() {
        // Walks from the last entry down, so removing an entry does not shift entries still to be
        // visited; null entries and type 0 entries stay.
        if (!ListUtils.isNotEmpty(RamStatic.sdkUserState.sellingData.customerCoupons)) {
            return;
        }

        for (int i = RamStatic.sdkUserState.sellingData.customerCoupons.size() - 1; i >= 0; i--) {
            CustomerCoupon cu = RamStatic.sdkUserState.sellingData.customerCoupons.get(i);
            if (cu == null || cu.getType() == 0) {
                continue;
            }

            RamStatic.sdkUserState.sellingData.customerCoupons.remove(i);
        }
    }

    //删除优惠券
    private void removeFirstCoupon() {
        // Pops the head of the coupon queue and moves on to the next one; once the queue is empty,
        // processCustomerCoupon resets the order.
        if (ListUtils.isNotEmpty(RamStatic.sdkUserState.sellingData.customerCoupons)) {
            RamStatic.sdkUserState.sellingData.customerCoupons.remove(0);
        }
        processCustomerCoupon();
    }

    /**
     * 使用指定支付方式结算。
     *
     * @param payMethod         已选择的支付方式
     * @param showLoadingDialog 是否显示加载提示框
     * @return true when the customer commit runs; its callback then finishes the pay flow
     */
    private boolean payWithMethod(SdkCustomerPayMethod payMethod, boolean showLoadingDialog) {
        // Builds and saves the ticket for one pay method covering the whole real pay. Returns true
        // only when a customer commit starts; its callback then hides the loading dialog and, on
        // success, prints and finishes the pay flow. On false the caller must finish the pay flow
        // itself.
        if (showLoadingDialog) {
            // Posted to a view so the loading dialog is shown from the UI thread.
            ctgLs.post(() -> showPayingDialog());
        }

        // A single payment line carries the full amount from CouponPayHelper.getRealPay, and the
        // same list goes to CouponPayHelper and the ticket.
        List<SdkTicketPayment> sdkTicketPayments = new ArrayList<>(1);
        SdkTicketPayment sdkTicketPayment = SdkTicketPayment.getTicketPayment(payMethod, CouponPayHelper.getRealPay());
        AppLogger.info("XXXX payment = " + sdkTicketPayment.getPayMethod() + ", code = " + sdkTicketPayment.getPayMethodCode() + ", amount = " + sdkTicketPayment.getAmount());
        sdkTicketPayments.add(sdkTicketPayment);
        CouponPayHelper.setPayments(sdkTicketPayments);
        TicketUtil ticketUtil = new TicketUtil(RamStatic.sdkUserState.lastSaleUid, CouponPayHelper.getRealPay(), sdkTicketPayments);
        // Each cart line passes through deepCopy before going on the ticket, and the ticket
        // receives these instead of the live resultPlus entries.
        List<Product> copyProducts = new ArrayList<>();
        for (Product product : RamStatic.sdkUserState.sellingData.resultPlus) {
            copyProducts.add(product.deepCopy());
        }
        ticketUtil.setProducts(copyProducts);
        String markNo = RamStatic.sdkUserState.sellingData.markNo;
        // Mode 0 draws the next mark number automatically; other modes keep the number entered
        // earlier through request codes 2013 or 2020.
        if (AppSettings.markNoMode == 0) {
            markNo = OrderHelper.nextMarkNo();
        }
        AppLogger.debug("dev", "hys showMarkNo >> " + markNo);
        ticketUtil.setMarkNo(markNo);

        // Tax, service fee and rounding come from the last discount calculation; without one the
        // ticket keeps its own defaults.
        DiscountResult discountResult = RamStatic.sdkUserState.sellingData.discountResult;
        if (discountResult != null) {
            ticketUtil.setTaxFee(discountResult.getTaxFee());
            ticketUtil.setServiceFee(RamStatic.sdkUserState.sellingData.discountResult.getServiceFee());
            ticketUtil.setRounding(RamStatic.sdkUserState.sellingData.discountResult.getRounding());
        }

        // A failed clone leaves the ticket without customer pay, so the method returns false and
        // no commit runs.
        SdkCustomer customerInfo = RamStatic.sdkUserState.sellingData.customer;
        if (customerInfo != null) {
            SdkCustomer customer;
            try {
                customer = customerInfo.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
                customer = null;
            }
            if (customer != null) {
                // Points are passed as sums with zero, carrying the same amounts as usePoint and
                // addPoint; balance and the other amount stay zero.
                BigDecimal useGivePoint = RamStatic.sdkUserState.sellingData.usePoint.add(BigDecimal.ZERO);
                BigDecimal addPoint = RamStatic.sdkUserState.sellingData.addPoint.add(BigDecimal.ZERO);
                ticketUtil.setCustomerPay(customer, BigDecimal.ZERO, useGivePoint
                        , BigDecimal.ZERO, addPoint);
            }
        }
        // Local save and the NetworkChecker registration happen before any customer commit,
        // whatever the commit's outcome.
        ticketUtil.saveLocalOrderNow();
        NetworkChecker.saveTicket(RamStatic.sdkUserState.lastSaleUid, ticketUtil.getTicketSn());
        if (ticketUtil.hasCustomerPay()) {
            // Both outcomes move to the UI thread before touching dialogs or toasts.
            ticketUtil.commitCustomerTickets(new PayCallback() {
                @Override
                public void error(String errorMsg) {
                    runOnUiThread(() -> onPayFailed());
                }

                @Override
                public void success() {
                    runOnUiThread(() -> onPaySucceeded(ticketUtil));
                }

                private void onPayFailed() {
                    // The toast separates a lost connection from a refused payment, then the
                    // loading dialog closes.
                    if (!NetworkUtil.isConnected()) {
                        showToast(R.string.net_error_warning);
                    } else {
                        showToast(R.string.pay_fail);
                    }
                    hideLoading();
                }

                private void onPaySucceeded(TicketUtil finishedTicketUtil) {
                    hideLoading();
                    if (finishedTicketUtil != null) {
                        finishedTicketUtil.updateAndPrint();
                        CouponPayHelper.finishPay(hostContext);
                    }
                }
            });
        }
        return ticketUtil.hasCustomerPay();
    }

    /**
     * 刷新左侧会员区域，无会员时显示登录入口。
     */
    private void refreshCustomerInfo() {
        // Shows the customer name, or the phone number when the name is empty, plus balance and
        // points only when non-zero: money 12.5 with 0 points gives "balance:" plus the symbol and
        // 12.50 with no points part.
        SdkCustomer customer = RamStatic.sdkUserState.sellingData.customer;
        if (customer != null) {
            customerLl.setVisibility(View.VISIBLE);
            customerDetailLl.setVisibility(View.VISIBLE);
            customerLoginTv.setVisibility(View.GONE);
            customerNameTv.setText(TextUtils.isEmpty(customer.getName()) ? customer.getTel() : customer.getName());
            StringBuilder sb = new StringBuilder();
            if (customer.getMoney() != null && customer.getMoney().signum() != 0) {
                sb.append(getString(R.string.balance));
                sb.append(":");
                sb.append(CurrencyConfig.symbol + MoneyUtil.format(customer.getMoney()));
                sb.append(" ");
            }
            if (customer.getPoint() != null && customer.getPoint().signum() != 0) {
                sb.append(getString(R.string.point));
                sb.append(":");
                sb.append(MoneyUtil.format(customer.getPoint()));
            }

            customerBalanceTv.setText(sb.toString());
            customerAvatar.setDefaultImageResId(R.drawable.hys_avatar);
            customerAvatar.setErrorImageResId(R.drawable.hys_avatar);
            String photoPath = RamStatic.sdkUserState.sellingData.customer.getPhotoPath();
            // A blank photo path keeps the local default avatar; otherwise the image loads from
            // the image base URL, with the same avatar for default and error.
            if (StringUtil.isNotBlank(photoPath)) {
                customerAvatar.setImageUrl(ApiConfig.imageBaseUrl + photoPath, ManagerApp.getImageLoader());
            } else {
                customerAvatar.setImageResource(R.drawable.hys_avatar);
            }

        } else {
            // With no customer the login prompt shows, but customerLl keeps its current
            // visibility.
            customerLoginTv.setVisibility(View.VISIBLE);
            customerDetailLl.setVisibility(View.GONE);
            customerAvatar.setImageResource(R.drawable.hys_avatar);
        }
    }

    private boolean isElcEnabled() {
        return false;
    }

    private boolean isElcSelfOrderEnabled() {
        return isElcEnabled() && PosSettings.isHysFunCouponWriteOff();
    }

    /**
     * @param show ELC 功能页入口是否可显示
     */
    private void updateFunEntryVisibility(boolean show) {
        // The entry shows only when the caller allows it, self-ordering is enabled, the cart is
        // closed and the right-hand menu text is not visible.
        boolean customerMenuShowing = rightTv.getVisibility() == View.VISIBLE;
        hysFunEntryTv.setVisibility(show && isElcSelfOrderEnabled() && !cartOpen && !customerMenuShowing ? View.VISIBLE : View.GONE);
    }

    private void setOrderListVisible(boolean visible) {
        // Updates the flag before the entry visibility, because updateFunEntryVisibility reads
        // cartOpen.
        cartOpen = visible;
        myOrderLl.setVisibility(visible ? View.VISIBLE : View.GONE);
        updateFunEntryVisibility(true);
    }

    /**
     * 商品图片从列表位置飞入购物车。
     *
     * @param fromImageView 商品列表里被点击的商品图片
     * @param endImageView  创建临时飞行图片时使用的图片
     */
    private void flyProductToCart(ImageView fromImageView, ImageView endImageView) {
        // Needs both views and a drawable to copy; otherwise nothing animates.
        if (fromImageView == null || endImageView == null || endImageView.getDrawable() == null) {
            return;
        }

        final ImageView fromImg = new ImageView(this);
        // The flying image gets a new drawable from the source's constant state, and mutate gives
        // it its own state, so scaling it leaves the grid image alone.
        fromImg.setImageDrawable(endImageView.getDrawable().getConstantState().newDrawable().mutate());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(endImageView.getWidth(), endImageView.getHeight());
        rlMain.addView(fromImg, layoutParams);

        final int[] parentLocation = new int[2];
        rlMain.getLocationInWindow(parentLocation);
        int[] startLocation = new int[2];
        fromImageView.getLocationInWindow(startLocation);
        int[] cartLocation = new int[2];
        carIv.getLocationInWindow(cartLocation);

        // All points are relative to rlMain, where the copy is added. The start is shifted up and
        // left by one view size, the end sits half the image width left of and a third of its
        // height above the cart icon's corner.
        float startX = startLocation[0] - parentLocation[0] - fromImageView.getWidth();
        float startY = startLocation[1] - parentLocation[1] - fromImageView.getHeight();
        float endX = cartLocation[0] - parentLocation[0] - endImageView.getWidth() / 2;
        float endY = cartLocation[1] - parentLocation[1] - endImageView.getHeight() / 3;
        Path path = new Path();
        path.moveTo(startX, startY);

        // A quadratic curve with its control point at the horizontal midpoint and the start
        // height, so the image arcs sideways first and then drops toward the cart.
        path.quadTo((startX + endX) / 2, startY, endX, endY);
        flyPathMeasure = new PathMeasure(path, false);
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(fromImg, "scaleX", 1.0f, 0);
        ObjectAnimator anim3 = ObjectAnimator.ofFloat(fromImg, "scaleY", 1.0f, 0);

        // This animator runs from 0 to the path length, and each update moves the copy to the
        // point that far along the path while the scale animators shrink it to zero over 600 ms.
        ValueAnimator anim = ValueAnimator.ofFloat(0, flyPathMeasure.getLength());
        set.setDuration(600);
        set.setInterpolator(new AccelerateInterpolator());
        set.play(anim2).with(anim3).with(anim);
        set.start();
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                flyPathMeasure.getPosTan(value, flyPosition, null);
                fromImg.setTranslationX(flyPosition[0]);
                fromImg.setTranslationY(flyPosition[1]);
            }
        });
        anim.start();
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The temporary image is removed at the end so copies do not pile up in rlMain.
                rlMain.removeView(fromImg);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    private void initProductPhotoListener() {
        // Routes grid and order-list events: a photo tap takes one unit out of the cart, an update
        // adds or opens the product, and a delete opens product detail or a chooser.
        productItemListener = new ProductPhotoListener() {
            @Override
            public void onPhotoTap(int position) {
                decreaseProductAt(position);
            }

            @Override
            public void onPhotoUpdate(int position, ImageView fromImageView, ImageView imageView) {
                updateCurrentProduct(position, fromImageView, imageView);
            }

            @Override
            public void onPhotoDelete(int position) {
                // The combo category has no detail screen, so long actions there do nothing.
                if (currentCategory.getSdkCategory().getUid() == -998L) {
                    return;
                }
                Product product = displayProducts.get(position);
                String barcode = product.getShowBarcode();
                ProductTable.getInstance();
                int searchType;
                // Barcodes without '-' use search type 4, barcodes with '-' use type 1.
                if (!barcode.contains("-")) {
                    searchType = 4;
                } else {
                    searchType = 1;
                }
                Cursor cursor = productDao.searchCategoryPage(barcode, searchType, RamStatic.sdkUserState.saleMode);
                if (cursor != null) {
                    // Only in this retail mode: one match opens the detail page, several open the
                    // chooser aimed at detail (target 1), none shows a toast. The cursor is closed
                    // in every case.
                    if (SellingManager.isRetailMode2()) {
                        if (cursor.getCount() == 1) {
                            Intent intent = new Intent();
                            intent.setClass(HysMainActivity.this, ProductDetailActivity.class);
                            intent.putExtra("product", product);
                            ActivityLauncher.goProductDetail(HysMainActivity.this, intent);
                        } else if (cursor.getCount() > 1) {
                            Intent intent = new Intent(HysMainActivity.this, PopProductSelectActivity.class);
                            intent.putExtra("preBarcode", barcode);
                            intent.putExtra("searchType", searchType);
                            intent.putExtra("target", 1);
                            ActivityLauncher.goProductSelect(HysMainActivity.this, intent);
                        } else {
                            showToast(R.string.product_not_found);
                        }
                    }

                    cursor.close();
                }
            }
        };
    }

    private void updateCurrentProduct(int position, ImageView fromImageView, ImageView imageView) {
        // Taps within 30 ms of the last accepted one are dropped, so one tap reported twice adds
        // one product.
        if (System.currentTimeMillis() - lastClickTime < 30) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        // In the combo category the position refers to comboGroups, not displayProducts.
        if (currentCategory != null && currentCategory.getSdkCategory().getUid() == -998L) {
            onComboItemClick(position);
        } else {
            Product product = displayProducts.get(position);
            SdkProduct currentProduct = product.getSdkProduct();
            // In check mode the check page opens with the line already counted for this product if
            // any, else a new line without quantity.
            if (RamStatic.sdkUserState.saleMode == 3) {
                Intent intent = new Intent().setClassName(this, "cn.valririo.www.android_phone_pos.activity.product.PopProductCheckActivity");
                Product prod = new Product(currentProduct, null);
                for (Product checkedProduct : RamStatic.sdkUserState.checkProducts) {
                    if (checkedProduct.getSdkProduct().equals(currentProduct)) {
                        prod = checkedProduct;
                        break;
                    }
                }
                intent.putExtra("product", prod);
                ActivityLauncher.goProductCheck(this, intent);
            } else {
                // The cart line starts at quantity 1 and shows the first part of the barcode.
                String preBarcode = currentProduct.getFirstPartBarcode();
                Product product2 = new Product(currentProduct, BigDecimal.ONE);
                product2.setShowBarcode(preBarcode);
                Cursor cursor;
                int searchType;
                // A non-empty attribute5 searches variants by it (type 5); otherwise a split
                // barcode containing '-' uses type 1 and any other uses type 4.
                if (!TextUtils.isEmpty(currentProduct.getAttribute5())) {
                    searchType = 5;
                    cursor = productDao.searchCategoryPage(currentProduct.getAttribute5(), searchType, RamStatic.sdkUserState.saleMode);
                } else {
                    searchType = AppSettings.enableBarcodeSplit && preBarcode.contains("-") ? 1 : 4;
                    cursor = productDao.searchCategoryPage(preBarcode, searchType, RamStatic.sdkUserState.saleMode);
                }
                if (cursor != null) {
                    // Several matches open the chooser, whose result decides what is added.
                    if (cursor.getCount() > 1) {
                        Intent intent = new Intent(this, PopProductSelectActivity.class);
                        intent.putExtra("preBarcode", preBarcode);
                        intent.putExtra("attribute5", currentProduct.getAttribute5());

                        intent.putExtra("searchType", searchType);

                        ActivityLauncher.goProductSelect(this, intent);
                    } else if (cursor.getCount() == 1) {
                        currentMode.addProduct(product2);
                        if (!product.tagHas2Select()) {
                            if (RamStatic.sdkUserState.isStockEnough(product2)) {
                                flyProductToCart(fromImageView, imageView);
                            }
                        }
                        if (product.tagHas2Select()) {
                            pendingImageView = fromImageView;
                            tagImageView = imageView;
                        }
                    }

                    cursor.close();
                }
            }
        }
    }

    /**
     * Opens the combo picker for the combo at this position, unless the sale mode is one of five
     * blocked modes, each with its own toast, or the account is a manager account.
     */
    public void onComboItemClick(int position) {
        AppLogger.info("comboItemClickListener position = " + position);
        int currentMode = RamStatic.sdkUserState.saleMode;
        AppLogger.info("comboGroups = " + comboGroups);
        if (comboGroups.size() > 0) {
            if (currentMode == 3) {
                showToast(RamStatic.sdkUserState.checkZero ? R.string.combo_can_not_check_zero : R.string.combo_can_not_check);
                return;
            }

            if (currentMode == 5) {
                showToast(R.string.combo_can_not_flow_in);
                return;
            }

            if (currentMode == 4) {
                showToast(R.string.combo_can_not_flow_out);
                return;
            }
            if (currentMode == 9) {
                showToast(R.string.combo_can_not_flow_in);
                return;
            }

            if (currentMode == 7) {
                showToast(R.string.combo_can_not_discard);
                return;
            }

            if (RamStatic.sdkUserState.isManagerAccount()) {
                return;
            }
            SdkPromotionComboGroup promotionComboGroup = comboGroups.get(position);
            // Combo members are read by the group uid; an empty result shows a toast instead of
            // the picker.
            List combos = PromotionComboGroupProductDao.getInstance().listWhere("promotionComboGroupUid=?", new String[]{"" + promotionComboGroup.getUid()});
            AppLogger.info("combos.size = " + combos.size());
            if (combos.size() == 0) {
                showToast(R.string.combo_product_not_exist);
            } else {
                CouponPayHelper.showComboProducts(this, promotionComboGroup.getDefaultImagePath(), promotionComboGroup.getComboName(), combos, promotionComboGroup.getComboPrice(), promotionComboGroup.getComboPriceMax(), -1);
            }
        }
    }

    //使用客户券
    private void useOuterCoupon(CustomerPromotionCoupon customerPromotionCoupon) {
        // Coupons whose simple-code source is third-party are refused with a toast and no request.
        SdkPromotionCoupon.SimpleCodeInfo simpleCodeInfo = customerPromotionCoupon.getPromotionCoupon().getSimpleCodeInfo();
        if (simpleCodeInfo != null && simpleCodeInfo.getSourceType() != null && ItemAmountUtil.isThirdPartySource(simpleCodeInfo.getSourceType())) {
            showToast(R.string.douyin_coupon_un_support_tip);
            return;
        }

        // Registering the tag lets onHttpRespond accept the reply, which then pops the queue or
        // resets the order.
        String useCouponTag = tagPrefix + "use-coupon";
        CustomerService.useCouponCode(customerPromotionCoupon, useCouponTag);
        addRequestTag(useCouponTag);
        showLoading();
    }

    /**
     * Handles the head of the coupon queue: type 0 goes through the tagged request, other types
     * through the validation API. An empty queue resets the order, which ends the chain.
     */
    private void processCustomerCoupon() {
        if (ListUtils.isNotEmpty(RamStatic.sdkUserState.sellingData.customerCoupons)) {
            CustomerPromotionCoupon customerPromotionCoupon = (CustomerPromotionCoupon) RamStatic.sdkUserState.sellingData.customerCoupons.get(0);
            if (customerPromotionCoupon.getType() == 0) {
                useOuterCoupon(customerPromotionCoupon);
            } else {
                useCustomerCoupon(customerPromotionCoupon);
            }
        } else {
            resetOrder();
        }
    }

    /**
     * A null coupon or empty code is skipped by popping it. Codes starting with "v2" in any case
     * go to the second validation API, others to the first; each reply handler pops the head on
     * success or resets the order.
     */
    private void useCustomerCoupon(CustomerPromotionCoupon customerPromotionCoupon) {
        if (customerPromotionCoupon == null) {
            removeFirstCoupon();
            return;
        }

        showLoading(R.string.use_customer_coupon);
        final String code = customerPromotionCoupon.getCode();
        if (TextUtils.isEmpty(code)) {
            hideLoading();
            removeFirstCoupon();
            return;
        }

        if (!code.toLowerCase().startsWith("v2")) {
            CouponService.api.validateCoupon(code, customerPromotionCoupon.getType(), customerPromotionCoupon.getSourceType(), 1, null)
                    .onSuccess(data -> onOuterCouponResult(customerPromotionCoupon, code, data))
                    .onError(error -> onOuterCouponError(code, error));
        } else {
            HashSet<String> couponCodes = new HashSet<>();
            couponCodes.add(code);
            SellingManager sellingManager = RamStatic.sdkUserState;
            // The second API needs a sale uid, so one is created here if the sale has none.
            if (sellingManager.currentUid == null) {
                sellingManager.currentUid = MoneyUtil.nextId();
            }
            CouponService.api.validateCouponV2(couponCodes, RamStatic.sdkUserState.currentUid, null)
                    .onSuccess(data -> onOuterCouponV2Result(code, customerPromotionCoupon, data))
                    .onError(error -> onOuterCouponV2Error(code, error));
        }
    }

    /**
     * Disables the checkout button while hung orders reload on a worker thread, then chooses the
     * pay route on the UI thread. Pending orders come first; otherwise the terminal settings, app
     * name, pay settings and configured methods pick a pay-type dialog, a chooser or a direct pay
     * page.
     */
    private void onInitCategoryAdd() {
        llCheckoutBtn.setAlpha(0.5f);
        llCheckoutBtn.setEnabled(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                SellingManager.hangOrders.clear();
                // The list is cleared and then replaced by a fresh load, on this worker thread.
                SellingManager.hangOrders = RamStatic.sdkUserState.loadHangOrders();
                // Posting back to the button runs the rest on the UI thread, where dialogs and
                // activities can start.
                llCheckoutBtn.post(new Runnable() {
                    @Override
                    public void run() {
                        llCheckoutBtn.setAlpha(1.0f);
                        llCheckoutBtn.setEnabled(true);
                        // Delivery mode or any hung order routes to the pending-order screen
                        // before any payment choice.
                        if (PosSettings.isHysUseDelivery() || (SellingManager.hangOrders != null && SellingManager.hangOrders.size() > 0)) {
                            CouponPayHelper.showPendingOrders(HysMainActivity.this);
                        } else {
                            boolean terminalPayEnabled = AppSettings.terminalPayEnabled;
                            // For the first app name, terminal pay needs a connection address and
                            // at least one terminal; otherwise the checks below apply.
                            if (terminalPayEnabled && AppSettings.appName.equals("elc")
                                    && !TextUtils.isEmpty(PosSettings.getPosTerminalConnectionAddress()) && !RamStatic.getPaymentTerminals().isEmpty()) {
                                CouponPayHelper.showPayTypeDialog(HysMainActivity.this.hostContext, 2);
                            } else if (terminalPayEnabled && AppSettings.appName.equals("tyro")) {
                                // For the second app name without address or terminals, a setting
                                // chooses between the customer pay dialog and client-scan pay.
                                if (TextUtils.isEmpty(PosSettings.getPosTerminalConnectionAddress()) || RamStatic.getPaymentTerminals().isEmpty()) {
                                    if (PosSettings.isTyroShowCustomerPay()) {
                                        CouponPayHelper.showPayTypeDialog(HysMainActivity.this.hostContext, 0);
                                    } else {
                                        startClientScanPay();
                                    }
                                } else {
                                    CouponPayHelper.showPayTypeDialog(HysMainActivity.this.hostContext, 2);
                                }
                            } else if (PosSettings.isHysNetsPay()) {
                                CouponPayHelper.choosePayType(HysMainActivity.this, 2008, "nets");
                            } else if (PosSettings.isHysWeeBoPay()) {
                                CouponPayHelper.choosePayType(HysMainActivity.this, 2008, "WeeboPay");
                            } else if (PosSettings.isHysShengsidaPay()) {
                                // Both branches open the same chooser; only a lack of mobile pay
                                // methods falls back to the default pay.
                                if (hasMultiplePayMethods()) {
                                    CouponPayHelper.choosePayType(HysMainActivity.this, 2008, "normal");
                                } else if (hasPayMethods()) {
                                    CouponPayHelper.choosePayType(HysMainActivity.this, 2008, "normal");
                                } else {
                                    CouponPayHelper.goDefaultPay(HysMainActivity.this);
                                }
                            } else if (PosSettings.isUsePayment() && hasMultiplePayMethods() || hasSpecialPayMethod()) {
                                CouponPayHelper.choosePayType(HysMainActivity.this, 2008, "normal");
                            } else {
                                CouponPayHelper.goPay(HysMainActivity.this, null, null);
                            }
                        }
                    }
                });

            }
        }).start();
    }

    //是否有多个支付方式
    private boolean hasMultiplePayMethods() {
        // Rebuilds payNames from the POS scan methods as a side effect, then reports whether there
        // are at least two.
        payNames.clear();
        for (int i = 0; i < RamStatic.posScanMethods.size(); i++) {
            String payName = RamStatic.posScanMethods.get(i).getName();
            AppLogger.info("payName....." + payName);
            payNames.add(payName);
        }
        if (payNames.size() > 1) {
            return true;
        }
        return false;
    }

    /**
     * On success copies the original coupon number from the first third-party info into both
     * fields, records the use and continues with the next coupon. On failure logs a masked code,
     * shows the server message and resets the order.
     */
    private void onOuterCouponResult(CustomerPromotionCoupon customerPromotionCoupon, String code, ApiRespondData data) {
        hideLoading();
        if (data.isSuccess()) {
            List<ThirdCouponInfo> thirdCouponInfos = JsonParser2.parseList(data.getRaw(), "thirdCouponInfoList", ThirdCouponInfo.class);
            if (ListUtils.isNotEmpty(thirdCouponInfos)) {
                customerPromotionCoupon.setOriginalCouponCode(thirdCouponInfos.get(0).getOriginalCouponNo());
                customerPromotionCoupon.setOriginalCouponNo(thirdCouponInfos.get(0).getOriginalCouponNo());
            }
            CouponUseRecorder.instance.record(RamStatic.sdkUserState.lastSaleUid, customerPromotionCoupon.getCode(), customerPromotionCoupon.getType(), customerPromotionCoupon.getSourceType());
            removeFirstCoupon();
        } else {
            AppLogger.getInstance().log("elc coupon pay: use outer coupon fail, code=" + maskCouponCode(code) + ", msg=" + data.getAllErrorMessage());
            showMessage(getString(R.string.use_coupon_fail_ph, code) + "\n" + data.getAllErrorMessage());
            resetOrder();
        }
    }

    private void onOuterCouponError(String code, VolleyError error) {
        hideLoading();
        String errorMsg = ApiRespondData.getVolleyErrorString(error);
        AppLogger.getInstance().log("elc coupon pay: use outer coupon error, code=" + maskCouponCode(code) + ", msg=" + errorMsg);
        showMessage(errorMsg);
        resetOrder();
    }

    /**
     * Success needs an entry in result.useResultList whose code matches this code ignoring case;
     * its third-party code becomes the original number. A success reply without such an entry is
     * handled like a failure.
     */
    private void onOuterCouponV2Result(String code, CustomerPromotionCoupon customerPromotionCoupon, ApiRespondData data) {
        hideLoading();
        if (data.isSuccess()) {
            boolean hasMatchedCoupon = false;
            String resultStr = JsonFieldUtil.getString(data.getRaw(), "result");
            if (StringUtil.isNotBlank(resultStr)) {
                List<ThirdValririoCouponInfo> useResultList = JsonParser2.parseList(resultStr, "useResultList", ThirdValririoCouponInfo.class);
                if (ListUtils.isNotEmpty(useResultList)) {
                    for (ThirdValririoCouponInfo thirdValririoCouponInfo : useResultList) {
                        if (code.equalsIgnoreCase(thirdValririoCouponInfo.getCode())) {
                            customerPromotionCoupon.setOriginalCouponNo(thirdValririoCouponInfo.getThirdCouponCode());
                            hasMatchedCoupon = true;
                            break;
                        }
                    }
                }
            }

            if (hasMatchedCoupon) {
                CouponUseRecorder.instance.record(RamStatic.sdkUserState.lastSaleUid, customerPromotionCoupon.getCode(), customerPromotionCoupon.getType(), customerPromotionCoupon.getSourceType());
                removeFirstCoupon();
            } else {
                AppLogger.getInstance().log("elc coupon pay: use outer coupon v2 no match, code=" + maskCouponCode(code));
                showMessage(getString(R.string.use_coupon_fail_ph, code));
                resetOrder();
            }
        } else {
            AppLogger.getInstance().log("elc coupon pay: use outer coupon v2 fail, code=" + maskCouponCode(code) + ", msg=" + data.getAllErrorMessage());
            showMessage(getString(R.string.use_coupon_fail_ph, code) + "\n" + data.getAllErrorMessage());
            resetOrder();
        }
    }

    private void onOuterCouponV2Error(String code, VolleyError error) {
        hideLoading();
        String errorMsg = ApiRespondData.getVolleyErrorString(error);
        AppLogger.getInstance().log("elc coupon pay: use outer coupon v2 error, code=" + maskCouponCode(code) + ", msg=" + errorMsg);
        showMessage(errorMsg);
        resetOrder();
    }

    /**
     * Logs the cart line and group counts, coupon presence and real pay, tagged with the given
     * stage.
     */
    private void logCheckoutState(String stage) {
        List<Product> resultPlus = RamStatic.sdkUserState.sellingData.resultPlus;
        int resultCount = resultPlus == null ? 0 : resultPlus.size();
        CopyOnWriteArrayList<GroupProduct> groupProducts = RamStatic.sdkUserState.groupProducts;
        int groupCount = groupProducts == null ? 0 : groupProducts.size();
        AppLogger.getInstance().log("elc coupon checkout: " + stage
                + ", resultPlus=" + resultCount
                + ", groupProducts=" + groupCount
                + ", hasCoupon=" + CouponPayHelper.hasCoupon()
                + ", realPay=" + MoneyUtil.format(CouponPayHelper.getRealPay()));
    }

    private void showPayingDialog() {
        showLoading(getString(R.string.paying));
    }

    /**
     * Keeps only the last four characters: "ABCDEFG" gives "***DEFG", a code of four or fewer
     * characters shows in full after the stars, and null or empty gives an empty result.
     */
    private String maskCouponCode(String code) {
        if (TextUtils.isEmpty(code)) {
            return "";
        }

        String tail = code.length() > 4 ? code.substring(code.length() - 4) : code;
        return "***" + tail;
    }

    /**
     * Runs at most once per pending checkout. With coupon write-off enabled, cart lines, group
     * products and a coupon, it opens the pay page for group-buy pay or a zero total, and
     * otherwise reopens the cart to show what is left to pay.
     */
    private void handleGroupCheckout() {
        if (!checkoutPending || checkoutStarted) {
            return;
        }

        // Any missing condition drops the pending checkout entirely rather than waiting for a
        // later recalculation.
        if (!PosSettings.isHysFunCouponWriteOff() || ListUtils.isEmpty(RamStatic.sdkUserState.sellingData.resultPlus)
                || RamStatic.sdkUserState.groupProducts == null || RamStatic.sdkUserState.groupProducts.size() == 0) {
            resetCheckoutFlags();
            return;
        }

        if (!CouponPayHelper.hasCoupon()) {
            resetCheckoutFlags();
            return;
        }

        BigDecimal realPay = CouponPayHelper.getRealPay();
        // Cleared before branching so recalculations triggered by the pay page do not re-enter.
        checkoutPending = false;

        // Example: a coupon bringing a 20.00 cart to 0 takes the auto-pay branch; leaving 5.00
        // opens the cart with checkoutStarted false.
        if (CouponPayHelper.isTuangouPay()) {
            logCheckoutState("tuangou to pay page, realPay=" + MoneyUtil.format(realPay));
            checkoutStarted = true;
            setOrderListVisible(false);
            CouponPayHelper.goPay(this, null, null);
        } else if (realPay.compareTo(BigDecimal.ZERO) == 0) {
            logCheckoutState("auto pay, realPay=" + MoneyUtil.format(realPay));
            checkoutStarted = true;
            setOrderListVisible(false);
            CouponPayHelper.goPay(this, null, null);
        } else {
            logCheckoutState("open cart, realPay=" + MoneyUtil.format(realPay));
            checkoutStarted = false;
            setOrderListVisible(true);
            if (orderListAdapter != null) {
                orderListAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The same cart and coupon checks handleGroupCheckout applies, without the setting and flag
     * checks, used to decide whether to post it.
     */
    private boolean canHandleGroupCheckout() {
        return ListUtils.isNotEmpty(RamStatic.sdkUserState.sellingData.resultPlus)
                && RamStatic.sdkUserState.groupProducts != null
                && RamStatic.sdkUserState.groupProducts.size() > 0
                && CouponPayHelper.hasCoupon();
    }

    private void resetCheckoutFlags() {
        checkoutPending = false;
        checkoutStarted = false;
    }

    /**
     * Tries, in order: a client-scan pay method found by a fixed code, then the pay page for a
     * configured client app key, then the first pay method of the idle monitor with a fresh sale
     * uid. The last step expects that list to be non-empty.
     */
    private void startClientScanPay() {
        SdkCustomerPayMethod clientScanPayMethod = SdkCustomerPayMethod.findPayMethodClientScan(-2047);
        if (clientScanPayMethod != null) {
            CouponPayHelper.goPay(this, null, clientScanPayMethod.getName());
            return;
        }

        if (!TextUtils.isEmpty(AppSettings.clientAppKey)) {
            CouponPayHelper.goAdyenPay(this, null);
            return;
        }

        SdkCustomerPayMethod singleSdkCustomerPayMethod = (SdkCustomerPayMethod) ManagerApp.idleMonitor.getPayMethodList().get(0);
        RamStatic.sdkUserState.lastSaleUid = MoneyUtil.nextId();
        ThirdPartyPayLauncher.launch(this, "" + RamStatic.sdkUserState.lastSaleUid,
                CouponPayHelper.getRealPay(), singleSdkCustomerPayMethod,
                null, null, null, null,
                16842);
    }

    //清除商品列表、收起购物车
    private void clearOrder() {
        // Drops checkout flags, network state and the whole sale, then zeroes the total, closes
        // and empties the order list and redraws the customer area.
        resetCheckoutFlags();
        NetworkChecker.reset();
        rightTv.setVisibility(View.INVISIBLE);
        RamStatic.sdkUserState.refreshSale(true, tagPrefix);
        qtyAmountTv.setText(CurrencyConfig.symbol + "0.00");
        setOrderListVisible(false);
        categoryAdapter.notifyDataSetChanged();
        if (productAdapter != null) {
            productAdapter.notifyDataSetChanged();
        }
        orderListRv.setAdapter(null);
        refreshCustomerInfo();
    }

    //重设
    private void resetOrder() {
        // Used after coupon flows end, successfully or not: the order is cleared, then the
        // self-order function screen opens when enabled.
        clearOrder();
        openFunMain();
    }

    private void openFunMain() {
        if (!isElcSelfOrderEnabled()) {
            return;
        }

        Intent intent = new Intent();
        // The activity is named by string from this package, and any start failure is logged
        // instead of thrown.
        intent.setClassName(this, HysMainActivity.class.getPackage().getName() + ".HysFunMainActivity");
        try {
            startActivity(intent);
        } catch (Exception e) {
            AppLogger.getInstance().log(tagPrefix + "showElcSelfOrderFunMain error = " + e.getMessage());
        }
    }

    /**
     * Requests the next stock page after lastStockId and registers its tag so onHttpRespond
     * accepts the reply, which requests further pages itself.
     */
    private void requestStockSync() {
        request.StockRequest.updateStock(tagPrefix, lastStockId);
        String updateStockTag = tagPrefix + "update-stock";
        addRequestTag(updateStockTag);
        AppLogger.info("onHttpRespond 00 data = " + updateStockTag);
    }

    /**
     * Only the -999 value wipes the check tables and both DAOs' data; other values do nothing.
     */
    private void clearLocalTables(long newMode) {
        CheckProductDao checkProductDao = CheckProductDao.getInstance();
        if (newMode == -999L) {
            DbHelper.getDatabase().execSQL("DROP TABLE IF EXISTS product_check");
            DbHelper.getDatabase().execSQL("DROP TABLE IF EXISTS checkHistory");
            checkProductDao.clearAll();
            CheckHistoryDao.getInstance().clearAll();
        }
    }

    //长按title，切换模式
    private void toggleModeOnLongPress() {
        // Only when the current mode agrees to exit: in HysMode the menu opens, in other modes the
        // screen returns to HysMode.
        if (currentMode.exit()) {
            if (currentMode == hysMode) {
                ActivityLauncher.goMenu(this);
            } else {
                currentMode = hysMode;
                currentMode.enter();
            }
        }
    }

    /**
     * 处理退出盘点
     */
    private void showExitDialog() {
        // Confirming exits the current mode and enters HysMode; cancel and dismiss keep the
        // current mode.
        BaseDialogFragment dialogFragment = HysCommDialogFragment.newInstance(R.string.check_zero_exit);
        dialogFragment.setDialogListener(new BaseDialogFragment.DialogListener() {
            @Override
            public void onConfirm(Intent intent) {
                currentMode.exit();
                currentMode = hysMode;
                currentMode.enter();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onDismiss() {
            }
        });
        dialogFragment.show(this);
    }

    //选分类
    private void selectCategoryAt(int position) {
        // Loads the grid for a top-level category. The -998 category shows combo groups minus
        // those hidden in preferences, -996 reads products under the parent uid, and any other
        // loads the category's products through SellingManager.
        currentCategory = RamStatic.categoryOptions.get(position);
        if (currentCategory.getSdkCategory().getUid() == -998L) {
            comboGroups = new ArrayList<>(RamStatic.sdkUserState.comboGroups.size());
            // Hidden ids are a comma list compared to each group's rule uid as text: with "12,34",
            // groups whose rule uid is 12 or 34 are left out.
            String hiddenComboIds = PreferenceUtil.getString(this, PreferenceUtil.KEY_HIDDEN_GROUP_UIDS);
            if (!StringUtil.isBlank(hiddenComboIds)) {
                String[] ids = hiddenComboIds.split(",");
                for (SdkPromotionComboGroup scg : RamStatic.sdkUserState.comboGroups) {
                    boolean hidden = false;
                    for (int i = 0; i < ids.length; i++) {
                        if (ids[i].equals("" + scg.getSdkPromotionRule().getUid())) {
                            hidden = true;
                            break;
                        }
                    }

                    if (!hidden) {
                        comboGroups.add(scg);
                    }
                }
            } else {
                // With nothing hidden the grid shares the SellingManager list itself.
                comboGroups = RamStatic.sdkUserState.comboGroups;
            }
            comboAdapter = new ComboGroupAdapter(this, comboGroups, productItemListener);
            productGv.setAdapter(comboAdapter);
            return;
        }
        if (currentCategory.getSdkCategory().getUid() == -996L) {
            // Products whose row fails toProductWithStock are skipped; an empty result gives an
            // empty list, and the cursor is closed on both paths.
            Cursor cursor = ProductTable.getInstance().queryByParent(currentCategory.getSdkCategory().getParentUid());
            int result = cursor.getCount();
            if (result > 0) {
                cursor.moveToFirst();
                displayProducts = new ArrayList<>(result);
                while (!cursor.isAfterLast()) {
                    Product product = productDao.toProductWithStock(cursor, BigDecimal.ONE);
                    if (product != null) {
                        displayProducts.add(product);
                    }
                    cursor.moveToNext();
                }
                DbHelper.closeCursor(cursor);
            } else {
                DbHelper.closeCursor(cursor);
                displayProducts = new ArrayList<>(1);
            }
        } else {
            RamStatic.sdkUserState.loadCategoryProducts(currentCategory, RamStatic.sdkUserState.saleMode);
            displayProducts = new ArrayList<>(RamStatic.products);
        }

        AppLogger.info("result.size = " + displayProducts.size());
        AppLogger.info("TTTTTTT currentMode = " + RamStatic.sdkUserState.saleMode);
        // Check mode lists products in hysProductLs with the check adapter; other modes use the
        // grid.
        if (RamStatic.sdkUserState.saleMode == 3) {
            checkProductAdapter = new CheckProductAdapter(this, displayProducts);
            hysProductLs.setAdapter(checkProductAdapter);
        } else {
            productAdapter = new ProductAdapter(this, displayProducts, productItemListener);
            productGv.setAdapter(productAdapter);
        }
    }

    // 购物车中该商品（或组合）减少一份
    private void decreaseProductAt(int position) {
        // Takes one unit of the tapped product out of the cart. For combos it removes the first
        // whole group without a main product whose group uid matches the combo rule uid.
        long uid = currentCategory.getSdkCategory().getUid();
        int index = 0;
        if (uid == -998L) {
            if (ListUtils.isNotEmpty(comboGroups)) {
                SdkPromotionComboGroup group = comboGroups.get(position);
                int size = RamStatic.sdkUserState.groupProducts.size();
                for (; index < size; index++) {
                    GroupProduct groupProduct = RamStatic.sdkUserState.groupProducts.get(index);
                    if (groupProduct.getMainProduct() == null) {
                        Long groupUid = groupProduct.getGroupUid();
                        if (groupUid != null && groupUid.longValue() == group.getSdkPromotionRule().getUid()) {
                            RamStatic.sdkUserState.removeGroup(index, true);
                            return;
                        }
                    }
                }
            }
            return;
        }
        Product product = displayProducts.get(position);
        List<Product> sellingProducts = RamStatic.sdkUserState.sellingData.sellingProducts;
        int firstPosition = -1;
        // Scans for the first matching line without remarks or tags and stops there; matching
        // lines with remarks or tags are remembered only by the first index.
        while (true) {
            if (index >= sellingProducts.size()) {
                index = -1;
                break;
            }
            Product cartProduct = sellingProducts.get(index);
            // && binds before ||: a line matches when it is the same product, or when the tapped
            // product has more variants and the line's barcode contains its shown barcode.
            if (product.isHasMore() && cartProduct.getSdkProduct().getBarcode().contains(product.getShowBarcode())
                    || cartProduct.isSameProduct(product)) {
                if (StringUtil.isBlank(cartProduct.getRemarks()) && (cartProduct.getTags() == null || cartProduct.getTags().size() == 0)) {
                    AppLogger.info("GGGGG delPosition = " + index);
                    break;
                }
                if (firstPosition == -1) {
                    AppLogger.info("GGGGG firstPosition = " + index);
                    firstPosition = index;
                }
            }
            index++;
        }
        // A plain match wins; otherwise the first decorated match; with no match at all
        // delPosition stays -1 and the cart is not changed.
        int delPosition = firstPosition;
        if (index != -1 || firstPosition == -1) {
            delPosition = index;
        }
        AppLogger.info("GGGGGG delPosition = " + delPosition);
        if (delPosition != -1) {
            Product delProduct = sellingProducts.get(delPosition);
            AppLogger.info("GGGGGG delProduct = " + delProduct.getQty());
            // A line at 1 or less is removed; a line at 3 becomes 2 and is written back at the
            // same index.
            if (delProduct.getQty().compareTo(BigDecimal.ONE) <= 0) {
                sellingProducts.remove(delPosition);
            } else {
                delProduct.setQty(delProduct.getQty().subtract(BigDecimal.ONE));
                sellingProducts.set(delPosition, delProduct);
            }
        }
        // pauseSale is called whether or not a line changed.
        RamStatic.sdkUserState.pauseSale();
    }

    /**
     * Example: a product added 400 ms ago gives true, so a checkout tap right after a scan is
     * ignored; a zero or negative gap gives false.
     */
    private boolean isRecentlyAdded() {
        long timeD = System.currentTimeMillis() - lastScanTime;
        AppLogger.info("HysMainActivity......timeD=" + timeD);
        return 0 < timeD && timeD < 1000;
    }

    /**
     * Called from the stock worker thread, so UI work is moved to the UI thread; the loading
     * dialog closes only while the screen is active, and the sync time is stamped for
     * CheckZeroMode.enter.
     */
    private void onStockSyncDone() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                selectFirstCategory();
                if (isActive) {
                    hideLoading();
                }

                showToast(R.string.get_stock_ok);
                ProductStockLoader.lastSyncTime = System.currentTimeMillis();
            }
        });
    }

    /**
     * Checks stock for the cart before paying; failure shows the message in a one-button dialog
     * and selects position 0 of the check category list, success continues to proceedToPay.
     */
    private void checkStockThenPay() {
        showLoading(R.string.checking_stock);
        ProductStockLoader.checkStock(this, RamStatic.sdkUserState.sellingData.resultPlus, new ApiErrorCallback() {
            @Override
            public void error(String msg) {
                hideLoading();
                WarningDialogFragment fragment = WarningDialogFragment.newInstance(msg);
                fragment.setSingleButton(true);
                fragment.show(HysMainActivity.this);
                hysCtgLs.performItemClick(null, 0, 0);
            }

            @Override
            public void success() {
                hideLoading();
                proceedToPay();
            }
        });
    }

    /**
     * Mark-number modes other than 0 ask for the number first; its result (2013 or 2020) then
     * calls onInitCategoryAdd.
     */
    private void proceedToPay() {
        if (AppSettings.markNoMode != 0) {
            CouponPayHelper.inputMarkNo(this);
        } else {
            onInitCategoryAdd();
        }
    }

    /**
     * SellMode variant for kiosk run mode 4: adding and confirming are inherited, while leaving
     * needs an empty cart and, in run mode 4, a cashier authorisation.
     */
    class HysMode extends SellMode {

        @Override
        public boolean exit() {
            AppLogger.getInstance().log("HysMode exit");
            // With products in the cart it refuses with a toast.
            if (RamStatic.sdkUserState.sellingData.resultPlus.size() > 0) {
                showToast(R.string.hys_tv_selling_warning);
            } else {
                // Outside run mode 4 an empty cart lets the caller leave at once.
                if (AppSettings.runMode != 4) {
                    return true;
                }
                // In run mode 4 the menu opens only after authorisation, from the callback, so
                // exit returns false and the caller does not switch modes.
                AuthDialogFragment fragment = AuthDialogFragment.newInstance(-1L);
                fragment.setCallback(new AuthDialogFragment.CashierAuthCallback() {
                    @Override
                    public void onAuthorized(SdkCashier cashier) {
                        ActivityLauncher.goMenu(HysMainActivity.this);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                fragment.setCaption(getString(R.string.cashier_auth_title));
                fragment.show(HysMainActivity.this);
            }

            return false;
        }

        @Override
        public void enter() {
            // The inherited enter sets sale mode 1 and clicks the first category; this one also
            // zeroes the shown total.
            super.enter();
            AppLogger.getInstance().log("HysMode enter");
            RamStatic.sdkUserState.saleMode = 1;
            qtyAmountTv.setText(CurrencyConfig.symbol + "0.00");
        }
    }

    /**
     * When the first category is the combo category it is skipped and position 1 is clicked, which
     * needs at least two categories.
     */
    private void selectFirstCategory() {
        if (RamStatic.categoryOptions.size() > 0) {
            if (RamStatic.categoryOptions.get(0).getSdkCategory().getUid() == -998L) {
                if (categoryAdapter.getCount() > 1) {
                    hysCtgLs.performItemClick(null, 1, 0);
                }
            } else {
                hysCtgLs.performItemClick(null, 0, 0);
            }
        }
    }

    /**
     * Must run before any mode is chosen; onCreate calls it before assigning currentMode.
     */
    private void initModes() {
        sellMode = new SellMode();
        hysMode = new HysMode();
        checkZeroMode = new CheckZeroMode();
    }

    /**
     * Asks the server for the latest version for this account, signed with the account password. A
     * newer version that has not expired starts a download: silently on Wi-Fi for quiet upgrades,
     * otherwise after the user confirms a dialog.
     */
    private void checkAppUpdate() {
        Map<String, Object> params = new HashMap<String, Object>(3);
        params.put("account", RamStatic.loginAccount.getAccount());
        params.put("clientType", "ANDROID_PHONE_POS_" + "valririo".toUpperCase());
        String signatureOfRequest = Encryption.sign(JsonUtil.getInstance().toJson(params), RamStatic.loginAccount.getPassword());
        ApiClient.post(ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/version/queryLatestUserUpdateVersion"), this, params, SdkUpgrade.class, null, signatureOfRequest, new ApiCallback() {
            @Override
            public void success(ApiRespondData apiRespondData) {
                if (apiRespondData.isSuccess()) {
                    Log.i("upg---->", apiRespondData.getRaw());
                    final SdkUpgrade sdkUpgrade = (SdkUpgrade) apiRespondData.getResult();
                    if (sdkUpgrade != null) {
                        // The version must compare higher than the running one and the expiry time
                        // must be later than now.
                        if (compareVersionNames(sdkUpgrade.getEdition(), ClickGuard.getVersionName()) > 0
                                && sdkUpgrade.getExpiredDateTime().compareTo(ClickGuard.getNowDateTime()) > 0) {
                            upgradeDownloader = new AppDownloader(HysMainActivity.this);
                            upgradeDownloader.setCallback(new AppDownloader.DownloadCallback() {
                                @Override
                                public void onProgress(int downloaded, int total) {
                                    // Progress is a whole percent: 512 of 2048 units gives 25; the
                                    // dialog closes at 100.
                                    long progress = downloaded * 100L / total;
                                    AppLogger.info("\u4e0b\u8f7d\u8fdb\u5ea6>>>>>" + progress + "%");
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
                                    if (updateDialog != null) {
                                        updateDialog.dismissAllowingStateLoss();
                                    }

                                    // A non-quiet download installs at once; a quiet one prompts
                                    // when the screen is active and otherwise waits for onResume
                                    // through installPending.
                                    if (!quietUpgrade) {
                                        upgradeDownloader.install();
                                    } else if (isActive) {
                                        showInstallAppDialog();
                                    } else {
                                        installPending = true;
                                    }
                                }
                            });
                            // A quiet flag of 1 marks the update as forced; without Wi-Fi the user
                            // gets a dialog asking to download now.
                            if (sdkUpgrade.getQuiet() != null && sdkUpgrade.getQuiet().intValue() == 1) {
                                forceUpdate = true;
                                if (ClickGuard.isWifiConnected(HysMainActivity.this.hostContext)) {
                                    quietUpgrade = true;
                                    upgradeDownloader.start(sdkUpgrade.getUrl(), sdkUpgrade.getEdition(), ClickGuard.getAppName() + sdkUpgrade.getEdition(), ClickGuard.getAppName());
                                } else {
                                    WarningDialogFragment fragment = WarningDialogFragment.newInstance(getString(R.string.title_new_vsesion), getString(R.string.tips_no_wifi_update));
                                    fragment.setPositiveText(getString(R.string.update_now));
                                    fragment.show(hostContext);
                                    fragment.setDialogListener(new BaseDialogFragment.DialogListener() {
                                        @Override
                                        public void onCancel() {
                                        }

                                        @Override
                                        public void onDismiss() {
                                        }

                                        @Override
                                        public void onConfirm(Intent intent) {
                                            startUpgradeDownload(sdkUpgrade);
                                        }
                                    });
                                }
                            } else {
                                // Without server release notes the dialog shows a default message
                                // built with the app name.
                                forceUpdate = false;
                                String newsMessage = sdkUpgrade.getNews();
                                if (TextUtils.isEmpty(newsMessage)) {
                                    newsMessage = getString(R.string.app_upgrade, ClickGuard.getAppName());
                                }
                                WarningDialogFragment fragment = WarningDialogFragment.newInstance(getString(R.string.title_new_vsesion), newsMessage);
                                fragment.setPositiveText(getString(R.string.update_now));
                                fragment.show(hostContext);
                                fragment.setDialogListener(new BaseDialogFragment.DialogListener() {
                                    @Override
                                    public void onCancel() {
                                    }

                                    @Override
                                    public void onDismiss() {
                                    }

                                    @Override
                                    public void onConfirm(Intent intent) {
                                        startUpgradeDownload(sdkUpgrade);
                                    }
                                });
                            }
                        } else {
                            AppLogger.info("\u5df2\u7ecf\u662f\u6700\u65b0\u7248\u672c\u4e86");
                        }
                    } else {
                        AppLogger.info("\u4e91\u7aef\u672a\u914d\u7f6e\u8be5\u8d26\u53f7UserUpdateVersion\u6216\u8be5\u66f4\u65b0\u5df2\u8fc7\u671f");
                    }

                } else {
                    showMessage(getString(R.string.query_new_version_error));
                }
            }

            @Override
            public void error(ApiRespondData apiRespondData) {
                showMessage(getString(R.string.query_new_version_error));
            }
        });
    }

    /**
     * Compares dot-separated versions part by part, numerically where both parts are digits.
     */
    public static int compareVersionNames(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String x = i < pa.length ? pa[i] : "0";
            String y = i < pb.length ? pb[i] : "0";
            // Numeric parts compare as numbers and others as text, and missing parts count as "0":
            // "1.10" beats "1.9", "1.2" equals "1.2.0", and "1.2a" against "1.2b" falls to text
            // order.
            int c = x.matches("\\d+") && y.matches("\\d+") ? new BigDecimal(x).compareTo(new BigDecimal(y)) : x.compareTo(y);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    /**
     * Starts the download and replaces any open progress dialog with a new one that onProgress
     * updates.
     */
    private void startUpgradeDownload(SdkUpgrade sdkUpgrade) {
        upgradeDownloader.start(sdkUpgrade.getUrl(), sdkUpgrade.getEdition(), ClickGuard.getAppName() + sdkUpgrade.getEdition(), ClickGuard.getAppName());
        if (updateDialog != null) {
            updateDialog.dismissAllowingStateLoss();
        }
        updateDialog = UpdateDialogFragment.newInstance();
        updateDialog.show(hostContext);
    }

    /**
     * Forced updates get a single button and no cancel. Confirming installs and sets
     * installPending, so the dialog returns on the next resume if the install did not replace the
     * app.
     */
    private void showInstallAppDialog() {
        WarningDialogFragment fragment = WarningDialogFragment.newInstance(getString(R.string.hint_apk_install_now), DimenUtil.getString(forceUpdate ? R.string.force_install_app_hint : R.string.message_install_app_hint));
        if (forceUpdate) {
            fragment.setSingleButton(true);
            fragment.setCancelEnabled(false);
        }
        fragment.show(hostContext);
        fragment.setDialogListener(new BaseDialogFragment.DialogListener() {
            @Override
            public void onConfirm(Intent intent) {
                upgradeDownloader.install();
                installPending = true;
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onDismiss() {
            }
        });
    }

    /**
     * Server errors show their message; network errors show the network dialog while active and a
     * toast otherwise.
     */
    private void handleRequestError(ApiRespondData apiRespondData) {
        if (apiRespondData.getVolleyError() == null) {
            showMessage(apiRespondData.getAllErrorMessage());
        } else {
            if (isActive) {
                NetWarningDialogFragment.newInstance().show(this);
            } else {
                showToast(R.string.net_error_warning);
            }
        }
    }

    /**
     * Builds the screen. The binding, theme and a fresh SellingManager come first, then the modes
     * and list listeners, and productItemListener is created before any adapter that takes it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base class asks to skip init, no views are bound, and nothing else here runs.
        if (skipInit) {
            return;
        }
        setContentView(R.layout.activity_hys_main);
        viewsReady = true;
        AppSettings.hysLaunched = true;
        ButterKnife.bind(this);
        initBase();
        ButtonStyle.applyTheme(this);
        ButtonStyle.applyThemeViews(this, titleBar, llCheckoutBtn, myOrderItemLl);
        // Replaces the shared selling state with a new manager and gives it a new sale uid.
        RamStatic.sdkUserState = new SellingManager();
        RamStatic.sdkUserState.lastSaleUid = MoneyUtil.nextId();
        productSpeaker = ProductSpeaker.create(this);
        // The order list starts open; onInitDone closes it once categories load.
        setOrderListVisible(true);
        initModes();

        // Run mode 4 starts in HysMode, others in SellMode; both set sale mode 1 and click the
        // first category.
        if (AppSettings.runMode == 4) {
            currentMode = hysMode;
            currentMode.enter();
        } else {
            currentMode = sellMode;
            currentMode.enter();
        }

        // Two grid columns in the use-mode setting, three otherwise; onRefreshEvent type 24
        // applies the same rule.
        productGv.setNumColumns(PosSettings.isUseMode() ? 2 : 3);

        // Work is posted so it runs after the click finishes. In check mode a combo category at
        // position 0 is refused; otherwise a subcategory popup opens when the category has
        // children, the header is hidden and the category loads.
        ctgLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                AppLogger.info("ctgLs position = " + position);
                AppLogger.getInstance().log("ctgLs onItemClick:" + position);
                ctgLs.post(new Runnable() {
                    @Override
                    public void run() {
                        if (RamStatic.sdkUserState.saleMode == 3 && position == 0
                                && RamStatic.categoryOptions.get(0).getSdkCategory().getUid() == -998L) {
                            showToast(RamStatic.sdkUserState.checkZero ? R.string.combo_can_not_check_zero : R.string.combo_can_not_check);
                            return;
                        }
                        long parentUid = RamStatic.categoryOptions.get(position).getSdkCategory().getUid();
                        List<SdkCategoryOption> sdkCategoryOptions = RamStatic.categoryOptionMap.get(parentUid);
                        if (ListUtils.isNotEmpty(sdkCategoryOptions)) {
                            AppLogger.info("showSubcategoryPop");
                            showSubcategoryPopup(view, position, sdkCategoryOptions);
                        }

                        productLsHeaderTv.setVisibility(View.GONE);
                        categoryAdapter.setSelectedPosition(position);
                        selectCategoryAt(position);
                    }
                });
            }
        });

        // Same flow for the check-mode category list, with the check-zero message for the combo
        // category.
        hysCtgLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                AppLogger.info("ctgLs position = " + position);
                AppLogger.getInstance().log("hysCtgLs onItemClick:" + position);
                ctgLs.post(new Runnable() {
                    @Override
                    public void run() {
                        if (RamStatic.sdkUserState.saleMode == 3 && position == 0
                                && RamStatic.categoryOptions.get(0).getSdkCategory().getUid() == -998L) {
                            showToast(R.string.combo_can_not_check_zero);
                            return;
                        }
                        long parentUid = RamStatic.categoryOptions.get(position).getSdkCategory().getUid();
                        List<SdkCategoryOption> sdkCategoryOptions = RamStatic.categoryOptionMap.get(parentUid);
                        if (ListUtils.isNotEmpty(sdkCategoryOptions)) {
                            AppLogger.info("showSubcategoryPop");
                            showSubcategoryPopup(view, position, sdkCategoryOptions);
                        }

                        hysProductLsHeaderTv.setVisibility(View.GONE);
                        categoryAdapter.setSelectedPosition(position);
                        selectCategoryAt(position);
                    }
                });
            }
        });

        hysProductLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppLogger.info("productLs onItemClick = " + position);
                updateCurrentProduct(position, null, null);
            }
        });

        // Must come before the order list adapter is built below and before any category
        // selection, because both pass productItemListener on.
        initProductPhotoListener();
        // Starts this screen's cart empty.
        RamStatic.sdkUserState.resetCart();

        categoryAdapter = new CategoryAdapter(this);
        ctgLs.setAdapter(categoryAdapter);

        setSystemUiListener();
        RamStatic.hysRunning = true;

        // Returning false lets the long press fall through to other handlers after the mode
        // change.
        titleBar.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                toggleModeOnLongPress();
                return false;
            }
        });

        orderLayoutManager = new GridLayoutManager(this, 2);
        orderLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        orderListRv.setLayoutManager(orderLayoutManager);
        orderListRv.setHasFixedSize(true);
        orderListRv.addItemDecoration(new SpaceItemDecoration(
                DimenUtil.getDimen(R.dimen.hys_order_rv_space),
                0,
                0,
                DimenUtil.getDimen(R.dimen.hys_order_rv_bottom_space)));

        orderListAdapter = new HysMainOrderListAdapter(this, productItemListener);
        orderListAdapter.setOrderItemListener(orderItemListener);
        orderListRv.setAdapter(orderListAdapter);

        WxApiHelper.initWxpayface(null);
        // The first theme gets the red label, others grey; onHysThemeColorNotifyEvent repeats this
        // on theme changes.
        if (ButtonStyle.currentTheme == ButtonStyle.themes[0]) {
            leftBottomTv.setTextColor(getResources().getColor(R.color.hys_red));
        } else {
            leftBottomTv.setTextColor(getResources().getColor(R.color.gray02));
        }

        // These calls run last, once views, modes and adapters exist.
        queryAdyenCurrency();
        updateFunEntryVisibility(true);
        openFunMain();
    }

    /**
     * Only with a client app key: queries pay methods and saves the first currency listed.
     */
    private void queryAdyenCurrency() {
        if (TextUtils.isEmpty(AppSettings.clientAppKey)) {
            return;
        }

        AdyenHelper.queryPaymentMethods().onSuccess(data -> saveAdyenCurrency(data));
    }

    /**
     * A failed reply or empty currency list leaves the saved currency unchanged.
     */
    private static void saveAdyenCurrency(ApiRespondData data) {
        if (data.isSuccess()) {
            AdyenPaymentMethodsResponse response = (AdyenPaymentMethodsResponse) data.getResult();
            if (ListUtils.isNotEmpty(response.getCurrency())) {
                AdyenHelper.setCurrency((String) response.getCurrency().get(0));
            }
        }
    }

    /**
     * Shows the children of a category beside its row, up to four rows tall, with an arrow
     * pointing at the row. The popup is vertically centred on the row and pushed inside the status
     * and navigation bars, and the arrow moves to keep pointing at the row.
     */
    private void showSubcategoryPopup(final View view, final int position, final List<SdkCategoryOption> sdkCategoryOptions) {
        AppLogger.info("showSubcategoryPop rootView = " + view);
        if (view == null) {
            return;
        }
        int[] xy = new int[2];
        view.getLocationOnScreen(xy);
        AppLogger.info("rootViewXY = " + xy[0] + ", " + xy[1]);
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.hys_pop_subcategory, null, false);
        // Measuring with unspecified size gives the arrow a measured height before the popup is
        // shown.
        popupView.measure(0, 0);
        final ImageView arrowIv = (ImageView) popupView.findViewById(R.id.arrow_iv);
        ListView subcategoryLv = (ListView) popupView.findViewById(R.id.subcategory_lv);
        subcategoryLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int itemPosition, long id) {
                // Picking a child closes the popup, sets the header to "Parent > Child" using shop
                // display names when set, and loads the child category.
                if (subcategoryPopup != null && subcategoryPopup.isShowing()) {
                    subcategoryPopup.dismiss();
                }
                SdkCategoryOption parentCategoryOption = RamStatic.categoryOptions.get(position);
                String displayName = parentCategoryOption.geteShopDisplayName();
                if (StringUtil.isBlank(displayName)) {
                    displayName = parentCategoryOption.getSdkCategory().getName();
                }
                final SdkCategoryOption sdkCategoryOption = sdkCategoryOptions.get(itemPosition);
                String name = sdkCategoryOption.geteShopDisplayName();
                if (StringUtil.isBlank(name)) {
                    name = sdkCategoryOption.getSdkCategory().getName();
                }
                if (RamStatic.sdkUserState.saleMode == 3) {
                    hysProductLsHeaderTv.setText(displayName + " > " + name);
                    hysProductLsHeaderTv.setVisibility(View.VISIBLE);
                } else {
                    productLsHeaderTv.setText(displayName + " > " + name);
                    productLsHeaderTv.setVisibility(View.VISIBLE);
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        selectCategory(sdkCategoryOption);
                    }
                });
            }
        });
        subcategoryLv.setAdapter(new HysSubCategoryAdapter(this, sdkCategoryOptions));

        // Rows are h plus one pixel: h = 60 and 6 children give (61 * 4 + 1.5) = 245 after
        // truncation.
        int h = DimenUtil.getDimen(R.dimen.main_ctg_mini_height);
        int space = 1;
        int popupWindowHeight;
        if (sdkCategoryOptions.size() > 4) {
            popupWindowHeight = (int) ((h + space) * 4 + 1.5);
        } else {
            popupWindowHeight = (int) ((h + space) * sdkCategoryOptions.size() + 1.5);
        }
        AppLogger.info("popupWindowHeight = " + popupWindowHeight);
        int halfPopupHeight = popupWindowHeight / 2;
        // showAsDropDown puts the popup below the row; moving up by half the row and half the
        // popup centres it on the row.
        int y = -view.getHeight() / 2 - halfPopupHeight;
        int midY = xy[1] + view.getHeight() / 2;
        int statusBarHeight = ClickGuard.getStatusBarHeight(this);
        int popupTop = midY - halfPopupHeight;
        // Example: row middle 100, half popup 122, status bar 24 gives top -22, so y moves down by
        // 122 - 100 + 24 = 46 and the top lands at the status bar.
        if (popupTop < statusBarHeight) {
            y += halfPopupHeight - midY + statusBarHeight;
        }
        int bottom = ClickGuard.getNavigationBarHeight(this);
        int curHeight = ClickGuard.getScreenSize(this).y;
        int pre = arrowIv.getMeasuredHeight() / 2;
        // The arrow starts in the popup's middle and moves up by the same 46 so it still points at
        // the row middle.
        int arrowTopMargin = halfPopupHeight - pre;
        if (popupTop < statusBarHeight) {
            arrowTopMargin -= statusBarHeight - popupTop;
        }
        int visibleBottom = curHeight - bottom;
        // When the popup would pass the navigation bar it moves up by the overflow and the arrow
        // moves down; a row middle past the visible bottom pins the arrow near the popup's bottom.
        if (midY + halfPopupHeight > visibleBottom) {
            y -= midY + halfPopupHeight - visibleBottom;
            if (midY + pre > visibleBottom) {
                arrowTopMargin += halfPopupHeight - pre;
            } else {
                arrowTopMargin += halfPopupHeight - (visibleBottom - midY);
            }
            AppLogger.info("arrowTopMargin = " + arrowTopMargin);
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) arrowIv.getLayoutParams();
        layoutParams.topMargin = arrowTopMargin;
        arrowIv.setLayoutParams(layoutParams);
        // Not focusable and touchable outside, so touches outside close it without taking focus
        // from the screen.
        subcategoryPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, popupWindowHeight);
        subcategoryPopup.setBackgroundDrawable(new ColorDrawable(DimenUtil.getColor(R.color.transparent)));
        subcategoryPopup.setOutsideTouchable(true);
        subcategoryPopup.setFocusable(false);
        subcategoryPopup.showAsDropDown(view, DimenUtil.getDimen(R.dimen.hys_pop_margin_left), y);
    }

    /**
     * Returns the first pay name containing either of two markers, or null; payNames must have
     * been filled by hasMultiplePayMethods first.
     */
    private String findAliPayMethod() {
        for (int i = 0; i < payNames.size(); i++) {
            String s = payNames.get(i);
            if (s.contains("\u652f\u4ed8\u5b9d") || s.contains("AliPay")) {
                return s;
            }
        }

        return null;
    }

    /**
     * Same search with two other markers; null leads request 2008 to show the pay setting error.
     */
    private String findWxPayMethod() {
        for (int i = 0; i < payNames.size(); i++) {
            String s = payNames.get(i);
            if (s.contains("\u5fae\u4fe1") || s.contains("WxPay")) {
                return s;
            }
        }

        return null;
    }

    /**
     * Syncs the ad folder with the ad list. Enabled ads of range type 1 missing on disk are queued
     * for download; other ads lose their cached file. Cached images matching no image ad are
     * deleted, and the queue downloads one file at a time.
     */
    private void downloadAdResources() {
        if (adDownloadTasks != null) {
            adDownloadTasks.clear();
        }
        if (ListUtils.isNotEmpty(RamStatic.secondScreenAds)) {
            for (SyncSecondScreenAD ad : RamStatic.secondScreenAds) {
                String ur = ad.getFileUrl();
                String path;
                if (ad.getAdType() == 0) {
                    path = CompressOptions.adImageDir + StringUtil.toLocalFileName(ur);
                } else {
                    path = CompressOptions.adVideoDir + StringUtil.toLocalFileName(ur);
                }
                String url = ApiConfig.getAdBaseUrl() + ur;
                AppLogger.info("startADDownload...url = " + url);
                AppLogger.info("startADDownload...path = " + path);
                File file = new File(path);
                // A path that exists as a directory also counts as missing.
                if (ad.getEnabled() == 1 && ad.getRangeType() == 1) {
                    if (!file.exists() || file.isDirectory()) {
                        BaseDownloadTask task = FileDownloader.getInstance().create(url)
                                .setPath(path)
                                .setTag(ad.getUid());
                        adDownloadTasks.add(task);
                    }
                } else {
                    // Only files whose path contains the cache marker are deleted.
                    if (file.exists() && file.isFile() && file.getPath() != null && file.getPath().contains(StringUtil.cacheMarker)) {
                        file.delete();
                    }
                }
            }
        }

        if (ListUtils.isNotEmpty(adDownloadTasks)) {
            FileDownloadListener queueTarget = new FileDownloadListener() {
                @Override
                protected void completed(BaseDownloadTask task) {
                    AppLogger.info("queueTarget completed = " + task);
                    // Each finished file posts refresh type 29 so the ad screen can reload.
                    RefreshEvent refreshEvent = new RefreshEvent();
                    refreshEvent.setType(29);
                    BusProvider.getInstance().post(refreshEvent);
                }

                @Override
                protected void blockComplete(BaseDownloadTask task) {

                }

                @Override
                protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {

                }

                @Override
                protected void error(BaseDownloadTask task, Throwable e) {
                    AppLogger.info("queueTarget error = " + e);
                }

                @Override
                protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    AppLogger.info("queueTarget paused = " + task);
                }

                @Override
                protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                }

                @Override
                protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    AppLogger.info("queueTarget progress task = " + task + ", soFarBytes = " + soFarBytes + ", totalBytes = " + totalBytes);
                }

                @Override
                protected void retry(BaseDownloadTask task, Throwable ex, int retryingTimes, int soFarBytes) {
                    AppLogger.info("queueTarget retry = " + retryingTimes);
                }

                @Override
                protected void warn(BaseDownloadTask task) {
                    AppLogger.info("queueTarget warn = " + task);
                }
            };
            final FileDownloadQueueSet queueSet = new FileDownloadQueueSet(queueTarget);
            // A local image survives only if its path contains the cloud name of some image ad of
            // range type 1.
            File file = new File(CompressOptions.adImageDir);
            if (file.exists() && file.isDirectory()) {
                for (File tempFile : file.listFiles()) {
                    if (tempFile.isFile() && FileUtils.isImageFile(tempFile)) {
                        String path = tempFile.getAbsolutePath();
                        AppLogger.info("startADDownload...\u672c\u5730\u5b58\u5728\u7684\u56fe\u7247=" + path);
                        boolean exists = false;
                        for (SyncSecondScreenAD ad : RamStatic.secondScreenAds) {
                            String cloudPath = StringUtil.toCloudFileName(ad.getFileUrl());
                            // 图片广告
                            if (ad.getAdType() == 0 && ad.getRangeType() == 1) {
                                AppLogger.info("startADDownload...\u4e91\u7aef\u5b58\u5728\u7684\u56fe\u7247\u8def\u5f84=" + cloudPath);
                                if (path.contains(cloudPath)) {
                                    exists = true;
                                    break;
                                }
                            }
                        }
                        if (!exists) {
                            if (tempFile.getPath() != null && tempFile.getPath().contains(StringUtil.cacheMarker)) {
                                AppLogger.info("startADDownload...\u4e91\u7aef\u4e0d\u5b58\u5728\u7684\u56fe\u7247\u8def\u5f84=" + path);
                                tempFile.delete();
                            }
                        }
                    }
                }
            }
            // Progress callbacks are turned off and each file gets one automatic retry.
            queueSet.disableCallbackProgressTimes();
            queueSet.setAutoRetryTimes(1);
            AppLogger.info("start download ads");

            FileDownloader.setup(this);
            queueSet.downloadSequentially(adDownloadTasks);
            queueSet.start();
            // Type 29 is also posted once when the queue starts, before any file finishes.
            RefreshEvent refreshEvent = new RefreshEvent();
            refreshEvent.setType(29);
            BusProvider.getInstance().post(refreshEvent);
        }
    }

    /**
     * Frees the upgrade downloader if an update check created one.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (upgradeDownloader != null) {
            upgradeDownloader.release();
        }
    }

    @Override
    protected void goToWelcome() {
        super.goToWelcome();
        ActivityLauncher.startWelcome(this, new Intent(this, WelcomeActivity.class));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent paramMotionEvent) {
        TouchTracker.getInstance().onTouch(paramMotionEvent);
        return super.dispatchTouchEvent(paramMotionEvent);
    }

    /**
     * Clicks the first category or warns that there are no products, closes the order list, starts
     * the ad download on a background executor and the member query, and checks for updates only
     * when self-ordering is off.
     */
    @Override
    protected boolean onInitDone() {
        if (categoryAdapter.getCount() > 0) {
            ctgLs.performItemClick(null, 0, 0);
        } else {
            WarningDialogFragment fragment = WarningDialogFragment.newInstance(R.string.product_empty_hint);
            fragment.setSingleButton(true);
            fragment.show(this);
        }
        setOrderListVisible(false);
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                downloadAdResources();
            }
        });
        MemberQueryHelper.start();
        if (!isElcSelfOrderEnabled()) {
            checkAppUpdate();
        }
        return super.onInitDone();
    }

    /**
     * Back never leaves directly. SellMode goes to handover once its exit allows; check-zero mode
     * asks for confirmation; other modes return to HysMode once their exit allows.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (currentMode == sellMode) {
                if (currentMode.exit()) {
                    goHandover(RamStatic.cashierData.getLoginCashier());
                }
            } else if (currentMode == checkZeroMode) {
                showExitDialog();
            } else {
                if (currentMode.exit()) {
                    currentMode = hysMode;
                    currentMode.enter();
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Refreshes categories after 19.5 s without interaction; otherwise waits the rest of 20 s and
     * checks again. Example: last touch 12 s ago gives a next delay of 8000 ms.
     */
    private void scheduleIdleTimeout(int delay) {
        operaLl.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isActive) {
                    long now = System.currentTimeMillis();
                    if (now - lastInteractionTime > 19500L) {
                        refreshCategories();
                    } else {
                        int nextDelay = (int) (20000L - (now - lastInteractionTime));
                        scheduleIdleTimeout(nextDelay);
                    }
                }
            }
        }, delay);
    }

    /**
     * Opens the ad loop once the idle monitor has seen no touch for the ad screen's idle time; the
     * check stops while the screen is inactive and starts again on resume.
     */
    private final Runnable adCheck = new Runnable() {
        @Override
        public void run() {
            if (isActive) {
                long idle = ManagerApp.idleMonitor.getIdleMillis();
                // The ad screen opens once idle time is within 500 ms of its duration; otherwise
                // the check is reposted for the remaining time, for instance after 8 s of a 30 s
                // duration it waits 22 s.
                if (idle > HysNewADActivity.defaultDurationMs - 500) {
                    startActivity(new Intent(HysMainActivity.this, HysNewADActivity.class));
                } else {
                    operaLl.postDelayed(this, HysNewADActivity.defaultDurationMs - idle);
                }
            }
        }
    };

    @Override
    public void onUserInteraction() {
        AppLogger.info("ActivityMain onUserInteraction");
        lastInteractionTime = System.currentTimeMillis();
        super.onUserInteraction();
    }

    /**
     * Exits to idle once time since the last interaction passes timeoutMs minus 500 ms, provided
     * timeoutMs is not 0; otherwise it waits for the rest. Example: a 60 s timeout with the last
     * touch 45 s ago waits 15 s more.
     */
    private void startAutoLogoutTimer(final int delay) {
        operaLl.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isActive) {
                    long now = System.currentTimeMillis();
                    if (now - lastInteractionTime > timeoutMs - 500) {
                        if (timeoutMs != 0) {
                            CouponPayHelper.goIdleExit(HysMainActivity.this);
                        }
                    } else {
                        int nextDelay = (int) (timeoutMs - (now - lastInteractionTime));
                        startAutoLogoutTimer(nextDelay);
                    }
                }
            }
        }, delay);
    }

    public void setSystemUiListener() {
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {

            }
        });
    }

    /**
     * Loads a subcategory chosen in the popup. categoryUid 0 re-clicks the first top category, a
     * child of the combo category loads its combo groups, and any other child loads its products
     * into the grid or, in check mode, the check list.
     */
    private void selectCategory(SdkCategoryOption sdkCategoryOption) {
        if (sdkCategoryOption.getCategoryUid().longValue() == 0L) {
            selectedCategory = RamStatic.categoryOptions.get(0);
            ctgLs.performItemClick(null, 0, 0);
            return;
        }

        if (sdkCategoryOption.getSdkCategory().getParentUid() == -998L) {
            selectedCategory = sdkCategoryOption;
            comboGroups = RamStatic.sdkUserState.getPromotionComboGroups(true, sdkCategoryOption.getCategoryUid(), null, false);
            comboAdapter = new ComboGroupAdapter(this, comboGroups, productItemListener);
            productGv.setAdapter(comboAdapter);
            return;
        }
        selectedCategory = sdkCategoryOption;
        RamStatic.sdkUserState.loadCategoryProducts(sdkCategoryOption, RamStatic.sdkUserState.saleMode);
        displayProducts = new ArrayList<>(RamStatic.products);
        if (RamStatic.sdkUserState.saleMode == 3) {
            checkProductAdapter = new CheckProductAdapter(this, displayProducts);
            hysProductLs.setAdapter(checkProductAdapter);
            return;
        }
        productAdapter = new ProductAdapter(this, displayProducts, productItemListener);
        productGv.setAdapter(productAdapter);
    }

    /**
     * Type 0 starts the printer; type 1 only reads the status.
     */
    @Subscribe
    public void onSericeInitedOK(InitEvent initEvent) {
        AppLogger.info("DDDDDDDDD onSericeInitedOK");
        int type = initEvent.getType();
        if (type == 0) {
            PrinterStarter.startPrinter();
        }

        if (type == 1) {
            initEvent.getStatus();
        }
    }

    /**
     * Scans are handled only while the screen is active and the account may sell; only input type
     * 0 is treated as a barcode.
     */
    @Subscribe
    public void onInputEvent(final InputEvent inputEvent) {
        if (!isActive) {
            return;
        }

        if (RamStatic.sdkUserState.isManagerAccount()) {
            showToast(R.string.manager_account_can_not_sale);
            return;
        }

        if (!AppSettings.accountSaleAllowed) {
            ManagerApp.getInstance().showToast(R.string.account_can_not_sale);
            return;
        }

        final String data = inputEvent.getData();
        if (inputEvent.getType() == 0) {
            AppLogger.debug("scan", "onInputEvent=====data=" + data);
            searchByBarcode(data);
        }
    }

    /**
     * Tries an exact enabled barcode first, then a scale barcode, and shows "not found" only when
     * both fail. Toasts and messages go through runOnUiThread, so the caller's thread does not
     * matter.
     */
    public void searchByBarcode(final String barcode) {
        AppLogger.getInstance().log(tagPrefix + "searchKeywords keyword = " + barcode);
        SdkProduct sdkProduct = ProductTable.getInstance().searchOneRow("barcode=? AND enable=1", new String[]{barcode});
        if (sdkProduct != null) {
            Product product = new Product(sdkProduct, BigDecimal.ONE);
            if (RamStatic.sdkUserState.isStockEnough(product)) {
                RamStatic.sdkUserState.tryAddProduct(product);
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast(R.string.sell_out);
                    }
                });
            }
        } else if (!searchScaleBarcode(barcode)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showMessage(getString(R.string.hys_product_barcode_not_found, barcode));
                }
            });
        }
    }

    /**
     * One matching product becomes a weighed line added at once; several open the chooser, with
     * pendingScanResult kept for request 8. Returns true whenever the search found a scale
     * barcode, also when the chooser opened.
     */
    public boolean searchScaleBarcode(String barcode) {
        ScaleBarcodeSearchResult scaleBarcodeSearchResult = ScaleBarcodeSearcher.search(barcode, hostContext);
        pendingScanResult = scaleBarcodeSearchResult;
        if (scaleBarcodeSearchResult != null) {
            Cursor cursor = scaleBarcodeSearchResult.getCursor();
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                SdkProduct sdkProduct = ProductTable.getInstance().toSdkProduct(cursor);
                Product product = ScaleWeightUtil.createScaleProduct(pendingScanResult, sdkProduct);
                if (pendingScanResult.getCursor() != null) {
                    pendingScanResult.getCursor().close();
                }

                pendingScanResult = null;
                // When no weighed product can be built, false lets searchByBarcode report the
                // barcode as not found.
                if (product == null) {
                    cursor.close();
                    return false;
                }
                RamStatic.sdkUserState.tryAddProduct(product);
            } else {
                Intent intent = new Intent(this, PopProductSelectActivity.class);
                intent.putExtra("preBarcode", pendingScanResult.getBarcode());
                intent.putExtra("searchType", 1);
                ActivityLauncher.goProductSelect(this, intent);
            }
            cursor.close();
            return true;
        }
        return false;
    }

    /**
     * Answers each cart recalculation. In check mode only the lists are refreshed, which never
     * reads the event, so CheckZeroMode can pass null. Otherwise the cart lists, panels and totals
     * are rebuilt, the coupon is checked against the discount result, and the pass-product prompt
     * and group checkout follow.
     */
    @Subscribe
    public void onCaculateEvent(CaculateEvent caculateEvent) {
        AppLogger.info("MainActivity onCaculateEvent");
        if (RamStatic.sdkUserState.saleMode == 3) {
            if (checkProductAdapter != null) {
                checkProductAdapter.notifyDataSetChanged();
            }
            categoryAdapter.notifyDataSetChanged();
        } else {
            List<Product> resultPlus = caculateEvent.getResultPlus();
            AppLogger.info("resultPlus = " + resultPlus);
            refreshCustomerInfo();
            if (resultPlus != null) {
                rightTv.setVisibility(ListUtils.isNotEmpty(resultPlus) ? View.VISIBLE : View.INVISIBLE);
                // Both cart lists are overwritten with the recalculated lines, keeping them equal.
                RamStatic.sdkUserState.sellingData.sellingProducts.clear();
                RamStatic.sdkUserState.sellingData.sellingProducts.addAll(resultPlus);
                RamStatic.sdkUserState.sellingData.resultPlus.clear();
                RamStatic.sdkUserState.sellingData.resultPlus.addAll(resultPlus);

                // The cart panel shows while group products exist, unless a group checkout is
                // pending.
                if (RamStatic.sdkUserState.groupProducts.size() > 0 && !checkoutPending) {
                    setOrderListVisible(true);
                } else {
                    setOrderListVisible(false);
                }

                // The heavy refresh is delayed 550 ms; several recalculations within that time
                // each queue their own message.
                refreshHandler.sendEmptyMessageDelayed(refreshWhat, 550);

                RefreshEvent refreshEvent = new RefreshEvent();
                refreshEvent.setType(19);
                BusProvider.getInstance().post(refreshEvent);
                // Sums the original line amounts: lines of 10.00 and 20.00 with a real pay of
                // 25.00 show a struck-through 30.00; equal sums hide the row.
                BigDecimal oriProPrice = BigDecimal.ZERO;
                for (int i = 0; i < resultPlus.size(); i++) {
                    Product product = resultPlus.get(i);
                    oriProPrice = oriProPrice.add(product.getOriginalAmount());
                }
                if (oriProPrice.compareTo(CouponPayHelper.getRealPay()) != 0) {
                    originalPriceTv.setText(CurrencyConfig.symbol + MoneyUtil.format(oriProPrice));
                    originalPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    llOriginalPrice.setVisibility(View.VISIBLE);
                } else {
                    originalPriceTv.setText("");
                    llOriginalPrice.setVisibility(View.INVISIBLE);
                }

                // A coupon that gives no discount is dropped and the checkout flags reset, and the
                // return skips the prompt and group checkout below. A coupon missing from the used
                // codes is dropped with a message.
                if (ListUtils.isNotEmpty(RamStatic.sdkUserState.sellingData.customerCoupons)) {
                    if (RamStatic.sdkUserState.sellingData.couponDiscount.compareTo(BigDecimal.ZERO) == 0) {
                        RamStatic.sdkUserState.sellingData.customerCoupons = null;
                        resetCheckoutFlags();
                        return;
                    }
                    List<String> usedCouponCodes = RamStatic.sdkUserState.sellingData.discountResult.getUsedCouponCodes();
                    if (ListUtils.isNotEmpty(usedCouponCodes)) {
                        if (!usedCouponCodes.contains(RamStatic.sdkUserState.sellingData.customerCoupons.get(0).getCode())) {
                            showMessage(getString(R.string.coupon_can_not_use, RamStatic.sdkUserState.sellingData.customerCoupons.get(0).getCode()));
                            RamStatic.sdkUserState.sellingData.customerCoupons = null;
                        }
                    } else {
                        showMessage(getString(R.string.coupon_can_not_use, RamStatic.sdkUserState.sellingData.customerCoupons.get(0).getCode()));
                        RamStatic.sdkUserState.sellingData.customerCoupons = null;
                    }
                }

                // The pass-product prompt comes before the group checkout.
                showPassProductDialog();
                handleGroupCheckout();
            }
        }
    }

    /**
     * Asks once per sale whether to use pass-product costs: only while active, only in state 0,
     * and only when a cart line has such a cost. Confirm sets state 1; cancel or dismiss set -1,
     * zero the discount and recalculate.
     */
    public void showPassProductDialog() {
        AppLogger.debug("dev", "========showPassProductUseDialog==========");
        if (!isActive) {
            return;
        }
        SellingData sellingData = RamStatic.sdkUserState.sellingData;
        if (sellingData.passProductState != 0) {
            return;
        }

        boolean usableCost = false;
        for (Product p : sellingData.resultPlus) {
            if (p.getSdkCustomerPassProductCost() != null) {
                usableCost = true;
                break;
            }
        }

        if (!usableCost) {
            return;
        }

        BaseDialogFragment dialogFragment = WarningDialogFragment.newInstance(R.string.confirm_use_pass_product);
        dialogFragment.setDialogListener(new BaseDialogFragment.DialogListener() {
            @Override
            public void onConfirm(Intent intent) {
                RamStatic.sdkUserState.sellingData.passProductState = 1;
            }

            @Override
            public void onCancel() {
                SellingData data = RamStatic.sdkUserState.sellingData;
                data.passProductState = -1;
                data.passProductDiscount = BigDecimal.ZERO;
                RamStatic.sdkUserState.pauseSale();
            }

            @Override
            public void onDismiss() {
                SellingData data = RamStatic.sdkUserState.sellingData;
                data.passProductState = -1;
                data.passProductDiscount = BigDecimal.ZERO;
                RamStatic.sdkUserState.pauseSale();
            }
        });
        dialogFragment.show(hostContext);
    }

    /**
     * Applies a changed price to the first loaded product with that uid as sell, minimum and
     * maximum price, then refreshes the grid when one matched.
     */
    public void updateCurrentPrice(SdkCurrentPrice price) {
        int updatePosition = -1;
        for (int i = 0; i < RamStatic.products.size(); i++) {
            Product product = RamStatic.products.get(i);
            SdkProduct sdkProduct = product.getSdkProduct();
            if (sdkProduct.getUid() != price.getProductUid()) {
                continue;
            }
            BigDecimal currentPrice = price.getCurrentPrice();
            sdkProduct.setSellPrice(currentPrice);
            product.setShowMinPrice(currentPrice);
            product.setShowMaxPrice(currentPrice);
            updatePosition = i;
            break;
        }
        AppLogger.info("setCurrentPriceProduct updatePosition = " + updatePosition);
        if (updatePosition > -1) {
            productAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Cashiers with the handover permission go straight to handover; others confirm first, and a
     * tagged loading dialog follows the handover started in the background. onLoadingEvent reacts
     * to its tag.
     */
    public void goHandover(SdkCashier cashier) {
        AppLogger.info("go2Handover");
        if (cashier.hasAuth(1369619075620681065L)) {
            ActivityLauncher.goHandover(this);
        } else {
            BaseDialogFragment dialogFragment = WarningDialogFragment.newInstance(R.string.handover_warning);
            dialogFragment.setDialogListener(new BaseDialogFragment.DialogListener() {
                @Override
                public void onConfirm(Intent intent) {
                    String handoverTag = tagPrefix + "handover";
                    addRequestTag(handoverTag);
                    loadingDialog = LoadingDialog.newInstance(handoverTag, DimenUtil.getString(R.string.handover_ing));
                    loadingDialog.show(HysMainActivity.this);
                    HandoverService.start(HysMainActivity.this, null, handoverTag);
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onDismiss() {
                }
            });
            dialogFragment.show(this);
        }
    }

    /**
     * Handles tagged HTTP replies from the bus; replies whose tag was never registered through
     * addRequestTag are ignored.
     */
    @Subscribe
    public void onHttpRespond(final ApiRespondData a) {
        final String tag = a.getTag();
        AppLogger.info("respondTag = " + tag + ", isSuccess = " + a.isSuccess());
        if (!handledTags.contains(tag)) {
            return;
        }
        hideLoading();
        // A successful coupon use pops the queue head and sends the next through the tagged
        // request, or resets the order once empty. A failed one drops all coupons, resets the
        // order and shows the network dialog or toast for network errors.
        if (tag.contains("use-coupon")) {
            if (a.isSuccess()) {
                if (tag.equals(tagPrefix + "use-coupon")) {
                    AppLogger.info("cpn------>\u4f18\u60e0\u5238\u4f7f\u7528\u6210\u529f");
                    if (RamStatic.sdkUserState.sellingData.customerCoupons.size() > 0) {
                        RamStatic.sdkUserState.sellingData.customerCoupons.remove(0);
                    }
                    if (RamStatic.sdkUserState.sellingData.customerCoupons.size() > 0) {
                        useOuterCoupon((CustomerPromotionCoupon) RamStatic.sdkUserState.sellingData.customerCoupons.get(0));
                    } else {
                        resetOrder();
                    }
                    return;
                }
            } else {
                AppLogger.info("cpn-------->" + a.getAllErrorMessage());
                VolleyError volleyError = a.getVolleyError();
                if (tag.equals(tagPrefix + "use-coupon")) {
                    RamStatic.sdkUserState.sellingData.customerCoupons = null;
                    resetOrder();
                }

                if (volleyError != null) {
                    if (isActive) {
                        NetWarningDialogFragment.newInstance().show(this);
                    } else {
                        showToast(R.string.net_error_warning);
                    }
                }
            }
        }

        stockRequestPending = false;

        // Stock pages are saved on a worker thread. A page of exactly 1000 rows asks for the next
        // page after its last id: 2500 rows come as 1000, 1000 and 500.
        if (tag.contains("update-stock")) {
            if (a.isSuccess()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ProductStock[] productStocks = (ProductStock[]) a.getResult();

                        AppLogger.info("productStocks.size = " + productStocks.length);
                        productStockManager.saveStocks(productStocks);
                        if (productStocks.length == 1000) {
                            lastStockId = productStocks[productStocks.length - 1].getId();
                            requestStockSync();
                        } else {
                            productStockManager.applyStockToProducts();
                            // When products referenced by stock are still being fetched, the reply
                            // tag is registered and the sync finishes in the queryProductsByUids
                            // branch.
                            if (ProductStockLoader.hasPending(tagPrefix)) {
                                addRequestTag(tagPrefix + "queryProductsByUids");
                                return;
                            }
                            // The temporary stock table is dropped once stock has been applied to
                            // products.
                            if (DbHelper.tableExists("productStocks")) {
                                DbHelper.dropTable("productStocks");
                            }
                            onStockSyncDone();
                        }
                    }
                }).start();
            } else {
                handleRequestError(a);
            }
        } else {
            if (a.isSuccess()) {
                // Fetched products are stored, and the sync finishes once none are still pending;
                // a failed fetch clears the loader and reports the error.
                if (tag.endsWith("queryProductsByUids")) {
                    SdkProduct[] products = (SdkProduct[]) a.getResult();
                    ProductTable.getInstance().insertProducts(products, 0, false);
                    if (!ProductStockLoader.hasPending(tagPrefix)) {
                        ProductStockLoader.clear();
                        onStockSyncDone();
                    }
                }
            } else {
                hideLoading();
                if (tag.endsWith("queryProductsByUids")) {
                    ProductStockLoader.clear();
                    handleRequestError(a);
                }
            }
        }
    }

    /**
     * Reapplies the theme to the title bar, checkout button and order header when the theme
     * changes.
     */
    @Subscribe
    public void onHysThemeColorNotifyEvent(HysThemeColorNotifyEvent event) {
        if (event.getType().equals("ThemeColorNotify")) {
            ButtonStyle.applyTheme(this);
            ButtonStyle.applyThemeViews(this, titleBar, llCheckoutBtn, myOrderItemLl);
            if (ButtonStyle.currentTheme == ButtonStyle.themes[0]) {
                leftBottomTv.setTextColor(getResources().getColor(R.color.hys_red));
            } else {
                leftBottomTv.setTextColor(getResources().getColor(R.color.gray02));
            }
        }
    }

    /**
     * For a handover tag this screen registered, callback codes 1 or 4 send the cashier back to
     * login.
     */
    @Subscribe
    public void onLoadingEvent(LoadingEvent event) {
        AppLogger.info(event);
        String tag = event.getTag();
        if (handledTags.contains(tag)) {
            int callBackCode = event.getCallBackCode();
            if (tag.contains("handover") && (callBackCode == 1 || callBackCode == 4)) {
                goCashierLogin();
            }
        }
    }

    /**
     * Marks handover as required, opens cashier login, closes this screen and clears the running
     * flag.
     */
    private void goCashierLogin() {
        ShiftState.setHandoverRequired(true);
        Intent intent = new Intent(this, CashierLoginActivity.class);
        intent.putExtra("from", 1);
        startActivity(intent);
        finish();
        RamStatic.hysRunning = false;
    }

    /**
     * Type 70 starts a group checkout, posted so it runs after the current event. Six data-change
     * types refresh categories now or after 20 s of idle, type 24 changes the grid columns and
     * reloads, and type 28 downloads ads again.
     */
    @Subscribe
    public void onRefreshEvent(final RefreshEvent event) {
        int type = event.getType();
        AppLogger.info("onRefreshEvent type = " + type);
        if (type == 70) {
            checkoutPending = true;
            checkoutStarted = false;
            setOrderListVisible(false);
            if (orderListAdapter != null) {
                orderListAdapter.notifyDataSetChanged();
            }
            boolean handled = canHandleGroupCheckout();
            logCheckoutState("success event, canHandle=" + handled);
            if (handled) {
                orderListRv.post(new Runnable() {
                    @Override
                    public void run() {
                        handleGroupCheckout();
                    }
                });
            }
            return;
        }

        // Refreshing clears the cart, so it waits until 19.5 s have passed since the last touch.
        if (type == 12 || type == 10 || type == 11 || type == 16 || type == 17 || type == 22) {
            AppLogger.info("onRefreshEvent currentFragment = " + currentFragment);
            long now = System.currentTimeMillis();
            if (now - lastInteractionTime > 19500L) {
                refreshCategories();
            } else {
                scheduleIdleTimeout((int) (20000L - (now - lastInteractionTime)));
            }
        }

        if (type == 24) {
            productGv.setNumColumns(PosSettings.isUseMode() ? 2 : 3);
            refreshCategories();
        }

        if (type == 28) {
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    downloadAdResources();
                }
            });
        }
    }

    /**
     * In run mode 4 it restarts full screen, the logout timer and the title. The ad check is
     * removed before being posted so repeated resumes do not stack checks. It also refreshes the
     * discount label and shows a pending install dialog.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (AppSettings.runMode == 4) {
            enterFullScreen();
            timeoutMs = ClickGuard.getAutoLogoutTimeout();
            if (timeoutMs > 0) {
                lastInteractionTime = System.currentTimeMillis();
                startAutoLogoutTimer(timeoutMs);
            }
            if (RamStatic.sdkUserState.checkZero) {
                titleTv.setText(R.string.menu_product_check_zero);
            } else {
                SdkUser sdkUser = RamStatic.sdkUser;
                if (sdkUser != null && sdkUser.getCompany() != null) {
                    titleTv.setText(RamStatic.sdkUser.getCompany());
                }
            }
        }
        // A stock request marked pending is cleared once the network state is 1; otherwise the
        // network warning shows.
        if (stockRequestPending) {
            if (NetworkMonitor.getNetworkState() == 1) {
                stockRequestPending = false;
            } else {
                NetWarningDialogFragment.newInstance().show(this);
            }
        }
        ManagerApp.idleMonitor.resume(this);
        operaLl.removeCallbacks(adCheck);
        operaLl.postDelayed(adCheck, HysNewADActivity.defaultDurationMs);
        discountEnabled = PosSettings.isHysUseDiscount();
        leftBottomTv.setText(discountEnabled ? R.string.hys_use_discount : R.string.hys_cancel_order);
        updateFunEntryVisibility(true);
        if (installPending) {
            installPending = false;
            showInstallAppDialog();
        }
    }

    /**
     * Pauses the idle monitor, so its idle time does not grow while the screen is hidden.
     */
    @Override
    protected void onPause() {
        super.onPause();
        ManagerApp.idleMonitor.pause();
    }

    /**
     * Dispatches the bound buttons; the bottom-left button opens coupon choice when discounts are
     * on and cancels the order when off.
     */
    @OnClick({R.id.right_tv, R.id.ll_discount_btn, R.id.ll_checkout_btn, R.id.left_iv, R.id.hys_fun_entry_tv, R.id.customer_ll})
    public void onClick(View view) {
        switch (view.getId()) {
            // With a customer logged in, a confirm dialog logs them out and recalculates; without
            // one, the login screen opens.
            case R.id.customer_ll:
                if (ClickGuard.isFastClick()) {
                    return;
                }
                if (RamStatic.sdkUserState.sellingData.customer != null) {
                    BaseDialogFragment dialogFragment = HysCommDialogFragment.newInstance(R.string.hys_customer_logout);
                    dialogFragment.setDialogListener(new BaseDialogFragment.DialogListener() {
                        @Override
                        public void onConfirm(Intent intent) {
                            SellingManager sellingManager = RamStatic.sdkUserState;
                            sellingManager.sellingData.customer = null;
                            sellingManager.clearCustomerState();
                            RamStatic.sdkUserState.pauseSale();
                            if (productAdapter != null) {
                                productAdapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onDismiss() {
                        }
                    });
                    dialogFragment.show(this);
                    break;
                }
                CouponPayHelper.customerLogin(this, "login");
                break;
            case R.id.hys_fun_entry_tv:
                openFunMain();
                break;
            case R.id.left_iv:
                showExitDialog();
                break;
            // Checkout is ignored while SellingManager holds the checkout lock; otherwise the
            // current mode decides what confirm means.
            case R.id.ll_checkout_btn:
                if (SellingManager.checkoutLocked) {
                    return;
                }
                currentMode.confirm();
                break;
            // Choosing coupons needs products in the cart; earlier coupons are cleared and the
            // sale recalculated before the chooser opens.
            case R.id.ll_discount_btn:
                if (discountEnabled) {
                    if (ListUtils.isEmpty(RamStatic.sdkUserState.sellingData.resultPlus)) {
                        showToast(R.string.hys_choose_coupon_after_add_product);
                        return;
                    }
                    SellingManager sellingManager = RamStatic.sdkUserState;
                    sellingManager.sellingData.customerCoupons = null;
                    sellingManager.pauseSale();
                    CouponPayHelper.chooseCoupon(this);
                    break;
                }
                clearOrder();
                break;
            // In check-zero mode this button submits the count; in other modes it cancels the
            // order.
            case R.id.right_tv:
                if (currentMode == checkZeroMode) {
                    currentMode.confirm();
                    break;
                }
                clearOrder();
                break;
            default:
                break;
        }
    }

    /**
     * Routes results by request code. Most blocks return after handling; some blocks fall through
     * and let later codes be checked too.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLogger.info("requestCode = " + requestCode + ", resultCode = " + resultCode + ", data = " + data);
        // Product chosen from the chooser: check mode opens the check page, a pending scale scan
        // turns it into a weighed line, and otherwise target 0 adds it while other targets open
        // detail. A cancel only releases the pending scan.
        if (requestCode == 8) {
            if (resultCode == RESULT_OK) {
                SdkProduct sdkProduct = (SdkProduct) data.getSerializableExtra("chooseProduct");
                if (RamStatic.sdkUserState.saleMode == 3) {
                    Intent intent = new Intent().setClassName(this, "cn.valririo.www.android_phone_pos.activity.product.PopProductCheckActivity");
                    intent.putExtra("product", new Product(sdkProduct, BigDecimal.ONE));
                    ActivityLauncher.goProductCheck(this, intent);
                } else {
                    Product product = new Product(sdkProduct, BigDecimal.ONE);
                    if (pendingScanResult != null) {
                        Product scaleWeightProduct = ScaleWeightUtil.createScaleProduct(pendingScanResult, product.getSdkProduct());
                        if (pendingScanResult.getCursor() != null) {
                            pendingScanResult.getCursor().close();
                        }

                        pendingScanResult = null;
                        if (scaleWeightProduct != null) {
                            RamStatic.sdkUserState.tryAddProduct(scaleWeightProduct);
                        }

                        return;
                    }

                    if (data.getIntExtra("target", 0) == 0) {
                        currentMode.addProduct(product);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(this, ProductDetailActivity.class);
                        intent.putExtra("product", product);
                        ActivityLauncher.goProductDetail(this, intent);
                    }
                }
            } else if (pendingScanResult != null) {
                if (pendingScanResult.getCursor() != null) {
                    pendingScanResult.getCursor().close();
                }

                pendingScanResult = null;
            }

            return;
        }

        // Menu choice: each flag opens one screen or action, and flag 12 needs backend permission
        // or a cashier authorisation.
        if (requestCode == 7) {
            if (resultCode == RESULT_OK) {
                int flag = data.getIntExtra("menu", -1);
                if (flag > -1) {
                    switch (flag) {
                        case 0:
                            goHandover(RamStatic.cashierData.getLoginCashier());
                            break;
                        case 3:
                            ActivityLauncher.goProductQuery(this);
                            break;
                        case 4:
                            ActivityLauncher.goTicketHistory(this);
                            break;
                        case 5:
                            ActivityLauncher.goProductAdd(this, null);
                            break;
                        case 6:
                            ActivityLauncher.goChooseCategory(this, new Intent(this, CheckProductCategoryActivity.class));
                            break;
                        case 7:
                            currentMode = checkZeroMode;
                            currentMode.enter();
                            break;
                        case 16:
                            ActivityLauncher.goHangTable(this, new Intent(this, HangTableActivity.class));
                            break;
                        case 17:
                            ActivityLauncher.goSettings(this);
                            break;
                        case 12:
                            if (RamStatic.cashierData.getLoginCashier().getAuthBackend() == 1) {
                                ActivityLauncher.goBackend(this);
                            } else {
                                AuthDialogFragment fragment = AuthDialogFragment.newInstance(222220L);
                                fragment.setCallback(new AuthDialogFragment.CashierAuthCallback() {
                                    @Override
                                    public void onAuthorized(SdkCashier cashier) {
                                        ActivityLauncher.goBackend(HysMainActivity.this);
                                    }

                                    @Override
                                    public void onCancel() {
                                    }
                                });
                                fragment.show(this);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }

            return;
        }

        // Settings closed with OK: leave the current mode and enter the one for the run mode, then
        // reload categories. Result 1 resets the idle monitor and restarts at the welcome screen
        // for a new login.
        if (requestCode == 59) {
            if (resultCode == RESULT_OK) {
                if (AppSettings.runMode == 4) {
                    if (currentMode != hysMode) {
                        currentMode.exit();
                    }

                    currentMode = hysMode;
                    currentMode.enter();
                } else {
                    if (currentMode != sellMode) {
                        currentMode.exit();
                    }
                    currentMode = sellMode;
                    currentMode.enter();
                }

                refreshCategories();
            } else if (resultCode == 1) {
                ManagerApp.idleMonitor.reset();
                finish();
                Intent intent = new Intent(this, WelcomeActivity.class);
                intent.putExtra("relogin", true);
                ActivityLauncher.startWelcome(this, intent);
            }

            return;
        }

        if (requestCode == 15 && (resultCode == 1 || resultCode == RESULT_OK)) {
            clearOrder();
        }

        // Pay page result: OK finishes the pay flow; anything else reopens the cart if a group
        // checkout had started and products remain.
        if (requestCode == 2004) {
            if (resultCode == RESULT_OK) {
                outerCouponUsed = data != null && data.getBooleanExtra("intent_hys_outer_coupon_used_before_save", false);
                CouponPayHelper.finishPay(this);
            } else {
                outerCouponUsed = false;
                if (checkoutStarted && ListUtils.isNotEmpty(RamStatic.sdkUserState.sellingData.resultPlus)) {
                    setOrderListVisible(true);
                }
                checkoutStarted = false;
            }
        }

        // These four pay screens all finish the pay flow on OK.
        if (requestCode == 2010 && resultCode == RESULT_OK) {
            CouponPayHelper.finishPay(this);
        }

        if (requestCode == 2017 && resultCode == RESULT_OK) {
            CouponPayHelper.finishPay(this);
        }

        if (requestCode == 2021 && resultCode == RESULT_OK) {
            CouponPayHelper.finishPay(this);
        }

        if (requestCode == 2022 && resultCode == RESULT_OK) {
            CouponPayHelper.finishPay(this);
        }

        // Back from coupon choice with OK: start processing the coupon queue.
        if (requestCode == 2005 && resultCode == RESULT_OK) {
            processCustomerCoupon();
        }

        // Any result from this screen continues the coupon queue, first dropping non-zero-type
        // coupons when the pay page reported an outer coupon.
        if (requestCode == 2002) {
            if (outerCouponUsed) {
                removeCustomerCoupons();
                outerCouponUsed = false;
            }
            processCustomerCoupon();
        }

        // Price entry: the new price is saved to the product table, recorded as a current price,
        // applied to the grid and spoken.
        if (requestCode == 11) {
            if (resultCode == RESULT_OK) {
                Product product = (Product) data.getSerializableExtra("sdkProduct");
                BigDecimal currentPrice = (BigDecimal) data.getSerializableExtra("currentPrice");
                AppLogger.info("XXXXXXXX currentPrice = " + currentPrice);
                SdkProduct sdkProduct = product.getSdkProduct();
                BigDecimal oldPrice = sdkProduct.getSellPrice();
                sdkProduct.setSellPrice(currentPrice);
                ProductTable.getInstance().saveProductOnly(sdkProduct, 0);
                SdkCurrentPrice sdkCurrentPrice = new SdkCurrentPrice();
                sdkCurrentPrice.setProductUid(sdkProduct.getUid());
                sdkCurrentPrice.setProductBarcode(sdkProduct.getBarcode());
                sdkCurrentPrice.setOldPrice(oldPrice);
                sdkCurrentPrice.setCurrentPrice(currentPrice);
                RamStatic.sdkUserState.currentPrices.add(sdkCurrentPrice);
                updateCurrentPrice(sdkCurrentPrice);
                productSpeaker.speak(product);
            }

            return;
        }

        // OK returns to cashier login and closes this screen.
        if (requestCode == 6) {
            if (resultCode == RESULT_OK) {
                Intent intent = new Intent(this, CashierLoginActivity.class);
                intent.putExtra("from", 1);
                startActivity(intent);
                finish();
                RamStatic.hysRunning = false;
            }

            return;
        }

        // Position -1 adds the product as a new line; other positions update that cart line.
        if (requestCode == 9 || requestCode == 295) {
            if (resultCode == RESULT_OK) {
                int position = data.getIntExtra("position", -1);
                Product product = (Product) data.getSerializableExtra("product");
                if (position == -1) {
                    RamStatic.sdkUserState.tryAddProduct(product);
                } else {
                    RamStatic.sdkUserState.addProductQty(product, position);
                }
            }

            return;
        }

        // Pay-type chooser: each result code selects one pay route and its parameters. The two
        // name searches need payNames filled earlier; a missing name or method shows the pay
        // setting error.
        if (requestCode == 2008) {
            if (resultCode == -31) {
                lastPayName = findAliPayMethod();
                if (lastPayName != null) {
                    CouponPayHelper.goPay(this, null, lastPayName);
                } else {
                    showMessage(getString(R.string.hys_tv_pay_setting_error));
                }
            } else if (resultCode == -21) {
                lastPayName = findWxPayMethod();
                if (lastPayName != null) {
                    CouponPayHelper.goPay(this, null, lastPayName);
                } else {
                    showMessage(getString(R.string.hys_tv_pay_setting_error));
                }
            } else if (resultCode == -100) {
                if (hasPayMethods()) {
                    CouponPayHelper.goPay(this, null, RamStatic.mobilePayMethods.get(0).getName());
                } else {
                    showMessage(getString(R.string.hys_tv_pay_setting_error));
                }
            } else if (resultCode == -99) {
                CouponPayHelper.goDefaultPay(this);
            } else if (resultCode == -41) {
                CouponPayHelper.goNetsPay(this, null, "nets");
            } else if (resultCode == -51) {
                CouponPayHelper.goNetsPay(this, null, "nets_flash");
            } else if (resultCode == -61) {
                CouponPayHelper.goNetsPay(this, null, "nets_qr");
            } else if (resultCode == -81) {
                CouponPayHelper.goNetsPay(this, null, "cardit_card");
            } else if (resultCode == -71) {
                CouponPayHelper.goCardPay(this, null, 2009);
            } else if (resultCode == -91) {
                CouponPayHelper.goWeeboPay(this, null, "C200", null);
            } else if (resultCode == -96 || resultCode == -98) {
                CouponPayHelper.goWeeboPay(this, null, "C610", null);
            } else if (resultCode == -92) {
                CouponPayHelper.goWeeboPay(this, null, "C640", "GrabPay");
            } else if (resultCode == -93) {
                CouponPayHelper.goWeeboPay(this, null, "C640", PosSettings.isWeeBoPayDbsMaxPayNow() ? "DBSMAX PAYNOW" : "OCBC PAYNOW");
            } else if (resultCode == -94) {
                CouponPayHelper.goWeeboPay(this, null, "C640", "Wechat");
            } else if (resultCode == -95) {
                CouponPayHelper.goWeeboPay(this, null, "C640", "Alipay");
            } else if (resultCode == -97) {
                CouponPayHelper.goWeeboPay(this, null, "C640", "Singtel Dash");
            } else if (resultCode == -101) {
                SdkCustomerPayMethod payMethod = (SdkCustomerPayMethod) data.getSerializableExtra("payMethod");
                RamStatic.sdkUserState.lastSaleUid = MoneyUtil.nextId();
                ThirdPartyPayLauncher.launch(this, "" + RamStatic.sdkUserState.lastSaleUid, CouponPayHelper.getRealPay(), payMethod,
                        null, null, null, null, 16842);
            }
        }

        if (requestCode == 2009 && resultCode == RESULT_OK) {
            CouponPayHelper.finishPay(this);
        }

        // A product with tags added: the deferred fly animation plays with the images kept in
        // updateCurrentProduct.
        if (requestCode == 2006) {
            if (resultCode == RESULT_OK) {
                flyProductToCart(pendingImageView, tagImageView);
                Product product = (Product) data.getSerializableExtra("product");
                productSpeaker.speak(product);
            }
            return;
        }

        // Only an existing cart position is updated; -1 changes nothing.
        if (requestCode == 2007) {
            if (resultCode == RESULT_OK) {
                Product product = (Product) data.getSerializableExtra("product");
                int position = data.getIntExtra("position", -1);
                if (position > -1) {
                    RamStatic.sdkUserState.addProductQty(product, position);
                }
            }
            return;
        }

        if (requestCode == 22) {
            if (resultCode == RESULT_OK) {
                Product product = (Product) data.getSerializableExtra("product");
                currentMode.addProduct(product);
            }
            return;
        }

        if (requestCode == 18) {
            if (resultCode == 1) {
                currentMode.confirm();
            }
            return;
        }

        if (requestCode == 12) {
            if (resultCode == RESULT_OK) {
                Product product = (Product) data.getSerializableExtra("product");
                RamStatic.sdkUserState.tryAddProduct(product);
            }
            return;
        }

        // The entered mark number is stored for payWithMethod and the pay route continues.
        if (requestCode == 2013 || requestCode == 2020) {
            if (resultCode == RESULT_OK) {
                RamStatic.sdkUserState.sellingData.markNo = data.getStringExtra("markNo");
                onInitCategoryAdd();
            }
            return;
        }

        // Check commit done: OK leaves check mode for HysMode; result 1 clears counted products
        // and restarts check mode at the first category.
        if (requestCode == 92) {
            if (resultCode == RESULT_OK) {
                currentMode.exit();
                currentMode = hysMode;
                currentMode.enter();
            } else if (resultCode == 1) {
                RamStatic.sdkUserState.checkProducts.clear();
                currentMode.enter();
                selectFirstCategory();
            }
        }

        // Result of a third-party pay: OK finishes the pay flow, anything else shows the error
        // from the returned pay result.
        if (requestCode == 16841) {
            AppLogger.info("resultCode = " + resultCode);
            if (resultCode == RESULT_OK) {
                CouponPayHelper.finishPay(this);
            } else {
                showMessage(((PayResultData) data.getSerializableExtra("payResultData")).getErrorMsg());
            }
            return;
        }

        if (requestCode == 2016) {
            if (resultCode == RESULT_OK) {
                AppLogger.info("upg---->couponChooseOk");
                HysUseCouponResultFragment.newInstance(true).show(this);
            }
            return;
        }

        // Pay-type dialog result: a returned pay method opens its pay screen. Otherwise type 0
        // pays from the customer balance after login, enabled, expiry and balance checks; type 1
        // uses client-scan pay and type 2 the normal pay page.
        if (requestCode == 2018) {
            if (resultCode == RESULT_OK) {
                if (data != null && data.hasExtra("payMethod")) {
                    SdkCustomerPayMethod payMethod = (SdkCustomerPayMethod) data.getSerializableExtra("payMethod");
                    RamStatic.sdkUserState.lastSaleUid = MoneyUtil.nextId();
                    ActivityLauncher.goPayMethod(this, payMethod, CouponPayHelper.getRealPay());
                    return;
                }
                int selectPayType = data.getIntExtra("selectPayType", 0);
                if (selectPayType == 0) {
                    SdkCustomer customer = RamStatic.sdkUserState.sellingData.customer;
                    if (customer == null) {
                        CouponPayHelper.customerLoginForResult(this, "login", 2019,
                                SdkTicketDeliveryTypeEnum.CURRENT.getSdkTicketDeliveryType());
                        return;
                    }

                    if (customer.getEnable() == 0) {
                        showToast(R.string.customer_disable);
                        return;
                    }

                    // Expiry and now are compared as text, which orders correctly only when both
                    // share one date format.
                    String expiryDate = RamStatic.sdkUserState.sellingData.customer.getExpiryDate();
                    if (!StringUtil.isBlank(expiryDate) && expiryDate.compareTo(DateUtils2.getNowDateTime()) < 0) {
                        showToast(R.string.customer_expired);
                        return;
                    }

                    // A balance below the real pay shows the balance; otherwise the balance pays
                    // the whole amount.
                    if (RamStatic.sdkUserState.sellingData.customer.getMoney().compareTo(CouponPayHelper.getRealPay()) < 0) {
                        showMessage(getString(R.string.hys_customer_balance_less) + MoneyUtil.format(RamStatic.sdkUserState.sellingData.customer.getMoney()));
                    } else {
                        RamStatic.sdkUserState.lastSaleUid = MoneyUtil.nextId();
                        payWithCustomerMethod(SdkCustomerPayMethod.getSdkCustomerPayMethodWithCode(2));
                    }
                } else if (selectPayType == 1) {
                    startClientScanPay();
                } else if (selectPayType == 2) {
                    CouponPayHelper.goPay(this, null, null);
                }
            }
            return;
        }

        // After customer login for balance pay, the pay-type dialog opens again in mode 1.
        if (requestCode == 2019) {
            if (resultCode == RESULT_OK) {
                CouponPayHelper.showPayTypeDialog(hostContext, 1);
            }
            return;
        }

        // The chosen method is paid without a loading dialog. Without a customer commit the pay
        // flow is finished straight after; with one, the commit callback finishes it.
        if (requestCode == 389 && resultCode == RESULT_OK) {
            if (!payWithMethod((SdkCustomerPayMethod) data.getSerializableExtra("payMethod"), false)) {
                CouponPayHelper.finishPay(this);
            }
        }
    }

    /**
     * True when any customer pay method has code -880; onInitCategoryAdd then opens the pay
     * chooser.
     */
    private boolean hasSpecialPayMethod() {
        for (int i = 0; i < RamStatic.customerPayMethods.size(); i++) {
            if (RamStatic.customerPayMethods.get(i).getCode().intValue() == -880) {
                return true;
            }
        }
        return false;
    }

    private boolean hasPayMethods() {
        return ListUtils.isNotEmpty(RamStatic.mobilePayMethods);
    }

    private void payWithCustomerMethod(SdkCustomerPayMethod payMethod) {
        payWithMethod(payMethod, true);
    }

    /**
     * Normal selling: products need stock, leaving needs an empty cart, and confirm runs the
     * checkout chain.
     */
    class SellMode implements ModeHandler {

        @Override
        public boolean exit() {
            if (RamStatic.sdkUserState.sellingData.resultPlus.size() > 0) {
                showToast(R.string.selling_warning);
                return false;
            }

            return true;
        }

        /**
         * With enough stock the product goes into the cart, is spoken and lastScanTime is set, so
         * confirm ignores the next second.
         */
        @Override
        public void addProduct(Product product) {
            // The && short-circuits, so tryAddProduct runs only with enough stock; a failed add
            // also plays the warning sound.
            if (RamStatic.sdkUserState.isStockEnough(product) && RamStatic.sdkUserState.tryAddProduct(product)) {
                productSpeaker.speak(product);
                lastScanTime = System.currentTimeMillis();
                AppLogger.info("HysMainActivity......" + lastScanTime);
            } else {
                ClickGuard.playWarnSound();
                showToast(R.string.sell_out);
            }
        }

        @Override
        public void enter() {
            // Sets sale mode 1 and clicks the first category once the category panel is visible.
            RamStatic.sdkUserState.saleMode = 1;
            showCategories();
        }

        /**
         * Ignored within a second of the last add. An empty cart shows a toast; with no pay option
         * configured at all checkout stops; otherwise stock is checked first when selling below
         * zero is off.
         */
        @Override
        public void confirm() {
            if (isRecentlyAdded()) {
                return;
            }

            if (ListUtils.isNotEmpty(RamStatic.sdkUserState.sellingData.resultPlus)) {
                // Every listed condition must hold to block; the last one lets login accounts
                // containing a fixed digit string through.
                if (!AppSettings.terminalPayEnabled
                        && RamStatic.posScanMethods.size() == 0
                        && !AppSettings.skipPayments
                        && RamStatic.mobilePayMethods.size() == 0
                        && !PosSettings.isHysNetsPay()
                        && !PosSettings.isHysWeeBoPay()
                        && !PosSettings.isHysShengsidaPay()
                        && !PosSettings.isHysUseCustomer()
                        && !PosSettings.isHysUseFoodCard()
                        && !RamStatic.loginAccount.getAccount().contains("10000000000")) {
                    showToast(R.string.hys_no_payments);
                    return;
                }

                SyncUserOption userOption = RamStatic.userOption;
                // Stock-below-zero value 1 sends checkout through the stock check.
                if (userOption != null && userOption.getStockBelowZero() == 1) {
                    checkStockThenPay();
                } else {
                    proceedToPay();
                }
            } else {
                showToast(R.string.car_empty);
            }
        }

        /**
         * Posted so it runs after layout; the category panel is shown before the first category is
         * clicked.
         */
        protected void showCategories() {
            ctgLl.post(new Runnable() {
                @Override
                public void run() {
                    if (ctgLl.getVisibility() == View.GONE) {
                        ctgLl.setVisibility(View.VISIBLE);
                    }
                    if (RamStatic.categoryOptions.size() > 0) {
                        ctgLs.performItemClick(null, 0, 0);
                    }
                }
            });
        }
    }

    /**
     * Stock count mode: products go into the check list and its table instead of the cart, and
     * confirm submits the count.
     */
    class CheckZeroMode implements ModeHandler {
        @Override
        public void addProduct(Product product) {
            // After saving, the list refresh runs directly with a null event, taking the
            // check-mode branch of onCaculateEvent.
            RamStatic.sdkUserState.addCheckProduct(product);
            RamStatic.sdkUserState.saveProductCk(product);
            onCaculateEvent(null);
        }

        /**
         * An empty count list shows a toast instead of the commit screen.
         */
        @Override
        public void confirm() {
            if (ListUtils.isNotEmpty(RamStatic.sdkUserState.checkProducts)) {
                ActivityLauncher.goCheckCommit(HysMainActivity.this, getString(R.string.check_commit_msg, RamStatic.sdkUserState.checkProducts.size()));
            } else {
                showToast(R.string.check_zero_car_empty);
            }
        }

        /**
         * Resets the screen to selling: sale mode 1, empty cart, normal controls, new category
         * adapter, no check list, and the check tables dropped.
         */
        @Override
        public boolean exit() {
            ctgLl.post(new Runnable() {
                @Override
                public void run() {
                    AppLogger.getInstance().log("\u9000\u51fa\u6cbd\u6e05");

                    SdkUser sdkUser = RamStatic.sdkUser;
                    if (sdkUser != null && sdkUser.getCompany() != null) {
                        titleTv.setText(RamStatic.sdkUser.getCompany());
                    }
                    SellingManager sellingManager = RamStatic.sdkUserState;
                    sellingManager.saleMode = 1;
                    sellingManager.resetCart();
                    leftIv.setVisibility(View.GONE);
                    customerLl.setVisibility(View.VISIBLE);
                    rightTv.setVisibility(View.INVISIBLE);
                    rightTv.setText(getString(R.string.hys_cancel_order));
                    updateFunEntryVisibility(true);
                    hysOperaLl.setVisibility(View.GONE);
                    categoryAdapter = new CategoryAdapter(HysMainActivity.this);
                    ctgLs.setAdapter(categoryAdapter);
                    checkProductAdapter = null;
                    hysProductLs.setAdapter(null);
                    SellingManager currentManager = RamStatic.sdkUserState;
                    currentManager.checkZero = false;
                    currentManager.checkProducts.clear();
                    clearLocalTables(-999L);
                }
            });

            // Returns true at once while the reset itself is posted and runs later on the UI
            // thread.
            return true;
        }

        /**
         * Switches to counting with sale mode 3 and the check controls, resyncs stock when the
         * last sync is old, empties the cart and loads the check category list.
         */
        @Override
        public void enter() {
            ctgLl.post(new Runnable() {
                @Override
                public void run() {
                    AppLogger.getInstance().log("\u8fdb\u5165\u6cbd\u6e05");
                    SellingManager sellingManager = RamStatic.sdkUserState;
                    sellingManager.checkZero = true;
                    sellingManager.saleMode = 3;
                    leftIv.setVisibility(View.VISIBLE);
                    customerLl.setVisibility(View.GONE);
                    rightTv.setVisibility(View.VISIBLE);
                    rightTv.setText(getString(R.string.commit));
                    updateFunEntryVisibility(true);
                    titleTv.setText(R.string.menu_product_check_zero);

                    // 距上次同步库存超过5分钟则重新同步
                    if (System.currentTimeMillis() - ProductStockLoader.lastSyncTime > 300000L) {
                        showLoading();
                        ProductStockLoader.reset();
                        productStockManager.recreateTable();
                        lastStockId = 0;
                        requestStockSync();
                    }

                    // The cart is emptied again after the sync request and before the check
                    // categories load.
                    RamStatic.sdkUserState.resetCart();
                    hysOperaLl.setVisibility(View.VISIBLE);
                    categoryAdapter = new CategoryAdapter(HysMainActivity.this);
                    hysCtgLs.setAdapter(categoryAdapter);
                    selectFirstCategory();
                }
            });
        }
    }

    /**
     * Reloads categories after data changes on the UI thread, closing the subcategory popup and
     * emptying the cart first. In check-zero mode it reloads both lists; in other check modes it
     * leaves through the title's left action; otherwise it clicks the first category.
     */
    public void refreshCategories() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (subcategoryPopup != null && subcategoryPopup.isShowing()) {
                    subcategoryPopup.dismiss();
                }
                RamStatic.sdkUserState.resetCart();
                categoryAdapter = new CategoryAdapter(HysMainActivity.this);
                if (RamStatic.sdkUserState.saleMode == 3) {
                    if (isActive) {
                        if (RamStatic.sdkUserState.checkZero) {
                            showToast(R.string.check_zero_ctg_or_product_is_updated);
                            hysCtgLs.setAdapter(categoryAdapter);
                            ctgLs.setAdapter(categoryAdapter);
                            selectFirstCategory();
                        } else {
                            showToast(R.string.check_ctg_or_product_is_updated);
                            onTitleLeftClick(null);
                        }
                    }
                } else {
                    ctgLs.setAdapter(categoryAdapter);
                    if (categoryAdapter.getCount() > 0) {
                        ctgLs.performItemClick(null, 0, 0);
                    }
                }
            }
        });
    }
}
