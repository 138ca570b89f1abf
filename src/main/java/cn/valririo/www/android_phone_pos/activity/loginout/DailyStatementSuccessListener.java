package cn.valririo.www.android_phone_pos.activity.loginout;

import android.app.Activity;
import android.content.Intent;

import app.navigation.ActivityLauncher;

import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;

/**
 * After the daily statement was committed: "sell on" closes the statement and goes back to
 * selling; "handover" opens the handover.
 */
public class DailyStatementSuccessListener implements BaseDialogFragment.DialogListener {
    private final Activity activity;

    public DailyStatementSuccessListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm(Intent data) {
        activity.finish();
    }

    @Override
    public void onCancel() {
        ActivityLauncher.goHandover(activity);
        activity.finish();
    }
}
