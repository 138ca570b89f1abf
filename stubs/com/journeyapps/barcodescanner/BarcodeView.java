// Stand-in for com.journeyapps.barcodescanner.BarcodeView (zxing-android-embedded, an AAR): the
// camera preview. No camera is opened here, so the preview never becomes active and nothing is
// decoded.
package com.journeyapps.barcodescanner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.journeyapps.barcodescanner.camera.CameraSettings;

public class BarcodeView extends FrameLayout {

    private CameraSettings cameraSettings = new CameraSettings();
    private boolean resumed;

    public BarcodeView(Context context) {
        super(context);
    }

    public BarcodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraSettings getCameraSettings() {
        return cameraSettings;
    }

    public void setCameraSettings(CameraSettings cameraSettings) {
        this.cameraSettings = cameraSettings == null ? new CameraSettings() : cameraSettings;
    }

    void setResumed(boolean resumed) {
        this.resumed = resumed;
    }

    public boolean isResumed() {
        return resumed;
    }

    /** No camera: a preview is never running. */
    public boolean isPreviewActive() {
        return false;
    }
}
