package cn.valririo.www.android_phone_pos.activity.checkout.newDesign;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import app.common.RamStatic;
import app.config.ThirdPartyCouponApi;
import app.config.ThirdPartyCouponKt;
import app.hang.HangReceiptManager;
import app.navigation.ActivityLauncher;
import app.payment2.CheckoutSession;
import app.selling.TicketUtil;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import checkout.coupon.CheckoutCouponDispatcherKt;
import checkout.coupon.TuangouCouponHelperKt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.couponPaySwitch.CouponInfo;
import cn.valririo.www.mo.couponPaySwitch.UsePrepareCoupon;
import cn.valririo.www.mo.couponPaySwitch.V2.UsePrepareCouponV2;
import cn.valririo.www.util.CouponPaymentKtKt;
import cn.valririo.www.util.CommonUtil;
import cn.valririo.www.util.MoneyUtil;
import app.weborder.PayCallback;
import app.weborder.PaymentApi;
import cn.valririo.www.vo.PrepaidCardCost;
import cn.valririo.www.vo.SdkOnlinePayResult;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkTicketPayment;
import selling.SellingManager;

/**
 * The checkout of the current sale: shows what is to pay, opens the whole-order discount, and
 * takes the sale in cash, online (a pay code sent to the gateway) or with prepaid cards (PrePaidActivity; what the cards leave is paid in
 * cash); a tile per coupon pay method looks up or scans its coupons (checkout/coupon/CheckoutCouponDispatcher): group-buy
 * coupons taken pay part of the sale and are consumed before it is saved. A cash sale needs at least the amount to pay (the rest is given back as change); the
 * ticket is then saved, printed and uploaded, and the sale cleared.
 */
public class CheckoutNewActivity extends BaseActivity {
    static final int CASH_PAY_CODE = 1;
    static final int REQUEST_DISCOUNT = 71;
    static final int REQUEST_PREPAID = 72;
    static final int REQUEST_TUANGOU_SEARCH = 73;
    static final int REQUEST_TUANGOU_LIST = 74;

