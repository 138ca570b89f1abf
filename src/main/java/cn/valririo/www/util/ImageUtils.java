package cn.valririo.www.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Photos taken with the camera: their rotation, turning them upright, saving and sizes.
 */
public final class ImageUtils {

    private ImageUtils() {
    }

    /** The clockwise rotation (0, 90, 180 or 270 degrees) the photo's EXIF data asks for. */
    public static int getRotation(String path) {
        try {
            int o = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (o) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /** The bitmap turned clockwise by degrees (the same bitmap for 0). */
    public static Bitmap rotateBitmap(int degrees, Bitmap bitmap) {
        if (bitmap == null || degrees % 360 == 0) {
            return bitmap;
        }
        Matrix m = new Matrix();
        m.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
    }

    /** Saves the bitmap as JPEG as dir/fileName; the file's path, or null on failure. */
    public static String saveBitmap(Bitmap bitmap, String dir, String fileName) {
        String path = new File(dir, fileName).getAbsolutePath();
        return BitmapUtil.saveBitmap(bitmap, path) ? path : null;
    }

    /** The file's size in bytes; 0 when it does not exist. */
    public static long getFileLength(File file) {
        return file != null && file.exists() ? file.length() : 0L;
    }

    /** bytes in MB (1024 × 1024), rounded half up to scale decimals. */
    public static double getSizeMb(long bytes, int scale) {
        return new BigDecimal(bytes).divide(new BigDecimal(1024L * 1024L), scale, RoundingMode.HALF_UP).doubleValue();
    }
}
