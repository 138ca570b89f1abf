// Stand-in for com.yalantis.ucrop OverlayView (uCrop, an AAR): the dimmed frame drawn over the
// image, outside the centred crop rectangle of the target aspect ratio.
package com.yalantis.ucrop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;

/**
 * Only the dimmed area and the outer frame are drawn; this stub draws no crop grid and no corner
 * guides, which uCrop's OverlayView draws.
 */
public class OverlayView extends View {

    public static final int FREESTYLE_CROP_MODE_DISABLE = 0;
    public static final int FREESTYLE_CROP_MODE_ENABLE = 1;
    public static final int FREESTYLE_CROP_MODE_ENABLE_WITH_PASS_THROUGH = 2;

    private int freestyleCropMode = FREESTYLE_CROP_MODE_DISABLE;
    private float targetAspectRatio;
    private final Paint dimPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect cropRect = new Rect();

    public OverlayView(Context context) {
        this(context, null);
    }

    public OverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dimPaint.setColor(0x8C000000);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(0xFFFFFFFF);
        framePaint.setStrokeWidth(2f * getResources().getDisplayMetrics().density);
    }

    public int getFreestyleCropMode() {
        return freestyleCropMode;
    }

    public void setFreestyleCropMode(int mode) {
        // The mode is only stored; this stub has no touch handling, so the frame cannot be
        // dragged, unlike uCrop, where an enabled freestyle mode lets the user resize the crop
        // rectangle.
        freestyleCropMode = mode;
        invalidate();
    }

    public void setTargetAspectRatio(float targetAspectRatio) {
        this.targetAspectRatio = targetAspectRatio;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (w <= 0 || h <= 0) {
            return;
        }
        int cw = w;
        int ch = h;
        if (targetAspectRatio > 0) {
            if (w / (float) h > targetAspectRatio) {
                cw = Math.round(h * targetAspectRatio);
            } else {
                ch = Math.round(w / targetAspectRatio);
            }
        }
        int left = getPaddingLeft() + (w - cw) / 2;
        int top = getPaddingTop() + (h - ch) / 2;
        cropRect.set(left, top, left + cw, top + ch);
        canvas.save();
        canvas.clipRect(cropRect, Region.Op.DIFFERENCE);
        canvas.drawRect(0, 0, getWidth(), getHeight(), dimPaint);
        canvas.restore();
        canvas.drawRect(cropRect, framePaint);
    }
}
