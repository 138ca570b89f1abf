/*
 * Forwards a customer-ticket commit result to ScanPayController: success finishes the scan
 * payment, an error shows its message, and the controller posts both to the UI thread.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import app.selling.PayCallback;

class OnlinePayResultCallback implements PayCallback {
    final ScanPayController controller;

    OnlinePayResultCallback(ScanPayController controller) {
        this.controller = controller;
    }

    @Override
    public void success() {
        controller.finishPaySuccess();
    }

    @Override
    public void error(String msg) {
        controller.showErrorOnUi(msg);
    }
}
