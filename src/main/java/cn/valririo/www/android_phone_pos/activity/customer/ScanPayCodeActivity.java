package cn.valririo.www.android_phone_pos.activity.customer;

import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.math.BigDecimal;

import app.common.CurrencyConfig;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.util.MoneyUtil;

/**
 * Takes the customer's pay code for a scan payment of "price" ("payMethod" the method paid with): the code the
 * scanner types (or a user enters) goes back as "data" (request 220 from the pass-card purchase).
 */
public class ScanPayCodeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (skipInit) {
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView amount = new TextView(this);
        amount.setText(CurrencyConfig.symbol + MoneyUtil.formatMoney((BigDecimal) getIntent().getSerializableExtra("price")));
        root.addView(amount);
        EditText code = new EditText(this);
        code.setId(R.id.input_et);
        code.setSingleLine();
        code.setOnEditorActionListener((v, actionId, event) -> {
            String text = v.getText().toString().trim();
            if (!text.isEmpty()) {
                setResult(RESULT_OK, new Intent().putExtra("data", text));
                finish();
            }
            return true;
        });
        code.setImeOptions(EditorInfo.IME_ACTION_DONE);
        root.addView(code);
        setContentView(root);
    }
}
