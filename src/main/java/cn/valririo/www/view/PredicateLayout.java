/*
 * Places children in rows from left to right, and starts a new row when the next child would cross
 * the right padding edge. onMeasure and onLayout walk the children in the same order with the same
 * wrap test, so the measured size matches where the children land. Both skip GONE children and
 * count margins in each child's footprint. The layout-params overrides give children
 * MarginLayoutParams, which the margin helpers read.
 */
package cn.valririo.www.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A flow layout: children are placed left to right and wrap to a new line when the next one does
 * not fit the width (tags, attribute chips). Margins of MarginLayoutParams children are kept.
 */
public class PredicateLayout extends ViewGroup {

    public PredicateLayout(Context context) {
        super(context);
    }

    public PredicateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PredicateLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // An unbounded width never wraps: maxWidth becomes Integer.MAX_VALUE, so every visible
        // child goes on one line.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int lineWidth = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        int totalHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Each child is measured against the parent's whole width spec with nothing marked as
            // used, so it does not shrink as its line fills.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            int cw = child.getMeasuredWidth() + horizontalMargins(child);
            int ch = child.getMeasuredHeight() + verticalMargins(child);
            // A line breaks only when it already holds a child, so a child wider than maxWidth
            // sits alone on its own line. For example, with maxWidth 300 and widths 120, 120 and
            // 100, the third child gives 340 > 300, so line one ends at 240 and the 100 opens line
            // two.
            if (lineWidth > 0 && lineWidth + cw > maxWidth) {
                usedWidth = Math.max(usedWidth, lineWidth);
                totalHeight += lineHeight;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += cw;
            lineHeight = Math.max(lineHeight, ch);
        }
        // The last line never reaches the break branch, so it is closed here.
        usedWidth = Math.max(usedWidth, lineWidth);
        totalHeight += lineHeight;
        int w = resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int h = resolveSize(totalHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // This is the right edge in the view's own coordinates. Because x starts at the left
        // padding, the test below equals the measure test, so rows break at the same children.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int cw = child.getMeasuredWidth() + horizontalMargins(child);
            int ch = child.getMeasuredHeight() + verticalMargins(child);
            if (x > getPaddingLeft() && x + cw > maxRight) {
                x = getPaddingLeft();
                y += lineHeight;
                lineHeight = 0;
            }
            // Margins offset the child inside its slot. cw already includes them, so the next
            // child starts after this one's right margin.
            int left = x + leftMargin(child);
            int top = y + topMargin(child);
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            x += cw;
            lineHeight = Math.max(lineHeight, ch);
        }
    }

    private static int leftMargin(View v) {
        return v.getLayoutParams() instanceof MarginLayoutParams ? ((MarginLayoutParams) v.getLayoutParams()).leftMargin : 0;
    }

    private static int topMargin(View v) {
        return v.getLayoutParams() instanceof MarginLayoutParams ? ((MarginLayoutParams) v.getLayoutParams()).topMargin : 0;
    }

    private static int horizontalMargins(View v) {
        if (v.getLayoutParams() instanceof MarginLayoutParams) {
            MarginLayoutParams p = (MarginLayoutParams) v.getLayoutParams();
            return p.leftMargin + p.rightMargin;
        }
        return 0;
    }

    private static int verticalMargins(View v) {
        if (v.getLayoutParams() instanceof MarginLayoutParams) {
            MarginLayoutParams p = (MarginLayoutParams) v.getLayoutParams();
            return p.topMargin + p.bottomMargin;
        }
        return 0;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    /**
     * Params that fail this check are converted through generateLayoutParams(LayoutParams) when
     * ViewGroup adds the child.
     */
    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }
}
