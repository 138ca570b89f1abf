/*
 * Handles the not-found warning dialog for one barcode. Cancel, dismiss and confirm all set the
 * activity's warningShown back to true so later misses can show the dialog again. Confirm opens
 * product add for the barcode directly when the logged-in cashier holds the checked permission.
 * Otherwise it first shows an AuthDialogFragment for that same permission and opens product add
 * only when that dialog confirms.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.collect;

import android.content.Intent;

import cn.valririo.www.android_phone_pos.activity.comm.AuthDialogFragment;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;

import app.common.RamStatic;

class WarningDialogCallback implements BaseDialogFragment.DialogListener {
    final BaseCollectingActivity activity;
    final String barcode;

    WarningDialogCallback(BaseCollectingActivity activity, String barcode) {
        this.activity = activity;
        this.barcode = barcode;
    }

    @Override
    public void onCancel() {
        activity.warningShown = true;
    }

    @Override
    public void onDismiss() {
        activity.warningShown = true;
    }

    @Override
    public void onConfirm(Intent data) {
        activity.warningShown = true;
        if (RamStatic.cashierData.getLoginCashier().hasAuth(1393235727077015344L)) {
            activity.openProductEdit(barcode);
        } else {
            AuthDialogFragment dialog = AuthDialogFragment.newInstance(1393235727077015344L);
            dialog.setCallback(new AuthCallback(this));
            dialog.show(activity);
        }
    }

    /**
     * 权限验证通过后打开新增商品
     */
    private static class AuthCallback implements BaseDialogFragment.DialogListener {
        /**
         * Reaches the activity and barcode through the outer callback. Its cancel and dismiss do
         * nothing because warningShown was already reset on confirm.
         */
        final WarningDialogCallback parent;

        AuthCallback(WarningDialogCallback parent) {
            this.parent = parent;
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onDismiss() {
        }

        @Override
        public void onConfirm(Intent data) {
            parent.activity.openProductEdit(parent.barcode);
        }
    }
}
