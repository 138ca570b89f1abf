/*
 * Builds a bottom-anchored edit dialog entirely in code, from values the caller stores through the
 * setters before it is shown. onCreateDialog reads those fields once, so a setter called after the
 * dialog exists changes nothing on screen. Until then isChecked returns false and focusInput does
 * nothing. Cancel and confirm each call their listener and then dismiss, which runs onDismiss, so
 * the caller hears onCancel or onConfirm first and onDismiss after. Delete leaves the dialog open.
 */
package cn.valririo.www.android_phone_pos.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.valririo.R;

/**
 * A dialog at the bottom of the screen to edit one value: an optional title, an input (shown on
 * request), a check box, a delete button, a caller's own view (row/column actions), and cancel /
 * confirm. Confirm hands the input's text to the {@link EditListener} and closes; delete asks the
 * listener to delete.
 */
public class BottomEditDialogFragment extends BaseDialogFragment {

    /**
     * Either listener may be left unset: then delete does nothing and confirm only closes the
     * dialog.
     */
    public interface EditListener {
        void onDelete();

        void onConfirm(String text);
    }

    /**
     * onCancel comes only from the cancel button, while onDismiss comes from every close,
     * including the one that follows cancel or confirm.
     */
    public interface DismissListener {
        void onDismiss();

        void onCancel();
    }

    private String title;
    private String inputText;
    private boolean inputVisible;
    private boolean checkVisible;
    private boolean extraOptionVisible;
    private boolean deleteVisible;
    /**
     * The caller's view is moved into this dialog's layout each time the dialog is built.
     */
    private View customView;
    private EditListener editListener;
    private DismissListener dismissListener;
    /**
     * Both stay null until onCreateDialog runs, and are replaced each time it runs.
     */
    private EditText input;
    private CheckBox check;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setInputText(String text) {
        this.inputText = text;
    }

    public void setInputVisible(boolean visible) {
        this.inputVisible = visible;
    }

    public void setCheckVisible(boolean visible) {
        this.checkVisible = visible;
    }

    /** Whether the extra option shows; nothing reads the extra option back, so it shows nothing here. */
    public void setExtraOptionVisible(boolean visible) {
        this.extraOptionVisible = visible;
    }

    public void setDeleteVisible(boolean visible) {
        this.deleteVisible = visible;
    }

    public void setCustomView(View view) {
        this.customView = view;
    }

    public void setOnEditListener(EditListener listener) {
        this.editListener = listener;
    }

    public void setDismissListener(DismissListener listener) {
        this.dismissListener = listener;
    }

    public boolean isChecked() {
        return check != null && check.isChecked();
    }

    /** Puts the cursor in the input and opens the keyboard. */
    public void focusInput() {
        // Acts only once the input exists and is shown. setSelection at the text length puts the
        // cursor after the last character, so with "12" it lands at 2.
        if (input != null && input.getVisibility() == View.VISIBLE && getActivity() != null) {
            input.requestFocus();
            input.setSelection(input.getText().length());
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        TextView titleTv = new TextView(getActivity());
        titleTv.setId(R.id.bottom_edit_title);
        titleTv.setText(title);
        // A null or empty title hides the row rather than leaving a blank line.
        titleTv.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        root.addView(titleTv);
        input = new EditText(getActivity());
        input.setId(R.id.bottom_edit_input);
        input.setText(inputText);
        input.setVisibility(inputVisible ? View.VISIBLE : View.GONE);
        root.addView(input);
        check = new CheckBox(getActivity());
        check.setId(R.id.bottom_edit_check);
        check.setText(R.string.flow_in_table_only_empty);
        check.setVisibility(checkVisible ? View.VISIBLE : View.GONE);
        root.addView(check);
        if (customView != null) {
            // A view can have only one parent, and adding one that still has a parent throws. When
            // the dialog is built again the view still sits in the previous root, so it is
            // detached first.
            if (customView.getParent() instanceof ViewGroup) {
                ((ViewGroup) customView.getParent()).removeView(customView);
            }
            root.addView(customView);
        }
        LinearLayout buttons = new LinearLayout(getActivity());
        // The dialog stays open after delete unless the listener closes it.
        buttons.addView(button(R.id.bottom_edit_delete, R.string.delete, deleteVisible, v -> {
            if (editListener != null) {
                editListener.onDelete();
            }
        }));
        buttons.addView(button(R.id.bottom_edit_cancel, R.string.cancel, true, v -> {
            if (dismissListener != null) {
                dismissListener.onCancel();
            }
            dismissAllowingStateLoss();
        }));
        buttons.addView(button(R.id.bottom_edit_confirm, R.string.confirm, true, v -> {
            if (editListener != null) {
                editListener.onConfirm(input.getText().toString());
            }
            dismissAllowingStateLoss();
        }));
        root.addView(buttons);
        Dialog dialog = new Dialog(getActivity());
        // Without the title feature, no platform title bar takes space above the custom layout.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setGravity(Gravity.BOTTOM);
        }
        return dialog;
    }

    private Button button(int id, int text, boolean visible, View.OnClickListener listener) {
        Button button = new Button(getActivity());
        button.setId(id);
        button.setText(text);
        button.setVisibility(visible ? View.VISIBLE : View.GONE);
        button.setOnClickListener(listener);
        // Width 0 with weight 1 shares the row equally among the visible buttons. A GONE button
        // takes no share, so with delete hidden, cancel and confirm each get half; with it shown,
        // each of the three gets a third.
        button.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }
}
