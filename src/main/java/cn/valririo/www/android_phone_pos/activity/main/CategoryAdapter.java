/*
 * Rows are plain TextViews built in code. The row at selectedPosition is drawn bold on white and
 * the rest normal on transparent, and setSelectedPosition moves that mark and redraws.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import app.common.RamStatic;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkCategoryOption;

/**
 * The category column of a selling or stock screen: one row per entry of RamStatic.categoryOptions
 * (read at each call, so notifyDataSetChanged shows a reloaded list), the selected row marked.
 */
public class CategoryAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Starts at 0, so the first row is marked before any choice is made; it is not checked against
     * getCount.
     */
    private int selectedPosition = 0;

    public CategoryAdapter(Context context) {
        this.context = context;
    }

    private List<SdkCategoryOption> options() {
        return RamStatic.categoryOptions;
    }

    /** Marks the row at position as selected and redraws the list. */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public int getCount() {
        List<SdkCategoryOption> options = options();
        // A null options list counts as no rows.
        return options == null ? 0 : options.size();
    }

    @Override
    public SdkCategoryOption getItem(int position) {
        return options().get(position);
    }

    @Override
    public long getItemId(int position) {
        SdkCategory category = getItem(position).getSdkCategory();
        // An option's id is its category's uid, or its position when it has no category.
        return category == null ? position : category.getUid();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view;
        // Only a TextView convert view is reused; anything else gets a fresh view with padding,
        // centring, 14sp text and full width.
        if (convertView instanceof TextView) {
            view = (TextView) convertView;
        } else {
            view = new TextView(context);
            int pad = dp(12);
            view.setPadding(pad, pad, pad, pad);
            view.setGravity(Gravity.CENTER);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        SdkCategory category = getItem(position).getSdkCategory();
        view.setText(category == null ? "" : category.getName());
        boolean selected = position == selectedPosition;
        // Both the selected and the unselected look are set on every bind, since a reused view may
        // still carry another row's look.
        view.setSelected(selected);
        view.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        view.setBackgroundColor(selected ? Color.WHITE : Color.TRANSPARENT);
        return view;
    }

    private int dp(int value) {
        // Converts dp to pixels using the screen density, truncated by the int cast: 12dp at
        // density 1.5 gives 18 pixels.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }
}
