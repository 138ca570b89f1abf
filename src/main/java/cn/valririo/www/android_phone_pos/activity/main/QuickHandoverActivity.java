package cn.valririo.www.android_phone_pos.activity.main;

import android.os.Bundle;

import api.HandoverService;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;

/**
 * The quick handover (a cashier with that right, from the main menu's handover, even with orders
 * open), answering request 6: the handover closes the shift and answers OK (the main screen opens
 * the cashier sign-in); the logout answers 1 (the main screen signs the account out).
 */
public class QuickHandoverActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_handover);
        findViewById(R.id.ok_btn).setOnClickListener(v -> {
            HandoverService.start(this, null, tag + "handover");
            setResult(RESULT_OK);
            finish();
        });
        findViewById(R.id.logout_btn).setOnClickListener(v -> {
            setResult(1);
            finish();
        });
    }
}
