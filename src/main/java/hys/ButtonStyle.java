package hys;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.TextView;

/**
 * The self-service screens' theme colour: the title bar, the checkout button and the order panel
 * take it, and buttons get a pressed/normal selector in it. The first theme is the default.
 */
public final class ButtonStyle {
    /** The theme colours (ARGB): red, blue, green. */
    public static final Integer[] themes = {0xFFE53935, 0xFF1E88E5, 0xFF43A047};
    /** The theme in use, one of {@link #themes}. */
    public static Integer currentTheme = themes[0];

    private ButtonStyle() {
    }

    /** Colours the screen's status bar in the current theme. */
    public static void applyTheme(Activity activity) {
        activity.getWindow().setStatusBarColor(currentTheme);
    }

    /** Gives each view the current theme colour as its background. */
    public static void applyThemeViews(Activity activity, View... views) {
        for (View view : views) {
            if (view != null) {
                view.setBackgroundColor(currentTheme);
            }
        }
    }

    /** A button background: the theme colour, darker while pressed. */
    public static StateListDrawable createSelector(Context context) {
        float[] hsv = new float[3];
        Color.colorToHSV(currentTheme, hsv);
        hsv[2] *= 0.8f;
        StateListDrawable selector = new StateListDrawable();
        selector.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(Color.HSVToColor(hsv)));
        selector.addState(new int[]{}, new ColorDrawable(currentTheme));
        return selector;
    }

    /** Writes the view's text in the current theme colour. */
    public static void apply(TextView textView) {
        textView.setTextColor(currentTheme);
    }
}
