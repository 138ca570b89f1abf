/*
 * Shows one text field prefilled with the incoming remark and returns its trimmed text on OK. Back
 * sets no result, so the caller sees a cancel.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;

/**
 * A remark typed in ("remark", the one so far): OK sends it back as "remark" (request 42 from the pass-card refund,
 * 277 from the outbound screen).
 */
public class RemarkActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (skipInit) {
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        EditText remark = new EditText(this);
        remark.setId(R.id.input_et);
        remark.setHint(R.string.remark);
        // A missing extra gives null, which leaves the field empty.
        remark.setText(getIntent().getStringExtra("remark"));
        root.addView(remark);
        Button ok = new Button(this);
        ok.setId(R.id.ok_btn);
        ok.setText(R.string.ok);
        ok.setOnClickListener(v -> {
            // Because of the trim, a remark of only spaces comes back as an empty string, not
            // null, which looks the same as a cleared remark.
            setResult(RESULT_OK, new Intent().putExtra("remark", remark.getText().toString().trim()));
            finish();
        });
        root.addView(ok);
        setContentView(root);
    }
}
