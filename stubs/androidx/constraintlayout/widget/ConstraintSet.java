// Stand-in for androidx.constraintlayout.widget.ConstraintSet (AndroidX constraintlayout, an AAR):
// records the sizes of a ConstraintLayout's children by id, lets callers change them, and writes
// them back with applyTo.
package androidx.constraintlayout.widget;

import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedHashMap;
import java.util.Map;

public class ConstraintSet {

    public static final int MATCH_CONSTRAINT = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT;
    public static final int WRAP_CONTENT = ViewGroup.LayoutParams.WRAP_CONTENT;
    public static final int PARENT_ID = ConstraintLayout.LayoutParams.PARENT_ID;

    private final Map<Integer, Constraint> constraints = new LinkedHashMap<>();

    private static final class Constraint {
        int width;
        int height;
        int minWidth;
        int minHeight;
        int maxWidth;
        int maxHeight;
        int visibility = View.VISIBLE;
    }

    /**
     * Records only each child's size, match-constraint min and max, and visibility, with no
     * anchors or margins; a child without an id is skipped here, where the library's clone throws.
     */
    public void clone(ConstraintLayout layout) {
        constraints.clear();
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            int id = child.getId();
            if (id == View.NO_ID) {
                continue;
            }
            Constraint c = new Constraint();
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            if (lp != null) {
                c.width = lp.width;
                c.height = lp.height;
            }
            if (lp instanceof ConstraintLayout.LayoutParams) {
                ConstraintLayout.LayoutParams clp = (ConstraintLayout.LayoutParams) lp;
                c.minWidth = clp.matchConstraintMinWidth;
                c.minHeight = clp.matchConstraintMinHeight;
                c.maxWidth = clp.matchConstraintMaxWidth;
                c.maxHeight = clp.matchConstraintMaxHeight;
            }
            c.visibility = child.getVisibility();
            constraints.put(id, c);
        }
    }

    private Constraint get(int viewId) {
        Constraint c = constraints.get(viewId);
        if (c == null) {
            c = new Constraint();
            c.width = WRAP_CONTENT;
            c.height = WRAP_CONTENT;
            constraints.put(viewId, c);
        }
        return c;
    }

    public void constrainWidth(int viewId, int width) {
        get(viewId).width = width;
    }

    public void constrainHeight(int viewId, int height) {
        get(viewId).height = height;
    }

    public void constrainMinWidth(int viewId, int width) {
        get(viewId).minWidth = width;
    }

    public void constrainMinHeight(int viewId, int height) {
        get(viewId).minHeight = height;
    }

    public void constrainMaxWidth(int viewId, int width) {
        get(viewId).maxWidth = width;
    }

    public void constrainMaxHeight(int viewId, int height) {
        get(viewId).maxHeight = height;
    }

    public void setVisibility(int viewId, int visibility) {
        get(viewId).visibility = visibility;
    }

    /**
     * Writes back only those recorded fields, so the children's anchors and margins are left as
     * they were.
     */
    public void applyTo(ConstraintLayout layout) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            Constraint c = constraints.get(child.getId());
            if (c == null) {
                continue;
            }
            ViewGroup.LayoutParams raw = child.getLayoutParams();
            ConstraintLayout.LayoutParams lp = raw instanceof ConstraintLayout.LayoutParams
                    ? (ConstraintLayout.LayoutParams) raw
                    : raw instanceof ViewGroup.MarginLayoutParams
                    ? new ConstraintLayout.LayoutParams((ViewGroup.MarginLayoutParams) raw)
                    : new ConstraintLayout.LayoutParams(raw == null ? new ViewGroup.LayoutParams(c.width, c.height) : raw);
            lp.width = c.width;
            lp.height = c.height;
            lp.matchConstraintMinWidth = c.minWidth;
            lp.matchConstraintMinHeight = c.minHeight;
            lp.matchConstraintMaxWidth = c.maxWidth;
            lp.matchConstraintMaxHeight = c.maxHeight;
            child.setLayoutParams(lp);
            child.setVisibility(c.visibility);
        }
        layout.requestLayout();
    }
}
