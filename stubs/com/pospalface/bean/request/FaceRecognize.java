// Stand-in for com.pospalface.bean.request.FaceRecognize (vendor face SDK): the parameters of one call.
package com.pospalface.bean.request;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class FaceRecognize {
    public Bitmap bitmap;
    public List locationList = new ArrayList();
    public boolean withLocation;
    public int maxFaceNum = 1;
    public float probThreshold;
    public int minFaceSize;
    public boolean qualityControl;
    public int topK = 1;
    public List faceList = new ArrayList();
}
