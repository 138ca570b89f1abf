package cn.valririo.www.android_phone_pos.activity.checkout.payment;

import android.os.Bundle;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import app.common.CurrencyConfig;
import app.payment.OnlinePayRequestBuilder;
import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.vo.SdkOnlinePayResult;
import cn.valririo.www.vo.pay.PaymentPayRequest;
import cn.valririo.www.vo.pay.PaymentPayResponse;

/**
 * The pay screen of a scanned payment code: sends the pay request it is given
 * ("paymentPayRequest") to the online pay gateway and returns the gateway's answer under
 * "paymentPayResponse": RESULT_OK once the gateway answers paid (payStatus 2); otherwise
 * cancelled with the local pre-order dropped, except a payment still in progress (payStatus 3)
 * when "keepUnknownPayPending" is set.
 */
public class PayActivity extends PopBaseActivity {

    private PaymentPayRequest request;
    private boolean keepUnknownPayPending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_pay);
        request = (PaymentPayRequest) getIntent().getSerializableExtra("paymentPayRequest");
        keepUnknownPayPending = getIntent().getBooleanExtra("keepUnknownPayPending", false);
        ((TextView) findViewById(R.id.pay_amount_tv)).setText(CurrencyConfig.symbol + MoneyUtil.formatMoney(request.getAmount()));
        String payTag = tagPrefix + "pay";
        ManagerApp.getRequestQueue().add(OnlinePayRequestBuilder.INSTANCE.createPayRequest(request, payTag));
        addRequestTag(payTag);
    }

    @Subscribe
    public void onHttpRespond(ApiRespondData respondData) {
        if (!pendingTags.contains(respondData.getTag())) {
            return;
        }
        SdkOnlinePayResult result = respondData.isSuccess() ? (SdkOnlinePayResult) respondData.getResult() : null;
        if (result != null && result.getPayStatus() == 2) {
            setResult(RESULT_OK, new android.content.Intent().putExtra("paymentPayResponse", new PaymentPayResponse(request, 0, result)));
            finish();
            return;
        }
        showToast(R.string.checkout_online_unpaid);
        boolean pending = keepUnknownPayPending && result != null && result.getPayStatus() == 3;
        setResult(RESULT_CANCELED, new android.content.Intent().putExtra("paymentPayResponse", new PaymentPayResponse(request, pending ? 0 : 1, result)));
        finish();
    }
}
