package cn.valririo.www.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Images for printing and lists: saving, loading (file or URL) scaled to a size, and paths.
 */
public final class ImageUtil {

    private ImageUtil() {
    }

    /** Saves the bitmap as JPEG at path; false on failure. */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        return BitmapUtil.saveBitmap(bitmap, path);
    }

    public static String resolvePath(String path) {
        return ImagePathUtil.resolvePath(path);
    }

    /**
     * The image at url (http(s) or a file path) scaled to width × height (a size of 0 or less keeps
     * the image's own); null when it cannot be read.
     */
    public static Bitmap loadBitmap(String url, int width, int height) {
        if (url == null || url.isEmpty()) {
            return null;
        }
        Bitmap bitmap;
        try {
            if (url.startsWith("http://") || url.startsWith("https://")) {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                try (InputStream in = conn.getInputStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    conn.disconnect();
                }
            } else {
                bitmap = BitmapFactory.decodeFile(url);
            }
        } catch (Exception e) {
            return null;
        }
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
