/*
 * Builds its screen in code: the "amount" extra as a title, then either a code field with an OK
 * button or a list of pay method names. Each choice sets RESULT_OK with its data and finishes.
 * Leaving by Back sets no result, so the caller sees RESULT_CANCELED.
 */
package cn.valririo.www.android_phone_pos.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.common.RamStatic;
import cn.valririo.www.vo.SdkCustomerPayMethod;

/**
 * The pick screen of PosDialogs: with "askCode" a pay-code field, else the configured pay methods.
 * The result carries "data" (the code) or "payType" with "singleGuider" and "have2Print" passed through.
 */
public class PosPickActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(getIntent().getStringExtra("amount"));
        root.addView(title);
        if (getIntent().getBooleanExtra("askCode", false)) {
            final EditText code = new EditText(this);
            Button ok = new Button(this);
            ok.setText(android.R.string.ok);
            ok.setOnClickListener(v -> {
                // The code is returned as typed, even when empty.
                setResult(RESULT_OK, new Intent().putExtra("data", code.getText().toString()));
                finish();
            });
            root.addView(code);
            root.addView(ok);
        } else {
            // Copied into a local list so the positions of the shown names and of the clicked item
            // stay matched even if the shared list changes while the screen is open.
            final List<SdkCustomerPayMethod> methods = new ArrayList<>(RamStatic.customerPayMethods);
            List<String> names = new ArrayList<>();
            for (SdkCustomerPayMethod m : methods) {
                names.add(m.getName());
            }
            ListView list = new ListView(this);
            list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
            list.setOnItemClickListener((parent, view, position, id) -> {
                // The result starts as a copy of the incoming intent, so its extras such as
                // singleGuider and have2Print go back unchanged, with the chosen method added as
                // payType.
                Intent data = new Intent(getIntent()).putExtra("payType", methods.get(position));
                setResult(RESULT_OK, data);
                finish();
            });
            root.addView(list);
        }
        setContentView(root);
    }
}
