/*
 * Gives every item of a RecyclerView the same pixel offsets on each of its four sides.
 */
package cn.valririo.www.android_phone_pos.newHys.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Fixed spaces around each item of a list: left, top, right, bottom. */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int left, top, right, bottom;

    public SpaceItemDecoration(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Neighbouring offsets add up: with top 8 and bottom 8, two stacked items end up 16 pixels
        // apart.
        outRect.set(left, top, right, bottom);
    }
}
