/*
 * Shows a single-choice list of customer categories and returns the one tapped. onCreate fills
 * categories either from the caller's array or from the local repository's enabled rows. It labels
 * each row as name/discount and pre-checks the row whose uid matches the caller's current
 * category. The list keeps the order of categories, so a tapped position picks the returned object
 * directly.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.content.Intent;
import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import app.db.CustomerCategoryRepo;
import cn.garravan.valririo.sync.entity.SyncCustomercategory;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.vo.SdkCustomerCategory;

/**
 * Chooses a customer's category: "categories" (the add screen's list), or without it the enabled customer
 * categories the till keeps (customercategory); "customerCategory" is shown checked. A tapped category goes back
 * as "category" (request 44).
 */
public class CustomerCategoryActivity extends BaseActivity {

    /**
     * Filled once in onCreate. List positions index into it.
     */
    private final List<SdkCustomerCategory> categories = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (skipInit) {
            return;
        }
        Object given = getIntent().getSerializableExtra("categories");
        // An array extra wins even when it is empty: if the extra is present, the repository is
        // not queried, and the list stays empty.
        if (given instanceof SdkCustomerCategory[]) {
            for (SdkCustomerCategory category : (SdkCustomerCategory[]) given) {
                categories.add(category);
            }
        } else {
            // The where clause keeps only rows whose enable column is 1. Each synced row is
            // converted with SdkCustomerCategory.from.
            for (SyncCustomercategory category : CustomerCategoryRepo.getInstance().queryByWhere("enable=1", null)) {
                categories.add(SdkCustomerCategory.from(category));
            }
        }
        SdkCustomerCategory current = (SdkCustomerCategory) getIntent().getSerializableExtra("customerCategory");
        List<String> names = new ArrayList<>();
        for (SdkCustomerCategory category : categories) {
            names.add(category.getName() + "/" + MoneyUtil.formatDiscount(category.getDiscount()));
        }
        ListView list = new ListView(this);
        list.setId(R.id.list_ls);
        list.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));
        // Each row whose uid equals the current category's uid is checked. With no
        // "customerCategory" extra, no row starts checked.
        for (int i = 0; i < categories.size(); i++) {
            if (current != null && current.getUid() == categories.get(i).getUid()) {
                list.setItemChecked(i, true);
            }
        }
        list.setOnItemClickListener((parent, view, position, id) -> {
            // The screen returns on the first tap. The check mark only shows the starting choice
            // and is not read back.
            setResult(RESULT_OK, new Intent().putExtra("category", categories.get(position)));
            finish();
        });
        setContentView(list);
    }
}
