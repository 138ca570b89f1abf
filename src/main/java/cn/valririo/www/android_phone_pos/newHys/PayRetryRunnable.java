/*
 * Sends the same online payment request again after the delay set in onPayStart, reusing the
 * callback's payId, number, amount, method and items. It does nothing if the attempt has gone
 * stale by then.
 */
package cn.valririo.www.android_phone_pos.newHys;

class PayRetryRunnable implements Runnable {
    final PayResultCallback cls;

    @Override
    public void run() {
        if (cls.owner.isFinishing() || cls.owner.isClosing || cls.owner.isCanceled
                || !Long.toString(cls.payId).equals(cls.owner.waitingPayUid)
                || (cls.owner.onlinePayResult != null && cls.owner.onlinePayResult.getPayStatus() == 3)) {
            return;
        }

        cls.owner.requestOnlinePay(cls.payId, cls.payNo, cls.amount, cls.method, cls.items);
    }

    PayRetryRunnable(PayResultCallback cls) {
        this.cls = cls;
    }
}
