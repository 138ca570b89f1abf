package app.hang;

import java.io.File;

import cn.valririo.www.util.FileStorageUtil;

/**
 * Where downloaded pictures are kept: localImageDir, the app's "Image" directory with a trailing
 * separator, so a server image path appended to it gives the local file.
 */
public final class CompressOptions {

    private CompressOptions() {
    }

    public static String localImageDir = FileStorageUtil.getImageDir() + File.separator;

    /** Where pictures made on the device before upload (rotated, compressed) are written. */
    public static String outputDir = localImageDir;

    /** The format compressed pictures are written in. */
    public static android.graphics.Bitmap.CompressFormat compressFormat = android.graphics.Bitmap.CompressFormat.JPEG;
    /** The app's file root and its picture directory, each with a trailing separator. */
    public static String basePath = FileStorageUtil.getRootDir() + File.separator;
    public static String imagePath = localImageDir;

    /** Whether a file is at this path. */
    public static boolean exists(String path) {
        return path != null && new File(path).isFile();
    }
}
