// Stand-in for com.pospalface.bean.request.FaceDetect (vendor face SDK): the parameters of one call.
package com.pospalface.bean.request;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class FaceDetect {
    public Bitmap bitmap;
    public int maxFaceNum = 1;
    public float probThreshold;
    public int minFaceSize;
    public boolean qualityControl;
    public List locationList = new ArrayList();
}
