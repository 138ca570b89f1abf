/*
 * Receives the outcome of one online payment attempt, identified by payId, and keeps the request
 * data needed to send it again. onPayStart schedules a PayRetryRunnable after
 * AppSettings.payRetryDelay. Results go to PaySuccessRunnable and failures to PayFailRunnable,
 * both on the UI thread. All of these first check that the owner still awaits this payId.
 */
package cn.valririo.www.android_phone_pos.newHys;

import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkOnlinePayResult;

import java.math.BigDecimal;
import java.util.List;

import app.common.AppSettings;

import app.weborder.OnlinePayHelper;
import app.weborder.PayCallback;

class PayResultCallback implements PayCallback {
    final long payId;
    final SdkCustomerPayMethod method;
    final String payNo;
    final BigDecimal amount;
    final List items;

    final HysNewPayQrcodeActivity owner;

    @Override
    public void onPayStart() {
        // waitingPayUid holds the awaited payId as text, so payId 123 matches only "123"; any
        // other awaited id, a closing or cancelled screen, or a stored result with status 3 drops
        // this start.
        if (owner.isFinishing() || owner.isClosing || owner.isCanceled
                || !Long.toString(payId).equals(owner.waitingPayUid)
                || (owner.onlinePayResult != null && owner.onlinePayResult.getPayStatus() == 3)) {
            return;
        }

        // Cancel first so at most one retry is pending at a time.
        owner.cancelPayRetry();

        // Query the payment again after a delay
        owner.payRetryRunnable = new PayRetryRunnable(PayResultCallback.this);
        owner.cancelBtn.postDelayed(owner.payRetryRunnable, AppSettings.payRetryDelay);
    }


    PayResultCallback(HysNewPayQrcodeActivity owner, long payId, SdkCustomerPayMethod method, String payNo, BigDecimal amount, List items) {
        this.owner = owner;
        this.payId = payId;
        this.method = method;
        this.payNo = payNo;
        this.amount = amount;
        this.items = items;
    }

    @Override
    public void onPaySuccess(SdkOnlinePayResult sdkOnlinePayResult) {
        OnlinePayHelper.handlePaySuccess(this, sdkOnlinePayResult);
    }

    @Override
    public void onPayResult(SdkCustomerPayMethod payMethod, SdkOnlinePayResult payResult) {
        // Results and failures are posted to the UI thread because the runnables change the
        // activity's views and state.
        owner.runOnUiThread(new PaySuccessRunnable(PayResultCallback.this, payMethod, payResult));
    }

    @Override
    public void payFail(final String reason) {
        owner.runOnUiThread(new PayFailRunnable(PayResultCallback.this, reason));
    }
}
