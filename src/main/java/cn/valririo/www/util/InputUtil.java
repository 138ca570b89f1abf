package cn.valririo.www.util;

import android.view.View;

/**
 * Shows the soft keyboard for a field (see {@link ClickGuard}).
 */
public final class InputUtil {

    private InputUtil() {
    }

    public static void showSoftInput(View view) {
        ClickGuard.showSoftInput(view);
    }
}
