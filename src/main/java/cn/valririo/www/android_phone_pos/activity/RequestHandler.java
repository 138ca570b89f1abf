package cn.valririo.www.android_phone_pos.activity;

import android.app.Activity;

/** Holds whether a screen's request is in flight; the screen says what a reply does. */
public abstract class RequestHandler {
    public final Activity activity;
    public boolean processing;

    public RequestHandler(Activity activity) {
        this.activity = activity;
    }

    public abstract void onSuccess(String respondTag);

    public abstract void onFailure(String respondTag);
}
