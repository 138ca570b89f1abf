package cn.valririo.www.android_phone_pos.activity.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.CheckBox;
import android.widget.EditText;

import app.common.AppSettings;
import app.hang.PosSettings;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;

/**
 * The kiosk's settings (listed in SettingActivity): whether the kiosk pays through a pay terminal
 * (terminalPayEnabled, kept in the app settings the start loads), and whether without a terminal
 * address it still offers the pay-type choice (tyroShowCustomerPay); the self-service mode (runMode 4), the ad
 * loop's pictures (usePicture) and the card terminal's client key (clientAppKey).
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
        SharedPreferences prefs = getSharedPreferences(AppSettings.PREFS_NAME, Context.MODE_PRIVATE);
        // runMode 4: the kiosk opens in its self-service mode, which a cashier's authorisation leaves
        CheckBox selfService = (CheckBox) findViewById(R.id.self_service_cb);
        selfService.setChecked(AppSettings.runMode == 4);
        selfService.setOnCheckedChangeListener((view, checked) ->
                prefs.edit().putInt("runMode", AppSettings.runMode = checked ? 4 : 0).apply());
        // the ad loop shows the ad pictures
        CheckBox adPictures = (CheckBox) findViewById(R.id.ad_pictures_cb);
        adPictures.setChecked(PosSettings.isUsePicture());
        adPictures.setOnCheckedChangeListener((view, checked) -> prefs.edit().putBoolean("usePicture", checked).apply());
        // the card terminal's client key: with one, client-scan pay without a pay method goes to the card terminal
        EditText clientKey = (EditText) findViewById(R.id.client_key_et);
        clientKey.setText(AppSettings.clientAppKey);
        clientKey.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                prefs.edit().putString("clientAppKey", AppSettings.clientAppKey = s.toString().trim()).apply();
            }
        });
    }
}
