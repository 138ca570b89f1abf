package cn.valririo.www.android_phone_pos.activity.main;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.service.push.GeTuiPushService;

/**
 * The serving messages (the main screen's serving entry and its notice banner, request 55): the
 * messages the push service keeps (GeTuiPushService.servingMessages); OK marks them served (the list
 * empties) and answers OK, on which the main screen's serving badge follows the count.
 */
public class ServingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mode_product_list);
        ListView list = findViewById(R.id.list_ls);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, GeTuiPushService.servingMessages));
        findViewById(R.id.ok_btn).setOnClickListener(v -> {
            GeTuiPushService.servingMessages.clear();
            setResult(RESULT_OK);
            finish();
        });
    }
}
