package cn.valririo.www.util;

import android.content.pm.PackageManager;
import android.hardware.Camera;

import cn.valririo.www.app.ManagerApp;

/**
 * Camera facts of the device.
 */
public final class DeviceUtils {

    private DeviceUtils() {
    }

    public static boolean hasFlashLight() {
        return ManagerApp.getInstance().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    public static int getCameraCount() {
        return Camera.getNumberOfCameras();
    }
}
