/*
 * Feeds a list view with category rows built from plain TextViews, reusing a recycled view when it
 * is a TextView. The owner sets one selected position. Each change redraws the list, so only the
 * matching row shows as selected.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.collect;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import cn.valririo.www.vo.SdkCategoryOption;

/** The category column of the collecting screen: one row a category, the selected one marked. */
public class CollectCategoryAdapter extends BaseAdapter {
    private final Context context;
    private final List<SdkCategoryOption> options;
    /**
     * -1 matches no row, so nothing is marked until setSelectedPosition is called; a position past
     * the end also marks nothing.
     */
    private int selectedPosition = -1;

    public CollectCategoryAdapter(Context context, List<SdkCategoryOption> options) {
        this.context = context;
        this.options = options;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return options == null ? 0 : options.size();
    }

    @Override
    public SdkCategoryOption getItem(int position) {
        return options.get(position);
    }

    @Override
    public long getItemId(int position) {
        Long uid = getItem(position).getCategoryUid();
        // A category without a uid falls back to its row position; for example, a uid-less option
        // at position 3 gets id 3.
        return uid == null ? position : uid;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setPadding(16, 24, 16, 24);
        SdkCategoryOption option = getItem(position);
        // An option with no category draws an empty row instead of throwing.
        view.setText(option.getSdkCategory() == null ? "" : option.getSdkCategory().getName());
        // Both selected and activated are set, so a background keyed on either state highlights
        // the row.
        view.setSelected(position == selectedPosition);
        view.setActivated(position == selectedPosition);
        return view;
    }
}
