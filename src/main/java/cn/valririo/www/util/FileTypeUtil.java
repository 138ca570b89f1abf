package cn.valririo.www.util;

import java.io.File;
import java.util.Locale;

/**
 * File kinds by name extension.
 */
public final class FileTypeUtil {

    private FileTypeUtil() {
    }

    /** True for .jpg, .jpeg, .png, .gif, .bmp and .webp files (any case). */
    public static boolean isPictureFile(File file) {
        if (file == null) {
            return false;
        }
        String n = file.getName().toLowerCase(Locale.ROOT);
        return n.endsWith(".jpg") || n.endsWith(".jpeg") || n.endsWith(".png") || n.endsWith(".gif")
                || n.endsWith(".bmp") || n.endsWith(".webp");
    }
}
