// Stand-in for com.pospalface.FAIRecognizer, the vendor face recogniser (a native library loaded
// from the model's .so file on the device). No recogniser exists here: init answers NOT_AVAILABLE,
// and every other call answers the same code or finds nothing.
package com.pospalface;

import android.content.Context;
import android.graphics.Bitmap;

import com.pospalface.bean.FeatureWithFaceID;
import com.pospalface.bean.model.FaceModel;

import java.util.ArrayList;
import java.util.List;

public class FAIRecognizer {
    /** The result code of a call that worked. */
    public static final int a = 0;
    /** The result code of every call here: no recogniser on this device. */
    public static final int NOT_AVAILABLE = -1;

    private final FaceModel model;

    public FAIRecognizer(FaceModel model) {
        this.model = model;
    }

    /** The readable text of a result code. */
    public static String a(int code) {
        return code == a ? "ok" : code == NOT_AVAILABLE ? "face recogniser not available on this device" : "face error " + code;
    }

    public int init(Context context, boolean useGpu) {
        return NOT_AVAILABLE;
    }

    public void deInit() {
    }

    public String getLibVersion() {
        return null;
    }

    public String getModelVersion() {
        return model == null ? null : model.getModelVersion();
    }

    public int recognize(Bitmap bitmap, List locationList, boolean withLocation, int maxFaceNum, float probThreshold,
                         int minFaceSize, boolean qualityControl, int topK, List faceList) {
        return NOT_AVAILABLE;
    }

    public int getFeature(Bitmap bitmap, int maxFaceNum, float probThreshold, int minFaceSize, boolean qualityControl,
                          List featLocList) {
        return NOT_AVAILABLE;
    }

    public int detect(Bitmap bitmap, int maxFaceNum, float probThreshold, int minFaceSize, boolean qualityControl,
                      List locationList) {
        return NOT_AVAILABLE;
    }

    public int clearFeature() {
        return NOT_AVAILABLE;
    }

    public int deleteFeature(String faceID) {
        return NOT_AVAILABLE;
    }

    public int pushFeature(ArrayList<FeatureWithFaceID> features) {
        return NOT_AVAILABLE;
    }
}
