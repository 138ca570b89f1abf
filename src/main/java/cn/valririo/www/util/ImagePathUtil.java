package cn.valririo.www.util;

/**
 * Stored product image paths, made uniform: '/' separators and no leading '/'; a full URL
 * ("http://", "https://") or an empty path stays as it is.
 */
public final class ImagePathUtil {

    private ImagePathUtil() {
    }

    public static String resolvePath(String path) {
        if (path == null || path.isEmpty() || path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        String p = path.trim().replace('\\', '/');
        while (p.startsWith("/")) {
            p = p.substring(1);
        }
        return p;
    }

    public static String convertPath(String path) {
        return resolvePath(path);
    }
}
