package app.image;

import android.graphics.Bitmap;

/** Resizing pictures for the printer's paper. */
public final class BitmapUtils {

    private BitmapUtils() {
    }

    /** The bitmap scaled to the width, keeping its proportions. */
    public static Bitmap scaleToWidth(Bitmap bitmap, int width, boolean filter) {
        if (bitmap == null || width <= 0 || bitmap.getWidth() == width) {
            return bitmap;
        }
        int height = Math.max(1, Math.round(bitmap.getHeight() * (width / (float) bitmap.getWidth())));
        return Bitmap.createScaledBitmap(bitmap, width, height, filter);
    }
}
