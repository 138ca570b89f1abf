/*
 * Screen that lists a customer's pass products and refunds the one chosen, either by deleting it
 * outright or by refunding some of its remaining uses. A tap selects only an enabled, unexpired
 * product with uses left, and the confirm button checks cashier permission before opening an input
 * or guider screen. The result comes back through onActivityResult, which only sets a pending
 * flag; onResume then sends the matching HTTP request under a tagged loading dialog. Responses
 * arrive on the Otto bus in onHttpRespond, which updates local data, cashier totals and optional
 * printing, then posts a LoadingEvent whose callback ends the screen with the refunded item.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import app.common.RamStatic;
import app.common.CurrencyConfig;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import core.data.api.entity.customer.CustomerPassProduct;
import app.navigation.ActivityLauncher;
import app.navigation.DimenUtil;
import passproduct.PassProductHelper;
import app.db.CustomerPassProductDao;
import app.display.AppLogger;
import core.app.common.job.receipt.passproduct.PassProductPayment;
import app.config.ApiConfig;
import app.config.ApiRequest;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.util.DateUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtil;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;

import cn.valririo.www.android_phone_pos.activity.comm.AuthDialogFragment;
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import app.weborder.CustomerService;
import cn.valririo.www.android_phone_pos.activity.customer.v2.PassProductItemRenderer;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.app.AppContext;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.CheckedPassProduct;
import cn.valririo.www.mo.HairRefundCustomerPassProductItem;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.CustomerEvent;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.service.job.PaymentService;
import cn.valririo.www.view.CommonAdapter.CommonAdapter;
import cn.valririo.www.view.CommonAdapter.ViewHolder;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.ValidateCustomerPassProduct;

import com.android.volley.Request;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.grantland.widget.AutofitTextView;

/**
 * 退次卡
 */
