/*
 * Listens to the barcode-not-found dialog; every outcome sets the activity's inputEnabled flag
 * back to true, undoing showBarcodeNotFoundDialog. On confirm it first checks the global auth
 * setting. It then either opens the add-product screen at once, when the logged-in cashier holds
 * the permission, or shows an authorization dialog whose callback opens that screen later.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.content.Intent;

import cn.valririo.www.android_phone_pos.activity.comm.AuthDialogFragment;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.valririo.R;

import app.navigation.ActivityLauncher;

import app.common.AppSettings;
import app.common.RamStatic;

class ProductSearchActivity$BarcodeNotFoundCallback implements BaseDialogFragment.DialogListener {
    final String barcode;

    @Override
    public void onConfirm(Intent extra) {
        activity.inputEnabled = true;

        if (!AppSettings.authEnabled) {
            activity.showMessage(activity.getString(R.string.has_no_auth));
            return;
        }

        // The same permission id goes to the authorization dialog below, so both paths check one
        // permission.
        if (RamStatic.cashierData.getLoginCashier().hasAuth(1393235727077015344L)) {
            ActivityLauncher.startProductAdd(activity, barcode);
        } else {
            AuthDialogFragment authDialogFragment = AuthDialogFragment.newInstance(1393235727077015344L);
            authDialogFragment.setCallback(new ProductSearchActivity$BarcodeNotFoundCallback$CashierAuthCallback(this));
            authDialogFragment.show(activity);
        }
    }

    @Override
    public void onCancel() {
        activity.inputEnabled = true;
    }

    @Override
    public void onDismiss() {
        activity.inputEnabled = true;
    }

    final ProductSearchActivity activity;

    ProductSearchActivity$BarcodeNotFoundCallback(ProductSearchActivity barcodeActivity, String searchBarcode) {
        this.activity = barcodeActivity;
        this.barcode = searchBarcode;
    }
}
