/*
 * Receives the result of pre-saving the scan-pay order ticket and moves to the UI thread before
 * acting: success opens the payment screen for the same pay code, and an error cancels the scan
 * payment and shows the message.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import app.http.ApiErrorCallback;

class PreSaveCallback implements ApiErrorCallback {
    final ScanPayController controller;
    final String payCode;

    PreSaveCallback(ScanPayController controller, String payCode) {
        this.controller = controller;
        this.payCode = payCode;
    }

    @Override
    public void success() {
        controller.activity.runOnUiThread(() -> openPayActivity(payCode));
    }

    @Override
    public void error(String msg) {
        controller.activity.runOnUiThread(() -> showError(msg));
    }

    private void openPayActivity(String payCode) {
        controller.openPayActivity(payCode);
    }

    private void showError(String msg) {
        controller.cancelWithMessage(msg);
    }
}
