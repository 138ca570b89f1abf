/*
 * Stand-in for the device's face-recognition SDK switchboard (face capture and the on-device
 * "offline" face library). No face SDK or camera runs here, so the device answers that it has
 * neither.
 */
package cn.valririo.www.http.faceDetect;

public final class FaceController {

    private FaceController() {
    }

    /** Whether faces are matched by the on-device face library. */
    public static boolean isValririoOfflineFace() {
        return false;
    }

    /** Whether this device can take customers' faces. */
    public static boolean isSupportFace() {
        return false;
    }
}
