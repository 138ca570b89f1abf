/*
 * Finishes a successful online payment on the UI thread while the attempt is still awaited. It
 * cancels pending retries, hides loading and reports face-pay success. It then stores the result
 * on the owner, records payId as lastPayUid in RamStatic.sdkUserState and calls completePay.
 */
package cn.valririo.www.android_phone_pos.newHys;

import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkOnlinePayResult;
import cn.valririo.www.wxfacepay.WxApiHelper;

import app.common.RamStatic;
import selling.SellingManager;

class PaySuccessRunnable implements Runnable {
    final PayResultCallback cls;
    final SdkCustomerPayMethod method;
    final SdkOnlinePayResult result;

    @Override
    public void run() {
        // Only screen state and the awaited payId decide here; the stored result's status is not
        // checked.
        if (cls.owner.isFinishing() || cls.owner.isClosing || cls.owner.isCanceled || !Long.toString(cls.payId).equals(cls.owner.waitingPayUid)) {
            return;
        }

        cls.owner.cancelPayRetry();

        cls.owner.dismissLoading();
        if (method != null && method.isWxFacePay()) {
            WxApiHelper.updateWxpayfacePaySuccess();
        }
        // Once stored, later retry and failure runnables for this payment stop if this result's
        // status is 3.
        cls.owner.onlinePayResult = result;
        SellingManager sellingManager = RamStatic.sdkUserState;
        sellingManager.lastPayUid = cls.payId;

        cls.owner.completePay(method);
    }

    PaySuccessRunnable(PayResultCallback cls, SdkCustomerPayMethod method, SdkOnlinePayResult result) {
        this.cls = cls;
        this.method = method;
        this.result = result;
    }
}
