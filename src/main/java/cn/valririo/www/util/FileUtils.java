package cn.valririo.www.util;

import java.io.File;

/**
 * File kinds (see {@link FileTypeUtil}).
 */
public final class FileUtils {

    private FileUtils() {
    }

    public static boolean isImageFile(File file) {
        return FileTypeUtil.isPictureFile(file);
    }
}
