package ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/** One line of a key on the left and its value on the right (order fees, payments, totals). */
public class KeyValueRow {
    private final LinearLayout view;
    private final TextView keyTv;
    private final TextView valueTv;

    public KeyValueRow(Context context, String key, String value) {
        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.HORIZONTAL);
        keyTv = new TextView(context);
        keyTv.setText(key);
        valueTv = new TextView(context);
        valueTv.setText(value);
        valueTv.setGravity(Gravity.END);
        view.addView(keyTv, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        view.addView(valueTv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /** The key's typeface style (Typeface.NORMAL, BOLD, ...) and text colour. */
    public void setKeyStyle(int typefaceStyle, int color) {
        keyTv.setTypeface(Typeface.defaultFromStyle(typefaceStyle));
        keyTv.setTextColor(color);
    }

    /** The value's typeface style and text colour. */
    public void setValueStyle(int typefaceStyle, int color) {
        valueTv.setTypeface(Typeface.defaultFromStyle(typefaceStyle));
        valueTv.setTextColor(color);
    }

    public View getView() {
        return view;
    }
}
