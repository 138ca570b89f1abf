// Stand-in for com.journeyapps.barcodescanner.MLCompoundBarcodeView (a scanner view of a
// zxing-android-embedded build, an AAR), called by shortened names: b(callback) decode once,
// e() pause, g() resume, h() torch off, i() torch on. No camera here: nothing is decoded.
package com.journeyapps.barcodescanner;

import android.content.Context;
import android.util.AttributeSet;

import barcode.ScanResultCallback;

public class MLCompoundBarcodeView extends DecoratedBarcodeView {

    private ScanResultCallback callback;

    public MLCompoundBarcodeView(Context context) {
        super(context);
    }

    public MLCompoundBarcodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void b(ScanResultCallback callback) {
        this.callback = callback;
    }

    public void e() {
        pause();
    }

    public void g() {
        resume();
    }

    public void h() {
        setTorchOff();
    }

    public void i() {
        setTorchOn();
    }
}
