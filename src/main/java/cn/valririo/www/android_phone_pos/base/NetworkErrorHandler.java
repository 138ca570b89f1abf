package cn.valririo.www.android_phone_pos.base;

import android.content.Context;
import android.content.Intent;

/** Tells the user about a failed network request, over a screen, and reports what they chose. */
public interface NetworkErrorHandler {

    /** What the user chose: the result Intent on confirm, or cancel; dismiss follows both. */
    interface Callback extends BaseDialogFragment.DialogListener {
        /** The user confirmed; data may be null. */
        @Override
        void onResult(Intent data);
    }

    void setCallback(Callback callback);

    /** Shows the message over a screen. */
    void show(Context context);
}
