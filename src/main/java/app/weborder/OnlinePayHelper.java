package app.weborder;

import app.http.ApiCallback;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.vo.SdkOnlinePayResult;

/**
 * Follows an online payment that is still open (the pay call answered status 3: the customer is still
 * paying): waits for the customer (WaitForUserPaying) and hands the final result to the callback.
 */
public class OnlinePayHelper {
    public static void onPayResult(final PayCallback callback, SdkOnlinePayResult result) {
        PaymentApi.waitForUserPaying(ManagerApp.getInstance(), result.getLocalOrderNo(), 0, new ApiCallback() {
            @Override
            public void success(ApiRespondData data) {
                if (data.isSuccess()) {
                    PaymentApi.handlePayResult((SdkOnlinePayResult) data.getResult(), null, callback, 2);
                } else {
                    callback.payFail(data.getAllErrorMessage());
                }
            }

            @Override
            public void error(ApiRespondData data) {
                callback.payFail(data.getAllErrorMessage());
            }
        });
    }
}
