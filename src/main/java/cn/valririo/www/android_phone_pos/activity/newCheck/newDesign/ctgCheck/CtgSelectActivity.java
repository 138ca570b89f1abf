/*
 * Lists every category returned by CategoryOptionDao as a multiple-choice row, checks the ones
 * passed in, and on OK returns the checked options themselves. The options list and the rows share
 * indexes. Both the pre-check loop and the OK handler depend on that.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.ctgCheck;

import android.content.Intent;
import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.db.CategoryOptionDao;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.vo.SdkCategoryOption;

/**
 * The categories of a new category scheme (StockAddActivity, request 262): the store's synced
 * categories, those of "SELECTED_CATEGORY" checked; OK sends the checked ones back as
 * "SELECTED_CATEGORY".
 */
public class CtgSelectActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_shelves);
        // This one list both builds the rows and answers OK, so each position maps straight to its
        // option.
        final List<SdkCategoryOption> options = CategoryOptionDao.getInstance().queryAll(false, true);
        List<String> rows = new ArrayList<>();
        for (SdkCategoryOption option : options) {
            // Every option must carry its category, or reading its name throws.
            rows.add(option.getSdkCategory().getName());
        }
        final ListView list = findViewById(R.id.list_ls);
        list.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, rows));
        Serializable chosen = getIntent().getSerializableExtra("SELECTED_CATEGORY");
        // Passed options are matched to loaded ones by category uid using Objects.equals, so two
        // null uids also match. Each element must be an SdkCategoryOption, or the cast throws.
        if (chosen instanceof List) {
            for (Object was : (List<?>) chosen) {
                for (int i = 0; i < options.size(); i++) {
                    if (java.util.Objects.equals(((SdkCategoryOption) was).getCategoryUid(), options.get(i).getCategoryUid())) {
                        list.setItemChecked(i, true);
                    }
                }
            }
        }
        findViewById(R.id.ok_btn).setOnClickListener(v -> {
            ArrayList<SdkCategoryOption> selected = new ArrayList<>();
            for (int i = 0; i < options.size(); i++) {
                if (list.isItemChecked(i)) {
                    selected.add(options.get(i));
                }
            }
            // With nothing checked this still returns RESULT_OK with an empty list.
            setResult(RESULT_OK, new Intent().putExtra("SELECTED_CATEGORY", selected));
            finish();
        });
    }
}
