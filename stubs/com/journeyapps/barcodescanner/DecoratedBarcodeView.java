// Stand-in for com.journeyapps.barcodescanner.DecoratedBarcodeView (zxing-android-embedded, an
// AAR): a frame around a BarcodeView. No camera here: resume/pause only keep the state, the torch
// only tells its listener.
package com.journeyapps.barcodescanner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class DecoratedBarcodeView extends FrameLayout {

    private final BarcodeView barcodeView;
    private TorchListener torchListener;
    private boolean torchOn;

    public DecoratedBarcodeView(Context context) {
        this(context, null);
    }

    public DecoratedBarcodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        barcodeView = new BarcodeView(context);
        addView(barcodeView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public BarcodeView getBarcodeView() {
        return barcodeView;
    }

    public void setTorchListener(TorchListener listener) {
        torchListener = listener;
    }

    public void resume() {
        // The library's DecoratedBarcodeView opens the camera and starts the preview here.
        barcodeView.setResumed(true);
    }

    public void pause() {
        barcodeView.setResumed(false);
    }

    public void setTorchOn() {
        // The library's DecoratedBarcodeView switches the camera torch on before calling
        // onTorchOn.
        torchOn = true;
        if (torchListener != null) {
            torchListener.onTorchOn();
        }
    }

    public void setTorchOff() {
        torchOn = false;
        if (torchListener != null) {
            torchListener.onTorchOff();
        }
    }

    public boolean isTorchOn() {
        return torchOn;
    }

    public interface TorchListener {
        /** Torch turned on. */
        void onTorchOn();

        /** Torch turned off. */
        void onTorchOff();
    }
}
