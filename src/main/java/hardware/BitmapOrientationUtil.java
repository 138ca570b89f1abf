package hardware;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;

/** Turns a camera frame upright by the camera's mounting angle (a front camera is also mirrored). */
public final class BitmapOrientationUtil {

    private BitmapOrientationUtil() {
    }

    /** The frame of camera cameraId, rotated upright; the same bitmap when it needs no turn. */
    public static Bitmap setTakePicktrueOrientation(int cameraId, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        Matrix matrix = new Matrix();
        matrix.postRotate(info.orientation);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            matrix.postScale(-1, 1);
        }
        if (matrix.isIdentity()) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
