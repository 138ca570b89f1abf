/*
 * Factories put the title and message, each as a string or a resource id, and a hide-cancel flag
 * into the argument bundle, while the setters keep texts and button flags in fields. Nothing is
 * built until onCreateDialog. It resolves each text (a setter's value first, then a string
 * argument, then a resource id), builds an AlertDialog with the buttons whose flags allow them,
 * and wires each button to the base class's notification. So the setters must run before the
 * dialog is created; only setCanceledOnTouchOutside also reaches a dialog that already exists.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;

/**
 * The app's warning / confirm dialog: an optional title, a message, and up to three buttons. The
 * confirm (positive) button reports onConfirm to the dialog listener, the cancel (negative) button
 * reports onCancel, the middle (neutral) button reports onResult with no data. Callers build it
 * through one of the factories (under the several names the code uses) and adjust it with the
 * setters before showing it.
 */
public class WarningDialogFragment extends BaseDialogFragment {

    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_TITLE_RES = "titleRes";
    private static final String ARG_MESSAGE_RES = "messageRes";
    /**
     * When true in the arguments, it hides the cancel button at creation, whatever setShowCancel
     * said.
     */
    private static final String ARG_HIDE_CANCEL = "hideCancel";

    /**
     * Texts set through the setters; null means the argument or the default is used.
     */
    private CharSequence title;
    private CharSequence message;
    private CharSequence confirmText;
    private CharSequence cancelText;
    private CharSequence middleText;
    /**
     * All buttons start enabled; the middle one still needs a text to appear.
     */
    private boolean titleVisible = true;
    private boolean showConfirm = true;
    private boolean showCancel = true;
    private boolean showMiddle = true;
    /**
     * Both this and cancelEnabled must be true for a tap outside to close the dialog.
     */
    private boolean cancelEnabled = true;
    private boolean canceledOnTouchOutside = true;

    // ---- factories -------------------------------------------------------------------------

    public static WarningDialogFragment newInstance() {
        // Every factory starts here, so the others can put into getArguments() without a null
        // check.
        WarningDialogFragment fragment = new WarningDialogFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    public static WarningDialogFragment newInstance(int messageRes) {
        WarningDialogFragment fragment = newInstance();
        fragment.getArguments().putInt(ARG_MESSAGE_RES, messageRes);
        return fragment;
    }

    public static WarningDialogFragment newInstance(String message) {
        WarningDialogFragment fragment = newInstance();
        fragment.getArguments().putString(ARG_MESSAGE, message);
        return fragment;
    }

    public static WarningDialogFragment newInstance(int titleRes, int messageRes) {
        // Built on the message factory; the title id is then added to the same bundle.
        WarningDialogFragment fragment = newInstance(messageRes);
        fragment.getArguments().putInt(ARG_TITLE_RES, titleRes);
        return fragment;
    }

    public static WarningDialogFragment newInstance(String title, String message) {
        WarningDialogFragment fragment = newInstance(message);
        fragment.getArguments().putString(ARG_TITLE, title);
        return fragment;
    }

    /** A message with only the confirm button when hideCancel is true. */
    public static WarningDialogFragment newInstance(String message, boolean hideCancel) {
        WarningDialogFragment fragment = newInstance(message);
        fragment.getArguments().putBoolean(ARG_HIDE_CANCEL, hideCancel);
        return fragment;
    }

    /**
     * From here on, the factories only forward to newInstance under other names.
     */
    public static WarningDialogFragment getInstance() {
        return newInstance();
    }

    public static WarningDialogFragment create() {
        return newInstance();
    }

    public static WarningDialogFragment create(int messageRes) {
        return newInstance(messageRes);
    }

    public static WarningDialogFragment createConfirm(int messageRes) {
        return newInstance(messageRes);
    }

    public static WarningDialogFragment createWarning(String message) {
        return newInstance(message);
    }

    public static WarningDialogFragment createWithMessage(String message) {
        return newInstance(message);
    }

    public static WarningDialogFragment createWithMessageRes(int messageRes) {
        return newInstance(messageRes);
    }

    public static WarningDialogFragment fromMessage(String message) {
        return newInstance(message);
    }

    public static WarningDialogFragment fromMessageRes(int messageRes) {
        return newInstance(messageRes);
    }

    public static WarningDialogFragment fromTitleAndMessage(int titleRes, int messageRes) {
        return newInstance(titleRes, messageRes);
    }

    public static WarningDialogFragment newInstanceFromRes(int messageRes) {
        return newInstance(messageRes);
    }

    public static WarningDialogFragment newInstanceWithRes(int messageRes) {
        return newInstance(messageRes);
    }

    public static WarningDialogFragment withMessage(String message) {
        return newInstance(message);
    }

    public static WarningDialogFragment withResMessage(int messageRes) {
        return newInstance(messageRes);
    }

    // ---- texts and buttons -----------------------------------------------------------------

    public void setTitle(CharSequence title) {
        // Overrides any title argument; setting null falls back to the argument.
        this.title = title;
    }

    public void setTitleVisible(boolean visible) {
        this.titleVisible = visible;
    }

    public void setMessage(CharSequence message) {
        this.message = message;
    }

    /** Text of the confirm button; null keeps the default. */
    public void setConfirmText(CharSequence text) {
        this.confirmText = text;
    }

    public void setPositiveText(CharSequence text) {
        setConfirmText(text);
    }

    public void setConfirmBtnName(CharSequence text) {
        setConfirmText(text);
    }

    public CharSequence getOkText() {
        return confirmText;
    }

    public void setOkText(CharSequence text) {
        setConfirmText(text);
    }

    /** Text of the cancel button; null keeps the default. */
    public void setCancelText(CharSequence text) {
        this.cancelText = text;
    }

    public void setNegativeText(CharSequence text) {
        setCancelText(text);
    }

    public void setCancelBtnName(CharSequence text) {
        setCancelText(text);
    }

    public CharSequence getCancelText() {
        return cancelText;
    }

    /** Text of the middle button; the middle button shows only when it has a text. */
    public void setMiddleText(CharSequence text) {
        this.middleText = text;
    }

    public void setNeutralText(CharSequence text) {
        setMiddleText(text);
    }

    public void setSkipText(CharSequence text) {
        setMiddleText(text);
    }

    public void setNeutralVisible(boolean visible) {
        this.showMiddle = visible;
    }

    public void setShowConfirm(boolean show) {
        this.showConfirm = show;
    }

    public void setShowCancel(boolean show) {
        this.showCancel = show;
    }

    public void setHideCancel(boolean hide) {
        // Example: arguments with hideCancel true hide the button even after setHideCancel(false),
        // since onCreateDialog forces showCancel off.
        this.showCancel = !hide;
    }

    public void setHideCancelButton(boolean hide) {
        setHideCancel(hide);
    }

    /** Only the confirm button is shown when true. */
    public void setSingleButton(boolean single) {
        // Passing false turns the cancel and middle flags back on; the middle button still needs a
        // text.
        this.showCancel = !single;
        this.showMiddle = !single;
    }

    /** This dialog has no close icon; the cancel button is its close. */
    public void setCloseVisible(boolean visible) {
        // This can only turn cancel on: true shows it, while false leaves the earlier setting.
        setShowCancel(visible || showCancel);
    }

    public void setShowCloseIcon(boolean show) {
        setCloseVisible(show);
    }

    /** Whether back and taps outside close the dialog (reported as a cancel). */
    public void setCancelEnabled(boolean enabled) {
        this.cancelEnabled = enabled;
        // setCancelable decides whether back and outside taps close the dialog; the field also
        // feeds the outside-tap setting in onCreateDialog.
        setCancelable(enabled);
    }

    public void setCancelEnable(boolean enabled) {
        setCancelEnabled(enabled);
    }

    public void setDialogCancelable(boolean cancelable) {
        setCancelEnabled(cancelable);
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        this.canceledOnTouchOutside = cancel;
        // Before the dialog exists only the field changes, and onCreateDialog applies it later.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(cancel);
        }
    }

