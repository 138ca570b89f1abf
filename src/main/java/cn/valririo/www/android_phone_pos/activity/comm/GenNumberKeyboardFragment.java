package cn.valririo.www.android_phone_pos.activity.comm;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The number pad of the checkout pop-ups: NumberKeyboardFragment's keys typing into a target view
 * (after a sign, up to a length), a wipe key told as "CANCLE", and OK (or Enter) told as "OK".
 */
public class GenNumberKeyboardFragment extends NumberKeyboardFragment {
    public static final String ACTION_WIPE = "CANCLE";

    public interface ActionListener {
        void onAction(String actionData);
    }

    private ActionListener actionListener;
    private TextView target;
    private String sign = "";
    private int maxLength = Integer.MAX_VALUE;
    private Button wipeButton;

    public static GenNumberKeyboardFragment newInstance() {
        return new GenNumberKeyboardFragment();
    }

    /** The pad has one key layout, so the layout the caller names (2, 9, 12) does not change it. */
    public void setMode(int mode) {
    }

    /** Without the decimal point the "." key types nothing (whole quantities). */
    public void setShowDecimal(boolean showDecimal) {
        this.showDecimal = showDecimal;
    }

    private boolean showDecimal = true;

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setInputTarget(TextView target) {
        this.target = target;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void clear() {
        if (target != null) {
            target.setText("");
        }
    }

    public void setValue(String value) {
        if (target != null) {
            target.setText(value);
        }
    }

    public Button getWipeButton() {
        return wipeButton;
    }

    public void sendKey(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            press(KEY_OK);
        }
    }

    // For the prepaid card pop-up: the OK key's caption, number keys off, text put in from a reader
    private String actionText;
    private boolean numberKeysDisabled;

    public void setActionText(String actionText) {
        this.actionText = actionText;
        applyKeys(getView());
    }

    public void disableNumberKeys() {
        numberKeysDisabled = true;
        applyKeys(getView());
    }

    /** The pad has no key that opens the system keyboard, so nothing is left to turn off. */
    public void disableSystemKeyboard() {
    }

    /** Text was put into the target from outside the pad (a card reader): the cursor goes to its end. */
    public void onExternalInput() {
        if (target instanceof android.widget.EditText) {
            ((android.widget.EditText) target).setSelection(target.length());
        }
    }

    private void applyKeys(View pad) {
        if (pad == null) {
            return;
        }
        View ok = pad.findViewWithTag(KEY_OK);
        if (actionText != null && ok instanceof Button) {
            ((Button) ok).setText(actionText);
        }
        for (int i = 0; i <= 9 && numberKeysDisabled; i++) {
            pad.findViewWithTag(String.valueOf(i)).setEnabled(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout pad = (LinearLayout) super.onCreateView(inflater, container, savedInstanceState);
        wipeButton = new Button(inflater.getContext());
        wipeButton.setText("抹零");
        wipeButton.setOnClickListener(v -> {
            if (actionListener != null) {
                actionListener.onAction(ACTION_WIPE);
            }
        });
        pad.addView(wipeButton);
        applyKeys(pad);
        return pad;
    }

    @Override
    public void press(String key) {
        if (KEY_OK.equals(key)) {
            if (actionListener != null) {
                actionListener.onAction(key);
            }
            return;
        }
        if (target == null) {
            return;
        }
        String text = target.getText().toString();
        if (KEY_DELETE.equals(key)) {
            text = text.isEmpty() ? text : text.substring(0, text.length() - 1);
            target.setText(text.equals(sign) ? "" : text);
        } else if (text.length() < maxLength && !(".".equals(key) && (text.contains(".") || !showDecimal))) {
            target.setText((text.isEmpty() ? sign : text) + key);
        }
    }
}
