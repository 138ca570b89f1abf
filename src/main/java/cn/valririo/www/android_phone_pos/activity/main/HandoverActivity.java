package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Intent;
import android.os.Bundle;

import api.HandoverService;

import app.common.RamStatic;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;

/**
 * The handover (the kiosk's menu for a cashier with the handover right, and the daily statement's
 * "handover"): the handover closes the shift and the cashier sign-in opens.
 */
public class HandoverActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_handover_kiosk);
        findViewById(R.id.ok_btn).setOnClickListener(v -> {
            HandoverService.start(this, null, tag + "handover");
            Intent intent = new Intent().setClassName(this, "cn.valririo.www.android_phone_pos.activity.loginout.CashierLoginActivity");
            intent.putExtra("from", 1);
            startActivity(intent);
            RamStatic.loginChecked = false;
            finish();
        });
    }
}
