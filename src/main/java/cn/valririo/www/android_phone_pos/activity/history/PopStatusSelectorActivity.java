/*
 * Single-choice list of the option texts passed in. Tapping a row returns its position and closes
 * the screen.
 */
package cn.valririo.www.android_phone_pos.activity.history;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;

/**
 * The history search's order source picker (request 288): the sourceOptions it is given, the one
 * at selectedSourceIndex checked; the one tapped is answered as defaultPosition.
 */
public class PopStatusSelectorActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        // Missing options give an empty list.
        String[] options = getIntent().getStringArrayExtra("sourceOptions");
        ListView list = (ListView) findViewById(R.id.list_ls);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice,
                options != null ? options : new String[0]));
        // Without selectedSourceIndex the first row is checked. The check only marks a row: a
        // result is set only by a tap.
        list.setItemChecked(getIntent().getIntExtra("selectedSourceIndex", 0), true);
        list.setOnItemClickListener((parent, view, position, id) -> {
            // The index is returned, not the text, so the caller maps it back to its own option
            // list.
            setResult(RESULT_OK, new Intent().putExtra("defaultPosition", position));
            finish();
        });
    }
}
