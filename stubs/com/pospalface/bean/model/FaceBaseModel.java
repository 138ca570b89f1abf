// Stand-in for com.pospalface.bean.model.FaceBaseModel (vendor face SDK): a downloadable face model.
package com.pospalface.bean.model;

public class FaceBaseModel {
    private String modelVersion;

    public String getModelVersion() {
        return modelVersion;
    }

    public void setModelVersion(String modelVersion) {
        this.modelVersion = modelVersion;
    }
}
