/*
 * Handles the result of the cashier authorization prompt opened from the barcode-not-found dialog.
 * On authorization it opens the add-product screen for the missing barcode, reaching the activity
 * and barcode through the outer callback. Cancelling does nothing.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import cn.valririo.www.android_phone_pos.activity.comm.AuthDialogFragment;
import cn.valririo.www.vo.SdkCashier;

import app.navigation.ActivityLauncher;

class ProductSearchActivity$BarcodeNotFoundCallback$CashierAuthCallback implements AuthDialogFragment.CashierAuthCallback {

    ProductSearchActivity$BarcodeNotFoundCallback$CashierAuthCallback(ProductSearchActivity$BarcodeNotFoundCallback barcodeNotFoundCallback) {
        this.outer = barcodeNotFoundCallback;
    }

    @Override
    public void onAuthorized(SdkCashier cashier) {
        ActivityLauncher.startProductAdd(outer.activity, outer.barcode);
    }

    /**
     * Input was already turned back on by the outer callback's onConfirm, so a cancel needs no
     * cleanup.
     */
    @Override
    public void onCancel() {

    }

    final ProductSearchActivity$BarcodeNotFoundCallback outer;
}
