/*
 * Lets the cashier enter a recharge amount for the customer in the intent, pick a pay method, and
 * post the recharge to the server; the answer arrives on the event bus. Control runs from the
 * button to choosePayMethod (parse and check), then PayMethodChoice.ask, then recharge (the
 * request), then onHttpRespond. onHttpRespond counts the payment in the shift, queues a receipt
 * and returns the updated customer. amount and payMethod are held in fields between the request
 * and its answer, because the handler needs both.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.squareup.otto.Subscribe;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import app.common.AppConfig;
import app.common.RamStatic;
import app.config.ApiConfig;
import app.config.ApiRequest;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.hardware.printer.oject.CustomerRechargeReceipt;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.util.DateUtils2;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerPayMethod;

/**
 * Recharges a customer's balance ("customer"; "moneyOwning", the debt of a credit customer, fills the amount). The
 * amount is paid with a pay method used for recharges (RamStatic.buildPayMethodsForAmount), sent to the server
 * (pos/v1/customer/recharge: no file of the commit names the path), counted in the shift's recharge payments and
 * printed (CustomerRechargeReceipt). The detail gets the customer back on request 31 ("sdkCustomer").
 */
public class CustomerRechargeActivity extends BaseActivity {

    /**
     * The customer as it was before the recharge; the receipt gets both this copy and the server's
     * updated one.
     */
    protected SdkCustomer customer;
    private EditText amountEt;
    /**
     * Parsed on each tap and kept until the server answers, when it is counted in the shift and
     * printed.
     */
    private BigDecimal amount;
    /**
     * Set by recharge from the dialog's choice; onHttpRespond reads it for the shift count and the
     * receipt's pay method name.
     */
    private SdkCustomerPayMethod payMethod;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (skipInit) {
            return;
        }
        customer = (SdkCustomer) getIntent().getSerializableExtra("customer");
        setTitle(getString(R.string.customer_recharge) + " " + customer.getName());
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        amountEt = new EditText(this);
        amountEt.setId(R.id.input_et);
        amountEt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        amountEt.setHint(R.string.recharge_money_str);
        // A debt passed in only prefills the amount; the user can still change it before tapping.
        String owing = getIntent().getStringExtra("moneyOwning");
        if (owing != null) {
            amountEt.setText(owing);
        }
        root.addView(amountEt);
        Button ok = new Button(this);
        ok.setId(R.id.ok_btn);
        ok.setText(R.string.customer_recharge);
        ok.setOnClickListener(v -> choosePayMethod());
        root.addView(ok);
        setContentView(root);
    }

    private void choosePayMethod() {
        try {
            // Blank or non-numeric text, e.g. "" or "12a", falls back to zero, which the check
            // below rejects.
            amount = new BigDecimal(amountEt.getText().toString().trim());
        } catch (NumberFormatException e) {
            amount = BigDecimal.ZERO;
        }
        // Zero and negative amounts stop here with a toast, e.g. "-5" or "0.00" (signum 0).
        if (amount.signum() <= 0) {
            showToast(R.string.please_input_correct_money);
            return;
        }
        // The 0 is passed on as the useType for RamStatic.buildPayMethodsForAmount; tapping a
        // dialog entry calls recharge with that method.
        PayMethodChoice.ask(this, amount, 0, this::recharge);
    }

    private void recharge(SdkCustomerPayMethod payMethod) {
        this.payMethod = payMethod;
        Map<String, Object> params = new HashMap<>(ApiConfig.commonParams);
        params.put("customerUid", customer.getUid());
        // A fresh uid is generated for every request sent.
        params.put("rechargeUid", MoneyUtil.generateUid());
        // toPlainString never uses exponent notation, e.g. a BigDecimal of 1E+2 is sent as "100".
        params.put("rechargeMoney", amount.toPlainString());
        params.put("payMethodCode", payMethod.getCode());
        params.put("cashierUid", RamStatic.getLoginCashierUid());
        // The tag is registered before sending, so onHttpRespond can pick out its own answer from
        // other bus events.
        String requestTag = tag + "recharge";
        addRequestTag(requestTag);
        ManagerApp.getRequestQueue().add(new ApiRequest<>(ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/customer/recharge"),
                params, SdkCustomer.class, requestTag));
    }

    @Subscribe
    public void onHttpRespond(ApiRespondData data) {
        // remove both checks and consumes the tag, so answers to other requests, or a second
        // delivery of this one, are ignored.
        if (!requestTags.remove(data.getTag())) {
            return;
        }
        if (!data.isSuccess()) {
            showToast(data.getAllErrorMessage());
            return;
        }
        SdkCustomer after = (SdkCustomer) data.getResult();
        // The payment is added to the shift's recharge payments only after the server reports
        // success.
        PayMethodChoice.count(RamStatic.cashierData.getRechargePayments(), payMethod, amount);
        AppConfig.printManager.addPrintJob(new CustomerRechargeReceipt(RamStatic.cashierData.getLoginCashier(),
                DateUtils2.getNowDateTime(), after, customer, MoneyUtil.formatMoney(amount), null).paidWith(payMethod.getDisplayName()));
        // The caller receives the server's updated customer under "sdkCustomer".
        setResult(RESULT_OK, new Intent().putExtra("sdkCustomer", after));
        finish();
    }
}