    private TextView totalTv;
    private EditText receivedEt;
    private TextView changeTv;
    /** What the prepaid cards chosen in this checkout pay, and their costs. */
    private BigDecimal prepaidUse = BigDecimal.ZERO;
    private ArrayList<PrepaidCardCost> prepaidCosts = new ArrayList<>();
    /** The sale waiting for its group-buy coupons to be consumed; null when none waits. */
    private Runnable saleAfterConsume;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout_new);
        totalTv = (TextView) findViewById(R.id.checkout_total_tv);
        receivedEt = (EditText) findViewById(R.id.checkout_received_et);
        changeTv = (TextView) findViewById(R.id.checkout_change_tv);
        findViewById(R.id.checkout_discount_btn).setOnClickListener(v -> ActivityLauncher.openCheckoutDiscount(this, REQUEST_DISCOUNT));
        findViewById(R.id.checkout_cash_btn).setOnClickListener(v -> payCash());
        findViewById(R.id.checkout_online_btn).setOnClickListener(v -> payOnline());
        findViewById(R.id.checkout_prepaid_btn).setOnClickListener(v -> ActivityLauncher.openPrepaidPay(this, leftToPay(), REQUEST_PREPAID));
        // a tile per coupon pay method: its coupons are looked up (group-buy) or scanned into the sale
        LinearLayout tiles = (LinearLayout) findViewById(R.id.checkout_pay_methods_ll);
        for (SdkCustomerPayMethod method : getPayMethods()) {
            Button tile = new Button(this);
            tile.setText(method.getName());
            tile.setOnClickListener(v -> CheckoutCouponDispatcherKt.dispatchHangByMethod(this, method, ""));
            tiles.addView(tile);
        }
        receivedEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showChange();
            }
        });
        CheckoutSession.reprice();
        CheckoutSession.begin();
        refreshCheckout();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_DISCOUNT) {
            refreshCheckout();
        } else if (requestCode == REQUEST_PREPAID && resultCode == RESULT_OK && data != null) {
            prepaidCosts.addAll((ArrayList<PrepaidCardCost>) data.getSerializableExtra("intent_pre_data"));
            prepaidUse = prepaidUse.add((BigDecimal) data.getSerializableExtra("useAmount"));
            CheckoutSession.setPrepaidCost(prepaidUse);
            if (leftToPay().signum() <= 0) {
                completeSale(BigDecimal.ZERO, BigDecimal.ZERO, new ArrayList<>());
            } else {
                refreshCheckout();
            }
        } else if (requestCode == REQUEST_TUANGOU_SEARCH && resultCode == RESULT_OK) {
            ActivityLauncher.startTuangouCouponListV2(this, "");
        } else if (requestCode == REQUEST_TUANGOU_LIST && resultCode == RESULT_OK) {
            takeGroupBuyCoupons();
        }
    }

    /**
     * The coupons the list priced pay their use amount of the sale under their pay method: a coupon
     * payment the sale's pricing takes off what is left to pay.
     */
    private void takeGroupBuyCoupons() {
        List<UsePrepareCouponV2> coupons = RamStatic.sdkUserState.state.usePrepareCouponV2s;
        if (coupons == null || coupons.isEmpty()) {
            return;
        }
        BigDecimal use = BigDecimal.ZERO;
        for (UsePrepareCouponV2 coupon : coupons) {
            use = use.add(coupon.getPrepareCoupon().getCouponUseAmount());
        }
        SdkCustomerPayMethod method = null;
        for (SdkCustomerPayMethod m : getPayMethods()) {
            if (m.getCode() != null && m.getCode() == coupons.get(0).getPayMethodCode()) {
                method = m;
            }
        }
        SdkTicketPayment payment = SdkTicketPayment.getTicketPayment(method, use);
        payment.setPayMethodCode(coupons.get(0).getPayMethodCode());
        payment.setCoupon(true);
        RamStatic.sdkUserState.state.ticketPayment = payment;
        CheckoutSession.reprice();
        refreshCheckout();
    }

    /** Shows the amounts of the sale again (after a discount, a rounding or a coupon). */
    public void refreshCheckout() {
        totalTv.setText(MoneyUtil.formatMoney(leftToPay()));
        showChange();
    }

    /** The sale's customer changed (e.g. a new member was added from a balance warning). */
    public void openNewCustomer() {
        CheckoutSession.reprice();
        refreshCheckout();
    }

    /**
     * The group-buy coupons were consumed: a sale waiting for them takes the consume result (its
     * discounts, and the coupon payment's consumed coupons) and completes; else what is left to pay
     * is shown again.
     */
    public void onTuangouCouponConsumed() {
        Runnable sale = saleAfterConsume;
        saleAfterConsume = null;
        if (sale == null) {
            refreshCheckout();
            return;
        }
        SdkTicketPayment payment = RamStatic.sdkUserState.state.ticketPayment;
        ThirdPartyCouponApi.applyConsumeResult(ThirdPartyCouponApi.consumeResponses.get(0).getResult());
        CouponPaymentKtKt.applyCouponAmounts(payment, payment.getAmount());
        sale.run();
    }

    /** Consuming the group-buy coupons failed: the sale stays open, its amounts shown again. */
    public void onTuangouCouponConsumeFailed() {
        saleAfterConsume = null;
        refreshCheckout();
    }

    /** This checkout's coupon pay methods: the group-buy ones the sync loads (sub-number 0). */
    public List<SdkCustomerPayMethod> getPayMethods() {
        return RamStatic.sub0PayMethods;
    }

    /** Coupons of a pay method that is no group-buy one are scanned into the sale under it (ScanningCouponOrderActivity). */
    public void hangNormalCouponsWithPayMethod(SdkCustomerPayMethod method, String sn) {
        CheckoutSession.setCouponPayMethod(method);
        ActivityLauncher.openScanningCouponOrder(this);
    }

    /** The sale is priced again with its scanned coupons and shown. */
    public void hangNormalCouponsWithPreSn(String preSn) {
        CheckoutSession.reprice();
        refreshCheckout();
    }

    /** Consumes the sale's scanned coupons of the pay method on the coupon platform (thirdPartyCoupon/consume). */
    public void useNormalCoupons(int payMethodCode, String sn) {
        List<CouponInfo> infos = new ArrayList<>();
        for (UsePrepareCoupon coupon : RamStatic.sdkUserState.state.usePrepareCoupons) {
            infos.add(new CouponInfo(coupon.getQty(), coupon.getPrepareCoupon().getCouponCode(), coupon.getPrepareCoupon().getCouponOrderNo()));
        }
        ThirdPartyCouponKt.requestConsume(String.valueOf(payMethodCode), infos, ThirdPartyCouponKt.buildConsumeOrderInfo(sn),
                RamStatic.sdkUserState.lastSaleUid)
                .onSuccess(data -> {
                    if (data.isSuccess()) {
                        onTuangouCouponConsumed();
                    } else {
                        showToast(data.getAllErrorMessage());
                        onTuangouCouponConsumeFailed();
                    }
                })
                .onError(error -> {
                    showToast(R.string.tuangou_coupon_hexing_fail);
                    onTuangouCouponConsumeFailed();
                });
    }

    private BigDecimal received() {
        String text = receivedEt.getText().toString().trim();
        return TextUtils.isEmpty(text) ? leftToPay() : MoneyUtil.parse(text);
    }

    /** What is left to pay after the prepaid cards. */
    private BigDecimal leftToPay() {
        return CheckoutSession.payableTotal().subtract(prepaidUse);
    }

    private void showChange() {
        BigDecimal change = received().subtract(leftToPay());
        changeTv.setText(MoneyUtil.formatMoney(change.max(BigDecimal.ZERO)));
    }

    void payCash() {
        BigDecimal payable = leftToPay();
        BigDecimal received = received();
        if (received.compareTo(payable) < 0) {
            showToast(R.string.checkout_amount_short);
            return;
        }
        List<SdkTicketPayment> payments = new ArrayList<>(2);
        payments.add(SdkTicketPayment.getTicketPayment(cashPayMethod(), payable));
        completeSale(payable, received.subtract(payable), payments);
    }

    /**
     * Pays what is left with the pay code typed (a customer's payment code, its pay method told by
     * the code); the sale completes only once the gateway answers it paid.
     */
    void payOnline() {
        String code = ((EditText) findViewById(R.id.checkout_pay_code_et)).getText().toString().trim();
        SdkCustomerPayMethod method = PaymentApi.getPayMethodByType(code);
        if (method == null) {
            showToast(R.string.checkout_online_no_method);
            return;
        }
        BigDecimal amount = leftToPay();
        SellingManager manager = CheckoutSession.getSaleManager();
        List<Product> products = manager.buildPromotionProducts(new LinkedList<>(manager.state.salingPlus));
        PaymentApi.onlinePay(this, CommonUtil.createUid(), code, amount, method, products, new PayCallback() {
            @Override
            public void onPayStart() {
            }

            @Override
            public void onPaySuccess(SdkOnlinePayResult onlinePayResult) {
                List<SdkTicketPayment> payments = new ArrayList<>(2);
                payments.add(SdkTicketPayment.getTicketPayment(method, amount));
                completeSale(amount, BigDecimal.ZERO, payments);
            }

            @Override
            public void onPayResult(SdkCustomerPayMethod customerPayMethod, SdkOnlinePayResult onlinePayResult) {
                showToast(R.string.checkout_online_unpaid);
            }

            @Override
            public void payFail(String reason) {
                showToast(reason);
            }
        });
    }

    /**
     * Saves, prints and uploads the sale: changePay paid by the given payments (change given
     * back), the rest by the prepaid cards of this checkout; then clears the sale.
     */
    private void completeSale(BigDecimal changePay, BigDecimal change, List<SdkTicketPayment> payments) {
        // the sale's group-buy coupons are consumed first; it completes once they are
        SdkTicketPayment couponPayment = RamStatic.sdkUserState.state.ticketPayment;
        if (couponPayment != null && couponPayment.isCoupon() && ThirdPartyCouponApi.consumeResponses.isEmpty()
                && !ThirdPartyCouponApi.prepareCoupons.isEmpty()) {
            saleAfterConsume = () -> completeSale(changePay, change, payments);
            CheckoutSession.getSaleManager().lastSaleUid = CommonUtil.createUid(); // the consume carries this sale's uid
            TuangouCouponHelperKt.useTuangouCouponV2(this, couponPayment.getPayMethodCode(), "");
            return;
        }
        if (couponPayment != null) {
            payments.add(couponPayment);
        }
        BigDecimal payable = CheckoutSession.payableTotal();
        if (prepaidUse.signum() > 0) {
            payments.add(SdkTicketPayment.getTicketPayment(RamStatic.buildStoredValuePayMethod(), prepaidUse));
        }
        SellingManager manager = CheckoutSession.getSaleManager();
        List<Product> products = manager.buildPromotionProducts(new LinkedList<>(manager.state.salingPlus));
        if (ThirdPartyCouponApi.consumeResponses.isEmpty()) { // else made for the consume
            manager.lastSaleUid = CommonUtil.createUid();
        }
        CheckoutSession.setChangeAmount(change);
        // the ticket takes the consumed coupons' discount off what was paid before them
        BigDecimal paid = couponPayment == null ? changePay
                : changePay.add(TicketUtil.getTuangouCouponDiscountAmount(payments, products));
        TicketUtil ticketUtil = new TicketUtil(manager.lastSaleUid, payable,
                CheckoutSession.totalAmount().subtract(payable), paid, change, payments);
        ticketUtil.setProducts(products);
        ticketUtil.setPrepaidCardCosts(prepaidCosts);
        if (manager.state.guider != null) {
            ticketUtil.setGuiders(Collections.singletonList(manager.state.guider));
        }
        if (manager.state.discountResult != null) {
            ticketUtil.setRounding(manager.state.discountResult.getRounding());
        }
        ticketUtil.setRemark(manager.state.remark);
        // the main screen's refund mode saves a refund (the stock comes
        // back); a hung order taken back is saved as one and then leaves the hang list
        ticketUtil.setRefund(manager.saleMode == 2);
        ticketUtil.setHangReceipt(manager.needsRefresh);
        ticketUtil.saveLocalOrder(false);
        // a sale paid (in part) by a member's balance or prepaid cards waits in state 12 until
        // committed; once uploaded its receipt is printed
        if (ticketUtil.hasCustomerPay()) {
            ticketUtil.commitCustomerTickets(new app.selling.PayCallback() {
                @Override
                public void success() {
                    ticketUtil.updateAndPrint();
                }

                @Override
                public void error(String msg) {
                    showToast(msg);
                }
            });
        }
        HangReceiptManager.saveAndClearHangReceipts();
        manager.clearSelling(true, true, "CheckoutNewActivity cash", Boolean.TRUE, true);
        setResult(RESULT_OK);
        finish();
    }

    /** The till's cash pay method; a plain one when the pay methods are not loaded. */
    private SdkCustomerPayMethod cashPayMethod() {
        SdkCustomerPayMethod cash = RamStatic.findPayMethodByCode(CASH_PAY_CODE);
        if (cash == null) {
            cash = new SdkCustomerPayMethod();
            cash.setCode(CASH_PAY_CODE);
            cash.setName(getString(R.string.pay_type_cash));
        }
        return cash;
    }
}