    public void display(Context context) {
        // Same as show(Context) of the base class.
        show(context);
    }

    // ---- the dialog ------------------------------------------------------------------------

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A missing bundle acts as an empty one, so every lookup gives its default.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        CharSequence shownTitle = title;
        if (shownTitle == null) {
            // This uses containsKey, not a null check: newInstance(null, msg) stores a null title,
            // so no title shows and the resource id is not consulted.
            if (args.containsKey(ARG_TITLE)) {
                shownTitle = args.getString(ARG_TITLE);
            } else if (args.getInt(ARG_TITLE_RES) != 0) {
                // Reached only for a nonzero id; 0 means no title was given.
                shownTitle = getString(args.getInt(ARG_TITLE_RES));
            }
        }
        CharSequence shownMessage = message;
        if (shownMessage == null) {
            // The message follows the same order: a stored string, even null, wins over a resource
            // id.
            if (args.containsKey(ARG_MESSAGE)) {
                shownMessage = args.getString(ARG_MESSAGE);
            } else if (args.getInt(ARG_MESSAGE_RES) != 0) {
                shownMessage = getString(args.getInt(ARG_MESSAGE_RES));
            }
        }
        // This write stays in the field, so the flag stays off if the dialog is rebuilt on the
        // same instance.
        if (args.getBoolean(ARG_HIDE_CANCEL)) {
            showCancel = false;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // A title that is set but hidden, or empty, is left out.
        if (titleVisible && !TextUtils.isEmpty(shownTitle)) {
            builder.setTitle(shownTitle);
        }
        builder.setMessage(shownMessage);
        if (showConfirm) {
            // Android's ok text is used when no confirm text was set.
            builder.setPositiveButton(confirmText != null ? confirmText : getString(android.R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // AlertDialog closes itself after a standard button click, so only the
                            // listener needs telling here.
                            notifyConfirm(null);
                        }
                    });
        }
        if (showCancel) {
            // The default text is Android's cancel string.
            builder.setNegativeButton(cancelText != null ? cancelText : getString(android.R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            notifyCancel();
                        }
                    });
        }
        // Needs both the flag and a non-empty text; since showMiddle is true by default, setting a
        // text alone makes the button appear.
        if (showMiddle && !TextUtils.isEmpty(middleText)) {
            builder.setNeutralButton(middleText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // dialogListener, from the base class, may be unset.
                    if (dialogListener != null) {
                        dialogListener.onResult(null);
                    }
                    // dismissAllowingStateLoss avoids an exception when the activity's state is
                    // already saved.
                    dismissAllowingStateLoss();
                }
            });
        }
        AlertDialog dialog = builder.create();
        // Example: setCancelEnabled(false) keeps outside taps from closing the dialog even with
        // canceledOnTouchOutside true.
        dialog.setCanceledOnTouchOutside(cancelEnabled && canceledOnTouchOutside);
        return dialog;
    }
}
