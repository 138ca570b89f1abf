package cn.valririo.www.android_phone_pos.activity.comm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valririo.www.android_phone_pos.base.BaseFragment;

/**
 * An on-screen number pad: digit keys (and the decimal point in mode 0) type into the bound
 * input view, DEL takes the last character off, and every key, OK included, is told to the
 * listener.
 */
public class NumberKeyboardFragment extends BaseFragment {
    public static final String KEY_DELETE = "DEL";
    public static final String KEY_OK = "OK";
    /** Mode 1 types whole numbers only (card numbers); mode 0 has the decimal point too. */
    public static final int MODE_INTEGER = 1;

    public interface InputListener {
        void onInput(String key);
    }

    private static final String[][] ROWS = {
            {"1", "2", "3"}, {"4", "5", "6"}, {"7", "8", "9"}, {".", "0", KEY_DELETE}, {KEY_OK}};

    private InputListener inputListener;
    private TextView inputView;
    private int keyboardMode;

    public static NumberKeyboardFragment newInstance() {
        return new NumberKeyboardFragment();
    }

    public void setInputListener(InputListener inputListener) {
        this.inputListener = inputListener;
    }

    public void setKeyboardMode(int keyboardMode) {
        this.keyboardMode = keyboardMode;
    }

    public void setInputView(TextView inputView) {
        this.inputView = inputView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout pad = new LinearLayout(inflater.getContext());
        pad.setOrientation(LinearLayout.VERTICAL);
        for (String[] row : ROWS) {
            LinearLayout line = new LinearLayout(inflater.getContext());
            for (String key : row) {
                Button button = new Button(inflater.getContext());
                button.setText(key);
                button.setTag(key);
                button.setOnClickListener(v -> press((String) v.getTag()));
                line.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            }
            pad.addView(line);
        }
        return pad;
    }

    /** Hides the pad (weborder: the delivery-package popup hides it on a tap outside it). */
    public void hideKeyboard() {
        if (getView() != null) {
            getView().setVisibility(View.GONE);
        }
    }

    /** One key pressed: the input view changes for digit, point and DEL keys, then the listener hears the key. */
    public void press(String key) {
        if (inputView != null) {
            CharSequence text = inputView.getText();
            if (KEY_DELETE.equals(key)) {
                if (text.length() > 0) {
                    inputView.setText(text.subSequence(0, text.length() - 1));
                }
            } else if (".".equals(key)) {
                if (keyboardMode != MODE_INTEGER && text.toString().indexOf('.') < 0) {
                    inputView.setText(text + key);
                }
            } else if (!KEY_OK.equals(key)) {
                inputView.setText(text + key);
            }
        }
        if (inputListener != null) {
            inputListener.onInput(key);
        }
    }
}
