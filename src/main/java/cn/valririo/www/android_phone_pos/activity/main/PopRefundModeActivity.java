/*
 * Asks whether a refund involves a customer and reports the answer as the result code. The
 * customer button gives 1, the other button RESULT_OK, and the back key RESULT_CANCELED.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;

import deadline.statebutton.StateButton;

/**
 * 选择退款模式
 */

public class PopRefundModeActivity extends PopBaseActivity {
    @Bind(R.id.not_customer_btn)
    StateButton notCustomerBtn;
    @Bind(R.id.customer_btn)
    StateButton customerBtn;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.pop_refund_mode);
        ButterKnife.bind(this);
    }

    /**
     * Returning true consumes the back key, so the default back handling does not run after
     * finish.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @OnClick({R.id.customer_btn, R.id.not_customer_btn})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.customer_btn:
                // 1 equals Activity.RESULT_FIRST_USER, which differs from RESULT_OK (-1) and
                // RESULT_CANCELED (0), so the caller can tell all three outcomes apart.
                setResult(1);
                finish();
                break;
            case R.id.not_customer_btn:
                setResult(RESULT_OK);
                finish();
                break;

        }
    }
}
