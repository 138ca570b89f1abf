package cn.valririo.www.util;

/**
 * The image server serves one size, so a thumbnail is the image's own normalized path. See {@link ImagePathUtil}.
 */
public final class ImageUrlUtil {

    private ImageUrlUtil() {
    }

    public static String getThumbnailPath(String path) {
        return ImagePathUtil.resolvePath(path);
    }
}
