// Stand-in for com.journeyapps.barcodescanner.BarcodeCallback (zxing-android-embedded, an AAR).
package com.journeyapps.barcodescanner;

import com.google.zxing.ResultPoint;

import java.util.List;

public interface BarcodeCallback {
    void barcodeResult(BarcodeResult result);

    void possibleResultPoints(List<ResultPoint> resultPoints);
}
