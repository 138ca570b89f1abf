/*
 * Turns each category returned by CategoryOptionDao into one line showing its path, puts an
 * all-categories line first, and answers on the first tap. Position 0 is that extra line, so every
 * later position is one more than its index in the options list.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.templateCheck;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.db.CategoryOptionDao;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.util.ItemAmountUtil;
import cn.valririo.www.vo.SdkCategoryOption;

/**
 * The categories a template check can be narrowed to, each under its full path: a tap answers it
 * as "selectedCategoryOption"; the first row (all categories) answers none, which clears the filter.
 */
public class ProductCategoryTreeSelectorActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_selector);
        ((TextView) findViewById(R.id.barcode_tv)).setText(R.string.all_category);
        final List<SdkCategoryOption> options = CategoryOptionDao.getInstance().queryAll(false, true);
        List<String> lines = new ArrayList<>(options.size() + 1);
        lines.add(getString(R.string.all_category));
        for (SdkCategoryOption option : options) {
            StringBuilder path = new StringBuilder();
            // The entries from flattenCategories come first, in the order it yields them, each
            // followed by a slash, then the option's own name. For example, entries A and B for
            // option C give A/B/C, and no entries give just C.
            for (SdkCategoryOption parent : ItemAmountUtil.flattenCategories(option)) {
                path.append(parent.getEShopDisplayName()).append('/');
            }
            lines.add(path.append(option.getEShopDisplayName()).toString());
        }
        ListView list = (ListView) findViewById(R.id.data_ls);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, lines));
        list.setOnItemClickListener((parent, view, position, id) -> {
            Intent data = new Intent();
            // Position 0 answers RESULT_OK with no extra; position 3 answers options.get(2).
            if (position > 0) {
                data.putExtra("selectedCategoryOption", options.get(position - 1));
            }
            setResult(RESULT_OK, data);
            finish();
        });
        // Cancel finishes without setResult, so the caller gets RESULT_CANCELED rather than a
        // cleared filter.
        findViewById(R.id.cancel_btn).setOnClickListener(v -> finish());
    }
}
