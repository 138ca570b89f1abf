package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;

/**
 * The mark number input (ActivityLauncher.startMarkNoInput, request 49): the mark number the cart
 * is hung under ("currentMarkNo" fills it in) and a remark. OK returns "markNo", "remark" and
 * "print"; a blank mark number is refused.
 */
public class MarkNoInputActivity extends PopBaseActivity {

    private EditText markNoEt;
    private EditText remarkEt;
    private CheckBox printCb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        markNoEt = new EditText(this);
        markNoEt.setId(R.id.mark_no_input_et);
        markNoEt.setHint(R.string.remark_entry_mark_no);
        markNoEt.setText(getIntent().getStringExtra("currentMarkNo"));
        root.addView(markNoEt);

        remarkEt = new EditText(this);
        remarkEt.setHint(R.string.table_commit_remark);
        root.addView(remarkEt);

        printCb = new CheckBox(this);
        printCb.setText(R.string.table_commit_print);
        printCb.setChecked(true);
        root.addView(printCb);

        Button okBtn = new Button(this);
        okBtn.setId(R.id.mark_no_input_ok_btn);
        okBtn.setText(R.string.table_commit_ok);
        okBtn.setOnClickListener(v -> commit());
        root.addView(okBtn);

        setContentView(root);
    }

    private void commit() {
        String markNo = markNoEt.getText().toString().trim();
        if (TextUtils.isEmpty(markNo)) {
            showToast(R.string.mark_no_input_required);
            return;
        }
        Intent data = new Intent();
        data.putExtra("markNo", markNo);
        data.putExtra("remark", remarkEt.getText().toString().trim());
        data.putExtra("print", printCb.isChecked());
        setResult(RESULT_OK, data);
        finish();
    }
}
