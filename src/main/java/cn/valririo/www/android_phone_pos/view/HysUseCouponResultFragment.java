/*
 * Shows an alert with the success or failure message. The flag travels in the fragment arguments,
 * so it survives the fragment being recreated.
 */
package cn.valririo.www.android_phone_pos.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.valririo.R;

/** Tells the kiosk customer whether the chosen coupons were applied. */
public class HysUseCouponResultFragment extends BaseDialogFragment {

    public static HysUseCouponResultFragment newInstance(boolean success) {
        HysUseCouponResultFragment fragment = new HysUseCouponResultFragment();
        Bundle args = new Bundle();
        args.putBoolean("success", success);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Needs a fragment made by newInstance, since only that sets the arguments this line
        // reads. The OK button has no listener and just closes the alert.
        boolean success = getArguments().getBoolean("success");
        return new AlertDialog.Builder(getActivity())
                .setMessage(success ? R.string.hys_coupon_use_success : R.string.hys_coupon_use_fail)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
