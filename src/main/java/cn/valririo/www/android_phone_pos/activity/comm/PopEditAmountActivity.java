package cn.valririo.www.android_phone_pos.activity.comm;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import java.math.BigDecimal;

import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.util.MoneyUtil;

/**
 * Edits an amount: opens with "amount" under "title", shows "maxTitle" with "maxAmount", and
 * returns the amount typed as "curerentAmount" (blank text is zero; the caller checks the amount).
 */
public class PopEditAmountActivity extends PopBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_amount_input);
        Intent intent = getIntent();
        ((TextView) findViewById(R.id.amount_input_title_tv)).setText(intent.getStringExtra("title"));
        ((TextView) findViewById(R.id.amount_input_max_tv)).setText(intent.getStringExtra("maxTitle") + " "
                + MoneyUtil.formatMoney((BigDecimal) intent.getSerializableExtra("maxAmount")));
        EditText amountEt = findViewById(R.id.amount_input_et);
        amountEt.setText(MoneyUtil.formatMoney((BigDecimal) intent.getSerializableExtra("amount")));
        findViewById(R.id.amount_input_ok_btn).setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putExtra("curerentAmount", MoneyUtil.parse(amountEt.getText().toString())));
            finish();
        });
    }
}
