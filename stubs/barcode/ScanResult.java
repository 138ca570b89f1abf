// Stand-in for the scan result type of the scanner library build that MLCompoundBarcodeView comes
// from (zxing-android-embedded, an AAR), under the name this code imports: a decoded zxing Result.
package barcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

public class ScanResult {

    private final Result result;

    public ScanResult(Result result) {
        this.result = result;
    }

    public Result getResult() {
        return result;
    }

    public String getText() {
        return result == null ? null : result.getText();
    }

    public BarcodeFormat getBarcodeFormat() {
        return result == null ? null : result.getBarcodeFormat();
    }
}
