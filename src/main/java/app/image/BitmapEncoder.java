/*
 * Turns a bitmap into a single ESC/POS GS v 0 raster command. The command is an eight-byte header
 * followed by the rows from top to bottom, one bit per pixel with the leftmost pixel in the high
 * bit; isDark decides each bit.
 */
package app.image;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;

/** Pictures as ESC/POS raster commands (GS v 0), one bit a dot, dark dots printed. */
public final class BitmapEncoder {

    /** Pixels darker than this (0-255) print. */
    private static final int THRESHOLD = 128;

    private BitmapEncoder() {
    }

    /** The raster command printing the bitmap at its size; empty for no bitmap. */
    public static byte[] encode(Bitmap bitmap) {
        if (bitmap == null) {
            return new byte[0];
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Each row is padded up to whole bytes: a 100-pixel row takes 13 bytes, and its last 4
        // bits stay 0 (unprinted).
        int rowBytes = (width + 7) / 8;
        ByteArrayOutputStream out = new ByteArrayOutputStream(8 + rowBytes * height);
        out.write(0x1D);
        out.write('v');
        out.write('0');
        // Mode 0 is normal density; the width in bytes and the height follow, each low byte first.
        out.write(0);
        out.write(rowBytes & 0xFF);
        out.write((rowBytes >> 8) & 0xFF);
        out.write(height & 0xFF);
        out.write((height >> 8) & 0xFF);
        int[] row = new int[width];
        for (int y = 0; y < height; y++) {
            // Only one row of pixels is held at a time.
            bitmap.getPixels(row, 0, width, 0, y, width, 1);
            for (int b = 0; b < rowBytes; b++) {
                int value = 0;
                for (int bit = 0; bit < 8; bit++) {
                    int x = b * 8 + bit;
                    if (x < width && isDark(row[x])) {
                        // Pixel x = b*8 lands in the high bit (0x80), x = b*8+7 in the low bit.
                        value |= 0x80 >> bit;
                    }
                }
                out.write(value);
            }
        }
        return out.toByteArray();
    }

    private static boolean isDark(int pixel) {
        // Pixels less than half opaque print as paper, whatever their colour.
        if (Color.alpha(pixel) < 128) {
            return false;
        }
        // Weighted per thousand: pure red gives 255*299/1000 = 76, below 128, so it prints.
        int luminance = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
        return luminance < THRESHOLD;
    }
}
