package cn.valririo.www.android_phone_pos.activity.setting;

import cn.valririo.www.android_phone_pos.base.BaseActivity;

/** Base of the settings screens. */
public class BaseSettingActivity extends BaseActivity {
}
