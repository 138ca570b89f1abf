/*
 * Popup that collects the details for committing the chosen tables and returns them in the result
 * intent. onCreate builds the form in code: a line of table names, a people count starting at 1, a
 * remark, a wait box left unchecked and a print box checked. commit() reads the fields, corrects
 * the count, adds the guider from the current sale in RamStatic and finishes with RESULT_OK.
 * Leaving the popup any other way sets no result here.
 */
package cn.valririo.www.android_phone_pos.activity.hang;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import app.common.RamStatic;
import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.vo.SdkRestaurantTable;

/**
 * The commit popup of the table screen: shows the chosen tables ("tables" extra) and asks the
 * people count, a remark, whether the order waits and whether it prints. OK returns them as the
 * extras HangTableActivity reads: "cnt", "remark", "wait", "print", and the sale's guider as "sdkGuider".
 */
public class PopTableCommitActivity extends PopBaseActivity {

    /**
     * These are held as fields because commit() reads them after onCreate has returned.
     */
    private EditText cntEt;
    private EditText remarkEt;
    private CheckBox waitCb;
    private CheckBox printCb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 16 dp in pixels; at density 3.0 this gives 48 px.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        TextView tablesTv = new TextView(this);
        // The extra is cast without a check. A missing list shows an empty line.
        tablesTv.setText(tableNames((List<SdkRestaurantTable>) getIntent().getSerializableExtra("tables")));
        root.addView(tablesTv);

        cntEt = new EditText(this);
        cntEt.setHint(R.string.table_commit_people);
        cntEt.setInputType(InputType.TYPE_CLASS_NUMBER);
        cntEt.setText("1");
        root.addView(cntEt);

        remarkEt = new EditText(this);
        remarkEt.setHint(R.string.table_commit_remark);
        root.addView(remarkEt);

        waitCb = new CheckBox(this);
        waitCb.setText(R.string.table_commit_wait);
        root.addView(waitCb);

        printCb = new CheckBox(this);
        printCb.setText(R.string.table_commit_print);
        printCb.setChecked(true);
        root.addView(printCb);

        Button okBtn = new Button(this);
        okBtn.setText(R.string.table_commit_ok);
        okBtn.setOnClickListener(v -> commit());
        root.addView(okBtn);

        setContentView(root);
    }

    /**
     * Joins the table names with ", ": tables A1 and B2 give "A1, B2", and an empty or null list
     * gives "".
     */
    private static String tableNames(List<SdkRestaurantTable> tables) {
        if (tables == null) {
            return "";
        }
        StringBuilder names = new StringBuilder();
        for (SdkRestaurantTable table : tables) {
            if (names.length() > 0) {
                names.append(", ");
            }
            names.append(table.getName());
        }
        return names.toString();
    }

    private void commit() {
        // The count is never below 1. Blank text keeps 1, text that fails to parse falls back to
        // 1, and 0 or a negative number is raised to 1 by Math.max. For example, "0" gives 1 and
        // "6" gives 6.
        int cnt = 1;
        String cntText = cntEt.getText().toString().trim();
        if (!TextUtils.isEmpty(cntText)) {
            try {
                cnt = Math.max(1, Integer.parseInt(cntText));
            } catch (NumberFormatException e) {
                cnt = 1;
            }
        }
        Intent data = new Intent();
        data.putExtra("cnt", cnt);
        data.putExtra("remark", remarkEt.getText().toString().trim());
        data.putExtra("wait", waitCb.isChecked());
        data.putExtra("print", printCb.isChecked());
        // The guider is read from the current sale state when OK is pressed, not from an extra.
        data.putExtra("sdkGuider", RamStatic.sdkUserState.state.guider);
        setResult(RESULT_OK, data);
        finish();
    }
}
