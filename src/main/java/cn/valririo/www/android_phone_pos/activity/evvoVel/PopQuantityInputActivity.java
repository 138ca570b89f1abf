package cn.valririo.www.android_phone_pos.activity.evvoVel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.math.BigDecimal;

import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.util.MoneyUtil;

/**
 * Types a number: opens with "quantity" under "title" and returns the number typed as "quantity"
 * (blank text is zero). The whole-order discount's custom rounding opens it.
 */
public class PopQuantityInputActivity extends PopBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_amount_input);
        ((TextView) findViewById(R.id.amount_input_title_tv)).setText(getIntent().getStringExtra("title"));
        findViewById(R.id.amount_input_max_tv).setVisibility(View.GONE);
        EditText quantityEt = findViewById(R.id.amount_input_et);
        quantityEt.setText(MoneyUtil.formatMoney((BigDecimal) getIntent().getSerializableExtra("quantity")));
        findViewById(R.id.amount_input_ok_btn).setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putExtra("quantity", MoneyUtil.parse(quantityEt.getText().toString())));
            finish();
        });
    }
}
