/*
 * After the superclass has handled a scroll position change, passes it on to one listener together
 * with this view.
 */
package cn.valririo.www.android_phone_pos.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/** A horizontal scroll view that reports each scroll to a listener (the menu bar's edge shadows). */
public class MyHorizontalScrollView extends HorizontalScrollView {

    public interface OnHorizontalScrollListener {
        void onScrollChanged(MyHorizontalScrollView view, int scrollX, int scrollY, int oldScrollX, int oldScrollY);
    }

    /**
     * Only one listener is kept; setting another replaces it.
     */
    private OnHorizontalScrollListener listener;

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnHorizontalScrollListener(OnHorizontalScrollListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // With no listener set, scrolling works as in a plain HorizontalScrollView.
        if (listener != null) {
            listener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }
}
