package cn.valririo.www.android_phone_pos.activity.setting;

import android.content.Context;
import android.os.Bundle;
import android.widget.CheckBox;

import app.common.AppSettings;
import app.hang.PosSettings;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;

/**
 * The kiosk's settings (listed in SettingActivity): whether the kiosk pays through a pay terminal
 * (terminalPayEnabled, kept in the app settings the start loads), and whether without a terminal
 * address it still offers the pay-type choice (tyroShowCustomerPay).
 */
public class KioskSettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kiosk_setting);
        CheckBox terminalPay = (CheckBox) findViewById(R.id.terminal_pay_cb);
        terminalPay.setChecked(AppSettings.terminalPayEnabled);
        terminalPay.setOnCheckedChangeListener((view, checked) -> {
            AppSettings.terminalPayEnabled = checked;
            getSharedPreferences(AppSettings.PREFS_NAME, Context.MODE_PRIVATE).edit()
                    .putBoolean("terminalPayEnabled", checked).apply();
        });
        CheckBox customerPay = (CheckBox) findViewById(R.id.tyro_customer_pay_cb);
        customerPay.setChecked(PosSettings.isTyroShowCustomerPay());
        customerPay.setOnCheckedChangeListener((view, checked) -> PosSettings.setTyroShowCustomerPay(checked));
    }
}
