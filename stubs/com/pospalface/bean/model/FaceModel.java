// Stand-in for com.pospalface.bean.model.FaceModel (vendor face SDK): the recogniser model, with the
// path of its native library on the device and whether it runs on the GPU.
package com.pospalface.bean.model;

public class FaceModel extends FaceBaseModel {
    private String localSo;
    private boolean useGpu;

    public String getLocalSo() {
        return localSo;
    }

    public void setLocalSo(String localSo) {
        this.localSo = localSo;
    }

    public boolean getUseGpu() {
        return useGpu;
    }

    public void setUseGpu(boolean useGpu) {
        this.useGpu = useGpu;
    }
}
