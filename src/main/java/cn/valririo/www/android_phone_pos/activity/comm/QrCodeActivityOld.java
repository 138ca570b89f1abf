/*
 * Scanner screen built on a CompoundBarcodeView: onCreate binds the views, shows the torch icon
 * only when the device has a flashlight, and starts a single decode whose result goes to
 * QrCodeScanCallback. The camera preview follows the activity lifecycle through resume and pause.
 * Pressing back first points the scanner at camera 0 when the device has more than one camera.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.util.DeviceUtils;

import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import me.grantland.widget.AutofitTextView;

/**
 * Camera scanner screen. The title's right icon switches the torch; the torch listener callbacks
 * onTorchOn and onTorchOff do nothing.
 */
public class QrCodeActivityOld extends BaseActivity implements DecoratedBarcodeView.TorchListener {
    BeepManager beepManager;
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.right_iv)
    ImageView rightIv;
    @Bind(R.id.barcode_v)
    CompoundBarcodeView barcodeView;
    @Bind(R.id.dv0)
    View dv0;
    @Bind(R.id.barcode_tv)
    TextView barcodeTv;
    @Bind(R.id.rescan_btn)
    Button rescanBtn;
    @Bind(R.id.ok_btn)
    Button okBtn;
    @Bind(R.id.fun_ll)
    LinearLayout funLl;
    @Bind(R.id.dv1)
    View dv1;
    @Bind(R.id.listview)
    ListView listview;
    @Bind(R.id.dv2)
    View dv2;
    @Bind(R.id.car_info_tv)
    TextView carInfoTv;
    @Bind(R.id.back_btn)
    TextView backBtn;
    @Bind(R.id.car_ll)
    LinearLayout carLl;
    @Bind(R.id.ok_tv)
    TextView okTv;
    @Bind(R.id.ok_ll)
    LinearLayout okLl;

    private com.journeyapps.barcodescanner.CaptureManager captureManager;

    /**
     * Starts false, so the first tap on the right icon calls setTorchOff and sets it true; later
     * taps alternate between the two calls.
     */
    private boolean torchOn = false;
    private com.journeyapps.barcodescanner.BarcodeCallback barcodeCallback = new QrCodeScanCallback(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_mode);

        ButterKnife.bind(this);

        // Without a flashlight the icon is cleared with resource 0, leaving the right slot empty.
        if (DeviceUtils.hasFlashLight()) {
            rightIv.setImageResource(R.drawable.flash_light_bg);
        } else {
            rightIv.setImageResource(0);
        }

        titleTv.setText(R.string.scan_qr_code);

        barcodeView.setTorchListener(this);
        // decodeSingle stops after delivering one result, so scanning again needs another decode
        // call.
        barcodeView.decodeSingle(barcodeCallback);
        captureManager = new com.journeyapps.barcodescanner.CaptureManager(this, barcodeView);
    }


    @Override
    public void onResume() {
        // The preview starts before super.onResume and stops in onPause before super.onPause, so
        // the camera runs only while the screen is in front.
        barcodeView.resume();

        super.onResume();
    }

    @Override
    public void onPause() {
        barcodeView.pause();

        super.onPause();
    }

    @Override
    public void onTitleRightClick(View v) {
        super.onTitleRightClick(v);

        if (torchOn) {
            barcodeView.setTorchOn();
            torchOn = false;
        } else {
            barcodeView.setTorchOff();
            torchOn = true;
        }
    }

    // With several cameras, switch the scanner back to camera 0 and restart it
    private void configureCamera() {
        if (DeviceUtils.getCameraCount() > 1) {
            // The settings are read from the inner view, edited and written back before resume
            // restarts the camera with them.
            com.journeyapps.barcodescanner.camera.CameraSettings cameraSettings = barcodeView.getBarcodeView().getCameraSettings();
            if (cameraSettings.getRequestedCameraId() != 0) {
                cameraSettings.setRequestedCameraId(0);
            }

            // The preview is paused only if it is running, so the resume below always starts from
            // a stopped camera.
            if (barcodeView.getBarcodeView().isPreviewActive()) {
                barcodeView.pause();
            }

            barcodeView.getBarcodeView().setCameraSettings(cameraSettings);
            barcodeView.resume();
        }
    }

    @Override
    protected boolean interceptBack() {
        // The camera reset runs on every back press, before the base class decides whether back is
        // consumed.
        configureCamera();
        return super.interceptBack();
    }

    @Override
    public void onTorchOn() {

    }

    @Override
    public void onTorchOff() {

    }

    @OnClick({R.id.rescan_btn, R.id.ok_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rescan_btn:
                break;
            case R.id.ok_btn:
                break;
        }
    }
}
