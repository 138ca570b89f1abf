// Stand-in for androidx.constraintlayout.widget.ConstraintLayout (AndroidX constraintlayout, an
// AAR): a FrameLayout whose children may take a size of 0 ("match constraint"), meaning: fill the
// layout, kept between the child's matchConstraintMin/Max sizes. No constraint solver.
package androidx.constraintlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class ConstraintLayout extends FrameLayout {

    public ConstraintLayout(Context context) {
        super(context);
    }

    public ConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Unlike the library, no constraints are solved: each child is measured alone against the
     * parent's spec, and a size of 0 fills the whole layout rather than the span between its
     * anchors.
     */
    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
                                           int parentHeightMeasureSpec, int heightUsed) {
        ViewGroup.LayoutParams raw = child.getLayoutParams();
        if (!(raw instanceof LayoutParams)) {
            super.measureChildWithMargins(child, parentWidthMeasureSpec, widthUsed, parentHeightMeasureSpec, heightUsed);
            return;
        }
        LayoutParams lp = (LayoutParams) raw;
        int widthSpec = childSpec(parentWidthMeasureSpec, getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin + widthUsed,
                lp.width, lp.matchConstraintMinWidth, lp.matchConstraintMaxWidth);
        int heightSpec = childSpec(parentHeightMeasureSpec, getPaddingTop() + getPaddingBottom() + lp.topMargin + lp.bottomMargin + heightUsed,
                lp.height, lp.matchConstraintMinHeight, lp.matchConstraintMaxHeight);
        child.measure(widthSpec, heightSpec);
    }

    private static int childSpec(int parentSpec, int padding, int size, int min, int max) {
        if (size != LayoutParams.MATCH_CONSTRAINT) {
            int spec = getChildMeasureSpec(parentSpec, padding, size);
            if (max > 0 && MeasureSpec.getSize(spec) > max && MeasureSpec.getMode(spec) != MeasureSpec.UNSPECIFIED) {
                spec = MeasureSpec.makeMeasureSpec(max, MeasureSpec.getMode(spec));
            }
            return spec;
        }
        int available = Math.max(0, MeasureSpec.getSize(parentSpec) - padding);
        int wanted = MeasureSpec.getMode(parentSpec) == MeasureSpec.UNSPECIFIED ? Math.max(min, 0) : available;
        if (max > 0) {
            wanted = Math.min(wanted, max);
        }
        wanted = Math.max(wanted, min);
        return MeasureSpec.makeMeasureSpec(wanted, MeasureSpec.EXACTLY);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        if (p instanceof MarginLayoutParams) {
            return new LayoutParams((MarginLayoutParams) p);
        }
        return new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    public static class LayoutParams extends FrameLayout.LayoutParams {
        public static final int MATCH_CONSTRAINT = 0;
        public static final int PARENT_ID = 0;
        public static final int UNSET = -1;

        public int matchConstraintMinWidth = 0;
        public int matchConstraintMinHeight = 0;
        public int matchConstraintMaxWidth = 0;
        public int matchConstraintMaxHeight = 0;

        /**
         * Only FrameLayout's attributes are read here, so the layout_constraint attributes in XML,
         * the min and max sizes among them, are ignored, unlike the library; the four
         * match-constraint fields stay 0 unless code sets them.
         */
        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }
    }
}
