/*
 * Reports the screen width in pixels, read from the context's display metrics.
 */
package hardware;

import android.content.Context;

/** The screen's size in pixels. */
public final class ScreenUtil {

    private ScreenUtil() {
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
