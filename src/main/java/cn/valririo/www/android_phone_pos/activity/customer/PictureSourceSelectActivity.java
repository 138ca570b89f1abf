/*
 * Offers two picture sources in a list and returns the tapped row's position as "sourceType", so
 * the row order defines the codes: taking a photo is 0 and choosing from the album is 1.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;

/** Where a customer's picture comes from: the camera ("sourceType" 0) or the pictures on the device (1); request 382. */
public class PictureSourceSelectActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (skipInit) {
            return;
        }
        ListView list = new ListView(this);
        list.setId(R.id.list_ls);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                new String[]{getString(R.string.take_photo), getString(R.string.choose_from_album)}));
        list.setOnItemClickListener((parent, view, position, id) -> {
            // The position is returned as it is; reordering the two strings would swap what 0 and
            // 1 mean to the caller.
            setResult(RESULT_OK, new Intent().putExtra("sourceType", position));
            finish();
        });
        setContentView(list);
    }
}
