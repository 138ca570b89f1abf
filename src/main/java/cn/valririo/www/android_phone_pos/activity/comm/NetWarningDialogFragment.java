package cn.valririo.www.android_phone_pos.activity.comm;

import android.os.Bundle;

import cn.valririo.www.android_phone_pos.valririo.R;

/**
 * The warning shown when a request failed for want of a network: the network error text with a
 * single confirm button.
 */
public class NetWarningDialogFragment extends WarningDialogFragment {

    public static NetWarningDialogFragment newInstance() {
        NetWarningDialogFragment fragment = new NetWarningDialogFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        fragment.setHideCancel(true);
        return fragment;
    }

    public static NetWarningDialogFragment getInstance() {
        return newInstance();
    }

    public static NetWarningDialogFragment create() {
        return newInstance();
    }

    @Override
    public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
        setMessage(getString(R.string.net_error_warning));
        return super.onCreateDialog(savedInstanceState);
    }
}
