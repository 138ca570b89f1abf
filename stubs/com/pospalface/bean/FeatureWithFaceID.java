// Stand-in for com.pospalface.bean.FeatureWithFaceID (vendor face SDK): a face feature with its id.
package com.pospalface.bean;

public class FeatureWithFaceID {
    public String faceID;
    public float[] feature;
}
