package cn.valririo.www.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import cn.valririo.www.app.ManagerApp;

/**
 * The app's own file area and small file operations.
 *
 * <p>Files live under the app's external files directory (or its internal one when there is no
 * external storage): "Image" for photos, "Crop" for cropped pictures; cache files under the app's
 * cache directory. Directories are created when asked for.
 */
public final class FileStorageUtil {

    private FileStorageUtil() {
    }

    private static Context context() {
        return ManagerApp.getInstance();
    }

    private static File dir(File d) {
        if (!d.exists()) {
            d.mkdirs();
        }
        return d;
    }

    /** The root of the app's files. */
    public static String getRootDir() {
        Context c = context();
        File ext = c.getExternalFilesDir(null);
        return dir(ext != null ? ext : c.getFilesDir()).getAbsolutePath();
    }

    /** The sub-directory name of the root, created when missing. */
    public static String getDir(String name) {
        return dir(new File(getRootDir(), name)).getAbsolutePath();
    }

    public static String getImageDir() {
        return getDir("Image");
    }

    public static File getCropDir() {
        return new File(getDir("Crop"));
    }

    /** The app's cache directory. */
    public static File cacheDir() {
        return dir(context().getCacheDir());
    }

    /** Path of file name in the sub-directory dirName. */
    public static String getFilePath(String dirName, String name) {
        return getDir(dirName) + File.separator + name;
    }

    /** A new file name of the moment: "IMG_yyyyMMdd_HHmmss_SSS.jpg". */
    public static String getImageFileName() {
        return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".jpg";
    }

    public static String createFileName() {
        return getImageFileName();
    }

    public static String newFileName() {
        return getImageFileName();
    }

    public static File getFile(String path) {
        return new File(path);
    }

    public static File fromPath(String path) {
        return new File(path);
    }

    /** The file of a path; a relative path is taken from the app's root. */
    public static File resolvePath(String path) {
        File f = new File(path);
        return f.isAbsolute() ? f : new File(getRootDir(), path);
    }

    /** True when path names an existing file. */
    public static boolean exists(String path) {
        return path != null && !path.isEmpty() && new File(path).isFile();
    }

    /** Deletes the file; true when it is gone afterwards. */
    public static boolean deleteFile(String path) {
        if (path == null || path.isEmpty()) {
            return true;
        }
        File f = new File(path);
        return !f.exists() || f.delete();
    }

    /** Copies from to to (replacing it); false when reading or writing fails. */
    public static boolean copyFile(String from, String to) {
        File target = new File(to);
        File parent = target.getParentFile();
        if (parent != null) {
            dir(parent);
        }
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(target)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Deletes everything in the app's cache directory and the crop directory. */
    public static void clearCache() {
        deleteChildren(cacheDir());
        deleteChildren(getCropDir());
    }

    private static void deleteChildren(File d) {
        File[] files = d.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                deleteChildren(f);
            }
            f.delete();
        }
    }
}
