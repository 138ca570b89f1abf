package cn.valririo.www.android_phone_pos.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

/**
 * The base of the popup screens: a screen shown like a dialog over the one that opened it, with
 * the screen behind dimmed and no title. The manifest gives these screens a dialog theme.
 */
public class PopBaseActivity extends BaseActivity {

    /** How much the screen behind is dimmed. */
    private static final float DIM_AMOUNT = 0.5f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.dimAmount = DIM_AMOUNT;
        window.setAttributes(lp);
    }

    /**
     * Keeps the on-screen keyboard closed for this popup: input comes from the hardware keyboard,
     * the scanner or the popup's own number pad. Closes it if it is open now.
     */
    public void applyInputMode() {
        Window window = getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        View focus = getCurrentFocus();
        if (focus == null) {
            focus = window.getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /** The popup's typed input is confirmed; subclasses take it. False: nothing was taken. */
    public boolean confirmInput() {
        return false;
    }

    /** Keeps the popup's bottom bar (bottomId inside root) above the system navigation bar. */
    public void setupBottomLayout(View root, int bottomId) {
        final View bottom = root.findViewById(bottomId);
        if (bottom == null) {
            return;
        }
        root.setOnApplyWindowInsetsListener((v, insets) -> {
            int inset = insets.getSystemWindowInsetBottom();
            bottom.setPadding(bottom.getPaddingLeft(), bottom.getPaddingTop(), bottom.getPaddingRight(), inset);
            return insets;
        });
    }
}
