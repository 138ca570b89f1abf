package app.image;

import android.graphics.Bitmap;
import android.graphics.Color;

/** Pictures made printable on a thermal printer. */
public final class BitmapConverter {

    private BitmapConverter() {
    }

    /**
     * The picture in black and white: a pixel is black when it is mostly opaque and darker than
     * mid grey (by its luminance), white otherwise, so transparent parts print as paper.
     */
    public static Bitmap convert(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            int luminance = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
            pixels[i] = Color.alpha(c) >= 128 && luminance < 128 ? Color.BLACK : Color.WHITE;
        }
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, width, 0, 0, width, height);
        return out;
    }
}
