package permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import cn.valririo.www.android_phone_pos.activity.main.PermissionCallback;

/** Asks for the camera (scanner) when it is not granted yet, and reports whether it is. */
public final class PermissionHelper {

    private PermissionHelper() {
    }

    public static void request(Activity activity, PermissionCallback callback) {
        boolean granted = activity.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        if (!granted) {
            activity.requestPermissions(new String[]{Manifest.permission.CAMERA}, 0);
        }
        callback.onResult(granted);
    }
}
