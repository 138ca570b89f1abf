package cn.valririo.www.util;

/**
 * Tap guard (see {@link ClickGuard}).
 */
public final class ClickUtil {

    private ClickUtil() {
    }

    public static boolean isFastClick() {
        return ClickGuard.isFastClick();
    }

    /** Timed per tag (see {@link ClickGuard#isFastClick(String)}). */
    public static boolean isFastClick(String tag) {
        return ClickGuard.isFastClick(tag);
    }
}
