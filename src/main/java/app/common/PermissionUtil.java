package app.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import cn.valririo.www.app.ManagerApp;

/** Checks the runtime permissions the app holds. */
public final class PermissionUtil {

    private PermissionUtil() {
    }

    /** True when the app lacks at least one of these permissions. */
    public static boolean lacksPermissions(String... permissions) {
        Context context = ManagerApp.getContext();
        for (String permission : permissions) {
            if (context.checkPermission(permission, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }
}
