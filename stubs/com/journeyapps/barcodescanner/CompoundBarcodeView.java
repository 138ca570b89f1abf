// Stand-in for com.journeyapps.barcodescanner.CompoundBarcodeView (zxing-android-embedded, an
// AAR): a DecoratedBarcodeView. With no camera the callback given to decodeSingle is kept and never
// called.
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
}
