package cn.valririo.www.android_phone_pos.base;

import android.content.Intent;

/** Listener shapes for the app's dialogs. */
public final class DialogCallbacks {

    private DialogCallbacks() {
    }

    /**
     * A {@link BaseDialogFragment.DialogListener} that takes the confirm result as
     * {@link #onDataResult(Intent)}.
     */
    public interface Listener extends BaseDialogFragment.DialogListener {
        /** The dialog's result on confirm; data may be null. */
        void onDataResult(Intent data);

        @Override
        default void onConfirm(Intent data) {
            onDataResult(data);
        }
    }
}
