package cn.valririo.www.android_phone_pos.activity.product;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;

/**
 * Picks what a column of the purchase table holds. The fields already taken by other columns
 * (extra SELECTED_ITEM, the list as text) are left out; the last entry takes the column's mapping
 * away. Answers RESULT_OK with SELECTED_ITEM: the field's key, or CANCEL.
 */
public class FlowInTableItemSelectorActivity extends BaseActivity {
    private static final String[] KEYS = {"BARCODE", "NAME", "NUM", "PRICE", "GOODS_NO", "COLOR", "SIZE", "FACTORY", "SELL", "CANCEL"};
    private static final int[] LABELS = {R.string.flow_in_table_mapping_barcode, R.string.flow_in_table_mapping_name,
            R.string.flow_in_table_mapping_number, R.string.flow_in_table_mapping_price, R.string.goods_number, R.string.color,
            R.string.size, R.string.factory_number, R.string.product_add_sell_price, R.string.flow_in_table_mapping_cancel};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String selected = getIntent().getStringExtra("SELECTED_ITEM");
        List<String> keys = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < KEYS.length; i++) {
            if (selected == null || !selected.matches(".*\\b" + KEYS[i] + "\\b.*")) {
                keys.add(KEYS[i]);
                labels.add(getString(LABELS[i]));
            }
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
        list.setOnItemClickListener((parent, view, position, id) -> {
            setResult(RESULT_OK, new Intent().putExtra("SELECTED_ITEM", keys.get(position)));
            finish();
        });
        setContentView(list);
    }
}
