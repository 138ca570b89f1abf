package lib.app.core.common.dialog;

import app.weborder.PaymentApi;
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.vo.SdkOnlinePayCancelResult;
import cn.valririo.www.vo.SdkOnlinePayResult;

/**
 * The progress and result of a payment a screen takes, shown in its LoadingDialog (found by tag):
 * a result is posted as a LoadingEvent (status 1 success, 2 failure), which the dialog shows and
 * answers when closed. The screen says what a taken payment leads to (onPaySuccess) and how to
 * send the payment again (onRetry).
 */
public abstract class OperationDialog {
    /** Set when a pay dialog is to be opened for the next payment sent. */
    public boolean needRefresh;
    public LoadingDialog loadingDialog;
    private final BaseActivity activity;

    public OperationDialog(BaseActivity activity) {
        this.activity = activity;
    }

    public abstract void onPaySuccess(String tag);

    public abstract void onRetry(String tag);

    /**
     * An online pay answer: type 0 the payment (taken when the gateway reports it paid, status 3),
     * type 1 its cancel (a cancel that finds the payment made takes it, as the payment does).
     */
    public void handlePayResponse(ApiRespondData respondData, String tag, int type) {
        Object result = respondData.getResult();
        if (type == 1) {
            if (!respondData.isSuccess()) {
                showFailure(tag, respondData.getAllErrorMessage());
            } else if (result instanceof SdkOnlinePayCancelResult && ((SdkOnlinePayCancelResult) result).isPayed()) {
                onPaySuccess(tag);
                showSuccess(tag, R.string.pay_success_already);
            } else {
                showSuccess(tag, R.string.pay_cancel_already);
            }
            return;
        }
        if (respondData.isSuccess() && result instanceof SdkOnlinePayResult && ((SdkOnlinePayResult) result).getPayStatus() == 3) {
            onPaySuccess(tag);
        } else {
            showFailure(tag, respondData.getAllErrorMessage());
        }
    }

    public void showSuccess(String tag, int messageRes) {
        showSuccessMessage(tag, activity.getString(messageRes));
    }

    public void showSuccessMessage(String tag, String message) {
        BusProvider.getInstance().post(new LoadingEvent(tag, 1, message));
    }

    public void showFailure(String tag, String message) {
        BusProvider.getInstance().post(new LoadingEvent(tag, 2, message));
    }

    /** Asks the gateway to cancel the payment; the answer comes under the screen's tag + "onlinePayCancel". */
    public void cancelOnlinePay(long paymentId, int payMethodCode) {
        PaymentApi.cancelOnlinePay(paymentId, null, activity.tagPrefix);
    }
}
