/*
 * A text view that keeps its own checked flag and shows it through the activated state, so a
 * selector drawable can style checked and unchecked items. Each click flips the flag through
 * setIsChecked.
 */
package cn.valririo.www.android_phone_pos.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/** A labelled check box: a tap checks it (or unchecks it), and the listener hears each change. */
public class CheckItemView extends TextView {
    public interface OnCheckedChangeListener {
        void onCheckedChanged(View view, boolean isChecked);
    }

    private boolean checked;
    private OnCheckedChangeListener listener;

    public CheckItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> setIsChecked(!checked));
    }

    public boolean getIsChecked() {
        return checked;
    }

    public void setIsChecked(boolean isChecked) {
        // Setting the current value again is ignored, so the listener hears only real changes,
        // whether they come from a tap or from code.
        if (checked == isChecked) {
            return;
        }
        checked = isChecked;
        setActivated(isChecked);
        if (listener != null) {
            listener.onCheckedChanged(this, isChecked);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    public void setEnable(boolean enable) {
        setEnabled(enable);
    }

    public void setString(int resId) {
        setText(resId);
    }
}
