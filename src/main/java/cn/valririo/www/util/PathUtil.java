package cn.valririo.www.util;

/**
 * A stored image path made uniform. See {@link ImagePathUtil}.
 */
public final class PathUtil {

    private PathUtil() {
    }

    public static String normalizePath(String path) {
        return ImagePathUtil.resolvePath(path);
    }
}
