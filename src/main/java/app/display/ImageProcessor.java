package app.display;

import android.graphics.Bitmap;

/** Image work the printing code hands to the app: encoding, loading and converting bitmaps. */
public interface ImageProcessor {

    /** The bitmap encoded for a printer in the given compression type. */
    byte[] toBytes(Bitmap bitmap, int imageCompressType, String label);

    /** The image at url, scaled to width × height. */
    Bitmap loadBitmap(String url, int width, int height);

    /** The bitmap made fit for printing (e.g. black and white). */
    Bitmap convertBitmap(Bitmap bitmap);
}
