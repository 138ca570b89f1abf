/*
 * Lays out, in code, a centred vertical column of an image above a text line. The setters reach
 * the two child views directly, and neither child shows anything until its setter is called.
 */
package cn.valririo.www.android_phone_pos.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * What a list shows when it has no rows: an image above a line of text, centred.
 */
public class EmptyView extends LinearLayout {
    private final ImageView imageView;
    private final TextView textView;

    public EmptyView(Context context) {
        this(context, null);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        imageView = new ImageView(context);
        textView = new TextView(context);
        // Centres each line of a text that wraps onto several lines; the layout's own gravity only
        // centres the children as blocks.
        textView.setGravity(Gravity.CENTER);
        addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setEmptyText(CharSequence text) {
        textView.setText(text);
    }

    /** The hint's text size, in sp. */
    public void setEmptyTextSize(float sizeSp) {
        // The one-argument setTextSize takes scaled pixels, so the size follows the user's font
        // scale.
        textView.setTextSize(sizeSp);
    }

    public void setEmptyImageResource(int resId) {
        imageView.setImageResource(resId);
    }
}
