package cn.valririo.www.android_phone_pos.activity.main;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.db.ProductTable;
import app.db.ProductStockTable;
import db.CheckCartTable;
import app.db.CheckProductDao;

import butterknife.Bind;
import cn.valririo.www.android_phone_pos.activity.checkZero.CheckZeroLogActivity;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkProductCK;
import cn.valririo.www.otto.HangEvent;
import cn.valririo.www.otto.TakeoutNotifyRemindEvent;
import cn.valririo.www.util.AsyncTaskRunner;
import cn.valririo.www.util.ListUtils;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.valririo.www.vo.SdkProduct;

import com.squareup.otto.Subscribe;

import app.ui.download.AppDownloader;

import java.math.BigDecimal;
import java.util.List;
import adapter.ItemActionListener;
import adapter.ExtendedPrintContext;

import navigation.OrderCache;
import app.navigation.ActivityLauncher;
import app.navigation.DimenUtil;

import me.grantland.widget.AutofitTextView;

import mode.MainMode;

import app.common.RamStatic;
import app.common.AppSettings;
import app.common.CurrencyConfig;

import hanging.HangOrderHelper;
import app.weborder.ProductStockLoader;
import order.CashierPanel;

public class MainActivity extends BaseActivity {

    public MainMode currentMode;

    private final OrderCache orderCache = new OrderCache();
    private String currentKeyword;
    long lastCategoryUid;
    private SdkCategoryOption selectedCategory2;
    private int selectedIndex;

    @Bind(R.id.checkout_tv)
    TextView checkoutTv;

    @Bind(R.id.quick_checkout_rl)
    LinearLayout quickCheckoutRl;

    @Bind(R.id.serving_ll)
    RelativeLayout servingLl;

    @Bind(R.id.hang_tv)
    TextView hangTv;
    @Bind(R.id.ctg_ll)
    LinearLayout ctgLl;
    @Bind(R.id.ctg_ls)
    ListView ctgLs;

    private CategoryAdapter categoryAdapter;
    private NormalMode currentMode2;
    private HangAddMode hangAddMode;
    private PopupWindow discountPopup;
    private HangOrderHelper cartController;
    @Bind(R.id.title_bar_left_dv)
    View titleBarLeftDv;

    private ExtendedPrintContext cartFilter;

    @Bind(R.id.hang_get_iv)
    ImageView hangGetIv;
    @Bind(R.id.hang_rl)
    RelativeLayout hang_rl;

    @Bind(R.id.no_code_iv)
    ImageView noCodeIv;

    @Bind(R.id.check_zero_log_iv)
    ImageView checkZeroLogIv;

