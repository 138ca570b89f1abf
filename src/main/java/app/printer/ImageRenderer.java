package app.printer;

import android.graphics.Bitmap;

/** Draws a picture line of a receipt from the two values its tag carries; installed by the app. */
public interface ImageRenderer {

    Bitmap render(String first, String second);
}
