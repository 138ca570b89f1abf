/*
 * Shows a fly-to-cart effect inside root. flyToCart reads window positions of root, source and
 * target, turns them into root-local coordinates, and adds a copy of the source picture to root at
 * the source's spot. Position and scale are then animated together for DURATION_MS. When the
 * animation ends, the copy is removed and cartView, if given, gets a short pulse. Sizes and
 * locations are read directly, so the views must already be laid out.
 */
package cn.valririo.www.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * The "fly to cart" animation: a copy of the tapped product picture moves from the picture to the
 * cart icon, shrinking, and is then removed.
 */
public final class CartAnimationUtil {

    private static final long DURATION_MS = 500L;

    private CartAnimationUtil() {
    }

    /**
     * Animates a copy of sourceView's picture inside root, from sourceView to target. cartView is
     * the row's cart badge, pulsed when the copy arrives; it may be null.
     */
    public static void flyToCart(final ImageView cartView, ImageView sourceView, Context context,
                                 final RelativeLayout root, ImageView target) {
        // Without a picture, a container or a destination there is nothing to animate, so no view
        // is added.
        if (sourceView == null || root == null || target == null || sourceView.getDrawable() == null) {
            return;
        }
        int[] rootLoc = new int[2];
        int[] from = new int[2];
        int[] to = new int[2];
        // Window coordinates minus root's give root-local ones for setX/setY: source at (300, 500)
        // with root at (0, 80) puts the copy at (300, 420).
        root.getLocationInWindow(rootLoc);
        sourceView.getLocationInWindow(from);
        target.getLocationInWindow(to);

        final ImageView flying = new ImageView(context);
        // A new drawable from the constant state keeps the copy's bounds apart from the source
        // view; without one, the source drawable itself is shared.
        flying.setImageDrawable(sourceView.getDrawable().getConstantState() != null
                ? sourceView.getDrawable().getConstantState().newDrawable() : sourceView.getDrawable());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(sourceView.getWidth(), sourceView.getHeight());
        flying.setLayoutParams(lp);
        flying.setX(from[0] - rootLoc[0]);
        flying.setY(from[1] - rootLoc[1]);
        root.addView(flying);

        // Centers the copy on the target: target x 900 and width 60, source width 100, root x 0
        // give 900 + 30 - 50 = 880.
        float endX = to[0] - rootLoc[0] + target.getWidth() / 2f - sourceView.getWidth() / 2f;
        float endY = to[1] - rootLoc[1] + target.getHeight() / 2f - sourceView.getHeight() / 2f;
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(flying, "x", flying.getX(), endX),
                ObjectAnimator.ofFloat(flying, "y", flying.getY(), endY),
                ObjectAnimator.ofFloat(flying, "scaleX", 1f, 0.2f),
                ObjectAnimator.ofFloat(flying, "scaleY", 1f, 0.2f));
        set.setDuration(DURATION_MS);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ViewGroup parent = (ViewGroup) flying.getParent();
                if (parent != null) {
                    parent.removeView(flying);
                }
                if (cartView != null) {
                    // Pulse to 1.2 over 100 ms, then back to 1 over 100 ms.
                    cartView.animate().scaleX(1.2f).scaleY(1.2f).setDuration(100)
                            .withEndAction(() -> cartView.animate().scaleX(1f).scaleY(1f).setDuration(100).start())
                            .start();
                }
            }
        });
        set.start();
    }
}
