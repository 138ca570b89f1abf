// Stand-in for com.journeyapps.barcodescanner.CompoundBarcodeView (zxing-android-embedded, an
// AAR): a DecoratedBarcodeView. a(callback) is the shortened name of decodeSingle a minified
// build calls; with no camera the callback is kept and never called.
package com.journeyapps.barcodescanner;

import android.content.Context;
import android.util.AttributeSet;

public class CompoundBarcodeView extends DecoratedBarcodeView {

    private BarcodeCallback callback;

    public CompoundBarcodeView(Context context) {
        super(context);
    }

    public CompoundBarcodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void decodeSingle(BarcodeCallback callback) {
        this.callback = callback;
    }

    public void decodeContinuous(BarcodeCallback callback) {
        this.callback = callback;
    }

    public void a(BarcodeCallback callback) {
        decodeSingle(callback);
    }
}
