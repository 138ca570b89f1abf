/*
 * Reports a failed online payment on the UI thread, but only while the attempt is still the one
 * awaited. It shows the reason, hides loading, reports face-pay errors through WxApiHelper and,
 * when owner.closeOnFail is set, closes the online payment.
 */
package cn.valririo.www.android_phone_pos.newHys;

import cn.valririo.www.wxfacepay.WxApiHelper;

class PayFailRunnable implements Runnable {
    final PayResultCallback cls;
    final String message;

    @Override
    public void run() {
        // Any of these marks the failure as stale and ignored: a closing, closed or cancelled
        // screen, a different awaited payId, or a stored result with status 3.
        if (cls.owner.isFinishing() || cls.owner.isClosing || cls.owner.isCanceled
                || !Long.toString(cls.payId).equals(cls.owner.waitingPayUid)
                || (cls.owner.onlinePayResult != null && cls.owner.onlinePayResult.getPayStatus() == 3)) {
            return;
        }

        cls.owner.showToast(message);
        cls.owner.dismissLoading();
        if (cls.method != null && cls.method.isWxFacePay()) {
            WxApiHelper.updateWxpayfacePayError();
        }
        if (cls.owner.closeOnFail) {
            cls.owner.closeOnlinePay(cls.payId, cls.method);
        }
    }

    PayFailRunnable(PayResultCallback cls, String message) {
        this.cls = cls;
        this.message = message;
    }
}
