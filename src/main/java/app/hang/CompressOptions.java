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
