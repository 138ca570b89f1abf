package cn.valririo.www.android_phone_pos.activity.comm;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;

import java.util.List;

/**
 * The camera scanner screen's decode callback: a decoded code beeps (when the screen has a beep
 * manager) and is shown under the preview. Result points are not drawn.
 */
class QrCodeScanCallback implements BarcodeCallback {
    private final QrCodeActivityOld activity;

    QrCodeScanCallback(QrCodeActivityOld activity) {
        this.activity = activity;
    }

    @Override
    public void barcodeResult(BarcodeResult result) {
        if (result == null || result.getText() == null) {
            return;
        }
        if (activity.beepManager != null) {
            activity.beepManager.playBeepSoundAndVibrate();
        }
        if (activity.barcodeTv != null) {
            activity.barcodeTv.setText(result.getText());
        }
    }

    @Override
    public void possibleResultPoints(List<ResultPoint> resultPoints) {
    }
}
