/*
 * Turns a list of category options into list rows, each a plain TextView with the option's
 * category name.
 */
package cn.valririo.www.android_phone_pos.newHys.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import cn.valririo.www.vo.SdkCategoryOption;

/** The kiosk's subcategory popup list: one name per row. */
public class HysSubCategoryAdapter extends BaseAdapter {
    private final Context context;
    private final List<SdkCategoryOption> options;

    public HysSubCategoryAdapter(Context context, List<SdkCategoryOption> options) {
        this.context = context;
        this.options = options;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no row is asked for; getItem and getView do not check
        // for null themselves.
        return options == null ? 0 : options.size();
    }

    @Override
    public Object getItem(int position) {
        return options.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only if it is a TextView; otherwise a new one is made.
        TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        tv.setText(options.get(position).getSdkCategory().getName());
        return tv;
    }
}
