package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Intent;
import android.database.Cursor;
import android.util.LongSparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import adapter.ExtendedPrintContext;
import adapter.ItemActionListener;
import app.db.ProductTable;
import app.ui.download.AppDownloader;
import mode.ModeHandler;
import app.navigation.ActivityLauncher;
import app.navigation.DimenUtil;
import order.CashierDialog;
import sell.SellStep;
import weborder.WebOrderConfig;

import butterknife.Bind;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialogFragment;
import cn.valririo.www.android_phone_pos.activity.product.CheckProductCursorAdapter;
import cn.valririo.www.android_phone_pos.activity.product.FlowProductCursorAdapter;
import cn.valririo.www.android_phone_pos.activity.product.ProductHelper;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.ListUtils;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.vo.SdkProduct;

import java.math.BigDecimal;
import java.util.Iterator;

import me.grantland.widget.AutofitTextView;

import app.common.AppSettings;
import app.common.RamStatic;

public class MainActivity extends BaseActivity {

    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.car_ll)
    LinearLayout carLl;
    @Bind(R.id.ctg_ls)
    ListView ctgLs;
    @Bind(R.id.title_bar)
    LinearLayout titleBar;
    @Bind(R.id.quick_checkout_rl)
    LinearLayout quickCheckoutRl;
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.right_iv)
    ImageView rightIv;
    @Bind(R.id.search_iv)
    ImageView searchIv;
    @Bind(R.id.ctg_ll)
    LinearLayout ctgLl;
    @Bind(R.id.scan_mode_iv)
    ImageView scan_mode_iv;
    @Bind(R.id.hang_rl)
    RelativeLayout hang_rl;
    @Bind(R.id.more_iv)
    ImageView moreIv;
    @Bind(R.id.hang_get_iv)
    ImageView hangGetIv;
    @Bind(R.id.count_ll)
    LinearLayout count_ll;
    @Bind(R.id.checkout_tv)
    TextView checkoutTv;
    @Bind(R.id.no_code_iv)
    ImageView noCodeIv;
    @Bind(R.id.right_tv)
    TextView rightTv;
    @Bind(R.id.serving_ll)
    RelativeLayout servingLl;
    @Bind(R.id.product_ls)
    ListView productLs;
    @Bind(R.id.fun1_btn)
    Button fun1Btn;
    @Bind(R.id.title_bar_left_dv)
    View titleBarLeftDv;
    @Bind(R.id.main_car_iv)
    ImageView mainCarIv;
    @Bind(R.id.discard_bottom_ll)
    LinearLayout discardBottomLl;
    @Bind(R.id.opera_ll)
    LinearLayout operaLl;
    @Bind(R.id.flow_ntf_ll)
    LinearLayout flowNtfLl;
    @Bind(R.id.flow_ntf_msg_tv)
    TextView flowNtfMsgTv;

    // Modes
    public ModeHandler currentMode;
    private NormalMode currentMode2;
    private HangAddMode hangAddMode;
    protected int displayMode;
    private boolean needsRefresh;

    boolean awaitingAddOne;
    private boolean autoRefreshEnabled;

    // Cursor Adapters
    private ExtendedPrintContext cartAdapter;
    private FlowProductCursorAdapter flowProductAdapter;
    private DiscardProductCursorAdapter discardProductAdapter;
    private CheckProductCursorAdapter checkProductAdapter;
    private CategoryAdapter categoryAdapter;

    // Helpers
    ProductTable flowHelper;
    private ExtendedPrintContext cartFilter;
    private ItemActionListener pluFilter;
    private CashierDialog cashierDialog;
    private Cursor productCursor;
    private ItemActionListener itemListener;
    private AppDownloader itemSelector;

    /**
     * Shared entry setup for the flow modes. It clears the cart, rebuilds the category list and
     * selects a starting category.
     */
    class BaseModeState implements ModeHandler {

        @Override
        public void onEnter() {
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
            MainActivity.this.updateAmounts(0, BigDecimal.ZERO, BigDecimal.ZERO);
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
        public void onProductSelected(Product product) {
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
        public boolean onBackPressed() {
            MainActivity.this.confirmExitFlow();
            return true;
        }
    }

    /**
     * The "+1" toast shows only once per awaitingAddOne request, and the flag is then cleared. The
     * listener always returns true, whatever the superclass does.
     */
    private class ProductAddListener extends SellStep {

        @Override
        public boolean onProductSelected(Product product) {
            super.onProductSelected(product);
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
        public void onProductSelected(Product product) {
            Iterator<Product> it = RamStatic.sdkUserState.changedProducts.iterator();
            while (it.hasNext() && !it.next().getSdkProduct().equals(product.getSdkProduct())) {
            }
        }

        @Override
        public void onEnter() {
            MainActivity.this.leftIv.setImageResource(R.drawable.ic_page_back);
            MainActivity.this.titleTv.setText(this.titleRes);
            MainActivity.this.hangGetIv.setVisibility(View.GONE);
            MainActivity.this.servingLl.setVisibility(View.GONE);
            MainActivity.this.noCodeIv.setVisibility(View.GONE);
            MainActivity.this.scan_mode_iv.setVisibility(View.GONE);
            MainActivity.this.rightIv.setVisibility(View.GONE);
            MainActivity.this.quickCheckoutRl.setVisibility(View.GONE);
            MainActivity.this.discardBottomLl.setVisibility(View.VISIBLE);
            MainActivity.this.updateAmounts(0, BigDecimal.ZERO, BigDecimal.ZERO);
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
                MainActivity.this.discardProductAdapter.setPrintContext(MainActivity.this.cartAdapter);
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
        public boolean onBackPressed() {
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
                    MainActivity.this.exitProductList();
                }
            });
            warningFragment.show(MainActivity.this);
            return true;
        }
    }

    class AdjustPriceListener extends ProductListState {
        AdjustPriceListener() {
            super();
        }

        @Override
        public void onProductSelected(Product product) {
            super.onProductSelected(product);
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
        public void onEnter() {
            // These fields must be set before super.onEnter(), because the base onEnter reads
            // titleRes, buttonRes and the two warning ids. saleMode 12 must be set first too, so
            // the base picks the no-adapter branch when there are no categories.
            this.titleRes = R.string.menu_adjust_price;
            this.buttonRes = R.string.adjust_price_list;
            this.removeWarningRes = R.string.adjust_price_product_delete_warning;
            this.exitWarningRes = R.string.adjust_price_check_exit;
            RamStatic.sdkUserState.saleMode = 12;
            super.onEnter();
        }
    }

    class FlowOutState extends BaseModeState {
        FlowOutState() {
            super();
        }

        @Override
        public void onEnter() {
            // Mode and a fresh sale uid are set ahead of super.onEnter(), so the base setup runs
            // with them already in place.
            RamStatic.sdkUserState.saleMode = 4;
            RamStatic.sdkUserState.lastSaleUid = MoneyUtil.generateUid();
            super.onEnter();
            // A null syncUser, or an isReturnOut other than 1, gives the common flow-out title.
            MainActivity.this.titleTv.setText(RamStatic.syncUser != null && RamStatic.syncUser.getIsReturnOut().intValue() == 1 ? R.string.flow_out_refund_type : R.string.flow_out_common_type);
            MainActivity mainActivity = MainActivity.this;
            mainActivity.fun1Btn.setText(mainActivity.getString(R.string.flow_out_list));
            // Config is loaded before WebOrderConfig.isEnabled() is read. The unit price cache is
            // rebuilt empty, starting with room for 256 entries, on every entry to this mode. It
            // is nulled when web orders are off, so no earlier cache is kept.
            AppSettings.loadConfig197();
            if (WebOrderConfig.isEnabled()) {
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
            if (MainActivity.this.rfidEnabled) {
                ActivityLauncher.startFlowOutRfid(MainActivity.this);
            }
        }

        @Override
        public void onProductSelected(final Product p) {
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
                    MainActivity.this.openProductEdit(p);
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

    class FlowInMode extends BaseModeState {
        FlowInMode() {
            super();
        }

        @Override
        public void onEnter() {
            // Mode 9 is set before the base setup resets the cart. Totals are refreshed
            // afterwards, once the views exist.
            RamStatic.sdkUserState.saleMode = 9;
            super.onEnter();
            MainActivity.this.titleTv.setText(R.string.flow_in_btn);
            MainActivity mainActivity = MainActivity.this;
            mainActivity.fun1Btn.setText(mainActivity.getString(R.string.flow_in_list));
            MainActivity.this.refreshFlowTotals();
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
        public void onEnter() {
            super.onEnter();
            MainActivity.this.leftIv.setImageResource(R.drawable.ic_page_back);
            RamStatic.sdkUserState.saleMode = 13;
            // On entry the group index goes back to -1 and the amount to zero, so no earlier
            // selection is carried over.
            RamStatic.sdkUserState.state.groupIndex = -1;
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

    class HomeState implements ModeHandler {

        @Override
        public void onEnter() {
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
        public void onProductSelected(Product product) {
            MainActivity.this.addProductToCart(product);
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
            MainActivity.this.refreshProducts();
        }

        @Override
        public boolean onBackPressed() {
            // homeMode is cleared before going back, so it no longer reads as set once home is
            // left.
            AppSettings.homeMode = false;
            MainActivity.this.backToHome();
            return true;
        }

        @Override
        public void confirm() {
            // When the cart is disabled, confirm does nothing at all.
            if (MainActivity.this.cartEnabled) {
                if (ListUtils.isNotEmpty(RamStatic.sdkUserState.state.products)) {
                    ActivityLauncher.startQuickShoppingCarList(MainActivity.this);
                } else {
                    MainActivity.this.showToast(R.string.car_empty);
                }
            }
        }
    }
}
