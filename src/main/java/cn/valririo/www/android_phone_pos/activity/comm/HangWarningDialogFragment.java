/*
 * Callers create the dialog with newInstance, set the optional texts and the middle listener, then
 * show it. onCreateDialog adds a button only for each text that is set. The ids and texts are
 * written in onSaveInstanceState and read back in onCreateDialog, so a recreated dialog keeps its
 * buttons; the middle listener and the answered flag are not saved. The answered flag links the
 * button handlers with onDismiss, so a button press is not also reported as a close.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.valririo.R;

/**
 * The warning shown when a sale is hung on a table that already has an order: a title, a message
 * and up to three buttons. The positive button (hidden when its text is null) reports
 * onPositiveClick, the middle one the MiddleClickListener, the cancel button onNegativeClick;
 * closing the dialog otherwise reports onCloseClick.
 */
public class HangWarningDialogFragment extends BaseDialogFragment {

    /** The middle button. */
    public interface MiddleClickListener {
        void onMiddleClick();
    }

    /**
     * Resource ids for the title and message; newInstance sets them, and after recreation they
     * come from the saved state.
     */
    private int titleRes;
    private int messageRes;
    private String positiveText;
    private String middleText;
    private MiddleClickListener middleClickListener;
    /**
     * Set by each button handler before the dismiss that follows the press; onDismiss reads it to
     * tell a button press from a close by back or an outside touch.
     */
    private boolean answered;

    public static HangWarningDialogFragment newInstance(int titleRes, int messageRes) {
        HangWarningDialogFragment fragment = new HangWarningDialogFragment();
        fragment.titleRes = titleRes;
        fragment.messageRes = messageRes;
        return fragment;
    }

    public void setPositiveText(String positiveText) {
        this.positiveText = positiveText;
    }

    public void setMiddleText(String middleText) {
        this.middleText = middleText;
    }

    public void setMiddleClickListener(MiddleClickListener middleClickListener) {
        this.middleClickListener = middleClickListener;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("titleRes", titleRes);
        outState.putInt("messageRes", messageRes);
        outState.putString("positiveText", positiveText);
        outState.putString("middleText", middleText);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Restoring only when a saved state exists keeps the values that newInstance and the
        // setters gave on first show.
        if (savedInstanceState != null) {
            titleRes = savedInstanceState.getInt("titleRes");
            messageRes = savedInstanceState.getInt("messageRes");
            positiveText = savedInstanceState.getString("positiveText");
            middleText = savedInstanceState.getString("middleText");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(titleRes)
                .setMessage(messageRes)
                .setNegativeButton(R.string.cancel, (d, which) -> {
                    answered = true;
                    if (dialogListener != null) {
                        dialogListener.onNegativeClick();
                    }
                });
        // A null positive text leaves only the cancel button, plus the middle one if its text is
        // set; for example, newInstance(t, m) with no setters shows the cancel button alone.
        if (positiveText != null) {
            builder.setPositiveButton(positiveText, (d, which) -> {
                answered = true;
                if (dialogListener != null) {
                    dialogListener.onPositiveClick(null);
                }
            });
        }
        // The middle button is AlertDialog's neutral button; its press goes to
        // middleClickListener, not to dialogListener.
        if (middleText != null) {
            builder.setNeutralButton(middleText, (d, which) -> {
                answered = true;
                if (middleClickListener != null) {
                    middleClickListener.onMiddleClick();
                }
            });
        }
        return builder.create();
    }

    @Override
    public void onDismiss(android.content.DialogInterface dialog) {
        // A dismiss with no button pressed, for example from back, reports onCloseClick; after any
        // button press nothing more is reported.
        if (!answered && dialogListener != null) {
            dialogListener.onCloseClick();
        }
        super.onDismiss(dialog);
    }
}
