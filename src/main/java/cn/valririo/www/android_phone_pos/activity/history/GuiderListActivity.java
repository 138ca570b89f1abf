/*
 * Lists the guiders held in RamStatic.guiders as "name jobNumber" rows. Tapping a row returns that
 * guider, wrapped in a one-element ArrayList, as the result. The tapped position indexes straight
 * into the same list the rows were built from, so rows and guiders stay in step.
 */
package cn.valririo.www.android_phone_pos.activity.history;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import app.common.RamStatic;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.vo.SdkGuider;

/**
 * The history search's guider picker (request 41): the store's guiders (RamStatic.guiders, the
 * "none" entry first) by name and job number; the one tapped is answered as the list sdkGuiders.
 */
public class GuiderListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        // A null static list becomes an empty one, which leaves the screen blank. The list is
        // captured as final so the click listener indexes the same list the rows came from.
        final List<SdkGuider> guiders = RamStatic.guiders != null ? RamStatic.guiders : new ArrayList<>();
        List<String> items = new ArrayList<>();
        for (SdkGuider guider : guiders) {
            items.add(guider.getName() + " " + guider.getJobNumber());
        }
        ListView list = (ListView) findViewById(R.id.list_ls);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items));
        list.setOnItemClickListener((parent, view, position, id) -> {
            // Even a single guider is sent as an ArrayList, which putExtra stores as a
            // Serializable.
            ArrayList<SdkGuider> chosen = new ArrayList<>();
            chosen.add(guiders.get(position));
            setResult(RESULT_OK, new Intent().putExtra("sdkGuiders", chosen));
            finish();
        });
    }
}
