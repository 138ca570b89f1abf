package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.vo.SdkRestaurantTable;

/**
 * The hang-add confirm (ActivityLauncher.startHangAppend, request 48): shows the hung order the
 * cart is added to, by its mark number ("markNO") or its tables ("sdkRestaurantTables"), and takes
 * a remark. OK returns "remark" and "print", which the hang helpers read before adding the cart to
 * the hung order.
 */
public class HangAppendActivity extends PopBaseActivity {

    private EditText remarkEt;
    private CheckBox printCb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        TextView orderTv = new TextView(this);
        orderTv.setId(R.id.hang_append_order_tv);
        orderTv.setText(getString(R.string.hang_append_order, orderName()));
        root.addView(orderTv);

        remarkEt = new EditText(this);
        remarkEt.setId(R.id.hang_append_remark_et);
        remarkEt.setHint(R.string.table_commit_remark);
        root.addView(remarkEt);

        printCb = new CheckBox(this);
        printCb.setText(R.string.table_commit_print);
        printCb.setChecked(true);
        root.addView(printCb);

        Button okBtn = new Button(this);
        okBtn.setId(R.id.hang_append_ok_btn);
        okBtn.setText(R.string.table_commit_ok);
        okBtn.setOnClickListener(v -> commit());
        root.addView(okBtn);

        setContentView(root);
    }

    /** The hung order's mark number, or the names of its tables. */
    @SuppressWarnings("unchecked")
    private String orderName() {
        String markNo = getIntent().getStringExtra("markNO");
        if (markNo != null) {
            return markNo;
        }
        List<String> names = new ArrayList<>();
        List<SdkRestaurantTable> tables = (List<SdkRestaurantTable>) getIntent().getSerializableExtra("sdkRestaurantTables");
        if (tables != null) {
            for (SdkRestaurantTable table : tables) {
                names.add(table.getName());
            }
        }
        return android.text.TextUtils.join(", ", names);
    }

    private void commit() {
        Intent data = new Intent();
        data.putExtra("remark", remarkEt.getText().toString().trim());
        data.putExtra("print", printCb.isChecked());
        setResult(RESULT_OK, data);
        finish();
    }
}
