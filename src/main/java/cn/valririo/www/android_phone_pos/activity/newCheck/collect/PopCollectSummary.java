package cn.valririo.www.android_phone_pos.activity.newCheck.collect;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;

import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;

/**
 * Before a scheme's summary opens: whether products with zero stock are left out of it. OK returns
 * RESULT_OK with the choice as boolean extra "data" (the callers' request 324); cancel returns
 * nothing.
 */
public class PopCollectSummary extends PopBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_collect_summary);
        CheckBox filterZeroCb = findViewById(R.id.filter_zero_cb);
        findViewById(R.id.cancel_btn).setOnClickListener(v -> finish());
        findViewById(R.id.ok_btn).setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putExtra("data", filterZeroCb.isChecked()));
            finish();
        });
    }
}
