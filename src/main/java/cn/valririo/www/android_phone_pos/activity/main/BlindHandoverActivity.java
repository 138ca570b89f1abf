package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import java.math.BigDecimal;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;

/**
 * The blind handover (a cashier with that right, from the main menu's handover): the cashier types
 * the cash handed over without seeing the shift's figures; it goes back as "amount" (request 94),
 * with which the main screen runs the handover. An empty or non-number entry is refused with a word.
 */
public class BlindHandoverActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blind_handover);
        final EditText amountEt = (EditText) findViewById(R.id.input_et);
        findViewById(R.id.ok_btn).setOnClickListener(v -> {
            BigDecimal amount;
            try {
                amount = new BigDecimal(amountEt.getText().toString().trim());
            } catch (NumberFormatException e) {
                showToast(R.string.please_input_correct_money);
                return;
            }
            setResult(RESULT_OK, new Intent().putExtra("amount", amount));
            finish();
        });
    }
}
