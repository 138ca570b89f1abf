/*
 * Handles the buttons of the not-found dialog opened by BaseCheckActivity. Cancel, dismiss and
 * confirm each reopen the activity's canShowDialog gate. Confirm opens product creation for the
 * scanned barcode, but first asks for cashier authorization when the logged-in cashier lacks the
 * auth value passed to hasAuth.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign;

import android.content.Intent;

import cn.valririo.www.android_phone_pos.activity.comm.AuthDialogFragment;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;

import app.common.RamStatic;
import cn.valririo.www.vo.SdkCashier;

class CheckDialogCallback implements BaseDialogFragment.DialogListener {

    final BaseCheckActivity activity;
    final String barcode;

    CheckDialogCallback(BaseCheckActivity activity, String barcode) {
        this.activity = activity;
        this.barcode = barcode;
    }

    @Override
    public void onCancel() {
        activity.canShowDialog = true;
    }

    @Override
    public void onDismiss() {
        activity.canShowDialog = true;
    }

    @Override
    public void onConfirm(Intent intent) {

        activity.canShowDialog = true;

        // The same value is requested from the authorization dialog. An authorized cashier goes on
        // to product creation, while cancelling that dialog does nothing more.
        if (RamStatic.cashierData.getLoginCashier().hasAuth(1393235727077015344L)) {
            activity.openProductCreate(barcode);
        } else {
            AuthDialogFragment authDialogFragment = AuthDialogFragment.newInstance(1393235727077015344L);
            authDialogFragment.setCallback(new AuthDialogFragment.CashierAuthCallback() {
                @Override
                public void onAuthorized(SdkCashier cashier) {
                    activity.canShowDialog = true;
                    activity.openProductCreate(barcode);
                }

                @Override
                public void onCancel() {
                }

                @SuppressWarnings("unused")
                public void onDismiss() {
                }
            });
            authDialogFragment.show(activity);
        }
    }
}
