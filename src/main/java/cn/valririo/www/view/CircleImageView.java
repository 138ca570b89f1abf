/*
 * Clips a Volley NetworkImageView's drawing to a circle centred in the view, and does so on every
 * draw.
 */
package cn.valririo.www.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * A network image drawn inside a circle (the largest circle that fits the view).
 */
public class CircleImageView extends NetworkImageView {

    /**
     * The path is reused across draws instead of being allocated per frame, and onDraw resets it
     * first.
     */
    private final Path clip = new Path();

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        clip.reset();
        // The radius is half the shorter side, so a 200 by 120 view gets a circle of radius 60
        // centred at (100, 60).
        clip.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
        // Saving before the clip and restoring after it keeps the clip from reaching anything
        // drawn later on this canvas.
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
