// Stand-in for com.journeyapps.barcodescanner.CaptureManager (zxing-android-embedded, an AAR):
// ties a scanner view to its Activity's lifecycle.
package com.journeyapps.barcodescanner;

import android.app.Activity;

public class CaptureManager {

    private final Activity activity;
    private final DecoratedBarcodeView barcodeView;

    public CaptureManager(Activity activity, DecoratedBarcodeView barcodeView) {
        this.activity = activity;
        this.barcodeView = barcodeView;
    }

    public void onResume() {
        barcodeView.resume();
    }

    public void onPause() {
        barcodeView.pause();
    }

    public void onDestroy() {
        barcodeView.pause();
    }
}
