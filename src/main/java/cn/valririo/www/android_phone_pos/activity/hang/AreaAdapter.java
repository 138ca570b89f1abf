/*
 * Gives a ListView one TextView per restaurant area, built in code rather than inflated. The
 * selection is tracked by position only: setSelectedPosition stores it and redraws the list, and
 * getView marks the matching row as activated and bold.
 */
package cn.valririo.www.android_phone_pos.activity.hang;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.vo.SdkRestaurantArea;

/**
 * The restaurant areas on the left of the table screen, one name a row; the selected area shows
 * activated and in bold.
 */
public class AreaAdapter extends BaseAdapter {

    private final Context context;
    private final List<SdkRestaurantArea> areas;
    /**
     * -1 matches no position, so no row looks selected until setSelectedPosition is called.
     */
    private int selectedPosition = -1;

    public AreaAdapter(Context context, List<SdkRestaurantArea> areas) {
        this.context = context;
        // A null list becomes an empty one, so getCount returns 0 instead of throwing.
        this.areas = areas == null ? new ArrayList<>() : areas;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return areas.size();
    }

    @Override
    public SdkRestaurantArea getItem(int position) {
        return areas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it follows the row and not the area.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView nameTv;
        // A recycled view is reused only when it is a TextView, which every view returned here is.
        // Its padding, gravity and layout params carry over from when it was created.
        if (convertView instanceof TextView) {
            nameTv = (TextView) convertView;
        } else {
            nameTv = new TextView(context);
            // 12 dp converted to pixels; at density 2.0 this gives 24 px.
            int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
            nameTv.setPadding(padding, padding, padding, padding);
            nameTv.setGravity(Gravity.CENTER);
            nameTv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        nameTv.setText(getItem(position).getName());
        boolean selected = position == selectedPosition;
        // Both the activated state and the typeface are set on every call, because a recycled view
        // may still carry the previous row's selected look.
        nameTv.setActivated(selected);
        nameTv.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        return nameTv;
    }
}
