// Stand-in for com.journeyapps.barcodescanner.camera.CameraSettings (zxing-android-embedded, an
// AAR): which camera to open.
package com.journeyapps.barcodescanner.camera;

public class CameraSettings {

    private int requestedCameraId = -1;

    public int getRequestedCameraId() {
        return requestedCameraId;
    }

    public void setRequestedCameraId(int requestedCameraId) {
        this.requestedCameraId = requestedCameraId;
    }
}