    @Bind(R.id.title_bar)
    LinearLayout titleBar;
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.search_iv)
    ImageView searchIv;
    @Bind(R.id.scan_mode_iv)
    ImageView scan_mode_iv;
    @Bind(R.id.main_car_iv)
    ImageView mainCarIv;
    @Bind(R.id.car_ll)
    LinearLayout carLl;
    @Bind(R.id.all_qty_tv)
    TextView qtyTv;
    @Bind(R.id.qty_amount_tv)
    TextView qtyAmountTv;
    @Bind(R.id.right_tv_clear)
    TextView rightTvClear;
    @Bind(R.id.right_tv)
    TextView rightTv;
    @Bind(R.id.right_iv)
    ImageView rightIv;

    boolean awaitingAddOne;

    private boolean isPaused;

    ProductStockTable checkZeroManager;

    ProductTable flowHelper;

    private boolean needsRefresh;

    private int deviceStatus;

    private ItemActionListener itemActionListener;
    private ItemActionListener pluFilter;

    private CashierPanel cashierDialog;
    private boolean hasPendingSync = false;

    private AppDownloader itemSelector;

    class NormalMode implements MainMode {

        @Override
        public boolean tryActivate() {
            // Switching modes is refused while the selling cart holds products, so those items are
            // not lost.
            if (RamStatic.sdkUserState.sellingData.products.size() > 0) {
                showMessage(R.string.selling_warning);
                return false;
            }

            return true;
        }

        @Override
        public void activate() {
            RamStatic.sdkUserState.mode = 1;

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

                int hangCount = RamStatic.countCustomers();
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
                if (cashierDialog == null) {
                    initEvvoVelView();
                } else {
                    cashierDialog.show();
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
        public void onProductClick(Product product) {
            handleProductSelected(product);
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
            RamStatic.sdkUserState.initCategories();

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
                if (ListUtils.isNotEmpty(RamStatic.sdkUserState.sellingData.products)) {
                    ActivityLauncher.startQuickShoppingCarList(MainActivity.this);
                } else {
                    showMessage(R.string.car_empty);
                }
            }
        }
    }

    class DiscardMode extends ProductListState {

        @Override
        public void onProductClick(Product product) {
            // 使用列表中对应的同一商品实例
            for (Product thisProduct : RamStatic.sdkUserState.selectedProducts) {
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
        public void activate() {
            titleResId = R.string.menu_discard;
            listTitleResId = R.string.discard_list;
            deleteWarningResId = R.string.discard_delete_warning;
            exitWarningResId = R.string.check_discard_exit;

            RamStatic.sdkUserState.mode = 7;

            super.activate();

            // Applied after super.activate(), and only when a keyword is set.
            if (!TextUtils.isEmpty(currentKeyword)) {
                titleTv.setText(getString(R.string.discard_title_with_product_area, currentKeyword));
            }
        }
    }


    class HysMode extends NormalMode {
        @Override
        public boolean tryActivate() {
            // The title bar height is changed before the cart check, so it takes effect even when
            // activation is refused.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.height = DimenUtil.getDimen(R.dimen.hye_title_bar_height);
            titleBar.setLayoutParams(lp);

            if (RamStatic.sdkUserState.sellingData.products.size() > 0) {
                showMessage(R.string.selling_warning);
                return false;
            }

            return true;
        }

        @Override
        public void activate() {
            // Runs the normal-mode setup first, then empties the selling cart and hides the
            // controls this mode does not use. mode is set to 1 again here.
            super.activate();

            RamStatic.sdkUserState.clearSelling();

            RamStatic.sdkUserState.mode = 1;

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

            // The taller title bar is applied again after super.activate().
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.height = DimenUtil.getDimen(R.dimen.hye_title_bar_height);
            titleBar.setLayoutParams(lp);
        }
    }

    class CheckProductMode implements MainMode {

        @Override
        public boolean tryActivate() {
            // -999 stands for the whole category tree. When the category list is hidden,
            // selectedCategory2 must be non-null, because its uid is read.
            lastCategoryUid = -999L;

            if (ctgLl.getVisibility() == View.VISIBLE) {
                refreshCategoryTree(-999L);
            } else {
                refreshCategoryTree(selectedCategory2.getSdkCategory().getUid());
            }

            // Always succeeds. It also drops any product selection left over from an earlier mode.
            RamStatic.sdkUserState.selectedProducts.clear();

            return true;
        }

        @Override
        public void activate() {
            RamStatic.sdkUserState.mode = 3;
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
        public void onProductClick(Product product) {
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

                RamStatic.sdkUserState.updateCheckProduct(product);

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
        public boolean tryActivate() {
            // Always returns true, so activation goes ahead whatever confirmCheckZeroExit does.
            confirmCheckZeroExit();
            return true;
        }

        @Override
        public void onProductClick(Product product) {
            SdkProduct sdkProduct = product.getSdkProduct();

            // planUid and participantUid of -1 mark the check-zero records, keeping them apart
            // from plain-check rows. Case products are not sent to their own screen here, unlike
            // in CheckProductMode.
            List<SdkProductCK> productCheckState = CheckProductDao.getInstance().query("syncUid=? AND uid=? AND planUid=-1 AND participantUid=-1 ",
                    new String[]{sdkProduct.getSdkCategory().getUid() + "", sdkProduct.getUid() + ""});

            openPopProductCheck(product, productCheckState, "CheckZero");
        }

        @Override
        public void activate() {
            RamStatic.sdkUserState.mode = 3;
            CheckCartTable.getInstance().clear();

            RamStatic.sdkUserState.isCheckZero = true;

            // A loadedTime of 0 means stock has not been loaded yet. The loader and
            // checkZeroManager are reset and a stock update is sent before the category list loads
            // on the next UI pass.
            if (ProductStockLoader.loadedTime == 0L) {
                ctgLs.post(new Runnable() {
                    @Override
                    public void run() {
                        loadCategoryList();
                    }
                });

                ProductStockLoader.reset();
                checkZeroManager.clear();

                sendStockUpdate();
            }

            RamStatic.sdkUserState.initCategories();

            // CheckProductMode.activate sets mode 3 again, clears the check cart again and sets
            // the title. That is why the check-zero title is set after it.
            super.activate();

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
            startActivityForResult(new Intent(context, CheckZeroLogActivity.class), 92);
        }
    }

    /**
     * 加菜模式
     */
    class HangAddMode extends NormalMode {

        @Override
        public void activate() {
            // mode 6 and the hang-add labels are set after the normal setup so they replace the
            // values it wrote.
            super.activate();

            leftIv.setImageResource(R.drawable.ic_page_back);
            RamStatic.sdkUserState.mode = 6;
            titleTv.setText(R.string.hang_add);
            hangGetIv.setVisibility(View.GONE);
            servingLl.setVisibility(View.GONE);
            hang_rl.setVisibility(View.GONE);

            checkoutTv.setText(R.string.hang_add);
        }
    }

    class RefundMode extends NormalMode {

        @Override
        public void activate() {
            RamStatic.sdkUserState.mode = 2;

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
                RamStatic.sdkUserState.refreshCategories(true);
                categoryAdapter = new CategoryAdapter(MainActivity.this);
                int mode = RamStatic.sdkUserState.mode;
                // In mode 3, check-zero refreshes the list in place while a plain check leaves
                // through the title-left action. Both do so only while the activity is active.
                if (mode == 3) {
                    if (isActive) {
                        if (RamStatic.sdkUserState.isCheckZero) {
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
                        showMessage(RamStatic.sdkUserState.isCheckZero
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
                    refreshMainView();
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
        // Handled on a background task, not on the event thread.
        AsyncTaskRunner.execute(() -> handleStartCookingRemind(event));
    }

    @Override
    public void onTitleLeftClick(View v) {
        handleTitleLeftClick();
    }

    public void reloadTab() {
        // Reselects the tab stored in selectedIndex.
        selectTab(selectedIndex);
    }

}
