package cn.valririo.www.android_phone_pos.activity.checkout;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.common.RamStatic;
import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;

/**
 * The hang entry (ActivityLauncher.startRemarkEntry, request 49): the mark number the cart is hung
 * under (the "remark" extra fills it in, as the callers pass the last number back after a repeat)
 * and a remark. OK returns "markNo", "remark", "print" and the sale's guider as "sdkGuider", the
 * extras the hang helpers read.
 * The mark number input and the hang-add confirm are this form with their own first row.
 */
public class RemarkEntryActivity extends PopBaseActivity {

    /** The mark number box; null where the first row shows something else. */
    protected EditText markNoEt;
    private EditText remarkEt;
    private CheckBox printCb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        root.addView(firstRow());

        remarkEt = new EditText(this);
        remarkEt.setId(R.id.remark_entry_remark_et);
        remarkEt.setHint(R.string.table_commit_remark);
        root.addView(remarkEt);

        printCb = new CheckBox(this);
        printCb.setText(R.string.table_commit_print);
        printCb.setChecked(true);
        root.addView(printCb);

        Button okBtn = new Button(this);
        okBtn.setId(R.id.remark_entry_ok_btn);
        okBtn.setText(R.string.table_commit_ok);
        okBtn.setOnClickListener(v -> commit());
        root.addView(okBtn);

        setContentView(root);
    }

    /** The mark number box, filled in from the extra named by prefillExtra(). */
    protected View firstRow() {
        markNoEt = new EditText(this);
        markNoEt.setId(R.id.remark_entry_mark_no_et);
        markNoEt.setHint(R.string.remark_entry_mark_no);
        markNoEt.setText(getIntent().getStringExtra(prefillExtra()));
        return markNoEt;
    }

    protected String prefillExtra() {
        return "remark";
    }

    /** Whether the cart may be hung under this mark number: here any, a blank one too. */
    protected boolean accepts(String markNo) {
        return true;
    }

    private void commit() {
        Intent data = new Intent();
        if (markNoEt != null) {
            String markNo = markNoEt.getText().toString().trim();
            if (!accepts(markNo)) {
                return;
            }
            data.putExtra("markNo", markNo);
        }
        data.putExtra("remark", remarkEt.getText().toString().trim());
        data.putExtra("print", printCb.isChecked());
        data.putExtra("sdkGuider", RamStatic.sdkUserState.state.guider);
        setResult(RESULT_OK, data);
        finish();
    }
}
