package cn.valririo.www.android_phone_pos.activity.setting;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.AppSettings;
import app.hang.PosSettings;
import cn.valririo.www.android_phone_pos.base.BaseActivity;

/**
 * A label printer screen of whole numbers (size and gap, margins, bline): one field per setting,
 * shown with its stored value; OK stores them under their keys (which AppSettings reads by the same
 * names) and answers RESULT_OK, upon which the label printer screen reads them back.
 */
abstract class LabelNumbersActivity extends BaseActivity {

    /** The settings' keys. */
    protected abstract String[] keys();

    /** The fields' labels, one per key. */
    protected abstract int[] labels();

    /** The stored values, one per key. */
    protected abstract int[] values();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        final String[] keys = keys();
        final EditText[] fields = new EditText[keys.length];
        for (int i = 0; i < keys.length; i++) {
            TextView label = new TextView(this);
            label.setText(labels()[i]);
            root.addView(label);
            fields[i] = new EditText(this);
            fields[i].setTag(keys[i]);
            fields[i].setText(String.valueOf(values()[i]));
            root.addView(fields[i]);
        }
        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> {
            int[] numbers = new int[keys.length];
            for (int i = 0; i < keys.length; i++) {
                try {
                    numbers[i] = Integer.parseInt(fields[i].getText().toString().trim());
                } catch (NumberFormatException e) {
                    fields[i].setError(getString(labels()[i]));
                    return;
                }
            }
            for (int i = 0; i < keys.length; i++) {
                PosSettings.setLabelNumber(keys[i], numbers[i]);
            }
            AppSettings.loadConfig197();
            setResult(RESULT_OK);
            finish();
        });
        root.addView(ok);
        setContentView(root);
    }
}
