package cn.valririo.www.android_phone_pos.base;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.display.AppLogger;

/**
 * The base of the app's dialogs. A dialog reports to one {@link DialogListener}: confirm (with an
 * optional result Intent), cancel, and dismiss, which follows both. Subclasses report through
 * {@link #notifyConfirm(Intent)} and {@link #notifyCancel()}; dismissing and cancelling the
 * platform dialog reports by itself.
 */
public class BaseDialogFragment extends DialogFragment {

    /** What a dialog reports. Each method does nothing unless implemented. */
    public interface DialogListener {
        /**
         * The user confirmed; data carries the dialog's result, or is null. Unless implemented,
         * it hands the result to {@link #onResult(Intent)}.
         */
        default void onConfirm(Intent data) {
            onResult(data);
        }

        /** The user confirmed, for listeners that take no result. */
        default void onConfirm() {
        }

        /**
         * The result of a confirm, for listeners that take it under this name. Unless
         * implemented, it hands the result to {@link #onPositiveClick(Intent)}.
         */
        default void onResult(Intent data) {
            onPositiveClick(data);
        }

        /** The user cancelled. Unless implemented, it reports {@link #onNegativeClick()}. */
        default void onCancel() {
            onNegativeClick();
        }

        /**
         * The dialog closed, after a confirm, a cancel, or otherwise. Unless implemented, it hands
         * over to {@link #onDismissed()}.
         */
        default void onDismiss() {
            onDismissed();
        }

        /** The dialog closed, for listeners that take it under this name. */
        default void onDismissed() {
        }

        /**
         * The positive button, for listeners that take a confirm under this name; unless
         * implemented, {@link #onPositiveClicked(Intent)}.
         */
        default void onPositiveClick(Intent data) {
            onPositiveClicked(data);
        }

        /** The same as {@link #onPositiveClick(Intent)}; unless implemented, {@link #onConfirm()}. */
        default void onPositiveClicked(Intent data) {
            onConfirm();
        }

        /**
         * The negative button, for listeners that take a cancel under this name; unless
         * implemented, {@link #onNegativeClicked()}.
         */
        default void onNegativeClick() {
            onNegativeClicked();
        }

        /** The same as {@link #onNegativeClick()}; unless implemented, {@link #onCloseClick()}. */
        default void onNegativeClicked() {
            onCloseClick();
        }

        /**
         * The dialog was closed without an answer; unless implemented,
         * {@link #onCancelled()}.
         */
        default void onCloseClick() {
            onCancelled();
        }

        /** The same as {@link #onCloseClick()}. */
        default void onCancelled() {
        }
    }

    /** The same as {@link DialogListener}, under the name some callers use. */
    public interface DialogCallback extends DialogListener {
    }

    protected DialogListener dialogListener;
    private boolean cancelReported;

    public BaseDialogFragment setDialogListener(DialogListener listener) {
        this.dialogListener = listener;
        return this;
    }

    /** The same as {@link #setDialogListener(DialogListener)}. */
    public BaseDialogFragment setListener(DialogListener listener) {
        return setDialogListener(listener);
    }

    /** The same as {@link #setDialogListener(DialogListener)}. */
    public BaseDialogFragment setCallback(DialogListener listener) {
        return setDialogListener(listener);
    }

    public DialogListener getDialogListener() {
        return dialogListener;
    }

    /** Reports a confirm with its result, then closes the dialog. */
    protected void notifyConfirm(Intent data) {
        if (dialogListener != null) {
            dialogListener.onConfirm(data);
        }
        dismissAllowingStateLoss();
    }

    /** Reports a cancel, then closes the dialog. */
    protected void notifyCancel() {
        reportCancel();
        dismissAllowingStateLoss();
    }

    private void reportCancel() {
        if (!cancelReported) {
            cancelReported = true;
            if (dialogListener != null) {
                dialogListener.onCancel();
            }
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        reportCancel();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dialogListener != null) {
            dialogListener.onDismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cancelReported = false;
    }

    /**
     * Shows the dialog over a screen, with the class name as the fragment tag. Nothing happens when
     * the context is not a live screen.
     */
    public void show(Context context) {
        Activity activity = toActivity(context);
        if (!(activity instanceof FragmentActivity) || activity.isFinishing() || activity.isDestroyed()) {
            AppLogger.i("BaseDialogFragment", "not shown, no live screen: ", getClass().getSimpleName());
            return;
        }
        if (isAdded()) {
            return;
        }
        show(((FragmentActivity) activity).getSupportFragmentManager(), getClass().getName());
    }

    /** The same as {@link #show(Context)}. */
    public void showOn(Context context) {
        show(context);
    }

    /** The same as {@link #show(Context)}. */
    public void showDialog(Context context) {
        show(context);
    }

    protected static Activity toActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private BaseActivity host() {
        Activity activity = getActivity();
        return activity instanceof BaseActivity ? (BaseActivity) activity : null;
    }

    /** Shows a short toast. */
    public void showToast(int resId) {
        Activity activity = getActivity();
        if (activity != null) {
            showToast(activity.getString(resId));
        }
    }

    /** Shows a short toast; empty text shows nothing. */
    public void showToast(String text) {
        BaseActivity host = host();
        if (host != null) {
            host.showToast(text);
        } else if (getActivity() != null && text != null && !text.isEmpty()) {
            Toast.makeText(getActivity().getApplicationContext(), text, Toast.LENGTH_SHORT).show();
        }
    }

    /** Shows a message to the user (as a toast). */
    public void showMessage(int resId) {
        showToast(resId);
    }

    /** Shows a message to the user (as a toast). */
    public void showMessage(String text) {
        showToast(text);
    }

    /** Shows the host screen's loading dialog. */
    public void showLoading() {
        BaseActivity host = host();
        if (host != null) {
            host.showLoading();
        }
    }

    /** Closes the host screen's loading dialog. */
    public void hideLoading() {
        BaseActivity host = host();
        if (host != null) {
            host.hideLoading();
        }
    }
}
