/*
 * Feeds each touch to a gesture detector as well as to the normal scrolling. A drag still scrolls,
 * while a single tap that lifts without moving is forwarded as a click on the parent view.
 */
package cn.valririo.www.android_phone_pos.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

/** A horizontal scroll view inside a list row: a tap (not a scroll) clicks the row given by setParentView. */
public class ParentClickHorizontalScrollView extends HorizontalScrollView {
    private View parentView;
    private final GestureDetector tapDetector;

    public ParentClickHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (parentView != null) {
                    parentView.performClick();
                }
                return true;
            }
        });
    }

    public void setParentView(View parentView) {
        this.parentView = parentView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        tapDetector.onTouchEvent(ev);
        // The detector only watches. The event's result comes from the scroll view, so scrolling
        // behaves as before.
        return super.onTouchEvent(ev);
    }
}
