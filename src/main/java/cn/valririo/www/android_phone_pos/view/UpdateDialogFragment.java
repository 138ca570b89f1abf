/*
 * Shows a horizontal progress dialog from 0 to 100 that cannot be cancelled. setProgress may be
 * called before or after the dialog exists: the value is kept in a field and copied into the
 * dialog when onCreateDialog builds it.
 */
package cn.valririo.www.android_phone_pos.view;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.valririo.R;

/** The self-update download: a progress bar of the new version's package, 0 to 100. */
public class UpdateDialogFragment extends BaseDialogFragment {
    private ProgressDialog progressDialog;
    private int progress;

    public static UpdateDialogFragment create() {
        return new UpdateDialogFragment();
    }

    /** The same as {@link #create()}. */
    public static UpdateDialogFragment newInstance() {
        return create();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        progressDialog.setTitle(R.string.hint_apk_install_now);
        progressDialog.setProgress(progress);
        // Set on the fragment rather than the dialog, so back and outside taps cannot close it;
        // only the code that shows it can dismiss it.
        setCancelable(false);
        return progressDialog;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        if (progressDialog != null) {
            progressDialog.setProgress(progress);
        }
    }
}
