package cn.valririo.www.android_phone_pos.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;

/**
 * Picks one of a list of names (the label printer's type and resolution, the cloud printer's
 * brand; request 75): the tapped row goes back as "defaultPosition" with the list's "title".
 */
public class ItemSelectorDefaultActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        final String title = getIntent().getStringExtra("title");
        setTitle(title);
        String[] items = getIntent().getStringArrayExtra("items");
        ListView list = (ListView) findViewById(R.id.list_ls);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice,
                items == null ? new String[0] : items));
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setItemChecked(getIntent().getIntExtra("defaultPosition", 0), true);
        list.setOnItemClickListener((parent, view, position, id) -> {
            setResult(RESULT_OK, new Intent().putExtra("defaultPosition", position).putExtra("title", title));
            finish();
        });
    }
}
