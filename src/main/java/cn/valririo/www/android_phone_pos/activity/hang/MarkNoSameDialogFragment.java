package cn.valririo.www.android_phone_pos.activity.hang;

import android.os.Bundle;

import cn.valririo.www.android_phone_pos.activity.comm.WarningDialogFragment;

/**
 * The warning shown when a hang order's mark number is already used: the message names the
 * number, and the buttons let the cashier go on or enter another number.
 */
public class MarkNoSameDialogFragment extends WarningDialogFragment {

    public static MarkNoSameDialogFragment newInstance(String message) {
        MarkNoSameDialogFragment fragment = new MarkNoSameDialogFragment();
        Bundle args = new Bundle();
        // The key WarningDialogFragment reads its message from.
        args.putString("message", message);
        fragment.setArguments(args);
        return fragment;
    }
}
