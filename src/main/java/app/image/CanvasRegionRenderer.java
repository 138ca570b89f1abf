package app.image;

import android.graphics.Canvas;
import android.graphics.Rect;

import app.region.ImageRegion;

/**
 * Draws a region onto the canvas, mapping the source rectangle to the destination rectangle.
 */
public interface CanvasRegionRenderer {
    /**
     * The two rectangles can differ in size, so drawing may scale.
     */
    void draw(Canvas canvas, Rect subsrc, Rect dstrc, ImageRegion region);
}
