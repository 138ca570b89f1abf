/*
 * Feeds a horizontal RecyclerView from RamStatic.categoryOptions, building each label as a plain
 * TextView in code rather than from a layout. The adapter keeps only the highlighted index. A tap
 * moves that index, rebinds every label and forwards the tap to the category ListView at the same
 * index. The forwarding only works because the strip and the list show the same categories in the
 * same order.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.common.RamStatic;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkCategoryOption;

/**
 * The kiosk title bar's horizontal category strip. It shows RamStatic.categoryOptions, and a tap on
 * a category clicks the same row of the category list, so the list's own click handling (mode
 * checks, subcategories, product switch) runs for it.
 */
public class TitleCategoryAdapter extends RecyclerView.Adapter<TitleCategoryAdapter.Holder> {
    private final Context context;
    private final ListView categoryList;
    /**
     * Starts at 0, so the first category shows as selected before any tap; only taps on this strip
     * change it.
     */
    private int selectedPosition = 0;

    public TitleCategoryAdapter(Context context, ListView categoryList) {
        this.context = context;
        this.categoryList = categoryList;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView nameTv;

        Holder(TextView itemView) {
            super(itemView);
            nameTv = itemView;
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(context);
        // Converts 12dp to pixels with the screen density; at density 2.0 this gives 24px of side
        // padding.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                context.getResources().getDisplayMetrics());
        view.setPadding(pad, 0, pad, 0);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Wrap-content width sizes each label to its name; match-parent height fills the strip.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        SdkCategory category = RamStatic.categoryOptions.get(position).getSdkCategory();
        // A null category still takes its position with an empty label, so strip and list indices
        // stay aligned.
        holder.nameTv.setText(category == null ? "" : category.getName());
        boolean selected = position == selectedPosition;
        holder.nameTv.setSelected(selected);
        holder.nameTv.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        // The position is captured at bind time; notifyDataSetChanged rebinds all rows, so the
        // listeners stay current.
        final int clicked = position;
        holder.nameTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = clicked;
                notifyDataSetChanged();
                // A tap past the end of the list's items only moves the highlight; nothing is
                // forwarded.
                if (categoryList != null && categoryList.getAdapter() != null
                        && clicked < categoryList.getAdapter().getCount()) {
                    // getChildAt counts only the visible rows, so the first visible position is
                    // subtracted: with index 5 and row 3 first on screen, child 2 is used.
                    View row = categoryList.getChildAt(clicked - categoryList.getFirstVisiblePosition());
                    categoryList.performItemClick(row, clicked, categoryList.getAdapter().getItemId(clicked));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null option list counts as no categories.
        List<SdkCategoryOption> options = RamStatic.categoryOptions;
        return options == null ? 0 : options.size();
    }
}
