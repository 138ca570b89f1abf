package cn.valririo.www.util;

import android.view.View;

/**
 * Hides the soft keyboard of a field (see {@link ClickGuard}).
 */
public final class KeyboardUtil {

    private KeyboardUtil() {
    }

    public static void hideKeyboard(View view) {
        ClickGuard.hideSoftInput(view);
    }
}
