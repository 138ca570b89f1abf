package app.hang;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import cn.valririo.www.util.FileStorageUtil;

/**
 * Where downloaded pictures are kept: localImageDir, the app's "Image" directory with a trailing
 * separator, so a server image path appended to it gives the local file.
 */
public final class CompressOptions {

    private CompressOptions() {
    }

    public static String localImageDir = FileStorageUtil.getImageDir() + File.separator;
    /** The app's file root and its picture directory, each with a trailing separator. */
    public static String basePath = FileStorageUtil.getRootDir() + File.separator;
    public static String imagePath = localImageDir;

    /** Whether a file is at this path. */
    public static boolean exists(String path) {
        return path != null && new File(path).isFile();
    }

    /** The app's root directory (files kept for printing, such as the pet protocol, live there). */
    public static String rootDir = FileStorageUtil.getRootDir();

    /** Where tickets handed over by other apps are stored, with a trailing separator. */
    public static String getTicketDir() {
        return FileStorageUtil.getDir("Ticket") + File.separator;
    }

    /** The text of the file (UTF-8), or null when it can't be read. */
    public static String readFileText(String path) {
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /** Where pictures made on the device before upload (rotated, compressed) are written. */
    public static String outputDir = localImageDir;

    /** The format compressed pictures are written in. */
    public static android.graphics.Bitmap.CompressFormat compressFormat = android.graphics.Bitmap.CompressFormat.JPEG;

    /** The second-screen and kiosk ad files: pictures, videos and background audio shown by the ad loop. */
    public static String pictureDir = FileStorageUtil.getDir("AdPicture") + File.separator;
    public static String videoDir = FileStorageUtil.getDir("AdVideo") + File.separator;
    public static String voiceDir = FileStorageUtil.getDir("AdVoice") + File.separator;
    /** Where compressed pictures go before an upload (the OCR ticket photo). */
    public static String TARGET_DIR = FileStorageUtil.getDir("Compress");
    /** Where the kiosk downloads the server's ad pictures and videos (the ad loop's folders). */
    public static String adImageDir = pictureDir;
    public static String adVideoDir = videoDir;
}
