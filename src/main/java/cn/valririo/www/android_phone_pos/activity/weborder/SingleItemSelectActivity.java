/*
 * Builds a titled single-choice list from the SingleItemSelectBean extra. Each row shows the
 * bean's name or, when that is null, its reason. defaultPosition pre-checks a row only when it
 * lies inside the list. The button reads the list's checked position and, if one is set, returns
 * RESULT_OK with the title and that index, then finishes.
 */
package cn.valririo.www.android_phone_pos.activity.weborder;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.vo.SingleItemSelectBean;

/**
 * Picks one item of a list (delivery types, courier cancel reasons) as a screen. Extras "title",
 * "items" (SingleItemSelectBean list), "defaultPosition" and "buttonText"; the button answers OK
 * with the title and the picked index as "defaultPosition". The button does nothing without a pick.
 */
public class SingleItemSelectActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String title = getIntent().getStringExtra("title");
        @SuppressWarnings("unchecked")
        ArrayList<SingleItemSelectBean> items = (ArrayList<SingleItemSelectBean>) getIntent().getSerializableExtra("items");
        List<String> names = new ArrayList<>();
        // With no items extra the list is empty, so no row can be checked and the button never
        // answers.
        if (items != null) {
            for (SingleItemSelectBean item : items) {
                names.add(item.getName() != null ? item.getName() : item.getReason());
            }
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView titleTv = new TextView(this);
        titleTv.setText(title);
        root.addView(titleTv);
        final ListView list = new ListView(this);
        list.setId(R.id.single_item_lv);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));
        // -1 means no preselection when the extra is absent. An out-of-range value, such as 5 with
        // three items, is also ignored.
        int position = getIntent().getIntExtra("defaultPosition", -1);
        if (position >= 0 && position < names.size()) {
            list.setItemChecked(position, true);
        }
        // A height of 0 with weight 1 gives the list the space left between the title and the
        // button.
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button ok = new Button(this);
        ok.setId(R.id.single_item_ok_btn);
        ok.setText(getIntent().getStringExtra("buttonText"));
        ok.setOnClickListener(v -> {
            // The ListView's own choice state holds the pick, so the last row tapped is what gets
            // returned.
            int picked = list.getCheckedItemPosition();
            if (picked == ListView.INVALID_POSITION) {
                return;
            }
            Intent data = new Intent();
            data.putExtra("title", title);
            // The index counts positions in the items list as it was passed in, because names
            // keeps the same order.
            data.putExtra("defaultPosition", picked);
            setResult(RESULT_OK, data);
            finish();
        });
        root.addView(ok);
        setContentView(root);
    }
}
