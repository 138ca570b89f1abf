package cn.valririo.www.android_phone_pos.activity.main;

/** The answer to the main screen's permission request: the loading shown for it closes. */
public class PermissionCallback {
    private final MainActivity activity;
    private final boolean isReady;

    public PermissionCallback(MainActivity activity, boolean isReady) {
        this.activity = activity;
        this.isReady = isReady;
    }

    public void onResult(boolean granted) {
        activity.hideLoading();
    }
}
