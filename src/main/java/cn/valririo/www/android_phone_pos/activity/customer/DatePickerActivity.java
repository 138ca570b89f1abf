/*
 * Edits a start and an end date in plain text fields prefilled from the intent, and returns both
 * on OK once they pass validation. The regex, isDate's strict calendar check and a string
 * comparison must all pass; field builds each text box.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;

/**
 * The date range of a customer's order history ("startDate", "endDate", yyyy-MM-dd): OK sends both back
 * (request 313) when they are dates and the start is not after the end.
 */
public class DatePickerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (skipInit) {
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        EditText start = field(R.id.start_date_tv, R.string.main_date_start, getIntent().getStringExtra("startDate"));
        EditText end = field(R.id.end_date_tv, R.string.main_date_end, getIntent().getStringExtra("endDate"));
        root.addView(start);
        root.addView(end);
        Button ok = new Button(this);
        ok.setId(R.id.ok_btn);
        ok.setText(R.string.ok);
        ok.setOnClickListener(v -> {
            String from = start.getText().toString().trim();
            String to = end.getText().toString().trim();
            // The regex forces zero-padded yyyy-MM-dd, so comparing the strings orders them as
            // dates: at the same year, month "01" sorts before "02". Equal start and end dates
            // pass.
            if (!from.matches("\\d{4}-\\d{2}-\\d{2}") || !to.matches("\\d{4}-\\d{2}-\\d{2}") || !isDate(from) || !isDate(to) || from.compareTo(to) > 0) {
                showToast(R.string.date_range_not_valid);
                return;
            }
            setResult(RESULT_OK, new Intent().putExtra("startDate", from).putExtra("endDate", to));
            finish();
        });
        root.addView(ok);
        setContentView(root);
    }

    private static boolean isDate(String value) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // Strict parsing rejects values the regex lets through, such as month 13, or day 31 in a
        // 30-day month.
        format.setLenient(false);
        try {
            // parse can succeed without reading the whole text, but the regex has already fixed
            // the input at exactly ten characters.
            format.parse(value);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    private EditText field(int id, int hint, String value) {
        EditText field = new EditText(this);
        field.setId(id);
        field.setHint(hint);
        // A missing extra gives null, which leaves the field empty with its hint showing.
        field.setText(value);
        return field;
    }
}
