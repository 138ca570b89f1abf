/*
 * Shows the category options the caller passes in as a single-choice list, with the caller's
 * default position checked, and answers with the tapped position. The answer uses the same key as
 * the incoming default, so the returned index points into the options list exactly as it was sent.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.content.Intent;
import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.vo.SdkCategoryOption;

/**
 * The check's categories in full (CheckProductCategoryActivity, request 1064, for a row whose category
 * uid is 0): the "selectableOptions" by name, the "defaultPosition" one checked; the one tapped is
 * answered as "defaultPosition".
 */
public class CheckProductCategoryFullListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        @SuppressWarnings("unchecked")
        List<SdkCategoryOption> options = (List<SdkCategoryOption>) getIntent().getSerializableExtra("selectableOptions");
        List<String> names = new ArrayList<>();
        // A missing options extra gives an empty list rather than a failure.
        if (options != null) {
            for (SdkCategoryOption option : options) {
                names.add(option.getSdkCategory().getName());
            }
        }
        ListView list = (ListView) findViewById(R.id.list_ls);
        list.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));
        // With no default extra, the first row is the one checked.
        list.setItemChecked(getIntent().getIntExtra("defaultPosition", 0), true);
        list.setOnItemClickListener((parent, view, position, id) -> {
            // The result holds only the index, so the caller must map it back through the same
            // list order it sent.
            setResult(RESULT_OK, new Intent().putExtra("defaultPosition", position));
            finish();
        });
    }
}
