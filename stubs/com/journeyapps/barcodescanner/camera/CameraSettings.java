// Stand-in for com.journeyapps.barcodescanner.camera.CameraSettings (zxing-android-embedded, an
// AAR): which camera to open. zk()/fE(int) are the shortened names a minified build calls.
package com.journeyapps.barcodescanner.camera;

public class CameraSettings {

    private int requestedCameraId = -1;

    public int getRequestedCameraId() {
        return requestedCameraId;
    }

    public void setRequestedCameraId(int requestedCameraId) {
        this.requestedCameraId = requestedCameraId;
    }

    public int getCameraId() {
        return getRequestedCameraId();
    }

    public void setCameraId(int cameraId) {
        setRequestedCameraId(cameraId);
    }

    public int zk() {
        return getRequestedCameraId();
    }

    public void fE(int cameraId) {
        setRequestedCameraId(cameraId);
    }
}
