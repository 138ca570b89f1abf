package cn.valririo.www.android_phone_pos.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;

/**
 * A line of text typed in (the label printer's gap row, request 348): shows the "title" and the
 * current "text"; OK answers what was typed as "result" (the caller parses it). "inputType" 1 takes
 * digits only.
 */
public class TextInputDialogActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ip_input_print);
        ((TextView) findViewById(R.id.title_tv)).setText(getIntent().getStringExtra("title"));
        final EditText input = (EditText) findViewById(R.id.input_et);
        if (getIntent().getIntExtra("inputType", 0) == 1) {
            input.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        input.setText(getIntent().getStringExtra("text"));
        findViewById(R.id.ok_btn).setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putExtra("result", input.getText().toString().trim()));
            finish();
        });
    }
}
