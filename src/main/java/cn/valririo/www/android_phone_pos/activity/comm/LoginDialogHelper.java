package cn.valririo.www.android_phone_pos.activity.comm;

import android.content.Intent;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.app.ManagerApp;

/**
 * Asks the cashier to sign in again when the server no longer takes the session; confirming signs
 * out and restarts at the launcher screen.
 */
public class LoginDialogHelper {
    private static final LoginDialogHelper instance = new LoginDialogHelper();

    public static LoginDialogHelper getInstance() {
        return instance;
    }

    public void showLoginDialog(BaseActivity activity) {
        WarningDialogFragment dialog = WarningDialogFragment.newInstance(R.string.login_again_warning);
        dialog.setDialogListener(new BaseDialogFragment.DialogListener() {
            @Override
            public void onConfirm(Intent data) {
                ManagerApp.getInstance().restartLogin();
            }
        });
        dialog.showDialog(activity);
    }
}
