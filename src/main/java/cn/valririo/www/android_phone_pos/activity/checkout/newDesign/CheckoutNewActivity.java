package cn.valririo.www.android_phone_pos.activity.checkout.newDesign;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import app.common.RamStatic;
import app.hang.HangReceiptManager;
import app.navigation.ActivityLauncher;
import app.payment2.CheckoutSession;
import app.selling.TicketUtil;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.CommonUtil;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkTicketPayment;
import selling.SellingManager;

/**
 * The checkout of the current sale: shows what is to pay, opens the whole-order discount, and
 * takes the sale in cash. A cash sale needs at least the amount to pay (the rest is given back as
 * change); the ticket is then saved, printed and uploaded, and the sale cleared.
 */
public class CheckoutNewActivity extends BaseActivity {
    static final int CASH_PAY_CODE = 1;
    static final int REQUEST_DISCOUNT = 71;

    private TextView totalTv;
    private EditText receivedEt;
    private TextView changeTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout_new);
        totalTv = (TextView) findViewById(R.id.checkout_total_tv);
        receivedEt = (EditText) findViewById(R.id.checkout_received_et);
        changeTv = (TextView) findViewById(R.id.checkout_change_tv);
        findViewById(R.id.checkout_discount_btn).setOnClickListener(v -> ActivityLauncher.openCheckoutDiscount(this, REQUEST_DISCOUNT));
        findViewById(R.id.checkout_cash_btn).setOnClickListener(v -> payCash());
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
        }
    }

    /** Shows the amounts of the sale again (after a discount, a rounding or a coupon). */
    public void refreshCheckout() {
        totalTv.setText(MoneyUtil.formatMoney(CheckoutSession.payableTotal()));
        showChange();
    }

    /** The sale's customer changed (e.g. a new member was added from a balance warning). */
    public void openNewCustomer() {
        CheckoutSession.reprice();
        refreshCheckout();
    }

    /** The group-buy coupons were consumed: what is left to pay is shown again. */
    public void onTuangouCouponConsumed() {
        refreshCheckout();
    }

    /** Consuming the group-buy coupons failed: the amounts stay as they were, shown again. */
    public void onTuangouCouponConsumeFailed() {
        refreshCheckout();
    }

    private BigDecimal received() {
        String text = receivedEt.getText().toString().trim();
        return TextUtils.isEmpty(text) ? CheckoutSession.payableTotal() : MoneyUtil.parse(text);
    }

    private void showChange() {
        BigDecimal change = received().subtract(CheckoutSession.payableTotal());
        changeTv.setText(MoneyUtil.formatMoney(change.max(BigDecimal.ZERO)));
    }

    void payCash() {
        BigDecimal payable = CheckoutSession.payableTotal();
        BigDecimal received = received();
        if (received.compareTo(payable) < 0) {
            showToast(R.string.checkout_amount_short);
            return;
        }
        SellingManager manager = CheckoutSession.getSaleManager();
        List<Product> products = manager.buildPromotionProducts(new LinkedList<>(manager.state.salingPlus));
        List<SdkTicketPayment> payments = new ArrayList<>(1);
        payments.add(SdkTicketPayment.getTicketPayment(cashPayMethod(), payable));
        manager.lastSaleUid = CommonUtil.createUid();
        BigDecimal change = received.subtract(payable);
        CheckoutSession.setChangeAmount(change);
        TicketUtil ticketUtil = new TicketUtil(manager.lastSaleUid, payable,
                CheckoutSession.totalAmount().subtract(payable), payable, change, payments);
        ticketUtil.setProducts(products);
        // mainhang4 (main, hang): the main screen's refund mode saves a refund (the stock comes
        // back); a hung order taken back is saved as one and then leaves the hang list
        ticketUtil.setRefund(manager.saleMode == 2);
        ticketUtil.setHangReceipt(manager.needsRefresh);
        ticketUtil.saveLocalOrder(false);
        HangReceiptManager.saveAndClearHangReceipts();
        // end mainhang4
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
