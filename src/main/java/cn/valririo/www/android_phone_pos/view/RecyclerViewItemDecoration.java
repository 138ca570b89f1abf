/*
 * Sets each item's offset from its adapter position. The gap goes on the bottom or the right edge,
 * so it sits between neighbours and not before the first item.
 */
package cn.valririo.www.android_phone_pos.view;

import android.graphics.Rect;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

/** Space between a list's items: below each item (vertical lists) or after it (horizontal), none after the last. */
public class RecyclerViewItemDecoration extends RecyclerView.ItemDecoration {
    private final int orientation;
    private final int space;

    public RecyclerViewItemDecoration(int orientation, int space) {
        this.orientation = orientation;
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // With space 8 and 5 items, positions 0 to 3 get 8 and position 4 gets 0.
        boolean last = parent.getAdapter() != null && position == parent.getAdapter().getItemCount() - 1;
        int gap = last ? 0 : space;
        // Any orientation other than VERTICAL is treated as horizontal.
        if (orientation == LinearLayout.VERTICAL) {
            outRect.set(0, 0, 0, gap);
        } else {
            outRect.set(0, 0, gap, 0);
        }
    }
}
