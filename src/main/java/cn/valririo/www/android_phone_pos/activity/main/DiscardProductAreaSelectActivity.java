/*
 * The areas extra is read as an Object array and each element is cast to ProductArea, with its
 * name shown as a plain row. A tap returns the area at that row.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.vo.ProductArea;

/**
 * The product area a discard is for (extra "discardProductAreas", the store's areas): a tapped area
 * goes back (request 425, extra "selected_product_area").
 */
public class DiscardProductAreaSelectActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        list.setId(R.id.list_ls);
        setContentView(list);
        final Object[] areas = (Object[]) getIntent().getSerializableExtra("discardProductAreas");
        // Names are added in the order of areas, so a tapped position indexes areas directly.
        List<String> names = new ArrayList<>();
        for (Object area : areas) {
            names.add(((ProductArea) area).getAreaName());
        }
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            // The area itself goes back, not its name, cast again from the same array.
            setResult(RESULT_OK, new Intent().putExtra("selected_product_area", (ProductArea) areas[position]));
            finish();
        });
    }
}
