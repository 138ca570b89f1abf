package cn.valririo.www.android_phone_pos.activity.loginout;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.util.QueryDateLimit;

/**
 * The daily statement's time range (request 298): the start and end ("yyyy-MM-dd HH:mm") it
 * passes, typed over and answered as defaultStartDatetime / defaultEndDatetime. An end not after the
 * start (as the statement clamps it) is refused, as the statement refuses it.
 */
public class DatetimeSelectActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_datetime_select_kiosk);
        EditText start = (EditText) findViewById(R.id.start_datetime_et);
        EditText end = (EditText) findViewById(R.id.end_datetime_et);
        start.setText(getIntent().getStringExtra("startDateTime"));
        end.setText(getIntent().getStringExtra("endDateTime"));
        findViewById(R.id.ok_btn).setOnClickListener(v -> {
            String from = start.getText().toString().trim();
            String to = end.getText().toString().trim();
            if (!from.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}") || !to.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}")
                    || to.compareTo(QueryDateLimit.clampDateText(from, false)) <= 0) {
                showToast(R.string.datetime_select_wrong);
                return;
            }
            setResult(RESULT_OK, new Intent().putExtra("defaultStartDatetime", from).putExtra("defaultEndDatetime", to));
            finish();
        });
    }
}
