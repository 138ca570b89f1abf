package hardware;

import android.hardware.Camera;

/** Holds the one camera the app opens (the back camera, id 0), so screens share it. */
public final class CameraManager {
    private static Camera camera;

    private CameraManager() {
    }

    /** Opens the camera, releasing one left open before; null when no camera can be opened. */
    public static synchronized Camera openCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
        try {
            camera = Camera.open(0);
        } catch (RuntimeException e) {
            camera = null;
        }
        return camera;
    }

    /** The camera opened last, or null. */
    public static synchronized Camera getCamera() {
        return camera;
    }
}
