package cn.valririo.www.android_phone_pos.activity.setting;

import android.widget.Toast;

import cn.valririo.www.android_phone_pos.base.BaseActivity;

/** Base of the settings screens: a screen stores its choices in saveSettings, run when it is left. */
public class BaseSettingActivity extends BaseActivity {

    @Override
    protected void onPause() {
        super.onPause();
        saveSettings();
    }

    /** Stores the screen's choices; the base has none. */
    protected void saveSettings() {
    }

    /** Shows a message for the given duration (Toast.LENGTH_SHORT or LENGTH_LONG). */
    public void ShowToastTips(int resId, int duration) {
        Toast.makeText(this, resId, duration).show();
    }
}
