/*
 * A screen where the logged-in cashier sells a pass product to a customer. It lists the sellable
 * pass products from RamStatic.passProducts and lets the cashier pick one. Once a pay method comes
 * back through onActivityResult, it either hands the payment to a payment device or sends the
 * purchase to the server. Server replies and dialog events arrive through the Otto subscribers
 * onHttpRespond and onLoadingEvent, and onHttpRespond acts only on tags held in pendingTags. On
 * success the purchase is stored locally, and the customer's pass products are refetched, saved
 * and validated. The result goes back to the caller in the "passProducts" extra, while
 * transactionUid identifies one payment attempt throughout.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import app.common.RamStatic;
import app.common.AppSettings;
import app.common.CurrencyConfig;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import passproduct.PassProductHelper;
import lib.app.core.business.PaymentHelper;
import lib.app.core.common.PaymentConfig;
import lib.app.core.common.dialog.OperationDialog;
import app.navigation.ActivityLauncher;
import app.navigation.DimenUtil;
import db.PassProductDao;
import app.db.ProductTable;
import app.db.PromotionComboGroupProductDao;
import app.config.ApiConfig;
import app.config.ApiRequest;
import app.display.AppLogger;
import cn.valririo.www.hardware.printer.oject.OpenDrawerPrinter;
import core.app.common.job.receipt.passproduct.PassProductPayment;
import cn.valririo.www.util.ClickUtil;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.util.DateUtil;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtil;
import core.data.api.entity.customer.CustomerPassProduct;
import cn.garravan.valririo.checkout.domain.PassProduct;
import app.weborder.CustomerService;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.garravan.valririo.sync.entity.SyncCustomerPassProduct;
import cn.valririo.www.android_phone_pos.activity.checkout.CheckoutHelper;
import cn.valririo.www.android_phone_pos.activity.comm.ErrorHandlerFactory;
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.activity.customer.v2.PassProductItemRenderer;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.NetworkErrorHandler;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.app.AppContext;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.hardware.payment_equipment.PayResultData;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.CheckedPassProduct;
import cn.valririo.www.mo.CustomerAttachedInfo;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.service.job.PaymentService;
import cn.valririo.www.view.CommonAdapter.CommonAdapter;
import cn.valririo.www.view.CommonAdapter.ViewHolder;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkOnlinePayCancelResult;
import cn.valririo.www.vo.SdkPromotionComboGroup;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.valririo.www.vo.ValidateCustomerPassProduct;

import com.android.volley.DefaultRetryPolicy;
import com.squareup.otto.Subscribe;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.grantland.widget.AutofitTextView;

public class BuyPassProductActivity extends BaseActivity {

    @Bind(R.id.pass_product_ls)
    ListView passProductLs;
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.right_tv)
    TextView rightTv;
    @Bind(R.id.ok_buy_tv)
    TextView okBuyTv;
    @Bind(R.id.ok_back_tv)
    TextView okBackTv;

    /**
     * The customer receiving the pass product, read from the "sdkCustomer" intent extra in
     * onCreate. Its uid goes into every purchase request and local record.
     */
    private SdkCustomer customer;
    /**
     * The same list backs the adapter, and item clicks index into it by position, so it must stay
     * in step with the list view.
     */
    private List<CustomerPassProduct> availablePassProducts;
    private CommonAdapter<CustomerPassProduct> passProductAdapter;
    /**
     * Null until a row is picked. onClick refuses to go on while it is null, and every pay path
     * reads its price and uid.
     */
    private CustomerPassProduct selectedPassProduct;
    /**
     * Set from the "singleGuider" result extra. Its uid is sent as guiderUid (0 when null), and it
     * is attached to the printed receipt.
     */
    private SdkGuider guider;

    /**
     * The pass products the server reports after the purchase. They are built on an io thread in
     * saveAndValidatePassProducts and read later by applyValidateResult.
     */
    private List<CustomerPassProduct> boughtPassProducts;

    /**
     * Returned to the calling screen in the "passProducts" extra. Each entry pairs a bought pass
     * product with its canUse flag.
     */
    private List<CheckedPassProduct> checkedPassProducts;

    /**
     * Created in onCreate. payForPassProduct reads its needRefresh flag, so no payment may start
     * before onCreate has run.
     */
    private OperationDialog operationDialog;

    /**
     * The last scanned payment code, kept so that onRetry resends the same code. It is reset to
     * null before server or device payments that start without one.
     */
    private String authCode = null;
    /**
     * The initializer requires RamStatic.customerPayMethods to hold at least one entry when the
     * activity is constructed. The value is later replaced by the method chosen under request code
     * 39, or by selectPayMethod.
     */
    private SdkCustomerPayMethod payMethod = RamStatic.customerPayMethods.get(0);
    /**
     * The id of the current payment attempt. It is sent as uid and paymentId, used as the local
     * record's uid and passed to cancelOnlinePay. A new one is made on row selection, after a
     * failed device payment or server error, and on cancel-dialog callback code 1.
     */
    private long transactionUid;
    /**
     * Comes from the "have2Print" extra, defaulting to true. In savePassProductPurchase it chooses
     * between queuing a receipt and the drawer check.
     */
    private boolean printReceipt;

    //所有的订阅
    private CompositeDisposable subscriptions = new CompositeDisposable();

    /**
     * Starts one payment attempt for selectedPassProduct and returns true once a request has been
     * queued. Codes 11 and 13 and general open pay go through an online pay request, and every
     * other method posts straight to the buyPassProduct endpoint.
     */
    private boolean payForPassProduct(String authCode) {
        final int payMethodMode = payMethod.getCode();
        // 扫码类支付需先获取付款码
        if ((payMethodMode == 11 || payMethodMode == 13 || payMethod.isGeneralOpenPay()) && authCode == null) {
            // Returns false without sending anything, so the purchase only goes out on a later
            // call that carries a non-null code.
            ActivityLauncher.startScanPayCode(this, payMethod, selectedPassProduct.getPrice(), false);
            return false;
        }

        // A copy of the common API params, so the purchase fields added below never change
        // ApiConfig.commonParams itself.
        Map<String, Object> extraDataMap = new HashMap<String, Object>(ApiConfig.commonParams);
        long guiderUid = 0;

        if (guider != null) {
            guiderUid = guider.getUid();
        }

        String paymentName = payMethod.getApiName();
        // This override happens before "payMethod" is put into extraDataMap, so the serialized
        // extraData carries it too.
        if (payMethod.getCode() == 13) {
            paymentName = "微信";
        }

        extraDataMap.put("uid", transactionUid);
        extraDataMap.put("customerUid", customer.getUid());
        extraDataMap.put("passProductUid", selectedPassProduct.getPassProductUid());
        extraDataMap.put("cashierUid", RamStatic.cashierData.getLoginCashier().getUid());
        extraDataMap.put("payMethod", paymentName);
        extraDataMap.put("guiderUid", guiderUid);
        extraDataMap.put("payMethodCode", payMethodMode);

        String tag = tagPrefix + "buyPassProduct";

        if (payMethodMode == 11 || payMethodMode == 13 || payMethod.isGeneralOpenPay()) {
            if (!AppSettings.useNewOnlinePay) {
                // This swap comes after extraDataMap was filled, so only the top-level "paymethod"
                // parameter uses getName, while extraData keeps the earlier name.
                if (payMethod.isGeneralOpenPay()) {
                    paymentName = payMethod.getName();
                }
                String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/UnifiedPayment/PosScanClient");
                AppLogger.log("chl", "online url = " + url);
                Map<String, Object> paramMap = new HashMap<String, Object>(ApiConfig.commonParams);
                BigDecimal totalMoney = selectedPassProduct.getPrice();
                // The attempt id doubles as the payment id, so a retry under the same
                // transactionUid sends the same paymentId.
                String paymentId = "" + transactionUid;

                paramMap.put("totalAmount", totalMoney);
                paramMap.put("paymentId", paymentId);
                paramMap.put("paymethod", paymentName);
                paramMap.put("code", authCode);
                paramMap.put("extraData", JsonUtil.getGson().toJson(extraDataMap));
                paramMap.put("businessType", "passproductpurchase");

                if (RamStatic.cashierData != null && RamStatic.cashierData.getLoginCashier() != null) {
                    paramMap.put("cashierNumber", RamStatic.cashierData.getLoginCashier().getJobNumber());
                }

                ApiRequest request = new ApiRequest(url, paramMap, null, tag);
                request.setRetryPolicy(ApiRequest.onlinePayRetryPolicy());
                ManagerApp.getRequestQueue().add(request);
            } else {
                // The new online pay path sends the same extra data and business type through
                // PaymentHelper.onlinePay, with the extended retry policy.
                String extraData = JsonUtil.getGson().toJson(extraDataMap);
                BigDecimal totalMoney = selectedPassProduct.getPrice();
                DefaultRetryPolicy retryPolicy = ApiRequest.extendedRetry();
                PaymentHelper.onlinePay(transactionUid, authCode, totalMoney, payMethodMode, null, "passproductpurchase", extraData, tag, retryPolicy);
            }
        } else {
            // tag2 has the same value as tag, so the addRequestTag call below also covers this
            // direct purchase request.
            String tag2 = tagPrefix + "buyPassProduct";
            String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/passproduct/buyPassProduct");
            AppLogger.log("chl", "other url = " + url);
            ApiRequest request = new ApiRequest(url, extraDataMap, null, tag2);
            request.setRetryPolicy(ApiRequest.defaultRetryPolicy());
            ManagerApp.getRequestQueue().add(request);
        }

        // onHttpRespond drops any response whose tag is not in pendingTags, so this tag is
        // registered for every branch above.
        addRequestTag(tag);

        // Callers in onActivityResult set needRefresh to true so that a fresh pay dialog opens.
        // onRetry clears it, so a retry does not build and show another one.
        if (operationDialog.needRefresh) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showPayDialog(payMethodMode);
                }
            });
        }

        return true;
    }

    /**
     * 保存当前次卡购买信息到本地数据库
     */
    private void savePassProductPurchase() {
        // Called from onPaySuccess, from a direct buyPassProduct success, and from a cancel reply
        // saying the order was already paid. The local record reuses transactionUid as its uid and
        // starts with all of the product's times available.
        SyncCustomerPassProduct syncCustomerPassProduct = new SyncCustomerPassProduct();
        syncCustomerPassProduct.setUid(transactionUid);
        int times = selectedPassProduct.getTimes();
        syncCustomerPassProduct.setAvailableTimes(times);
        syncCustomerPassProduct.setPassProductUid(selectedPassProduct.getPassProductUid());
        syncCustomerPassProduct.setCustomerUid(customer.getUid());
        syncCustomerPassProduct.setChargeUserId(0);
        syncCustomerPassProduct.setCashierUid(RamStatic.cashierData.getLoginCashier().getUid());
        syncCustomerPassProduct.setBuyDate(DateUtil.getDateTime());
        syncCustomerPassProduct.setPayMethod(payMethod.getName());

        PassProductDao.getInstance().save(syncCustomerPassProduct);

        // Runs on every recorded purchase, before the print or drawer step.
        RamStatic.cashierData.buyPassProduct(selectedPassProduct.getPrice(), payMethod);
        // A receipt job is queued when printing was chosen. Otherwise only pay method code 1
        // queues a drawer-open job, and every other method queues nothing.
        if (printReceipt) {
            String payName = payMethod.getDisplayName();
            PassProductPayment passProductPayment = new PassProductPayment(RamStatic.cashierData, customer, selectedPassProduct, payName);
            if (guider != null) {
                ArrayList<SdkGuider> guiders = new ArrayList<>(1);
                guiders.add(guider);
                passProductPayment.setGuiders(guiders);
            }
            PaymentService.getInstance().submit(passProductPayment);
        } else if (payMethod.getCode() == 1) {
            OpenDrawerPrinter openCashDrawerJob = OpenDrawerPrinter.getInstance();
            PaymentService.getInstance().submit(openCashDrawerJob);
        }

        // The cashier record is saved on every call, after the local record and any print or
        // drawer job.
        PassProductHelper.saveCashierRecord(selectedPassProduct.getPrice(), payMethod, transactionUid, "次卡购买");
    }

    /**
     * Sets payMethod to the configured method whose code matches the payment the device reported.
     * The loop has no break, so if two methods share a code the last one wins; a null payment or
     * no match leaves payMethod unchanged.
     */
    private void selectPayMethod(SdkTicketPayment payment) {
        if (payment != null) {
            int code = payment.getPayMethodCode();
            for (SdkCustomerPayMethod sdkCustomerPayMethod : RamStatic.customerPayMethods) {
                if (code == sdkCustomerPayMethod.getCode()) {
                    payMethod = sdkCustomerPayMethod;
                    AppLogger.log("chl", " sdkCustomerPayMethod name = " + payMethod.getName());
                }
            }
        }
    }

    /**
     * 套餐付款，需要判断套餐是否启用
     *
     * @param customerPassProduct 次卡信息
     * @return 套餐的有效性
     */
    private boolean checkPassProductValid(CustomerPassProduct customerPassProduct) {
        // productUid 0 marks a combo pass product. It is valid only if its combo product exists
        // and a combo group of its promotion rule still has combo rows. setEnable(0) changes the
        // same object held in RamStatic.passProducts, so onCreate's filter drops it the next time
        // this screen opens.
        if (customerPassProduct.getProductUid() == 0) {
            // A combo pass product with no combo product is disabled straight away.
            if (customerPassProduct.getComboProduct() == null) {
                customerPassProduct.setEnable(0);
                showToast(R.string.combo_product_not_exist);
                return false;
            } else {
                List<SdkPromotionComboGroup> sdkPromotionComboGroups = RamStatic.sdkUserState.getComboGroupsAll(false);
                boolean hasValidRule = false;
                for (SdkPromotionComboGroup group : sdkPromotionComboGroups) {
                    // Only groups under this pass product's promotion rule count, and one such
                    // group with at least one row in PromotionComboGroupProductDao is enough.
                    if (group.getSdkPromotionRule().getUid() == customerPassProduct.getPromotionRuleUid()) {
                        String condition = "promotionComboGroupUid=?";
                        String[] conditionValues = {group.getUid() + ""};
                        List combos = PromotionComboGroupProductDao.getInstance().listWhere(condition, conditionValues);
                        AppLogger.debug("combos.size = " + combos.size());
                        if (combos.size() > 0) {
                            hasValidRule = true;
                            break;
                        }
                    }
                }

                if (!hasValidRule) {
                    customerPassProduct.setEnable(0);
                    showToast(R.string.combo_product_not_exist);
                    return false;
                }
            }
        } else {
            // A plain pass product stays valid only while its product uid is still found in
            // ProductTable.
            if (ProductTable.getInstance().queryProduct("uid=?", new String[]{customerPassProduct.getProductUid() + ""}) == null) {
                customerPassProduct.setEnable(0);
                showToast(R.string.product_not_exist);
                return false;
            }
        }
        return true;
    }

    private void initAdapter() {
        final boolean buy = true;
        // The adapter wraps availablePassProducts itself, so notifyDataSetChanged redraws the rows
        // after the selection changes.
        passProductAdapter = new CommonAdapter<CustomerPassProduct>(context, availablePassProducts, R.layout.adapter_pass_product_buy_or_back) {
            @Override
            public void convert(ViewHolder vh, CustomerPassProduct customerPassProduct, int position) {
                PassProductItemRenderer.bindPassProduct(BuyPassProductActivity.this.context, vh, customerPassProduct);
                // The check mark compares by reference, so it follows the exact object stored in
                // selectedPassProduct.
                vh.setSelect(R.id.check_iv, customerPassProduct == selectedPassProduct);
                vh.setText(R.id.price_tv, CurrencyConfig.symbol + customerPassProduct.getPrice());

                // The original price and remaining times are hidden on this buy screen.
                vh.setVisible(R.id.original_price_tv, View.GONE);

                vh.setVisible(R.id.remain_time_tv, View.GONE);
            }
        };
    }

    @OnClick(R.id.ok_buy_tv)
    public void onClick() {
        // The pay method chooser opens only once a row is selected and the click is not a fast
        // repeat. The guider list passed along is null, or holds the single current guider.
        if (selectedPassProduct == null) {
            showToast(R.string.select_pass_product_first);
        } else {
            if (ClickUtil.isFastClick()) {
                return;
            }

            ArrayList<SdkGuider> guiders = null;
            if (guider != null) {
                guiders = new ArrayList<>(1);
                guiders.add(guider);
            }
            ActivityLauncher.startChoosePayMethod(this, selectedPassProduct.getPrice(), 1, true, guiders);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_buy_or_back_pass_product);
        // Must run after setContentView and before titleTv or any other bound view is touched.
        ButterKnife.bind(this);

        initTitleBar();

        titleTv.setText(R.string.buy_pass_product);
        // Only the buy button is shown on this screen, and okBackTv stays hidden.
        okBuyTv.setVisibility(View.VISIBLE);
        okBackTv.setVisibility(View.GONE);

        customer = (SdkCustomer) getIntent().getSerializableExtra("sdkCustomer");

        // 获取所有可用的次卡
        availablePassProducts = new ArrayList<>(RamStatic.passProducts.size());
        // Each PassProduct is first converted with PassProductHelper.toSaleCard, and the filter
        // below reads the converted object.
        for (PassProduct passProduct : RamStatic.passProducts) {
            CustomerPassProduct customerPassProduct = PassProductHelper.toSaleCard(passProduct);
            // A row is kept only if it is not a promotion's pass card in this sale, enable is 1, sale status is
            // absent or 1, and the end date is absent or not yet past. The end date check compares
            // strings, so it depends on both sides having one fixed-width format.
            if (!RamStatic.sdkUserState.isPromotionPassProduct(passProduct)) {
                if (customerPassProduct.getEnable() == 1 && (customerPassProduct.getSaleStatus() == null || customerPassProduct.getSaleStatus() == 1)) {
                    if (customerPassProduct.getEndDate() == null || customerPassProduct.getEndDate().toString().compareTo(DateUtil.getNowDateTime()) >= 0) {
                        if (customerPassProduct.getEndDate() != null) {
                            // Copies the end date into endDateTime, which the click handler later
                            // reads back as passProductStartDate.
                            customerPassProduct.setEndDateTime(customerPassProduct.getEndDate().toString());
                        }
                        availablePassProducts.add(customerPassProduct);
                    }
                }
            }
        }

        initAdapter();
        passProductLs.setAdapter(passProductAdapter);
        passProductLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Validation may disable the row and show a toast. The click is then ignored and
                // the previous selection stays.
                if (!checkPassProductValid(availablePassProducts.get(position))) {
                    return;
                }

                // The selection is stored before the expiry check. An expired row therefore
                // remains in selectedPassProduct after its toast, though with no redraw and no new
                // transactionUid.
                selectedPassProduct = availablePassProducts.get(position);

                String passProductStartDate = selectedPassProduct.getEndDateTime();

                String passProductExpiredDate = null;
                String endDate = selectedPassProduct.getEndDate();
                if (endDate != null) {
                    passProductExpiredDate = endDate;
                }

                if (selectedPassProduct.getEnable() == 1) {
                    // The dates are compared as strings, and the row counts as expired when the
                    // current time sorts after either non-empty value.
                    if ((!StringUtil.isEmpty(passProductStartDate)
                            && DateUtil.getNowDateTime().compareTo(passProductStartDate) > 0)
                            || (!StringUtil.isEmpty(passProductExpiredDate)
                            && DateUtil.getNowDateTime().compareTo(passProductExpiredDate) > 0)) {
                        showToast(R.string.pass_product_expired);
                    } else {
                        // Redraws so the check mark moves, then starts a new payment attempt id
                        // for this selection.
                        passProductAdapter.notifyDataSetChanged();
                        transactionUid = NumberUtil.generateUid();
                    }
                }
            }
        });

        // Payment success reported by the dialog records the purchase, then fetches the customer's
        // pass products; that reply feeds saveAndValidatePassProducts.
        operationDialog = new OperationDialog(this) {
            @Override
            public void onPaySuccess(String tag) {
                savePassProductPurchase();
                CustomerService.queryAttachedInfoMinimal(tagPrefix, customer.getUid());
                addRequestTag(tagPrefix + "customerAttachedInfo");
            }

            @Override
            public void onRetry(String tag) {
                // Clearing needRefresh stops payForPassProduct from opening another pay dialog.
                // The retry reuses the stored authCode and the current transactionUid.
                needRefresh = false;
                payForPassProduct(authCode);
            }
        };
    }

    @Override
    protected void onDestroy() {
        // Disposing first stops pending io work from delivering results to this activity's dialog
        // once it is being destroyed.
        subscriptions.dispose();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 39 delivers the payType, singleGuider and have2Print extras.
        if (requestCode == 39) {
            if (resultCode == RESULT_OK) {
                payMethod = (SdkCustomerPayMethod) data.getSerializableExtra("payType");
                guider = (SdkGuider) data.getSerializableExtra("singleGuider");
                printReceipt = data.getBooleanExtra("have2Print", true);
                int payMethodMode = payMethod.getCode();
                // The payment device handles code 3 on brands other than "sunmi", and the codes in
                // AppContext.onlinePayMethodCodes, but only while
                // PaymentConfig.paymentDeviceEnabled holds. Its result comes back under request
                // code 16845, which is passed below.
                if (((payMethodMode == 3 && !AppSettings.deviceBrand.equals("sunmi")) || AppContext.onlinePayMethodCodes().contains(payMethodMode)) && PaymentConfig.paymentDeviceEnabled) {
                    if (isActive) {
                        CheckoutHelper.startPay(this, transactionUid, selectedPassProduct.getPrice(), payMethod, null, null, 16845);
                    }
                } else {
                    // All other methods go to the server with authCode cleared. Scan-type methods
                    // therefore launch the scanner first, and the rest send at once.
                    authCode = null;
                    operationDialog.needRefresh = true;
                    payForPassProduct(authCode);
                }
            }
        } else if (requestCode == 220 || requestCode == 221) {
            if (resultCode == RESULT_OK) {
                // Request codes 220 and 221 carry the scanned payment code in the "data" extra.
                // The code is kept for retries and sent with a fresh pay dialog.
                String authCode = data.getStringExtra("data");
                this.authCode = authCode;

                operationDialog.needRefresh = true;
                payForPassProduct(authCode);
            }
        } else if (requestCode == 16841 || requestCode == 16845) {
            // 16845 is the code given to CheckoutHelper.startPay above, and 16841 is handled the
            // same way.
            AppLogger.debug("resultCode = " + resultCode);
            PayResultData payResultData = (PayResultData) data.getSerializableExtra("payResultData");

            if (RESULT_OK == resultCode) {
                showToast(R.string.pay_success);
                SdkTicketPayment payment = (SdkTicketPayment) data.getSerializableExtra("pay_type");
                // After the device reports success, payMethod switches to the method matching the
                // reported payment, and the purchase is sent with no auth code.
                selectPayMethod(payment);
                authCode = null;

                operationDialog.needRefresh = true;
                payForPassProduct(authCode);
            } else {
                String errorMsg = payResultData.getErrorMsg();
                showToastMessage(errorMsg);
                // A failed device payment gets a new attempt id, so the next try is not sent under
                // the failed one.
                transactionUid = NumberUtil.generateUid();
            }
        }
    }

    @Subscribe
    public void onHttpRespond(ApiRespondData respondData) {
        String tag = respondData.getTag();
        if (!pendingTags.contains(tag)) {
            return;
        }

        if (respondData.isSuccess()) {
            if (tag.contains("buyPassProduct")) {
                int payMethodCode = payMethod.getCode();
                // On the new online pay path, scan-type replies go to the dialog's response
                // handling with type 0. Every other successful purchase is recorded here, followed
                // by a fetch of the customer's pass products.
                if (AppSettings.useNewOnlinePay && (payMethodCode == 11 || payMethodCode == 13 || payMethod.isGeneralOpenPay())) {
                    operationDialog.handlePayResponse(respondData, tag, 0);
                } else {
                    savePassProductPurchase();

                    CustomerService.queryAttachedInfoMinimal(tagPrefix, customer.getUid());
                    addRequestTag(tagPrefix + "customerAttachedInfo");
                }
            } else if (tag.contains("customerAttachedInfo")) {
                CustomerAttachedInfo customerAttachedInfo = (CustomerAttachedInfo) respondData.getResult();
                List<SyncCustomerPassProduct> passProducts = customerAttachedInfo.getPassProducts();
                // When the list is empty nothing further happens, so no success message is shown.
                if (CollectionUtil.isNotEmpty(passProducts)) {
                    saveAndValidatePassProducts(passProducts.toArray(new SyncCustomerPassProduct[passProducts.size()]));
                }
            } else if ((tag.equals(tagPrefix + "onlinePayCancel"))) {
                // The cancel tag is removed first, so a repeated reply under it is skipped by the
                // pendingTags check.
                pendingTags.remove(tag);
                if (AppSettings.useNewOnlinePay) {
                    operationDialog.handlePayResponse(respondData, tag, 1);
                } else {
                    SdkOnlinePayCancelResult cancelResult = (SdkOnlinePayCancelResult) respondData.getResult();
                    AppLogger.debug("cancelResult = " + cancelResult);

                    String log = "取消支付的结果：";
                    String cancelResultLog = log + getString(R.string.pay_cancel_already);
                    if (cancelResult != null) {
                        String rawResp = JsonUtil.getGson().toJson(cancelResult);
                        cancelResultLog = log + rawResp;
                    }
                    AppLogger.getInstance().logOperation(cancelResultLog);

                    // On the old path, a cancel reply saying the order was already paid still
                    // records the purchase, and a null result is treated as cancelled.
                    if (cancelResult != null) {
                        if (cancelResult.isPayed()) {
                            savePassProductPurchase();
                            operationDialog.showSuccessMessage(tag, DimenUtil.getString(R.string.pay_success_already));
                        } else {
                            operationDialog.showSuccess(tag, R.string.pay_cancel_already);
                        }
                    } else {
                        operationDialog.showSuccess(tag, R.string.pay_cancel_already);
                    }
                }
            } else if (tag.endsWith("VALIDATE_CUSTOMER_PASS_PRODUCT")) {
                applyValidateResult((ValidateCustomerPassProduct[]) respondData.getResult());
            }
        } else {
            // Network failures close both the loading dialog and the pay dialog. With needLogin an
            // error handler with empty callbacks is shown, otherwise a network warning toast.
            if (respondData.getVolleyError() != null) {
                hideLoading();
                operationDialog.loadingDialog.dismissAllowingStateLoss();
                if (needLogin) {
                    NetworkErrorHandler networkErrorHandler = ErrorHandlerFactory.newInstance();
                    networkErrorHandler.setCallback(new NetworkErrorHandler.Callback() {
                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onResult(Intent intent) {

                        }

                        @Override
                        public void onDismiss() {

                        }
                    });

                    networkErrorHandler.show(this);
                } else {
                    showToast(R.string.net_error_warning);
                }
            } else {
                String errorTag = tag;
                // Failures of getPassProduct and validation requests are reported under the
                // buyPassProduct tag, the same tag the pay dialog uses.
                if (tag.contains("getPassProduct") || tag.endsWith("VALIDATE_CUSTOMER_PASS_PRODUCT")) {
                    errorTag = tagPrefix + "buyPassProduct";
                }
                // Every server-side failure starts a new attempt id before the message is shown.
                transactionUid = NumberUtil.generateUid();
                operationDialog.showFailure(errorTag, respondData.getAllErrorMessage());
            }
        }
    }

    @Subscribe
    public void onLoadingEvent(LoadingEvent loadingEvent) {
        String tag = loadingEvent.getTag();

        // Events from the pay dialog and from the cancel dialog are told apart by their tags,
        // which showPayDialog and the cancel branch below assign.
        if (tag.contains("buyPassProduct")) {
            // Callback code 1 returns checkedPassProducts to the caller and closes the screen.
            if (loadingEvent.getCallBackCode() == 1) {
                Intent intent = new Intent();
                intent.putExtra("passProducts", (Serializable) checkedPassProducts);
                setResult(RESULT_OK, intent);
                finish();
            }

            // Action code 1 cancels the queued purchase request and shows a cancel dialog. It then
            // asks for cancellation of this transactionUid, and the reply reaches onHttpRespond
            // under the onlinePayCancel tag.
            if (loadingEvent.getActionCode() == 1) {
                ManagerApp.getRequestQueue().cancelAll(tagPrefix + "buyPassProduct");

                operationDialog.loadingDialog = LoadingDialog.newInstance(tagPrefix + "onlinePayCancel", DimenUtil.getString(R.string.cancel));
                operationDialog.loadingDialog.show(this);
                operationDialog.cancelOnlinePay(transactionUid, payMethod.getCode());
                addRequestTag(tagPrefix + "onlinePayCancel");
            }
        } else if ((tag.equals(tagPrefix + "onlinePayCancel"))) {
            AppLogger.debug("TAG_ONLINE_PAY_CANCEL = " + loadingEvent);
            int loadingDialogCallBackCode = loadingEvent.getCallBackCode();
            // Callback code 1 from the cancel dialog starts a new attempt id. Code 4 reopens the
            // pay dialog and refetches the customer's pass products.
            if (loadingDialogCallBackCode == 1) {
                transactionUid = NumberUtil.generateUid();
            } else if (loadingDialogCallBackCode == 4) {
                showPayDialog(1);

                CustomerService.queryAttachedInfoMinimal(tagPrefix, customer.getUid());
                addRequestTag(tagPrefix + "customerAttachedInfo");
            }
        }
    }

    private void showPayDialog(int payMethodMode) {
        // Codes 11 and 13 get dialog type 1 and all others type 0. The dialog's tag routes its
        // events to the buyPassProduct branch of onLoadingEvent.
        int dialogType = 0;
        if (payMethodMode == 11 || payMethodMode == 13) {
            dialogType = 1;
        }
        operationDialog.loadingDialog = LoadingDialog.newPayInstance(tagPrefix + "buyPassProduct", DimenUtil.getString(R.string.buy_pass_product), dialogType, 10);
        operationDialog.loadingDialog.show(this);
    }

    private void saveAndValidatePassProducts(final SyncCustomerPassProduct[] syncCustomerPassProducts) {
        // Saving and conversion run on an io thread, and the result is handled on the main thread.
        // Pass products with a use limit go to the server for validation. With none, every bought product is
        // marked usable and success is shown.
        Disposable disposable = Observable.create(new ObservableOnSubscribe<List<Long>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Long>> emitter) throws Exception {
                // Each returned row is saved locally before conversion.
                for (SyncCustomerPassProduct p : syncCustomerPassProducts) {
                    PassProductDao.getInstance().save(p);
                }

                // Both lists are reassigned here on the io thread and read on the main thread only
                // after emission. checkedPassProducts starts empty on each call.
                boughtPassProducts = PassProductHelper.toCustomerPassProducts(syncCustomerPassProducts);
                PassProductHelper.fillPassProducts(boughtPassProducts);
                checkedPassProducts = new ArrayList<>(boughtPassProducts.size());

                emitter.onNext(PassProductHelper.getLimitedPassProductUids(boughtPassProducts));
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<Long>>() {
                    @Override
                    public void accept(List<Long> combo) throws Exception {
                        if (CollectionUtil.isNotEmpty(combo)) {
                            // Registers the validation tag, whose reply reaches
                            // applyValidateResult through onHttpRespond.
                            CustomerService.validateCustomerPassProducts(tagPrefix, customer.getUid(), combo);
                            addRequestTag(tagPrefix + "VALIDATE_CUSTOMER_PASS_PRODUCT");
                        } else {
                            for (CustomerPassProduct passProduct : boughtPassProducts) {
                                CheckedPassProduct checkedPassProduct = new CheckedPassProduct();
                                checkedPassProduct.setPassProduct(passProduct);
                                checkedPassProduct.setCanUse(1);
                                checkedPassProducts.add(checkedPassProduct);
                            }
                            operationDialog.showSuccess(tagPrefix + "buyPassProduct", R.string.buy_pass_product_success);
                        }
                    }
                });
        subscriptions.add(disposable);
    }

    /**
     * Builds checkedPassProducts from boughtPassProducts and the server's validation rows on an io
     * thread, then shows the purchase success message on the main thread.
     */
    private void applyValidateResult(final ValidateCustomerPassProduct[] validateCustomerPassProducts) {
        Disposable disposable = Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                for (CustomerPassProduct passProduct : boughtPassProducts) {
                    CheckedPassProduct checkedPassProduct = new CheckedPassProduct();
                    checkedPassProduct.setPassProduct(passProduct);
                    // A limited product takes canUse and its counting fields from the row with the
                    // same customer pass product uid, and with no matching row the
                    // CheckedPassProduct keeps its defaults. Unlimited products are always marked
                    // usable.
                    if (passProduct.getLimitType() != 0) {
                        for (ValidateCustomerPassProduct validateCustomerPassProduct : validateCustomerPassProducts) {
                            if (validateCustomerPassProduct.getCustomerPassproductUid() == passProduct.getCustomerPassProductUid()) {
                                checkedPassProduct.setCanUse(validateCustomerPassProduct.getCanUse());
                                checkedPassProduct.setCountStartTime(validateCustomerPassProduct.getCountStartTime());
                                checkedPassProduct.setUseTimesFromCountStartTime(validateCustomerPassProduct.getUseTimesFromCountStartTime());
                                break;
                            }
                        }
                    } else {
                        checkedPassProduct.setCanUse(1);
                    }
                    checkedPassProducts.add(checkedPassProduct);

                    emitter.onNext(1);
                    emitter.onComplete();
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object combo) throws Exception {
                        operationDialog.showSuccess(tagPrefix + "buyPassProduct", R.string.buy_pass_product_success);
                    }
                });
        // Tracked so that onDestroy disposes it along with the other subscriptions.
        subscriptions.add(disposable);
    }
}
