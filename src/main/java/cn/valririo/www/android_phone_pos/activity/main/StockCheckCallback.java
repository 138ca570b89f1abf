/*
 * Continues the scan payment after the stock check, on the UI thread: success submits the payment
 * with the stored scan code, and an error cancels the attempt and shows the message.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import app.http.ApiErrorCallback;

class StockCheckCallback implements ApiErrorCallback {
    final ScanPayController controller;
    final String scanCode;

    StockCheckCallback(ScanPayController controller, String scanCode) {
        this.controller = controller;
        this.scanCode = scanCode;
    }

    @Override
    public void success() {
        controller.activity.runOnUiThread(() -> retryPay(scanCode));
    }

    @Override
    public void error(String msg) {
        controller.activity.runOnUiThread(() -> showError(msg));
    }

    private void retryPay(String payCode) {
        // submitScanPay first checks again that the attempt is still active.
        controller.submitScanPay(payCode);
    }

    private void showError(String msg) {
        controller.cancelWithMessage(msg);
    }
}
