package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;

/**
 * The plan-name editor (navigation.PlanNameEditor, request 185): the name under "PLAN_NAME" to
 * edit; OK answers the new name under "PLAN_NAME", an empty name is refused. "planType" (3 a group
 * sub-plan, -9997 a store-area plan) names the plan kind in the title.
 */
public class PlanNameEditActivity extends PopBaseActivity {
    private EditText nameEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_plan_name_edit);
        int planType = getIntent().getIntExtra("planType", 0);
        ((TextView) findViewById(R.id.title_tv)).setText(planType == -9997 ? R.string.store_area_check_name : R.string.plan_name);
        nameEt = findViewById(R.id.name_et);
        nameEt.setText(getIntent().getStringExtra("PLAN_NAME"));
        findViewById(R.id.cancel_btn).setOnClickListener(v -> finish());
        findViewById(R.id.ok_btn).setOnClickListener(v -> {
            String name = nameEt.getText().toString().trim();
            if (name.isEmpty()) {
                toast(R.string.plan_name_empty);
                return;
            }
            setResult(Activity.RESULT_OK, new Intent().putExtra("PLAN_NAME", name));
            finish();
        });
    }
}