public class BackPassProductActivity extends BaseActivity {
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.right_tv)
    TextView rightTv;
    @Bind(R.id.pass_product_ls)
    ListView passProductLs;
    @Bind(R.id.ok_buy_tv)
    TextView okBuyTv;
    @Bind(R.id.ok_back_tv)
    TextView okBackBtn;

    private SdkCustomer customer;
    /**
     * Mutable list shared with the adapter; the delete path removes entries from it and the
     * validate path updates them, so every change is followed by notifyDataSetChanged.
     */
    private List<CheckedPassProduct> passProducts;
    /**
     * Set together with selectedPassProduct on a valid tap, but unlike it this is never cleared,
     * because onLoadingEvent returns it as the result after the refund completes.
     */
    private CheckedPassProduct checkedProduct;
    private CommonAdapter<CheckedPassProduct> passProductAdapter;

    private LoadingDialog loadingDialog;
    /**
     * pendingDelete and pendingRefund are set in onActivityResult and consumed once in onResume,
     * which sends the request; at most one is acted on per resume.
     */
    private boolean pendingDelete = false;
    private boolean pendingRefund = false;
    private boolean needPrint;
    private String refundMoney;
    /**
     * -1 from the input screen is replaced by the product's full available count before use, and
     * the hair path later subtracts this from the available count.
     */
    private int refundTimes;

    private CustomerPassProduct selectedPassProduct;

    /**
     * Captured once when the activity is created, so expiry checks for the whole life of the
     * screen compare against that moment, not the time of the tap.
     */
    private String currentDate = DateUtil.getCurrentDateTime();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_customer_buy_or_back_pass_product);
        ButterKnife.bind(this);
        initBaseView();

        customer = (SdkCustomer) getIntent().getSerializableExtra("sdkCustomer");
        passProducts = (List<CheckedPassProduct>) getIntent().getSerializableExtra("passProducts");

        titleTv.setText(R.string.refund_pass_product);
        okBuyTv.setVisibility(View.GONE);

        initAdapter();
        passProductLs.setAdapter(passProductAdapter);
        passProductLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CheckedPassProduct passProduct = passProducts.get(position);
                CustomerPassProduct product = passProduct.getPassProduct();
                String endDate = product.getEndDate();
                // A product is selectable only if it is enabled, has more than zero uses left, and
                // has no end date or an end date not earlier than currentDate; dates are compared
                // as strings, so ordering follows their character order.
                if (product.getEnable() != 0 && product.getAvailableTimes() > 0 && (StringUtil.isNullOrEmpty(endDate) || endDate.compareTo(currentDate) >= 0)) {
                    checkedProduct = passProduct;
                    selectedPassProduct = product;
                    passProductAdapter.notifyDataSetChanged();
                } else {
                    // Toasts are tried in this order, so a disabled product reports being invalid
                    // even if it is also empty or expired.
                    if (product.getEnable() == 0) {
                        showToast(R.string.pass_product_invalid);
                    } else if (product.getAvailableTimes() == 0) {
                        showToast(R.string.pass_product_cnt_zero);
                    } else if (!StringUtil.isNullOrEmpty(endDate) && endDate.compareTo(currentDate) < 0) {
                        showToast(R.string.pass_product_expired);
                    }
                }
            }
        });

    }

    private void initAdapter() {
        passProductAdapter = new CommonAdapter<CheckedPassProduct>(activityContext, passProducts, R.layout.adapter_pass_product_buy_or_back) {
            @Override
            public void convert(ViewHolder holder, CheckedPassProduct passProduct, int position) {
                CustomerPassProduct product = passProduct.getPassProduct();
                PassProductItemRenderer.bindPassProduct(activityContext, holder, product);
                // Selection is by reference identity with selectedPassProduct, so only the exact
                // tapped object shows checked, and none does once the selection is cleared.
                holder.setSelect(R.id.check_iv, product == selectedPassProduct);
                holder.setText(R.id.original_price_tv, getString(R.string.original_price) + CurrencyConfig.symbol + product.getOriginalPrice());
                // The sale price is hidden on this refund screen; only the original price is
                // shown, prefixed with the currency symbol.
                holder.setVisible(R.id.price_tv, View.GONE);
            }
        };
    }

    @OnClick(R.id.ok_back_tv)
    public void onClick() {
        // Without a prior valid tap there is nothing to refund, so the flow stops here with a
        // prompt.
        if (selectedPassProduct == null) {
            showToast(R.string.select_pass_product_first);
            return;
        }

        // 询问权限
        if (RamStatic.cashierData.getLoginCashier().hasAuth(1369619075620298463L)) {
            requestRefundPayment();
        } else {
            AuthDialogFragment cashierAuthDialog = AuthDialogFragment.newInstance(1369619075620298463L);
            cashierAuthDialog.setCallback(new AuthDialogFragment.CashierAuthCallback() {
                @Override
                public void onAuthorized(SdkCashier cashier) {
                    requestRefundPayment();
                }

                @Override
                public void onCancel() {
                }
            });
            cashierAuthDialog.show(this);
        }
    }

    private void requestRefundPayment() {
        // Hair-industry stores get a refund-amount input that also carries a use count; other
        // stores go to guider selection, whose result triggers a full delete instead.
        if (AppContext.isHairIndustry()) {
            // A null pass type takes the else branch, just like type 1, and passes the current
            // available count; any other type passes -1.
            if (selectedPassProduct.getPassType() != null && selectedPassProduct.getPassType() != 1) {
                ActivityLauncher.startRefundInput(this, -1);
            } else {
                // 退次卡
                ActivityLauncher.startRefundInput(this, selectedPassProduct.getAvailableTimes());
            }

        } else {
            // 直接退钱不退次
            ActivityLauncher.startGuiderSelect(this, selectedPassProduct);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 231 carries the refund amount and use count from the input screen; 36
        // carries the guider selection and print choice for the delete path.
        if (requestCode == 231 && resultCode == RESULT_OK) {
            refundMoney = data.getStringExtra("refundMoney");
            refundTimes = data.getIntExtra("refundTimes", 0);
            if (refundTimes == -1) {
                refundTimes = selectedPassProduct.getAvailableTimes();
            }

            // Printing defaults to on when the returning screen does not supply the flag.
            needPrint = data.getBooleanExtra("needPrint", true);
            // The request itself is not sent here; onResume, which runs after this callback, sends
            // it and shows its loading dialog.
            pendingRefund = true;

        } else if (requestCode == 36 && resultCode == RESULT_OK) {
            SdkGuider guider = (SdkGuider) data.getSerializableExtra("singleGuider");
            data.getStringExtra("remark");
            needPrint = data.getBooleanExtra("have2Print", true);

            pendingDelete = true;
        }
    }

    /**
     * 删除次卡
     */
    private void deleteCustomerPassProduct(long customerUid, long customerPassProductUid) {
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/passproduct/deleteCustomerPassProduct");
        // Common params are copied into a new map so the per-request fields do not change the
        // shared defaults.
        Map<String, Object> params = new HashMap<>(ApiConfig.commonParams);
        params.put("customerUid", customerUid);
        params.put("customerPassProductUid", customerPassProductUid);
        params.put("delCashierUid", RamStatic.cashierData.getLoginCashier().getUid());
        params.put("delDate", DateUtil.getCurrentDateTime());
        // The same tag names the request, is registered in requestTags so onHttpRespond accepts
        // the reply, and keys the loading dialog so later LoadingEvents update it.
        String tag = tagPrefix + "backPassProduct";
        Request request = new ApiRequest<>(url, params, null, tag);
        request.setRetryPolicy(ApiRequest.defaultRetryPolicy());
        ManagerApp.getRequestQueue().add(request);
        addRequestTag(tag);
        loadingDialog = LoadingDialog.newInstance(tag, DimenUtil.getString(R.string.refund_pass_product));
        loadingDialog.show(this);
    }

    /**
     * 退次卡
     */
    private void refundPassProduct(long customerUid, long customerPassProductUid, String refundMoney, int refundTimes) {
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/passProduct/refundCustomerPassProduct");
        Map<String, Object> params = new HashMap<>(ApiConfig.commonParams);
        params.put("customerUid", customerUid);
        params.put("refundDate", DateUtil.getCurrentDateTime());
        params.put("refundCashierUid", RamStatic.cashierData.getLoginCashier().getUid());
        // The refund is sent as a one-item list; the amount string is parsed to BigDecimal, the
        // pay method code is fixed at 1, and each call generates a fresh refund uid.
        List<HairRefundCustomerPassProductItem> items = new ArrayList<>();
        HairRefundCustomerPassProductItem item = new HairRefundCustomerPassProductItem();
        item.setCustomerPassProductUid(customerPassProductUid);
        BigDecimal refundBigDecimal = NumberUtil.toBigDecimal(refundMoney);
        item.setRefundAmount(refundBigDecimal);
        item.setRefundPayMethodCode(1);
        item.setRefundTimes(refundTimes);
        item.setRefundUid(NumberUtil.generateUid());
        items.add(item);
        params.put("refundItems", items);
        String tag = tagPrefix + "hairRefundPassProduct";
        Request request = new ApiRequest<>(url, params, null, tag);
        request.setRetryPolicy(ApiRequest.defaultRetryPolicy());
        ManagerApp.getRequestQueue().add(request);
        addRequestTag(tag);
        loadingDialog = LoadingDialog.newInstance(tag, DimenUtil.getString(R.string.refund_pass_product));
        loadingDialog.show(this);
    }

    @Subscribe
    public void onHttpRespond(ApiRespondData apiRespondData) {
        String tag = apiRespondData.getTag();

        // Replies whose tags were never registered by this screen are ignored, so responses meant
        // for other screens on the same bus pass through untouched.
        if (requestTags.contains(tag)) {
            if (apiRespondData.isSuccess()) {
                // Delete replies are matched by substring; the hair refund tag does not contain
                // this text, so it falls through to the exact-match branches below.
                if (tag.contains("backPassProduct")) {
                    passProducts.remove(checkedProduct);
                    AppLogger.debug("ownPassProducts.size = " + passProducts.size());
                    passProductAdapter.notifyDataSetChanged();

                    BigDecimal times = new BigDecimal(selectedPassProduct.getAvailableTimes() == null ? 0 : selectedPassProduct.getAvailableTimes());
                    BigDecimal totalTimes = new BigDecimal(selectedPassProduct.getTotalTimes());
                    BigDecimal totalMoney = selectedPassProduct.getOriginalPrice();

                    // The refunded money is prorated from the original price by remaining uses, to
                    // 9 decimals rounding half up: price 100 with 3 of 10 uses left gives
                    // 30.000000000, and 1 of 3 gives 33.333333333. A null available count counts
                    // as 0, giving zero.
                    BigDecimal changeMoney = totalMoney.multiply(times).divide(totalTimes, 9, BigDecimal.ROUND_HALF_UP);
                    String refundPassProductTag = selectedPassProduct.getRefundTag();
                    RamStatic.cashierData.refundPpassProduct(changeMoney, refundPassProductTag);

                    if (needPrint) {
                        // A clone carries the refund fields for the receipt, so the selected
                        // product itself is not modified before its local record is deleted.
                        CustomerPassProduct passProduct = selectedPassProduct.clone();
                        passProduct.setRefundTimes(selectedPassProduct.getAvailableTimes());
                        passProduct.setRefundAmount(changeMoney);
                        PassProductPayment payment = new PassProductPayment(RamStatic.cashierData.deepCopy(), customer, passProduct, DimenUtil.getString(R.string.cash));
                        payment.setRefund(true);
                        payment.setExtraInfo(null);
                        PaymentService.getInstance().submit(payment);
                    }

                    CustomerPassProductDao.getInstance().deleteByUid(selectedPassProduct.getUid());

                    // Clearing the selection after the last use means a second tap on confirm
                    // first requires a new selection.
                    selectedPassProduct = null;

                    LoadingEvent loadingEvent = new LoadingEvent();
                    // Success is posted under the delete tag so the loading dialog opened in
                    // deleteCustomerPassProduct receives it.
                    loadingEvent.setTag(tagPrefix + "backPassProduct");
                    loadingEvent.setStatus(1);
                    loadingEvent.setType(0);
                    loadingEvent.setMsg(DimenUtil.getString(R.string.refund_pass_product_success));
                    BusProvider.getInstance().post(loadingEvent);

                } else if (tag.equals(tagPrefix + "hairRefundPassProduct")) {
                    // Example: 5 uses left and 2 refunded leaves 3, which is saved to the local
                    // store before any further request.
                    int currentCnt = selectedPassProduct.getAvailableTimes() - refundTimes;
                    selectedPassProduct.setAvailableTimes(currentCnt);
                    CustomerPassProductDao.getInstance().update(selectedPassProduct);

                    // 检查用户是否还有限量次卡，有的话需要再请求一次
                    List<CustomerPassProduct> customerPassProducts = new ArrayList<>(passProducts.size());
                    for (CheckedPassProduct cpp : passProducts) {
                        customerPassProducts.add(cpp.getPassProduct());
                    }
                    ArrayList<Long> limitedProductUids = PassProductHelper.getLimitedPassProductUids(customerPassProducts);
                    // If the list still holds limited-use products, their usage limits are fetched
                    // from the server first; finishRefund then runs only when that validate reply
                    // arrives, and the loading dialog stays open until then.
                    if (CollectionUtil.isNotEmpty(limitedProductUids)) {
                        CustomerService.validateCustomerPassProducts(tagPrefix, customer.getUid(), limitedProductUids);
                        addRequestTag(tagPrefix + "VALIDATE_CUSTOMER_PASS_PRODUCT");
                        return;
                    }

                    finishRefund();

                } else if (tag.equals(tagPrefix + "VALIDATE_CUSTOMER_PASS_PRODUCT")) {
                    ValidateCustomerPassProduct[] customerPassProducts = (ValidateCustomerPassProduct[]) apiRespondData.getResult();

                    // 赋值使用限制起始时间
                    for (CheckedPassProduct cpp : passProducts) {
                        CustomerPassProduct passProduct = cpp.getPassProduct();
                        // Only products with a non-zero limit type are matched, by uid, against
                        // the server's validation results; each takes the first match found and
                        // then stops searching.
                        if (passProduct.getLimitType() != 0) {
                            for (ValidateCustomerPassProduct validCpp : customerPassProducts) {
                                if (validCpp.getCustomerPassproductUid() == passProduct.getUid()) {
                                    cpp.setCanUse(validCpp.getCanUse());
                                    cpp.setCountStartTime(validCpp.getCountStartTime());
                                    cpp.setUseTimesFromCountStartTime(validCpp.getUseTimesFromCountStartTime());
                                    break;
                                }
                            }
                        }
                    }

                    finishRefund();
                }

            } else {
                // A failure is reported under the tag of the loading dialog that is open.
                LoadingEvent loadingEvent = new LoadingEvent();
                // Any failure that is not a delete, including a failed validate request, is
                // reported to the hair refund dialog, since that dialog is still open while
                // validation runs.
                loadingEvent.setTag(tag.contains("backPassProduct") ? tagPrefix + "backPassProduct" : tagPrefix + "hairRefundPassProduct");
                loadingEvent.setStatus(2);
                loadingEvent.setType(0);
                loadingEvent.setMsg(apiRespondData.getAllErrorMessage());
                BusProvider.getInstance().post(loadingEvent);
            }
        }
    }

    /**
     * Shared end of the hair refund path, reached either directly or after validation, so it
     * always uses the refundMoney and refundTimes from the input screen.
     */
    private void finishRefund() {
        passProductAdapter.notifyDataSetChanged();

        CustomerEvent customerEvent = new CustomerEvent();
        customerEvent.setType(8);
        // Other subscribers receive the updated list, including new available counts and any
        // refreshed limit data.
        customerEvent.setPassProducts(passProducts);
        BusProvider.getInstance().post(customerEvent);

        // Unlike the delete path, the entered refund amount is recorded as is, with no refund tag.
        RamStatic.cashierData.refundPpassProduct(NumberUtil.toBigDecimal(refundMoney), null);

        if (needPrint) {
            CustomerPassProduct passProduct = selectedPassProduct.clone();
            passProduct.setRefundTimes(refundTimes);
            passProduct.setRefundAmount(NumberUtil.toBigDecimal(refundMoney));
            PassProductPayment payment = new PassProductPayment(RamStatic.cashierData.deepCopy(), customer, passProduct, DimenUtil.getString(R.string.cash));
            payment.setRefund(true);
            PaymentService.getInstance().submit(payment);
        }

        selectedPassProduct = null;

        LoadingEvent loadingEvent = new LoadingEvent();
        loadingEvent.setTag(tagPrefix + "hairRefundPassProduct");
        loadingEvent.setStatus(1);
        loadingEvent.setType(0);
        loadingEvent.setMsg(DimenUtil.getString(R.string.refund_pass_product_success));
        BusProvider.getInstance().post(loadingEvent);
    }

    @Subscribe
    public void onLoadingEvent(LoadingEvent loadingEvent) {
        AppLogger.debug("BackPassProductActivity onLoadingEvent");
        // Only callback code 1 ends the screen; the refunded item is returned under the
        // "passProducts" extra with RESULT_OK.
        if (loadingEvent.getCallBackCode() == 1) {
            AppLogger.debug("BackPassProductActivity RESULT_OK");
            Intent data = new Intent();
            data.putExtra("passProducts", checkedProduct);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag is cleared before the request is sent, so a later resume does not send it
        // again; the selection and the values saved by onActivityResult are still set at this
        // point.
        if (pendingDelete) {
            pendingDelete = false;
            deleteCustomerPassProduct(customer.getUid(), selectedPassProduct.getUid());

        } else if (pendingRefund) {
            pendingRefund = false;
            refundPassProduct(customer.getUid(), selectedPassProduct.getUid(), refundMoney, refundTimes);
        }
    }

}
