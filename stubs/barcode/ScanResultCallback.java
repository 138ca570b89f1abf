// Stand-in for the scan callback of the scanner library build that MLCompoundBarcodeView comes from
// (zxing-android-embedded, an AAR), under the name this code imports.
package barcode;

import com.google.zxing.ResultPoint;

import java.util.List;

public interface ScanResultCallback {
    void onScanResult(ScanResult result);

    void onResultPoints(List<ResultPoint> points);
}
